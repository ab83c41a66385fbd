package splash;

import android.app.Activity;

/**
 * The launch screen from Android 12 on. The system draws the splash window and removes it at the
 * first frame by itself, so switching to the app theme (LaunchScreen.install) is all that is left.
 */
public final class LaunchScreenApi31 extends LaunchScreen {

    public LaunchScreenApi31(Activity activity) {
        super(activity);
    }
}
