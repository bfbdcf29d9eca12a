package com.meldavik.face.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.meldavik.face.model.FaceInfo;
import com.meldavik.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceApiTest {

    private static String initAndWait(String appId) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        FaceApi.getInstance().init(RuntimeEnvironment.getApplication(), appId, new FaceApi.FaceCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                results.add(errorCode + " " + errorMsg);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(results);
    }

    @Test
    public void initIsRefusedByTheLicenceCheckAndDetectionStaysOff() throws Exception {
        assertEquals("[-18 授权失败，授权文件不存在]", initAndWait(null));
        assertFalse(FaceApi.getInstance().isInitOk());
        assertEquals(-18, FaceApi.getInstance().getLicStatus());

        FaceInfo info = FaceApi.getInstance().detectByNV21(new byte[640 * 480 * 3 / 2], 640, 480, 90);
        assertFalse(info.isHasFaces());
        assertTrue(info.getFaceList().isEmpty());
    }

    @Test
    public void appIdLicensingFallsBackToTheLocalLicenceFileAndIsRefused() throws Exception {
        File license = new File(FaceApi.FACE_DIR, "MeldaVik_Face_License.dat");
        license.delete();
        assertEquals("[-3 uniqueId is empty]", initAndWait("app-1"));

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("[-1 Network Authorization Failure]", initAndWait("app-1"));

        FileUtils.writeFile(license.getAbsolutePath(), "license-text");
        assertEquals("[-1 Local Authorization Failure]", initAndWait("app-1"));
        assertFalse(FaceApi.getInstance().isInitOk());
    }

    @Test
    public void convertsBetweenRgbAndJpegAndCropsWithClamping() throws Exception {
        initAndWait(null);
        FaceApi api = FaceApi.getInstance();
        int width = 64;
        int height = 32;
        byte[] rgb = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            boolean left = i % width < width / 2;
            rgb[i * 3] = (byte) (left ? 200 : 20);
            rgb[i * 3 + 1] = (byte) 40;
            rgb[i * 3 + 2] = (byte) (left ? 20 : 220);
        }

        byte[] jpg = api.rgb24ToJpg(rgb, width, height, 0, 95);
        assertNotNull(jpg);
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        byte[] back = api.jpgToRgb24(jpg, width, height);
        int corner = (height - 1) * width * 3 + (width - 1) * 3;
        assertTrue(Math.abs((back[0] & 0xff) - 200) < 24);
        assertTrue(Math.abs((back[corner + 2] & 0xff) - 220) < 24);

        int[] rect = {60, -3, 10, 4};
        byte[] cropped = api.cropRgb24(rgb, width, height, rect);
        assertArrayEquals(new int[]{60, 0, 4, 4}, rect);
        assertEquals(4 * 4 * 3, cropped.length);
        assertEquals(20, cropped[0] & 0xff);
        assertEquals(220, cropped[2] & 0xff);
        assertTrue(api.cropRgb24(rgb, width, height, new int[]{0, 0, width, height}) == rgb);
    }

    @Test
    public void nv21ConversionAppliesTheOrientation() {
        int width = 4;
        int height = 2;
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            nv21[i] = (byte) (i % width == 0 ? 235 : 16);
        }
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        int[] size = {width, height};
        byte[] rgb = FaceApi.getInstance().nv21ToRgb24(nv21, size, 90);
        assertArrayEquals(new int[]{2, 4}, size);
        // column 0 (white) becomes row 0 after a clockwise turn
        assertEquals(255, rgb[0] & 0xff);
        assertEquals(255, rgb[3] & 0xff);
        assertEquals(0, rgb[2 * 3] & 0xff);
    }
}
