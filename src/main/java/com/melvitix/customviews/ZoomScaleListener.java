/*
 * Forwards pinch events from ScaleGestureDetector to the zoom view. onScale returns true, so the
 * detector takes each step as consumed and measures the next scale factor from this event.
 */
package com.melvitix.customviews;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final ZZoomImageView zoomImageView;

    ZoomScaleListener(ZZoomImageView zoomImageView) {
        this.zoomImageView = zoomImageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomImageView.handleScale(detector);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        zoomImageView.handleScaleEnd(detector);
    }
}
