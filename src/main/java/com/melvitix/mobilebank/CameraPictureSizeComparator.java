/*
 * Orders camera picture sizes by width alone, widest first. Sizes of equal width compare as equal
 * whatever their heights.
 */
package com.melvitix.mobilebank;

import android.hardware.Camera;

import java.util.Comparator;

class CameraPictureSizeComparator implements Comparator {

    final CameraPreview preview;

    CameraPictureSizeComparator(CameraPreview pre) {
        preview = pre;
    }

    public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
        // Example: lhs 1920 and rhs 1280 gives 1280 - 1920 = -640, so 1920 sorts first.
        return rhs.width - lhs.width;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
    }
}
