/*
 * Shows each adapter item as a Bitmap. Each getView inflates the given row layout, finds
 * fruit_image in it and shows the item's bitmap fitted to the center.
 */
package com.melvitix.customviews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.raldalia.mobilebank.R;

public class BitmapArrayAdapter extends ArrayAdapter {
    private int layoutResId;
    private Bitmap bitmap;
    /**
     * These fields are overwritten on every getView call, so they only ever hold the most recent
     * row.
     */
    private ImageView imageView;

    public BitmapArrayAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
        this.layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row; attachToRoot false leaves
        // adding the row to the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        imageView = (ImageView) view.findViewById(R.id.fruit_image);
        // Items must be Bitmap instances; any other type throws ClassCastException here.
        bitmap = (Bitmap) getItem(position);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }
}
