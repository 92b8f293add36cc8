/*
 * Draws diagram primitives onto a PDF page through iText's direct content, filling in the drawing
 * hooks that BaseDiagramRenderer calls. Callers pass coordinates in a canvas space with its origin
 * at the top left, and the x and y helpers turn them into PDF coordinates offset by the writer's
 * "diagram" box, with y pointing upward. The setters only store style values in fields.
 * newContentByte applies the stroke colour and width each time a primitive fetches the direct
 * content, so a setter must run before the draw call it should affect. Several hooks do nothing or
 * return fixed values because PDF output has no use for them.
 */
package com.elbelio.mollier_h_x.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.elbelio.mollier_h_x.model.DiagramVO;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class ITextDiagramRenderer extends BaseDiagramRenderer {

    /**
     * Every size and offset is read from the writer's "diagram" box, so that box must be
     * registered on the writer before any drawing or measuring.
     */
    private PdfWriter mWriter;

    /**
     * Colours are Android ARGB ints; only their red, green and blue parts reach the PDF, so alpha
     * is ignored.
     */
    private int mFillColor;
    private int mLineColor;
    private int mFontColor;
    private int mLineWidth;
    private int mFontSize;
    /**
     * Set by setPaintStyle and read only by drawCircle; polygons are filled whatever its value.
     */
    private boolean mFillFlag;

    public ITextDiagramRenderer(Context context, PdfWriter writer) {
        super(context);
        mWriter = writer;
        mFillFlag = false;
    }

    // Render only helper lines that do not shift with the ranges
    public final void renderPdfHelperLines(DiagramVO diagramValues) {
        // Sets its own black 1-unit style, so it does not depend on the state left by earlier
        // calls.
        setLineWidth(1);
        setColor(Color.BLACK);
        setFontColor(Color.BLACK);
        setFontSize(10);

        int xAxisAbsoluteY = getXAxisAbsoluteY(diagramValues);

        // Draws one tick per whole humidity unit from 0 up to and including the maximum; e.g. a
        // 500-wide box with 30 margins gives 440 units of data width, so with a maximum of 20 each
        // step is 22 and humidity 5 lands at 110 + 30 = 140.
        for (float croppedHumidity = 0; croppedHumidity <= diagramValues.getGraphConfiguration().getMaximumHumidity(); croppedHumidity += 1) {

            float humidityX = (int) (((getCanvasWidth() - getDataAreaMarginLeft() - getDataAreaMarginRight()) / diagramValues.getGraphConfiguration().getMaximumHumidity()) * croppedHumidity) + getDataAreaMarginLeft();

            // The tick runs from the x axis down by getAxisIndicatorLength, since canvas y grows
            // downward.
            drawLine(humidityX, xAxisAbsoluteY, humidityX, xAxisAbsoluteY + getAxisIndicatorLength());
        }
    }

    private int getXAxisAbsoluteY(DiagramVO diagramValues) {
        // Gives the share of the data height that lies above the x axis; for a range of -20 to 50
        // this is 1 - 20/70 ≈ 0.714, so a 400-high box with 30 margins puts the axis at
        // (int)(0.714 × 340) + 30 = 272.
        float percentAboveXAxis = 1 - Math.abs(diagramValues.getGraphConfiguration().getMinimumTemperature()) /
                (diagramValues.getGraphConfiguration().getMaximumTemperature() + Math.abs(diagramValues.getGraphConfiguration().getMinimumTemperature()));
        return (int) (percentAboveXAxis * (getCanvasHeight() - getDataAreaMarginBottom() - getDataAreaMarginTop())) + getDataAreaMarginTop();
    }

    /**
     * The box's left and bottom edges are truncated to int, so fractional box origins are rounded
     * toward zero.
     */
    private int getBaseX() {
        return (int) mWriter.getBoxSize("diagram").getLeft();
    }

    private int getBaseY() {
        return (int) mWriter.getBoxSize("diagram").getBottom();
    }

    @Override
    protected int getCanvasWidth() {
        return (int) mWriter.getBoxSize("diagram").getWidth();
    }

    @Override
    protected int getCanvasHeight() {
        return (int) mWriter.getBoxSize("diagram").getHeight();
    }

    @Override
    protected void drawLine(float startX, float startY, float endX, float endY) {
        float canvasX1 = x(startX);
        float canvasX2 = x(endX);
        float canvasY1 = y(startY);
        float canvasY2 = y(endY);

        // Each primitive builds and paints its own path on the writer's direct content.
        PdfContentByte canvas = newContentByte();
        canvas.moveTo(canvasX1, canvasY1);
        canvas.lineTo(canvasX2, canvasY2);
        canvas.stroke();
    }

    @Override
    protected void drawRect(int x1, int y1, int x2, int y2) {
        // The y flip swaps which canvas edge is lower on the page, so y2 gives the PDF bottom;
        // with box bottom 0 and height 400, y1 = 10 and y2 = 50 give a start of 350 and a height
        // of 40.
        int startX = x(x1);
        int startY = y(y2);
        int endX = x(x2);
        int endY = y(y1);

        // rectangle takes the lower left corner, then width and height.
        PdfContentByte canvas = newContentByte();
        canvas.rectangle(startX, startY, endX - startX, endY - startY);
        canvas.stroke();
    }

    private PdfContentByte newContentByte() {
        PdfContentByte canvas = mWriter.getDirectContent();
        canvas.setRGBColorStroke(Color.red(mLineColor), Color.green(mLineColor), Color.blue(mLineColor));
        canvas.setLineWidth(mLineWidth);
        return canvas;
    }

    private int x(int canvasX) {
        return getBaseX() + canvasX;
    }

    private float x(float canvasX) {
        return getBaseX() + canvasX;
    }

    /**
     * Canvas y 0 maps to the box's top edge; with a box bottom of 100 and a height of 400, canvas
     * y 30 becomes 470.
     */
    private int y(int canvasY) {
        return getBaseY() + getCanvasHeight() - canvasY;
    }

    private float y(float canvasY) {
        return getBaseY() + getCanvasHeight() - canvasY;
    }

    @Override
    protected void drawCircle(float centerX, float centerY, float radius) {
        float canvasX = x(centerX);
        float canvasY = y(centerY);

        PdfContentByte canvas = newContentByte();
        // Only the centre is converted; the radius is used as is, because the mapping only shifts
        // and flips.
        canvas.circle(canvasX, canvasY, radius);

        // If output must be filled, set the fill color
        if(mFillFlag) {
            canvas.setRGBColorFill(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor));
            // fillStroke paints the fill colour inside and the line colour on the outline.
            canvas.fillStroke();
        } else {
            canvas.stroke();
        }
    }



    @Override
    protected void drawText(float canvasX, float canvasY, String text) {
        try {
            Font font;
            // Handle the phi character by switching to the symbol font
            if(text.startsWith("φ") || text.startsWith("Φ")) {
                // Symbol is one of the standard Type 1 fonts, so it needs no font file.
                font = FontFactory.getFont("Symbol");
                font.setSize(mFontSize);
                PdfContentByte directContent = newContentByte();
                directContent.beginText();
                directContent.setFontAndSize(font.getBaseFont(), mFontSize);
                // The symbol font has the capital phi on F and the small one on f.
                String symbol = text.startsWith("φ") ? "f" : "F";
                // The glyph's width sets where the rest of the text starts. The recursive call
                // handles further leading phi characters one per call, and an empty remainder
                // draws nothing.
                float symbolWidth = directContent.getEffectiveStringWidth(symbol, true);
                directContent.setRGBColorFill(Color.red(mFontColor), Color.green(mFontColor), Color.blue(mFontColor));
                directContent.moveText(x(canvasX), y(canvasY));
                directContent.showText(symbol);
                directContent.endText();
                drawText(canvasX + symbolWidth, canvasY, text.substring(1));
            } else {
                PdfContentByte directContent = newContentByte();
                directContent.beginText();
                // The argument-less createFont yields Helvetica, built anew on each call.
                directContent.setFontAndSize(BaseFont.createFont(), mFontSize);
                directContent.setRGBColorFill(Color.red(mFontColor), Color.green(mFontColor), Color.blue(mFontColor));

                directContent.moveText(x(canvasX), y(canvasY));
                directContent.showText(text);
                directContent.endText();
            }
        } catch(Exception e) {
            Timber.e(e, "Error printing text");
        }
    }

    @Override
    protected void drawImage(int canvasX, int canvasY, int width, int height, InputStream imageStream) {
        int baseX = x(canvasX);
        // The converted point becomes the image's lower-left corner, so canvasY marks the bottom
        // edge and the image extends toward smaller canvas y.
        int baseY = y(canvasY);

        PdfContentByte directContent = newContentByte();
        try {
            // The whole stream is read into memory, and this method does not close it.
            Image imageContent = Image.getInstance(IOUtils.toByteArray(imageStream));
            imageContent.scaleAbsolute(width, height);
            imageContent.setAbsolutePosition(baseX, baseY);
            directContent.addImage(imageContent);
        } catch(Exception e) {
            Timber.e(e, "Error drawing image");
        }
    }



    @Override
    protected void drawFilledPolygon(float[] pointList) {
        if(pointList.length < 4 || pointList.length % 2 != 0) {
            // At least two points (4 coordinates in array) are required
            // The array must also have an even number of elements (2 coordinates per point)
            return;
        }

        try {
            PdfContentByte directContent = newContentByte();
            // The fill colour is set here and not through setPaintStyle, so polygons are always
            // filled and also stroked with the line colour.
            directContent.setRGBColorFill(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor));
            directContent.moveTo(x(pointList[0]), y(pointList[1]));

            for(int index = 2; index < pointList.length; index += 2) {
                directContent.lineTo(x(pointList[index]), y(pointList[index + 1]));
            }

            // Also draw the connection between the first and the last point
            directContent.lineTo(x(pointList[0]), y(pointList[1]));

            directContent.fillStroke();
        } catch(Exception e) {
            Timber.e(e, "Error drawing polygon");
        }
    }

    @Override
    protected void setPaintStyle(PaintStyle paintStyle) {
        // There is only a boolean filled / not filled
        mFillFlag = (paintStyle == PaintStyle.FILL || paintStyle == PaintStyle.STROKE_AND_FILL);
    }

    @Override
    protected int getStringWidth(String stringContent) {
        if(TextUtils.isEmpty(stringContent)) {
            return 0;
        }

        float stringWidth;

        try {
            PdfContentByte directContent = newContentByte();
            PdfContentByte tempContentByte = newContentByte();
            // getEffectiveStringWidth measures with the font and size currently selected on the
            // direct content, which is why Helvetica at mFontSize is selected first; it stays
            // selected afterwards.
            tempContentByte.setFontAndSize(BaseFont.createFont(), mFontSize);
            stringWidth = directContent.getEffectiveStringWidth(stringContent, true);
        } catch(Exception e) {
            Timber.e(e, "Error getting string width");
            return 0;
        }

        // The width is truncated to int, and empty text or any failure gives 0.
        return (int) stringWidth;
    }

    @Override
    protected float getTextSize() {
        return mFontSize;
    }

    @Override
    protected void setColor(int color) {
        mLineColor = color;
    }

    @Override
    protected void setColorFill(int colorFill) {
        mFillColor = colorFill;
    }

    @Override
    protected void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    @Override
    protected void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    @Override
    protected void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    @Override
    protected void drawPath(Path path) {
        // This does not work here
    }

    @Override
    protected void clipDiagram(int top, int left, int bottom, int right) {
        // Transform the clipping rectangle into PDF coordinates
        try {
            PdfContentByte canvas = newContentByte();
            // Traces the clip rectangle in converted coordinates; clip followed by newPath ends
            // the path without painting it, so only later drawing is limited and the rectangle
            // itself never appears.
            canvas.moveTo(x(left), y(top));
            canvas.lineTo(x(right), y(top));
            canvas.lineTo(x(right), y(bottom));
            canvas.lineTo(x(left), y(bottom));
            canvas.closePath();
            canvas.clip();
            canvas.newPath();
        } catch(Exception e) {
            Timber.e(e, "Error clipping path");
        }
    }

    @Override
    protected void drawPath(ArrayList<PointF> path) {
        // A single point or an empty list would give no visible segment, so it is skipped.
        if(path.size() < 2) {
            return;
        }

        try {
            PdfContentByte canvas = newContentByte();

            // The first point starts the path and each later point adds a straight segment; the
            // shape is left open.
            for(int index = 0; index < path.size(); index++) {
                PointF point = path.get(index);

                if(index == 0) {
                    canvas.moveTo(x(point.x), y(point.y));
                } else {
                    canvas.lineTo(x(point.x), y(point.y));
                }
            }
            canvas.stroke();
        } catch(Exception e) {
            Timber.e(e, "Error drawing path from arraylist");
        }
    }

    @Override
    protected void drawInfoBoxBackground(int left, int top, int right, int bottom) {

    }

    @Override
    protected boolean canUseWeatherEntryBitmap() {
        return false;
    }

    @Override
    protected void startTransformExclusion() {

    }

    @Override
    protected void endTransformExclusion() {

    }

    @Override
    protected int getAxisIndicatorLength() {
        // The fixed tick length and the 30-unit margins below are in PDF units;
        // renderPdfHelperLines and getXAxisAbsoluteY use them to place the data area.
        return 10;
    }

    @Override
    protected int getDataAreaMarginLeft() {
        return 30;
    }

    @Override
    protected int getDataAreaMarginTop() {
        return 30;
    }

    @Override
    protected int getDataAreaMarginRight() {
        return 30;
    }

    @Override
    protected int getDataAreaMarginBottom() {
        return 30;
    }
}
