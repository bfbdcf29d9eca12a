package com.garletra.android.framework.service;

import android.content.Intent;

/**
 * What an authenticator UI adapter gives to show its screen.
 */
public class GetUIOut {
    public Intent intent;
}
