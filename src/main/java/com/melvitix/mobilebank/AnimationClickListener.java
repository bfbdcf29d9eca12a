/*
 * Click listener that, on any click, asks MainActivity to run startAnimo with false, 1.0f and
 * 0.0f.
 */
package com.melvitix.mobilebank;

import android.view.View;

class AnimationClickListener implements View.OnClickListener{

    final MainActivity activity;

    AnimationClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startAnimo(false,1.0f,0.0f);
    }
}
