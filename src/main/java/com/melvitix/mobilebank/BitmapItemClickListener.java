/*
 * Opens the tapped thumbnail in the zoomable preview view.
 */
package com.melvitix.mobilebank;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

class BitmapItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity outer;
    /**
     * Indexed by adapter position, so its order must match the list items; a position past its end
     * throws ArrayIndexOutOfBoundsException.
     */
    private final Bitmap[] bitmap;

    BitmapItemClickListener(MainActivity activity, Bitmap[] bitmapArr) {
        this.outer = activity;
        this.bitmap = bitmapArr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.outer.previewImageView.setZoomEnabled(true);
        this.outer.previewImageView.setImageBitmap(this.bitmap[position]);
        // 0 is View.VISIBLE.
        this.outer.previewImageView.setVisibility(0);
    }
}
