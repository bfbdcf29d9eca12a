package com.dorrotro.android.client.utils;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
}
