/*
 * Base activity for these screens: it picks a light or dark no-action-bar theme from the in-memory
 * background setting and logs resume, destroy and orientation changes. It also copies that setting
 * into the static colorBackground.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class BaseActivity extends AppCompatActivity {
    private static String TAG = "BaseActivity";
    public static boolean isStarted = false;
    public static int colorBackground;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate for the theme to apply; a non-zero background
        // selects the light theme.
        colorBackground = WebAccessApplication.getAppSetting().getBackground();
        if (colorBackground != 0) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        } else {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG,"######### onResume #########");
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            LogUtil.d(TAG,"change orientation to Landscape");

        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            LogUtil.d(TAG,"change orientation to Portrait");

        }
    }
}
