/*
 * Animates the zoom view's scale around a fixed pivot. Each frame reads the target absolute scale
 * from the animator and divides it by the current scale to get a relative factor. It then
 * post-multiplies the shared matrix by that factor, applies the matrix and calls checkBounds.
 */
package com.melvitix.customviews;

import android.animation.ValueAnimator;

class ScaleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final ZZoomImageView zoomImageView;
    private final float pivotX;
    private final float pivotY;

    ScaleAnimationListener(ZZoomImageView zoomImageView, float pivotX, float pivotY) {
        this.zoomImageView = zoomImageView;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, as ofFloat does, or this cast fails.
        float currentValue = (Float) animator.getAnimatedValue();
        // A current scale of 2.0 and an animated value of 2.5 give a factor of 1.25, which lands
        // exactly on 2.5.
        float scale = currentValue / zoomImageView.getCurrentScale();
        zoomImageView.scaleMatrix.postScale(scale, scale, pivotX, pivotY);
        zoomImageView.setImageMatrix(zoomImageView.scaleMatrix);
        zoomImageView.checkBounds();
    }
}
