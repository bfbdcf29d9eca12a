/*
 * Click listener that hides the activity's bannerView with View.GONE, so the banner also stops
 * taking layout space.
 */
package com.melvitix.mobilebank;

import android.view.View;

class HideBannerClickListener implements View.OnClickListener{

    final MainActivity activity;

    HideBannerClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bannerView.setVisibility(View.GONE);
    }
}
