/*
 * A dialog button listener for the stored activity. When the application reports it is running, a
 * click opens an OK dialog with the auto-lock delete message; otherwise it does nothing.
 * Subclasses can reach this behaviour by calling super.onClick.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog.listener;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class DeleteClickListener implements DialogInterface.OnClickListener {

    private static final int NOT_SELECT = -1;
    private Activity mActivity;

    public DeleteClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (WebAccessApplication.isRun()) {
            DialogUtil.okDialog(mActivity, mActivity.getString(R.string.process_auto_lock_delete));
        }
    }
}
