/*
 * Creates the two renderer kinds behind BaseDiagramRenderer: one that draws on an Android Canvas
 * for screen display, and one built on a PdfWriter for PDF output.
 */
package com.elbelio.mollier_h_x.renderer;

import android.content.Context;
import android.graphics.Canvas;

import com.itextpdf.text.pdf.PdfWriter;

public class DiagramRendererFactory {
    public static BaseDiagramRenderer newAndroidInstance(Context context, Canvas canvas, int viewLeft, int viewTop, int viewWidth, int viewHeight) {
        return new AndroidDiagramRenderer(context, canvas, viewLeft, viewTop, viewWidth, viewHeight);
    }

    public static BaseDiagramRenderer newiTextInstance(Context context, PdfWriter pdfWriter) {
        return new ITextDiagramRenderer(context, pdfWriter);
    }
}
