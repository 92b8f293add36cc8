/*
 * A View that shows a DiagramVO with pinch zoom (1x to 10x), drag panning and a double-tap reset,
 * and draws it through a renderer that is built on demand. Each touch feeds both gesture detectors
 * before the raw action is handled. At identity zoom and pan, one finger turns on live values at
 * its position, and lifting it turns the position into diagram temperature and humidity for the
 * OnTouchUpActionListener. The renderer is dropped when the diagram or the size changes, so the
 * next onDraw rebuilds it against the current canvas and screen location.
 */
package com.elbelio.mollier_h_x.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.UserClickParams;

public class DiagramView extends View {
    private float mPosX;
    private float mPosY;
    /**
     * A value of 1 with mPosX and mPosY at 0 is the untransformed state that the touch logic
     * checks.
     */
    private float mScaleFactor = 1.0f;
    private int viewHeight;
    private int viewWidth;
    private BaseDiagramRenderer mRenderer;
    private DiagramVO mDiagram;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    /**
     * Set by a double-tap reset so that the ACTION_UP which follows is not treated as a tap.
     */
    private boolean wasDoubleTap = false;
    private OnTouchUpActionListener mOnTouchUpActionListener;

    public DiagramView(Context context) {
        super(context);
        this.init();
    }

    public DiagramView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    public DiagramView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        this.init();
    }

    private void init() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom works only on diagrams without weather data.
                if (DiagramView.this.mDiagram != null && DiagramView.this.mDiagram.getWeather() == null) {
                    float scaleFactor = detector.getScaleFactor();
                    DiagramView.this.mScaleFactor *= scaleFactor;
                    // Clamped to [1, 10]; 8 * 1.5 = 12 becomes 10.
                    DiagramView.this.mScaleFactor = Math.max(1.0F, Math.min(DiagramView.this.mScaleFactor, 10.0F));
                    // At either limit the position update and the redraw are skipped.
                    if (DiagramView.this.mScaleFactor > 1.0F && DiagramView.this.mScaleFactor < 10.0F) {
                        float focusOffsetX = detector.getFocusX() - DiagramView.this.mPosX;
                        float focusOffsetY = detector.getFocusY() - DiagramView.this.mPosY;
                        // Keeps the focus point fixed on screen; a focus 300 px right of mPosX
                        // with scaleFactor 1.1 moves mPosX left by 30.
                        DiagramView.this.mPosX -= focusOffsetX * scaleFactor - focusOffsetX;
                        DiagramView.this.mPosY -= focusOffsetY * scaleFactor - focusOffsetY;
                        DiagramView.this.invalidate();
                    }
                }

                return true;
            }
        });
        this.mGestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // Panning starts only once the view is zoomed or moved; at identity a drag drives
                // the finger-value display.
                if (DiagramView.this.mScaleFactor != 1.0F || DiagramView.this.mPosX != 0.0F || DiagramView.this.mPosY != 0.0F) {
                    DiagramView.this.mPosX -= distanceX;
                    DiagramView.this.mPosY -= distanceY;
                    DiagramView.this.invalidate();
                }

                return true;
            }

            public boolean onDoubleTap(MotionEvent event) {
                // A double tap at identity does nothing and leaves wasDoubleTap false.
                if (DiagramView.this.mScaleFactor != 1.0F || DiagramView.this.mPosX != 0.0F || DiagramView.this.mPosY != 0.0F) {
                    DiagramView.this.resetZoomPan();
                    DiagramView.this.wasDoubleTap = true;
                }

                return true;
            }
        });
        this.wasDoubleTap = false;
    }

    public void setDiagram(DiagramVO diagram) {
        this.mDiagram = diagram;
        // The renderer is rebuilt in onDraw for the new diagram.
        this.mRenderer = null;
        this.invalidate();
    }

    public void resetZoomPan() {
        this.mScaleFactor = 1.0F;
        this.mPosY = 0.0F;
        this.mPosX = 0.0F;
        this.invalidate();
    }

    public void clearCachedBitmapInRenderer() {
        if (this.mRenderer != null) {
            this.mRenderer.clearCachedBitmap();
        }

    }

    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translate, then scale: a diagram point p lands at pos + scale * p on screen.
        canvas.translate(this.mPosX, this.mPosY);
        canvas.scale(this.mScaleFactor, this.mScaleFactor);
        if (this.mDiagram != null) {
            if (this.mRenderer == null) {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                // Bound to this canvas and screen location until setDiagram or onSizeChanged
                // clears mRenderer.
                this.mRenderer = DiagramRendererFactory.newAndroidInstance(this.getContext(), canvas, location[0], location[1], this.viewWidth, this.viewHeight);
            }

            this.mRenderer.render(this.mDiagram);
        }

        super.onDraw(canvas);
        canvas.restore();
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Forces the next onDraw to build a renderer with the new size.
        this.mRenderer = null;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.mScaleGestureDetector.onTouchEvent(event);
        this.mGestureDetector.onTouchEvent(event);
        // getAction is not masked here, so only the last pointer's release matches, not
        // ACTION_POINTER_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.mDiagram != null && this.mDiagram.shouldShowValuesAtFinger()) {
                this.mDiagram.setShowFingerState(false);
                this.invalidate();
            }

            // A tap is reported only when there is no zoom or pan, no double-tap reset just
            // happened, and a renderer exists from an earlier draw.
            if (this.mScaleFactor == 1.0F && this.mPosX == 0.0F && this.mPosY == 0.0F && !this.wasDoubleTap && this.mOnTouchUpActionListener != null && this.mRenderer != null && event != null) {
                UserClickParams params = new UserClickParams();
                // Screen Y maps to temperature, rounded to 0.5 (21.3 → 42.6 → 43 → 21.5), and
                // screen X to humidity, rounded to 0.1 (7.26 → 7.3).
                float temperature = Math.round(this.mRenderer.getDiagramYforScreenY(this.mDiagram, (int)event.getY()) * 2.0F) / 2.0F;
                params.absHumidity = Math.round(this.mRenderer.getDiagramXforScreenX(this.mDiagram, (int)event.getX()) * 10.0F) / 10.0F;
                params.temperature = temperature;
                this.mOnTouchUpActionListener.onTouchUpAction(params);
            }

            this.wasDoubleTap = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A single finger at identity shows values at its position; a second finger or any
            // zoom or pan hides them.
            if (this.mScaleFactor == 1.0F && this.mPosX == 0.0F && this.mPosY == 0.0F && this.mDiagram != null && !this.wasDoubleTap && event.getPointerCount() == 1) {
                this.mDiagram.setShowFingerState(true);
                this.mDiagram.setFingerPosX(event.getX());
                this.mDiagram.setFingerPosY(event.getY());
            } else if (this.mDiagram != null) {
                this.mDiagram.setShowFingerState(false);
            }

            this.invalidate();
        }

        // The event is always consumed so that the rest of the gesture keeps arriving here.
        return true;
    }

    public void setOnTouchUpActionListener(OnTouchUpActionListener listener) {
        this.mOnTouchUpActionListener = listener;
    }

    public interface OnTouchUpActionListener {
        void onTouchUpAction(UserClickParams params);
    }
}
