/*
 * Shows a splash layout for one second, then opens the portal activity. It forwards the launching
 * intent's action and two backup-import extras, and it finishes itself when the portal returns.
 * Pending delayed work is cancelled if the splash is destroyed first.
 */
package jp.co.belviren.WebAccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;

public class SplashActivity extends Activity {
        private static final String TAG = "SplashActivity";
        public static final String IMPORT_BACKUP_WHEN_NAS_ADD = "IMPORT_BACKUP_WHEN_NAS_ADD";
        public static final String IMPORT_BACKUP_PRIORITY = "IMPORT_BACKUP_PRIORITY";
	
	/**
	 * These are the backup priority values 0 to 3. When the extra is absent, the priority defaults
	 * to OVERWRITE (3).
	 */
	public static final int BACKUP_PRIORITY_NONE = 0;
	public static final int BACKUP_PRIORITY_DISABLE = 1;
	public static final int BACKUP_PRIORITY_ENABLE = 2;
	public static final int BACKUP_PRIORITY_OVERWRITE = 3;
	
	public static final boolean USE_SNS = false;
	
	private Handler handler;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.Theme_Light_NoTitleBar);

        final Intent action_intent = getIntent();
        final String action = action_intent.getAction();
        Log.d(TAG, "action = " + action);

        final int backupPriority = action_intent.getIntExtra(IMPORT_BACKUP_PRIORITY, BACKUP_PRIORITY_OVERWRITE);
        final boolean backupWhenNasAdd = action_intent.getBooleanExtra(IMPORT_BACKUP_WHEN_NAS_ADD, true);

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash);
        handler = new Handler();
        // The portal launch is posted with a 1000 ms delay, which keeps the splash visible for
        // about one second.
        handler.postDelayed(new Runnable() {
            public void run() {
                        Intent intent = new Intent(getApplication(), PortalActivity.class);
                	intent.setAction(action);
                	intent.putExtra(IMPORT_BACKUP_PRIORITY, backupPriority);
                	intent.putExtra(IMPORT_BACKUP_WHEN_NAS_ADD, backupWhenNasAdd);
                	// Starting for a result keeps the splash in the back stack until the portal
                	// finishes, and onActivityResult then closes it.
                	startActivityForResult(intent, 0);
            }
        }, 1000);
    }
    
    
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing every pending callback stops the delayed launch if the splash is destroyed
            // within the first second.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d(TAG, "onActivityResult : finish activity");
    	// The splash finishes for any request code or result.
    	finish();
    }
    
    
	
}
