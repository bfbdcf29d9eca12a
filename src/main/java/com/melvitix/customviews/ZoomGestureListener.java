/*
 * Routes GestureDetector callbacks into the zoom view. A double tap goes to handleDoubleTap with
 * the tap point, and a scroll translates the image. A confirmed single tap calls the view's click
 * listener. A fling starts the view's scroller and a 500 ms animator whose FlingAnimationListener
 * moves the image frame by frame. The fling path shares lastFlingX, lastFlingY, scroller and
 * flingAnimator with the view.
 */
package com.melvitix.customviews;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ZZoomImageView zoomImageView;

    ZoomGestureListener(ZZoomImageView zoomImageView) {
        this.zoomImageView = zoomImageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        zoomImageView.handleDoubleTap(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector reports distance as old position minus new, so the values are negated to
        // move the image with the finger: a finger moving 10 px right gives distanceX -10 and a
        // translation of +10.
        zoomImageView.translateImage(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A single tap is confirmed only after the double-tap timeout, so a double tap does not
        // also fire the click listener.
        if (zoomImageView.clickListener != null) {
            zoomImageView.clickListener.onClick(zoomImageView);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The lift-off point becomes the baseline that FlingAnimationListener subtracts from the
        // scroller's position on its first frame.
        zoomImageView.lastFlingX = (int) e2.getX();
        zoomImageView.lastFlingY = (int) e2.getY();
        RectF rect = zoomImageView.getMatrixRect();
        // Without an image rect, the method returns false without starting a fling.
        if (rect == null) {
            return false;
        }

        int startX = zoomImageView.lastFlingX;
        int startY = zoomImageView.lastFlingY;
        int velX = Math.round(velocityX);
        int velY = Math.round(velocityY);
        int width = Math.round(rect.width());
        int height = Math.round(rect.height());

        // The fling is skipped only when the lift point equals the rect's width and height on both
        // axes; otherwise the position is held to 0..width and 0..height, with the last two
        // arguments as overscroll range.
        if (startX != width || startY != height) {
            zoomImageView.scroller.fling(startX, startY, velX, velY,
                    0, width,
                    0, height,
                    width, height);
        }

        // A running animator is ended before it is replaced, so two animators never step the same
        // scroller at once.
        if (zoomImageView.flingAnimator != null && zoomImageView.flingAnimator.isStarted()) {
            zoomImageView.flingAnimator.end();
        }
        zoomImageView.flingAnimator = ObjectAnimator.ofFloat(0f, 1f);
        // The 500 ms duration caps the animated fling even if the scroller would run longer.
        zoomImageView.flingAnimator.setDuration(500);
        zoomImageView.flingAnimator.addUpdateListener(new FlingAnimationListener(this));
        zoomImageView.flingAnimator.start();
        // SimpleOnGestureListener returns false here, so a started fling still reports false.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
