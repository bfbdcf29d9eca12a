package com.melvitix.meldavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.raldalia.mobilebank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeldaVikLiveActivityTest {

    @Test
    public void livenessEndsWithTheEngineLicenceErrorAsCodeOne() throws Exception {
        MeldaVikLiveActivity activity = Robolectric.buildActivity(MeldaVikLiveActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
        assertEquals("未知错误", shadowOf(activity).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void screenParsesItsLivenessParameters() {
        MeldaVikLiveActivity activity = Robolectric.buildActivity(MeldaVikLiveActivity.class).create().get();
        CameraFaceConfig config = ((CameraSurfaceView) activity.findViewById(R.id.surfaceView)).getFaceConfig();
        assertEquals(Arrays.asList(2, 1, 7, 8), config.getCheckActionList());
        assertEquals(4, config.getAction());
        assertEquals(10L, config.getTimeoutS());
        assertEquals(70, config.getDistanceEyesMin());
        assertEquals(130, config.getDistanceEyesMax());
        assertEquals(25, config.getCloseEyeDegree());
        assertTrue(config.isShakeDetect());
    }

    @Test
    public void decodeMessagesReachTheScreenAsResultCodes() {
        ActivityController<MeldaVikLiveActivity> controller = Robolectric.buildActivity(MeldaVikLiveActivity.class).create();
        MeldaVikLiveActivity activity = controller.get();
        CameraFaceHandler handler = new CameraFaceHandler((CameraSurfaceView) activity.findViewById(R.id.surfaceView));

        handler.handleMessage(Message.obtain(handler, 15));
        assertEquals("请将人脸移入框中", ((TextView) activity.findViewById(R.id.hintTv)).getText().toString());
        assertFalse(activity.isFinishing());

        ArrayList<byte[]> images = new ArrayList<>();
        images.add(new byte[]{1, 2, 3});
        handler.handleMessage(Message.obtain(handler, 8, images));
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("AQID", shadowOf(activity).getResultIntent().getStringExtra("info"));

        MeldaVikLiveActivity second = Robolectric.buildActivity(MeldaVikLiveActivity.class).create().get();
        CameraFaceHandler handler2 = new CameraFaceHandler((CameraSurfaceView) second.findViewById(R.id.surfaceView));
        handler2.handleMessage(Message.obtain(handler2, 12));
        assertEquals(MeldaVikLiveActivity.RESULT_CODE_TIMEOUT_NO_FACE, shadowOf(second).getResultCode());
    }
}
