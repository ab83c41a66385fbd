/*
 * Base AsyncTask for NAS operations that shows a modal spinner dialog around background work.
 * onPreExecute inflates the spinner layout, shows mMessage or the default now_processing string,
 * and opens the dialog unless the activity is finishing. The two-argument onPostExecute later
 * dismisses that dialog after a delay. When the dialog is cancelable, cancelling it calls
 * cancel(), which cancels the task with interruption and releases
 * FileExplorerActivity.touchSemaphore. doInBackground here does no work and returns null.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.R;

public class NasProtocolTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Text for the spinner dialog, where null falls back to the now_processing string;
     * onPreExecute reads it, so it must be set before execute().
     */
    protected String mMessage = null;
    protected Activity mActivity;
    /**
     * Optional path passed to the three-argument constructor; it is empty otherwise.
     */
    protected String mPath = "";
    public static final int DIRECTORY_NOT_FOUND = -5;
    public static final int FILE_NOT_FOUND = -4;
    public static final int CANCELLED = -6;
    private Dialog mProgressDialog;
    private boolean mCancelable = false;

    public NasProtocolTask(Activity activity, boolean a_cancelabe) {
        mActivity = activity;
        mCancelable = a_cancelabe;
    }

    public NasProtocolTask(Activity activity, boolean a_cancelabe, String a_strPath) {
        mActivity = activity;
        mCancelable = a_cancelabe;
        mPath = a_strPath;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return null;
    }

    /**
     * Because of its extra parameter this does not override AsyncTask.onPostExecute(Integer), so
     * the framework never calls it and callers must call it themselves with a delay in
     * milliseconds. The dismissal is posted to a Handler bound to the calling thread's Looper, so
     * the calling thread must have one, and nothing is posted when the activity is finishing.
     */
    protected void onPostExecute(Integer result, Integer delaytime) {

        try {
            if (mActivity.isFinishing()) {
                Log.e("NasProtocolTask", "onPostExecute : mActivity.isFinishing");
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Failures here are only logged; this includes the case where
                            // onPreExecute never created the dialog because the activity was
                            // finishing.
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, delaytime);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        View content = mActivity.getLayoutInflater().inflate(R.layout.spinner_dialog, null);
        TextView message = (TextView) content.findViewById(R.id.wait_message_text);
        if (mMessage == null) {
            message.setText(mActivity.getString(R.string.now_processing));
        } else {
            message.setText(mMessage);
        }

        if (mActivity.isFinishing()) {
            Log.e("NasProtocolTask", "onPreExecute : mActivity.isFinishing");
        } else {
            try {
                if (mActivity != null) {
                    // progress dialog
                    mProgressDialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog);
                    mProgressDialog.setContentView(content);
                    // With mCancelable false the dialog cannot be dismissed by the back key, so
                    // the listener below does not fire from user input.
                    mProgressDialog.setCancelable(mCancelable);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel();
                        }
                    });
                    mProgressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void cancel()
    {
        Log.d("NasProtocolTask", "cancel");
        // Cancels with interruption allowed, then releases one permit of the activity's shared
        // semaphore; every call releases a permit, so two calls release two.
        super.cancel(true);
        FileExplorerActivity.touchSemaphore.release();
    }
}
