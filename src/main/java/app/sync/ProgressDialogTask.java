/*
 * Runs background work behind a modal spinner dialog that shows a string-resource message. The
 * activity and optional fragment are held weakly. onPreExecute inflates and shows the dialog only
 * when the activity is still alive, and dismissDialog hides it under the same check. Cancelling
 * the dialog cancels the task. Nothing in this class calls dismissDialog, so a subclass has to
 * call it when the work ends.
 */
package app.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import jp.co.belviren.WebAccess.R;

public abstract class ProgressDialogTask<Params> extends AsyncTask<Params, Void, Integer> implements DialogInterface.OnCancelListener {
    /**
     * WeakReference lets the activity be garbage collected while the task runs, so every use has
     * to check for null.
     */
    public final WeakReference<Activity> activityRef;
    public final boolean cancelable;
    public final WeakReference<Fragment> fragmentRef;
    public final int messageResId;
    public Dialog progressDialog;

    public ProgressDialogTask(Activity activity) {
        // Uses no fragment and the default processing message.
        this(activity, null, R.string.now_processing);
    }

    public ProgressDialogTask(Activity activity, Fragment fragment, int messageResId) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        // Always false in both constructors, so back presses and outside touches cannot close the
        // dialog, and onCancel runs only if the dialog is cancelled from code.
        this.cancelable = false;
        this.messageResId = messageResId;
    }

    public void dismissDialog() {
        LogUtil.v("NasProtocolTask", "onPostExecute[start]");
        Activity activity = this.activityRef.get();
        // Nothing is dismissed once the activity is gone or finishing. progressDialog may also be
        // null when onPreExecute never showed it.
        if (activity == null || activity.isFinishing()) {
            Log.e("NasProtocolTask", "onPostExecute : mActivity.isFinishing");
        } else {
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                try {
                    // Exceptions from dismiss, for example when the window is already detached,
                    // are printed and ignored.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.v("NasProtocolTask", "onPostExecute[end]");
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        LogUtil.v("NasProtocolTask", "onCancel[start]");
        // cancel(true) also asks AsyncTask to interrupt the running background thread.
        super.cancel(true);
        LogUtil.v("NasProtocolTask", "onCancel[end]");
    }

    @Override // android.os.AsyncTask
    public void onPreExecute() {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        LogUtil.v("NasProtocolTask", "onPreExecute[start]");
        Fragment fragment = this.fragmentRef.get();
        LayoutInflater inflater;
        // The fragment's inflater is preferred when the fragment is still alive; otherwise the
        // activity's is used.
        if (fragment != null) {
            inflater = fragment.getLayoutInflater();
        } else {
            inflater = activity.getLayoutInflater();
        }
        View inflate = inflater.inflate(R.layout.spinner_dialog, null);
        ((TextView) inflate.findViewById(R.id.wait_message_text)).setText(activity.getString(this.messageResId));
        // The dialog is shown only while the activity is not finishing. Otherwise progressDialog
        // keeps its previous value.
        if (activity.isFinishing()) {
            Log.e("NasProtocolTask", "onPreExecute : mActivity.isFinishing");
        } else {
            Dialog dialog = new Dialog(activity, R.style.Theme_SpinnerDialog);
            this.progressDialog = dialog;
            dialog.setContentView(inflate);
            this.progressDialog.setCanceledOnTouchOutside(cancelable);
            this.progressDialog.setCancelable(cancelable);
            this.progressDialog.setOnCancelListener(this);
            this.progressDialog.show();
        }
        LogUtil.v("NasProtocolTask", "onPreExecute[end]");
    }
}
