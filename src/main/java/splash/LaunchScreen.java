package splash;

import android.app.Activity;

import jp.co.belviren.WebAccess.R;

/**
 * The launch screen of an activity started with the launch theme (a plain window in the splash
 * colour, see the manifest): install(), called before super.onCreate, switches the activity to the
 * app theme it runs with, as the splash-screen compat library does with its post-splash theme.
 */
public class LaunchScreen {
    public final Activity activity;

    public LaunchScreen(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        activity.setTheme(R.style.Theme_WebAxs_NoActionBar);
    }
}
