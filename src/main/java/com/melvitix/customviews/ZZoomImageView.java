package com.melvitix.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * ImageView that zooms with two fingers (between 1x and 4x), toggles 1x/2x on a double tap, moves
 * the zoomed image with the finger and flings it. A single confirmed tap goes to the click
 * listener.
 */
public class ZZoomImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    final Matrix scaleMatrix = new Matrix();
    final OverScroller scroller;
    ValueAnimator flingAnimator;
    int lastFlingX;
    int lastFlingY;
    OnClickListener clickListener;
    private boolean zoomEnabled = true;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final float[] values = new float[9];

    public ZZoomImageView(Context context) {
        this(context, null);
    }

    public ZZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener = listener;
    }

    /** Off: touches neither zoom nor move the image. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    float getCurrentScale() {
        scaleMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void handleScale(ScaleGestureDetector detector) {
        float target = Math.max(MIN_SCALE / 2, Math.min(getCurrentScale() * detector.getScaleFactor(), MAX_SCALE));
        float step = target / getCurrentScale();
        scaleMatrix.postScale(step, step, detector.getFocusX(), detector.getFocusY());
        setImageMatrix(scaleMatrix);
        checkBounds();
    }

    /** A pinch that ended below 1x springs back to 1x. */
    void handleScaleEnd(ScaleGestureDetector detector) {
        if (getCurrentScale() < MIN_SCALE) {
            animateScale(MIN_SCALE, detector.getFocusX(), detector.getFocusY());
        }
    }

    void handleDoubleTap(float x, float y) {
        animateScale(getCurrentScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE, x, y);
    }

    private void animateScale(float target, float pivotX, float pivotY) {
        ValueAnimator animator = ValueAnimator.ofFloat(getCurrentScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ScaleAnimationListener(this, pivotX, pivotY));
        animator.start();
    }

    void translateImage(float dx, float dy) {
        scaleMatrix.postTranslate(dx, dy);
        setImageMatrix(scaleMatrix);
        checkBounds();
    }

    /** The image's rectangle on screen, or null without an image. */
    RectF getMatrixRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        scaleMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image over the view: no gap at an edge while it is larger, centred while smaller. */
    void checkBounds() {
        RectF rect = getMatrixRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.width() >= width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        } else {
            dx = (width - rect.width()) / 2 - rect.left;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        } else {
            dy = (height - rect.height()) / 2 - rect.top;
        }
        if (dx != 0 || dy != 0) {
            scaleMatrix.postTranslate(dx, dy);
            setImageMatrix(scaleMatrix);
        }
    }
}
