package com.meldavik.yuvtorgb;

/**
 * Stand-in, written from its caller FaceApi.nv21ToRgb24, for the face SDK's missing native YUV
 * converter: NV21 (Y plane, then interleaved V/U at half resolution) to RGB24 (R, G, B bytes),
 * rotated clockwise by orientation (0, 90, 180 or 270). size holds width, height on entry and
 * the rotated width, height on return.
 */
public class ImageNdk {

    public static void nativeNV21ToRGB24(byte[] nv21, byte[] rgb, int[] size, int orientation) {
        int width = size[0];
        int height = size[1];
        boolean swap = orientation == 90 || orientation == 270;
        int outWidth = swap ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xff) - 16;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 298 * Math.max(lum, 0);
                int r = clamp((c + 409 * v + 128) >> 8);
                int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((c + 516 * u + 128) >> 8);
                int ox;
                int oy;
                switch (orientation) {
                    case 90:
                        ox = height - 1 - y;
                        oy = x;
                        break;
                    case 180:
                        ox = width - 1 - x;
                        oy = height - 1 - y;
                        break;
                    case 270:
                        ox = y;
                        oy = width - 1 - x;
                        break;
                    default:
                        ox = x;
                        oy = y;
                        break;
                }
                int o = (oy * outWidth + ox) * 3;
                rgb[o] = (byte) r;
                rgb[o + 1] = (byte) g;
                rgb[o + 2] = (byte) b;
            }
        }
        if (swap) {
            size[0] = height;
            size[1] = width;
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
