package com.melvitix.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.raldalia.mobilebank.R;
import com.melvitix.util.ImageCodec;
import com.melvitix.util.PreferenceStore;
import com.melvitix.util.SkipPhotoUtil;
import com.melvitix.util.settings.SettingsState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubshadows.ShadowPictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoTest {

	private static final int RED = 0xFFFF0000;

	@Before
	public void setUp() {
		// a phone with a back camera (0) and a front camera (1)
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	private static byte[] redPicture(Bitmap.CompressFormat format) {
		Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(format, 100, out);
		return out.toByteArray();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the camera screen, lets its surface appear and shoots after a successful focus. */
	private static CustomTakePhotoActivity shoot() {
		return shoot(Robolectric.buildActivity(CustomTakePhotoActivity.class).setup().get());
	}

	private static CustomTakePhotoActivity shoot(CustomTakePhotoActivity take) {
		SurfaceHolder holder = take.cameraPreview.getHolder();
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		assertTrue(shadowOf(take.cameraPreview.getCamera()).isPreviewing());
		take.findViewById(R.id.custom_takephoto_take).performClick();
		Camera camera = take.cameraPreview.getCamera();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		return take;
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	private static void giveBack(Activity from, Activity to, int requestCode) {
		ShadowActivity result = shadowOf(from);
		assertTrue(from.isFinishing());
		ReflectionHelpers.callInstanceMethod(to, "onActivityResult",
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, result.getResultCode()),
				ClassParameter.from(Intent.class, result.getResultIntent()));
	}

	@Test
	public void cameraPictureIsCroppedAndStoredAsAvatar() {
		ShadowPictureCamera.setPicture(redPicture(Bitmap.CompressFormat.JPEG));
		CustomTakePhotoActivity take = shoot();
		assertTrue(take.isCustomPhoto);

		CustomShowImageActivity show = follow(take, CustomShowImageActivity.class, 100);
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.custom_showimage_img)).getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth()); // back camera: turned upright
		show.findViewById(R.id.custom_showimage_submit).performClick();

		ClipPictureActivity clip = follow(show, ClipPictureActivity.class, 2023013101);
		idle();
		clip.findViewById(R.id.sure).performClick();

		String avatar = new PreferenceStore(clip).getAvatarBase64();
		Bitmap cut = new ImageCodec().base64ToBitmap(avatar);
		int side = clip.findViewById(R.id.clipview).getHeight() / 3;
		assertEquals(side, cut.getWidth());
		assertEquals(side, cut.getHeight());
		assertTrue(clip.getSharedPreferences("CUSTOM_PHOTO", 0).getAll().isEmpty());

		giveBack(clip, show, 2023013101);
		giveBack(show, take, 100);
		assertEquals(2023013101, shadowOf(take).getResultCode());
		assertEquals(0, shadowOf(take).getResultIntent().getIntExtra("CUT_OVER", -1));
	}

	/** The page asks for its own background (callback 6) and the user takes {@code which} in the choice dialog. */
	private static void chooseBackground(MainPage page, int which) {
		page.bridge.NativeCall("SelectCustomBG", "6");
		page.lastReply();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** The cut background reached the page as ('select', picture) and is kept as its own background. */
	private static void assertBackgroundGiven(MainPage page) {
		String bg = new PreferenceStore(page.main).getBgBase64().replaceAll("\\s", "");
		assertFalse(bg.isEmpty());
		assertEquals("csii__callback[6]('select','" + bg + "')", page.lastReply());
		SettingsState kept = new PreferenceStore(page.main).getBackgroundSettings();
		assertEquals(bg, kept.getBackgroundImage());
		assertEquals("true", kept.getHasBackgroundImage());
	}

	@Test
	public void cameraBackgroundIsCroppedStoredAndGivenToThePage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowPictureCamera.setPicture(redPicture(Bitmap.CompressFormat.JPEG));
		MainPage page = new MainPage();
		chooseBackground(page, 0);
		CustomTakePhotoActivity take = shoot(follow(page.main, CustomTakePhotoActivity.class, 2015032503));

		CustomShowImageActivity show = follow(take, CustomShowImageActivity.class, 100);
		show.findViewById(R.id.custom_showimage_submit).performClick();
		ClipPictureActivity clip = follow(show, ClipPictureActivity.class, 2023013101);
		idle();
		assertTrue(clip.findViewById(R.id.clipview) instanceof BGClipView);
		clip.findViewById(R.id.sure).performClick();

		giveBack(clip, show, 2023013101);
		giveBack(show, take, 100);
		giveBack(take, page.main, 2015032503);
		assertBackgroundGiven(page);
	}

	@Test
	public void albumBackgroundIsCroppedStoredAndGivenToThePage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		MainPage page = new MainPage();
		chooseBackground(page, 1);
		ShadowActivity.PermissionsRequest ask = shadowOf(page.main).getLastRequestedPermission();
		assertEquals(2015032502, ask.requestCode);
		page.main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] { 0, 0 });
		ShadowActivity.IntentForResult pick = shadowOf(page.main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertTrue(SkipPhotoUtil.isPhotoRequest(pick.requestCode));

		// the user picks a picture in the album
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(redPicture(Bitmap.CompressFormat.PNG)));
		shadowOf(page.main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		ClipPictureActivity clip = follow(page.main, ClipPictureActivity.class, 2015032503);
		idle();
		assertTrue(clip.findViewById(R.id.clipview) instanceof BGClipView);
		clip.findViewById(R.id.sure).performClick();

		PreferenceStore store = new PreferenceStore(clip);
		assertEquals("", store.getAvatarBase64());
		Bitmap cut = new ImageCodec().base64ToBitmap(store.getBgBase64());
		// the background frame, one third by two thirds of the height (shrunk when the PNG is large)
		int height = clip.findViewById(R.id.clipview).getHeight();
		assertTrue(cut.getWidth() > 0 && cut.getWidth() <= height / 3);
		assertEquals(2.0, (double) cut.getHeight() / cut.getWidth(), 0.05);
		giveBack(clip, page.main, 2015032503);
		assertBackgroundGiven(page);

		// a picture picked after the app was restarted finds no callback waiting and is dropped
		page.main.skipPhotoUtil.setCallback(null);
		page.main.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void retakeClearsThePictureAndRestartsThePreview() {
		ShadowPictureCamera.setPicture(redPicture(Bitmap.CompressFormat.JPEG));
		CustomTakePhotoActivity take = shoot();
		SharedPreferences prefs = take.getSharedPreferences("CUSTOM_PHOTO", 0);
		assertFalse(prefs.getString("CUSTOM_PHOTO", "").isEmpty());
		take.cameraPreview.getCamera().stopPreview(); // a shot stops the preview

		CustomShowImageActivity show = follow(take, CustomShowImageActivity.class, 100);
		show.findViewById(R.id.custom_showimage_back).performClick();
		giveBack(show, take, 100);

		assertFalse(take.isFinishing());
		assertEquals("", prefs.getString("CUSTOM_PHOTO", ""));
		assertTrue(shadowOf(take.cameraPreview.getCamera()).isPreviewing());
	}

	@Test
	public void frontCameraChoiceReachesTheCrop() {
		ShadowPictureCamera.setPicture(redPicture(Bitmap.CompressFormat.JPEG));
		CustomTakePhotoActivity take = Robolectric.buildActivity(CustomTakePhotoActivity.class).setup().get();
		take.findViewById(R.id.custom_takephoto_cut).performClick();
		assertFalse(take.cameraPreview.getOpenCamera());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		take.findViewById(R.id.custom_takephoto_take).performClick();
		Camera camera = take.cameraPreview.getCamera();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		CustomShowImageActivity show = follow(take, CustomShowImageActivity.class, 100);
		assertFalse(show.isCustomPhoto);
		show.findViewById(R.id.custom_showimage_submit).performClick();
		Intent crop = shadowOf(show).getNextStartedActivityForResult().intent;
		assertEquals(0, crop.getIntExtra("CAMERA_PHOTO", 1));
		assertFalse(crop.getBooleanExtra("OPEN_CAMERA", true));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void undecodablePictureEndsTheCropWithAnError() throws Exception {
		java.io.File file = java.io.File.createTempFile("photo", ".jpg");
		java.nio.file.Files.write(file.toPath(), "not a picture".getBytes());
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class,
				new Intent().putExtra("photoPath", file.getPath()).putExtra("OPEN_CAMERA", false)).create().get();
		assertTrue(clip.isFinishing());
		assertEquals(20141104, shadowOf(clip).getResultCode());
	}
}
