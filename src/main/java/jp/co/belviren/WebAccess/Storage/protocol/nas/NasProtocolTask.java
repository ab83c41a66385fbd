/*
 * Base AsyncTask that shows a modal spinner dialog while NAS work runs in the background.
 * onPreExecute builds the dialog from the spinner layout, using mMessage or a default "processing"
 * text, and makes it cancelable as the constructor asked. onPostExecute dismisses it. Here
 * doInBackground only returns null, so the actual work comes from an overriding subclass.
 * Cancelling the dialog cancels the task and releases one permit of
 * FileExplorerActivity.touchSemaphore.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.R;

public class NasProtocolTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Extra negative result codes, -4 to -6, for task results; they do not overlap the -1 to -3
     * codes used by the commands.
     */
    public static final int FILE_NOT_FOUND = -4;
    public static final int DIRECTORY_NOT_FOUND = -5;
    public static final int CANCELLED = -6;
    /**
     * This field is read in onPreExecute, so it must be set before execute(); a later change will
     * not update the dialog.
     */
    protected String mMessage = null;
    protected Activity mActivity;
    /**
     * Defaults to an empty string when the two-argument constructor is used.
     */
    protected String mPath = "";
    private Dialog mProgressDialog;

    /**
     * Passed to Dialog.setCancelable; when true, the back key can cancel the dialog and so the
     * task.
     */
    private boolean mCancelable = false;

    public NasProtocolTask(Activity activity, boolean cancelable) {
        mActivity = activity;
        mCancelable = cancelable;
    }

    public NasProtocolTask(Activity activity, boolean cancelable, String path) {
        mActivity = activity;
        mCancelable = cancelable;
        mPath = path;
    }

    @Override
    protected Integer doInBackground(Void... nothing) {
        return null;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        try {
            // The dismiss is skipped while the activity is finishing. Any dismiss error is caught,
            // so a dialog that never showed cannot crash the task.
            if (mActivity.isFinishing()) {
                Log.e("NasProtocolTask", "onPostExecute : mActivity.isFinishing");
            } else {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.spinner_dialog, null);
        TextView message = (TextView) dialogView.findViewById(R.id.wait_message_text);
        if (mMessage == null) {
            message.setText(mActivity.getString(R.string.now_processing));
        } else {
            message.setText(mMessage);
        }

        mProgressDialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog);
        mProgressDialog.setContentView(dialogView);
        mProgressDialog.setCancelable(mCancelable);
        // A user cancel goes through cancel(), so the semaphore is released along with the task.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
        // show() is skipped on a finishing activity, because its window can no longer host a
        // dialog. Other failures are caught and logged.
        if (mActivity.isFinishing()) {
            Log.e("NasProtocolTask", "onPreExecute : mActivity.isFinishing");
        } else {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void cancel() {
        Log.d("NasProtocolTask", "cancel");
        // cancel(true) lets AsyncTask interrupt the worker thread. Each call to this method also
        // releases one permit, so it should run once per task.
        super.cancel(true);
        FileExplorerActivity.touchSemaphore.release();
    }
}
