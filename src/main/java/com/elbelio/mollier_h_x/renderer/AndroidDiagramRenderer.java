/*
 * Draws diagram primitives for BaseDiagramRenderer on an Android Canvas, with one Paint for shapes
 * and one TextPaint for text. The constructor corrects the view's screen offset against the canvas
 * size. startTransformExclusion later uses that offset to replace the canvas matrix until
 * endTransformExclusion restores it. Margins and indicator lengths scale from one dip measured at
 * construction, and getCanvasWidth/Height report the view size rather than the canvas size.
 */
package com.elbelio.mollier_h_x.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.elbelio.mollier_h_x.R;

import java.io.InputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class AndroidDiagramRenderer extends BaseDiagramRenderer {
    private Canvas mCanvas;
    private Drawable mInfoBoxBGDrawable;
    private TextPaint mTextPaint;
    private Paint mPaint;
    private float mOneDip;
    private int viewTop;
    private int viewHeight;
    private int viewWidth;
    private int viewLeft;

    /**
     * viewLeft and viewTop are the view's screen coordinates; instances come from
     * DiagramRendererFactory.
     */
    AndroidDiagramRenderer(Context context, Canvas canvas, int viewLeft, int viewTop, int viewWidth, int viewHeight) {
        super(context);
        this.mCanvas = canvas;
        this.mPaint = new Paint();
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setAntiAlias(true);
        this.mTextPaint = new TextPaint();
        this.mTextPaint.setAntiAlias(true);
        this.viewTop = viewTop;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int viewBottom = viewTop + viewHeight;
        // When the canvas is shorter than the view's bottom edge, the top is moved up by the
        // difference; viewTop 200, height 1000 and canvas height 1100 give 200 - (1200 - 1100) =
        // 100.
        if (this.mCanvas.getHeight() != viewBottom) {
            this.viewTop -= viewBottom - this.mCanvas.getHeight();
        }
        this.viewLeft = viewLeft;
        // This checks against the display width, not the view's right edge; a 1000 px canvas on a
        // 1080 px display moves viewLeft left by 80.
        if (this.mCanvas.getWidth() != widthPixels) {
            this.viewLeft -= widthPixels - this.mCanvas.getWidth();
        }
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.mPaintStyle = BaseDiagramRenderer.PaintStyle.STROKE;
        setPaintStyle(this.mPaintStyle);
        try {
            // On failure the drawable stays null, and drawInfoBoxBackground then draws nothing.
            this.mInfoBoxBGDrawable = ContextCompat.getDrawable(context, R.drawable.diagram_infobox);
        } catch (Exception unused) {
            Timber.e("Exception loading drawable");
        }
        // Pixels per dip, which equals the display density; every margin below is a multiple of
        // it.
        this.mOneDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
    }

    protected void setPaintStyle(PaintStyle paintStyle) {
        switch (paintStyle) {
            case STROKE:
                this.mPaint.setStyle(Paint.Style.STROKE);
                return;
            case FILL:
                this.mPaint.setStyle(Paint.Style.FILL);
                return;
            case STROKE_AND_FILL:
                this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                return;
            default:
                return;
        }
    }

    protected int getDataAreaMarginLeft() {
        // The cast applies to the product, so a density of 2.625 gives 126 px.
        return (int) (this.mOneDip * 48);
    }

    protected int getDataAreaMarginRight() {
        return (int) (this.mOneDip * 16);
    }

    protected int getDataAreaMarginTop() {
        return (int) (this.mOneDip * 16);
    }

    protected int getDataAreaMarginBottom() {
        return (int) (this.mOneDip * 16);
    }

    protected int getAxisIndicatorLength() {
        return (int) (this.mOneDip * 8);
    }

    /**
     * The width is truncated to whole pixels.
     */
    protected int getStringWidth(String s) {
        return (int) this.mTextPaint.measureText(s);
    }

    protected float getTextSize() {
        return this.mTextPaint.getTextSize();
    }

    protected void setColor(int color) {
        this.mPaint.setColor(color);
    }

    protected void setColorFill(int color) {
    }

    protected void setFontColor(int color) {
        this.mTextPaint.setColor(color);
    }

    protected void setLineWidth(int lineWidth) {
        this.mPaint.setStrokeWidth(lineWidth);
    }

    protected void setFontSize(int fontSize) {
        this.mTextPaint.setTextSize(fontSize);
    }

    protected void clipDiagram(int top, int left, int bottom, int right) {
    }

    protected void drawImage(int x, int y, int width, int height, InputStream inputStream) {
        // A new bitmap is decoded on every call, and the null source rect scales the whole image
        // into rect.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        Rect rect = new Rect();
        rect.set(x, y, x + width, y + height);
        if (this.mCanvas != null) {
            this.mCanvas.drawBitmap(bitmap, null, rect, this.mPaint);
        } else {
            Timber.e("mCanvas is null, can not draw the image");
        }
    }

    protected void drawText(float x, float y, String s) {
        this.mCanvas.drawText(s, x, y, this.mTextPaint);
    }

    protected void drawLine(float x1, float y1, float x2, float y2) {
        this.mCanvas.drawLine(x1, y1, x2, y2, this.mPaint);
    }

    protected void drawRect(int x1, int y1, int x2, int y2) {
        this.mCanvas.drawRect(x1, y1, x2, y2, this.mPaint);
    }

    protected void drawCircle(float x, float y, float radius) {
        this.mCanvas.drawCircle(x, y, radius, this.mPaint);
    }

    /**
     * setMatrix replaces the whole matrix, including DiagramView's zoom and pan, so drawing until
     * endTransformExclusion is offset only by viewLeft/viewTop. save() lets restore() bring the
     * previous matrix back, so every call needs a matching endTransformExclusion.
     */
    protected void startTransformExclusion() {
        this.mCanvas.save();
        Matrix matrix = new Matrix();
        matrix.setTranslate(this.viewLeft, this.viewTop);
        this.mCanvas.setMatrix(matrix);
    }

    protected void endTransformExclusion() {
        this.mCanvas.restore();
    }

    protected void drawFilledPolygon(float[] pointList) {
        // Needs flat x,y pairs with at least two points (four floats); anything else draws
        // nothing.
        if (pointList.length < 4 || pointList.length % 2 != 0) {
            return;
        }
        Path path = new Path();
        path.reset();
        path.moveTo(pointList[0], pointList[1]);
        for (int i = 2; i < pointList.length; i += 2) {
            path.lineTo(pointList[i], pointList[i + 1]);
        }
        path.lineTo(pointList[0], pointList[1]);
        // FILL is set only for this path, then STROKE is set afterward regardless of mPaintStyle.
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mCanvas.drawPath(path, this.mPaint);
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    protected void drawPath(Path path) {
        this.mCanvas.drawPath(path, this.mPaint);
    }

    protected void drawPath(ArrayList<PointF> points) {
        // Fewer than two points draw nothing, and the path is left open.
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            if (i == 0) {
                path.moveTo(pointF.x, pointF.y);
            } else {
                path.lineTo(pointF.x, pointF.y);
            }
        }
        drawPath(path);
    }

    protected int getCanvasWidth() {
        return this.viewWidth;
    }

    protected int getCanvasHeight() {
        return this.viewHeight;
    }

    protected boolean canUseWeatherEntryBitmap() {
        return true;
    }

    protected void drawInfoBoxBackground(int x1, int y1, int x2, int y2) {
        if (this.mInfoBoxBGDrawable != null) {
            this.mInfoBoxBGDrawable.setBounds(x1, y1, x2, y2);
            this.mInfoBoxBGDrawable.draw(this.mCanvas);
        }
    }
}
