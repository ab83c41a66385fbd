/*
 * Shows the splash layout, then after 500 ms checks whether the external SD card is mounted. If it
 * is not, DialogUtil.okFinishDialog shows a message; otherwise BaseActivity.isStarted is reset to
 * false.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;

/**
 * スプラッシュActivity。
 */
public class SplashActivity extends Activity {

	private final static String TAG = "SplashActivity";


	/**
	 * On create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "######### onCreate #########");
		setTheme(R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);
		long sleepTimeMillis = 500;

		Handler h = new Handler();
		// The check runs on this activity's Handler after the delay, so the splash layout is
		// already set before any dialog appears.
		h.postDelayed(new Runnable() {
			public void run() {
				//sdcardがmountされているかを確認する
				boolean isMount = MobileUtil.isMountExSD();
				if (isMount == false) {
					//sdcardがmountされていない場合
					DialogUtil.okFinishDialog(SplashActivity.this,
							getString(R.string.sd_card_not_mount_msg));
					LogUtil.d(TAG, "SDカードがマウントされていません。");
				}
				else {
					//初期化処理
					BaseActivity.isStarted = false;
				}
			}
		}, sleepTimeMillis);
	}
}
