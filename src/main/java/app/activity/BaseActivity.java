/*
 * Base for the app's activities: it applies the no-action-bar theme on creation and logs
 * orientation changes, destroy and resume. onConfigurationChanged and onDestroy are final, so
 * subclasses cannot override them.
 */
package app.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.belviren.WebAccess.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape or portrait are not logged.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            LogUtil.v("BaseActivity", "change orientation to Landscape");
        }
        else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            LogUtil.v("BaseActivity", "change orientation to Portrait");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window and to views
        // inflated later.
        this.setTheme(R.style.Theme_WebAxs_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LogUtil.v("BaseActivity", "onDestroy");
    }

    @Override
    public void onResume() {
        LogUtil.v("BaseActivity", "######### onResume #########");
        super.onResume();
    }
}
