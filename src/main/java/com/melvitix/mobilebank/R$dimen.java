/*
 * Ids of two dimension resources, read with Resources.getDimension or its pixel-size variants.
 */
package com.melvitix.mobilebank;

public final class R$dimen {
    public static final int activity_horizontal_margin = 2131296256;
    public static final int activity_vertical_margin = 2131296257;
}
