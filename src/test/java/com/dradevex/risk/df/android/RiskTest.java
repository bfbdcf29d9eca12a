package com.dradevex.risk.df.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.dradevex.risk.df.android.codec.StringEncoder;
import com.dradevex.risk.df.android.device.DeviceUtils2;
import com.dradevex.risk.df.android.device.GatherAndCommitStatus;
import com.dradevex.risk.df.android.state.Keys;
import com.dradevex.risk.df.android.task.DeviceInfoSubmitTask;
import com.dradevex.risk.df.android.task.StatusSubmitTask;
import com.melvitix.domain.DBConfigReader;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/** Device risk: init's uploads and report session, the persistent client key, the app's call path. */
@RunWith(RobolectricTestRunner.class)
public class RiskTest {

    private Application app;
    private AntiFraudManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        awaitUploads();
        app = RuntimeEnvironment.getApplication();
        manager = AntiFraudManager.getInstance();
        manager.reset();
        forgetCachedClientKey();
    }

    /** Lets uploads started by a test (or by an earlier test class) end before the next one resets the state they write. */
    @After
    public void awaitUploads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DeviceInfoSubmitTask || thread instanceof StatusSubmitTask) {
                thread.join(40000);
            }
        }
    }

    private static void forgetCachedClientKey() throws Exception {
        Field cached = ClientKeyManager.class.getDeclaredField("cachedClientKey");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    private static String collectUrl() {
        return DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "BQSCollectDevice.do");
    }

    private static AntiFraudParams params(String url) {
        AntiFraudParams params = new AntiFraudParams();
        params.setPartnerId("partner-7");
        params.setAppName(url);
        return params;
    }

    /** The stand-in's records of one kind for the token key, once at least count have arrived. */
    private static JSONArray await(String tokenKey, String kind, int count) throws Exception {
        for (int i = 0; i < 300; i++) {
            JSONArray all = new JSONArray(StubServer.call("/stub/risk/records?tokenKey=" + tokenKey));
            JSONArray found = new JSONArray();
            for (int j = 0; j < all.length(); j++) {
                if (kind.equals(all.getJSONObject(j).getString("kind"))) {
                    found.put(all.getJSONObject(j));
                }
            }
            if (found.length() >= count) {
                return found;
            }
            Thread.sleep(50);
        }
        fail("no " + kind + " record for " + tokenKey);
        return null;
    }

    @Test
    public void initUploadsDeviceAndSensorInfoReportsOverTcpAndGivesTheDeviceToken() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(gravity);

        manager.init(app, params(collectUrl()));
        String tokenKey = manager.getClientKey();
        assertEquals(ClientKeyManager.getClientKey(app), manager.getToken());

        for (int i = 0; i < 40; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[] {i, 0, 0}).setTimestamp(i).build());
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[] {9.5f, 0, 0}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        JSONObject gather = null;
        JSONObject sensorUpload = null;
        JSONArray devices = await(tokenKey, "device", 2);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject upload = devices.getJSONObject(i);
            if (upload.getJSONObject("supplyInfo").has("gyroScopeSensorList")) {
                sensorUpload = upload;
            } else {
                gather = upload;
            }
        }
        assertNotNull(gather);
        assertEquals(manager.getToken(), gather.getString("clientKey"));
        assertEquals("partner-7", gather.getString("partnerId"));
        assertEquals(app.getPackageName(), gather.getJSONObject("deviceInfo").getString("packageName"));
        assertEquals(tokenKey, gather.getJSONObject("deviceInfo").getString("sessionId"));
        assertTrue(gather.getJSONObject("supplyInfo").has("userAgent"));

        // 40 gyroscope readings: 31 kept, thinned to the first 4; the gravity reading has its own list
        assertNotNull(sensorUpload);
        JSONArray gyro = sensorUpload.getJSONObject("supplyInfo").getJSONArray("gyroScopeSensorList");
        assertEquals(4, gyro.length());
        assertEquals(3.0, gyro.getJSONObject(3).getDouble("x"), 0.0);
        JSONArray gravityList = sensorUpload.getJSONObject("supplyInfo").getJSONArray("gravitySensorList");
        assertEquals(1, gravityList.length());
        assertEquals(9.5, gravityList.getJSONObject(0).getDouble("x"), 0.0);

        JSONObject report = await(tokenKey, "tcp", 1).getJSONObject(0);
        assertEquals(manager.getToken(), report.getString("clientKey"));
        assertEquals("partner-7", report.getString("partnerId"));
    }

    @Test
    public void aSuccessfulUploadHoldsOffTheNextInitForTheServersInterval() throws Exception {
        manager.init(app, params(collectUrl()));
        await(manager.getClientKey(), "device", 1);
        awaitUploads();
        assertFalse(Keys.uploading);
        assertEquals(600000, Keys.uploadInterval);
        assertFalse(manager.shouldInit());

        manager.init(app, params(collectUrl()));
        assertFalse("nothing started", Keys.uploading);

        manager.reset();
        assertTrue(manager.shouldInit());
    }

    @Test
    public void aFailedUploadSetsNoIntervalSoTheNextInitUploadsAgain() throws Exception {
        manager.init(app, params("https://127.0.0.1:" + StubServer.PORT + "/pmobile/NoSuchRiskPath.do"));
        awaitUploads();
        assertFalse(Keys.uploading);
        assertEquals(0, Keys.lastUploadTime);
        assertTrue(manager.shouldInit());
    }

    @Test
    public void aFailureStatusIsUploadedToTheParamsUrl() throws Exception {
        manager.init(app, params(collectUrl()));
        GatherAndCommitStatus.getInstance().setStatusAndCommit("false code:RDFS-1 desc:test", app);
        JSONObject status = await(manager.getClientKey(), "status", 1).getJSONObject(0);
        assertEquals("false code:RDFS-1 desc:test", status.getJSONObject("status").getString("deviceInfo"));
        assertEquals(manager.getToken(), status.getString("clientKey"));
    }

    @Test
    public void theClientKeyIsKeptInFilesPrefsAndExternalStorageAndComesBackFromAnyOne() throws Exception {
        String key = ClientKeyManager.getClientKey(app);
        assertTrue(key, key.matches("^[0-9a-zA-Z_=-]+$"));
        SharedPreferences prefs = app.getSharedPreferences("dfPreferences", Context.MODE_PRIVATE);
        File inFiles = new File(app.getFilesDir(), StringEncoder.encode("clientKey"));
        File external = new File(new File(Environment.getExternalStorageDirectory(), ".antifraud_df"),
                StringEncoder.encode("clientKey"));
        assertEquals(key, prefs.getString("clientKey", null));
        assertEquals(key, DeviceUtils2.readFile(inFiles));
        assertEquals(key, DeviceUtils2.readFile(external));

        // a restart that lost the files copy and the preferences finds it outside and restores both
        forgetCachedClientKey();
        assertTrue(inFiles.delete());
        prefs.edit().clear().commit();
        assertEquals(key, ClientKeyManager.getClientKey(app));
        assertEquals(key, prefs.getString("clientKey", null));
        assertEquals(key, DeviceUtils2.readFile(inFiles));
    }

    @Test
    public void aStoredKeyWithCharactersOutsideTheAllowedSetIsPassedOver() throws Exception {
        File inFiles = new File(app.getFilesDir(), StringEncoder.encode("clientKey"));
        DeviceUtils2.writeFile(inFiles, "not a key+");
        app.getSharedPreferences("dfPreferences", Context.MODE_PRIVATE).edit().putString("clientKey", "good_key-1").commit();

        assertEquals("good_key-1", ClientKeyManager.getClientKey(app));
        assertEquals("good_key-1", DeviceUtils2.readFile(inFiles));
    }

    /** The calls MainActivity.MyJavaScriptInterface#getBqsTokenKey makes, in its order. */
    @Test
    public void theAppsCallsUploadUnderTheKeyItHandsToThePage() throws Exception {
        AntiFraudParams params = new AntiFraudParams();
        params.setPartnerId("bank-partner");
        params.setAppName("mobilebank");
        params.setCollectDeviceInfo(true);
        params.setUploadEnabled(false);
        params.setAppName(collectUrl());
        AntiFraudManager.getInstance().init(app, params);
        String tokenKey = AntiFraudManager.getInstance().getClientKey();

        JSONObject upload = await(tokenKey, "device", 1).getJSONObject(0);
        assertEquals("bank-partner", upload.getString("partnerId"));
        assertEquals("bank-partner", upload.getJSONObject("deviceInfo").getString("partnerCode"));
        assertFalse("device ids only with upload enabled", upload.getJSONObject("deviceInfo").has("deviceId"));
    }

    @Test(timeout = 60000)
    public void aShellCommandWithMoreOutputThanThePipeHoldsEndsWithAllOfIt() {
        com.dradevex.risk.df.android.device.ShellResult r =
                com.dradevex.risk.df.android.device.ShellExecutor.execShell("seq 1 40000", false);
        assertEquals(0, r.result);
        assertTrue(r.successMsg.endsWith("\n40000"));
    }
}
