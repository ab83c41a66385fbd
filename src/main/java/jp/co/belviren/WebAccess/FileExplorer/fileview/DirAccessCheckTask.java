/*
 * Checks whether a directory on the current storage can be listed, off the UI thread, and passes
 * the outcome to subclasses. Callers construct it, call setPath, then execute it. doInBackground
 * lists that path through the activity's storage protocol and returns the response code.
 * onPostExecute turns that code into onPostExecuteOK, or into an error dialog (built once and
 * reused) followed by onPostExecuteNG.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public abstract class DirAccessCheckTask extends NasProtocolTask {

    /**
     * Has an OK button with no listener and cancelling disabled, so the user can close it only
     * with OK.
     */
    private AlertDialog         mSimpleErrorDialog;
    protected String            mDownloadDirectory;
    /** 取得対象のディレクトリパス */
    private ContentInfo         mCheckPath;

    /**
     * Settings are loaded first so that getAppSetting is current; a nonzero background picks the
     * light dialog theme, zero the dark one.
     */
    public DirAccessCheckTask(Activity actvitiy, String downloadDirectory) {
        super(actvitiy, true);
        mDownloadDirectory = downloadDirectory;
        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder dialogBuilder = WebAccessApplication.getAppSetting().getBackground() != 0 ? new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog)
                : new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        dialogBuilder.setPositiveButton(mActivity.getString(R.string.ok), null);
        dialogBuilder.setCancelable(false);
        mSimpleErrorDialog = dialogBuilder.create();
        mSimpleErrorDialog.setTitle(mActivity.getString(R.string.error));
    }

    /**
     * Same as the other constructor, except that mDownloadDirectory stays null.
     */
    public DirAccessCheckTask(Activity actvitiy) {
        super(actvitiy, true);
        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder dialogBuilder = WebAccessApplication.getAppSetting().getBackground() != 0 ? new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog)
                : new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        dialogBuilder.setPositiveButton(mActivity.getString(R.string.ok), null);
        dialogBuilder.setCancelable(false);
        mSimpleErrorDialog = dialogBuilder.create();
        mSimpleErrorDialog.setTitle(mActivity.getString(R.string.error));
    }

    /**
     * Must be called before execute, otherwise doInBackground lists a null path.
     */
    public void setPath(ContentInfo path) {
        mCheckPath = path;
    }

    @Override
    protected void onPreExecute() {
        // Assigned before super.onPreExecute so that the message is already set when the parent's
        // step runs.
        mMessage = mActivity.getString(R.string.now_processing);
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d("DirAccessCheckTask", "[doInBackground] path = " + mCheckPath);
        // mActivity must be a FileExplorerActivity; any other Activity fails this cast.
        return ((FileExplorerActivity) mActivity).getViewController().getStorage().getProtocol().list(mCheckPath, 0).mResponseCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        String message = null;
        // Only 200 is success. Codes -1 to -3 show the network error, 0 calls onPostExecuteNG with
        // no dialog, and any other code, e.g. 404, shows cd_error before onPostExecuteNG.
        switch (result) {
        case 200:
            onPostExecuteOK();
            break;

        // 通信エラー系
        case -3:
        case -2:
        case -1:
            message = mActivity.getString(R.string.network_error);
            mSimpleErrorDialog.setMessage(message);
            mSimpleErrorDialog.show();
            onPostExecuteNG(result);
            break;

        case 0:
            onPostExecuteNG(result);
            break;
        default:

            message = mActivity.getString(R.string.cd_error);
            mSimpleErrorDialog.setMessage(message);
            mSimpleErrorDialog.show();
            onPostExecuteNG(result);
            break;

        }
        // Runs after the OK or NG callback, whatever the code.
        super.onPostExecute(result, Integer.valueOf(0));
    }
    protected abstract void onPostExecuteOK();
    protected abstract void onPostExecuteNG(int responseCode);
}
