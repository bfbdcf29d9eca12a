/*
 * Screen state listener that does nothing on screen-on and, on screen-off, resets the static
 * MainActivity.isgoingToAppActiviy flag to false.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.ScreenStateListener;

class ResumeCallback implements ScreenStateListener{

    final MainActivity activity;

    ResumeCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        MainActivity.isgoingToAppActiviy = false;
    }
}
