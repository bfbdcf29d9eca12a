package stubshadows;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's zoom buttons controller (what the map's built-in zoom controls are):
 * Robolectric's own shadow skips ZoomButtonsController's constructor, so the ZoomControls it builds
 * are never made and the map's first setZoomInEnabled fails. Registered in its place, this one
 * shadows nothing, so the framework's own constructor and methods run as on a phone.
 */
@Implements(ZoomButtonsController.class)
public class ZoomControllerShadow {
}
