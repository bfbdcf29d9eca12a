/*
 * Drives a fling one animation frame at a time. On each frame it advances the zoom view's scroller
 * and turns the scroller's absolute position into a delta against lastFlingX and lastFlingY, which
 * are stored on the view. It then moves the image by that delta. The animator's own value is
 * ignored; the animator only supplies frame ticks.
 */
package com.melvitix.customviews;

import android.animation.ValueAnimator;

class FlingAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final ZoomGestureListener gestureListener;

    FlingAnimationListener(ZoomGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Moves the image by the scroller's step since the previous frame
        if (gestureListener.zoomImageView.scroller.computeScrollOffset()) {
            int newX = gestureListener.zoomImageView.scroller.getCurrX();
            int dx = newX - gestureListener.zoomImageView.lastFlingX;
            // Saving the new position makes the next delta relative to this frame; for example,
            // lastFlingX 100 and currX 112 give dx 12.
            gestureListener.zoomImageView.lastFlingX = newX;

            int newY = gestureListener.zoomImageView.scroller.getCurrY();
            int dy = newY - gestureListener.zoomImageView.lastFlingY;
            gestureListener.zoomImageView.lastFlingY = newY;

            // Frames where the scroller has not moved skip the translation.
            if (dx != 0 || dy != 0) {
                gestureListener.zoomImageView.translateImage(dx, dy);
            }
        }
    }
}
