package stubshadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera sensor: Robolectric's camera hands an empty picture to takePicture's
 * callbacks; this one hands the JPEG set by setPicture (the scene in front of the lens) to the
 * JPEG callback, and otherwise behaves as Robolectric's camera.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    private static byte[] picture;

    @RealObject
    private Camera camera;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    @Resetter
    public static void reset() {
        picture = null;
        clearCameraInfo();
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
