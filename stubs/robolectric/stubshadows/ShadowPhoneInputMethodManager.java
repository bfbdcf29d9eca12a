package stubshadows;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Stand-in for the phone's input method service when a window asks to hide the system keyboard:
 * Robolectric's answers true and calls the receiver even when no system keyboard is up; a phone
 * answers false and calls nothing then. With a system keyboard up it hides it, calls the receiver
 * and answers true, as Robolectric's does; everything else behaves as Robolectric's.
 */
@Implements(InputMethodManager.class)
public class ShadowPhoneInputMethodManager extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        return isSoftInputVisible() && super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
    }
}
