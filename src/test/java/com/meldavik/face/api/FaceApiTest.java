package com.meldavik.face.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceApiTest {

    @Test
    public void initIsRefusedByTheLicenceCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> errors = new ArrayList<>();
        FaceApi.getInstance().init(context, null, new FaceApi.FaceCallback() {
            @Override
            public void onSuccess() {
                errors.add("success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errors.add(errorCode + " " + errorMsg);
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[-18 授权失败，授权文件不存在]", errors.toString());
        assertFalse(FaceApi.getInstance().isInitOk());
    }
}
