/*
 * Shows a picture fitted to the view, with pinch zoom from 1x to 4x and dragging while zoomed. The
 * image matrix is the fit matrix followed by the gesture matrix, rebuilt by updateMatrix after
 * every change. Motion events arrive through the touch listener, which feeds both gesture
 * detectors and answers whether the parent's pager may take the event; flings and scale steps go
 * to the optional listeners.
 */
package x.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans its picture. It takes no touches itself: its parent hands them
 * over through getXEnabledDistributedTouchListener().
 */
public class XImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * baseMatrix fits the picture into the view; zoomMatrix holds the user's zoom and pan in view
     * coordinates and is applied after it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean allowInterceptTouchEvent = true;
    private boolean maintainZoomAfterImage;
    private XEnabledDistributedScaleListener scaleListener;
    private XEnabledDistributedFlingListener flingListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector flingDetector;

    private final XEnabledDistributedTouchListener touchListener = new XEnabledDistributedTouchListener() {
        @Override
        public boolean onXTouch(View view, MotionEvent event) {
            // Both detectors see every event before the switch, so pinches and flings are tracked
            // even when the answer is false.
            scaleDetector.onTouchEvent(event);
            flingDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // A second finger or a running pinch keeps the gesture in the image and skips
                // panning.
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return false;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // Unzoomed, the pager gets the drag. Zoomed, it gets the drag only when panBy
                // could not move sideways and the drag is mostly sideways: at the right edge, dx
                // -20 and dy 3 give true.
                if (zoom <= 1f) {
                    return true;
                }
                // At a side edge a sideways drag goes to the pager.
                return !panBy(dx, dy) && Math.abs(dx) > Math.abs(dy);
            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
            default:
                // Up, cancel and other events go to the pager only when unzoomed.
                return zoom <= 1f;
            }
        }
    };

    public XImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the zoom to 1..4 and applies only the ratio actually reached: at 3 with
                // factor 1.5 the zoom becomes 4 and the matrix scales by 4/3, so zoom and matrix
                // stay equal.
                float newZoom = Math.max(1f, Math.min(MAX_SCALE, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Re-clamps the translation so zooming out near an edge leaves no gap.
                panBy(0, 0);
                if (scaleListener != null) {
                    scaleListener.onXScale(detector.getFocusX(), detector.getFocusY(), factor != 1f);
                }
                return true;
            }
        });
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return flingListener != null && flingListener.onXFling(XImageView.this, e2, velocityX, velocityY);
            }
        });
    }

    public XImageView setAllowInterceptTouchEvent(boolean allow) {
        allowInterceptTouchEvent = allow;
        return this;
    }

    /** With true, the next picture keeps the current zoom and position. */
    public XImageView setMaintainZoomAfterImage(boolean maintain) {
        maintainZoomAfterImage = maintain;
        return this;
    }

    public XImageView setXEnabledDistributedScaleListener(XEnabledDistributedScaleListener listener) {
        scaleListener = listener;
        return this;
    }

    public XImageView setXEnabledDistributedFlingListener(XEnabledDistributedFlingListener listener) {
        flingListener = listener;
        return this;
    }

    public XEnabledDistributedTouchListener getXEnabledDistributedTouchListener() {
        return touchListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unzoomed unless setMaintainZoomAfterImage(true) was called.
        if (!maintainZoomAfterImage) {
            zoom = 1f;
            zoomMatrix.reset();
        }
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Direct touches are never consumed; only the parent-fed listener drives gestures.
        return false;
    }

    // The picture fits the view; the zoom matrix applies on top of that.
    private void updateMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a sized drawable and a laid-out view the fit stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Moves the zoomed picture, kept inside the view; false when nothing could move sideways. */
    private boolean panBy(float dx, float dy) {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(r);
        // Limits the move so the zoomed view rectangle still covers the view: width 100 at zoom 2
        // anchored left maps to 0..200, tx is held in -100..0, so dx 30 gives 0 and dx -30 gives
        // -30.
        float tx = Math.max(getWidth() - r.right, Math.min(-r.left, dx));
        float ty = Math.max(getHeight() - r.bottom, Math.min(-r.top, dy));
        zoomMatrix.postTranslate(tx, ty);
        updateMatrix();
        // True when the sideways move exceeded half a pixel, or when no sideways move was asked
        // for.
        return Math.abs(tx) > 0.5f || dx == 0;
    }
}
