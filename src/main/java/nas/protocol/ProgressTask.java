/*
 * Runs background work behind a modal spinner dialog. onPreExecute() inflates the spinner layout
 * and shows the messageResId text in a dialog. Cancelling that dialog calls cancelTask(), which
 * cancels the task and calls release() on FileViewActivity.fileLock. The activity and fragment are
 * held through weak references, so each step first checks they still exist and stops if the
 * activity is gone or finishing. Subclasses must override doInBackground().
 */
package nas.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import androidx.fragment.app.Fragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.R;

public class ProgressTask extends AsyncTask<Object, Void, Object>
{
    public static final int DEFAULT_MODE = 0;

    /**
     * Stays null when onPreExecute() skipped or failed to create the dialog.
     */
    public Dialog progressDialog;
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;

    public String message = "";
    public final boolean cancelable;
    public final int messageResId;

    /**
     * Uses the default message R.string.now_processing and no fragment.
     */
    public ProgressTask(final Activity activity, final boolean cancelable)
    {
        this(activity, null, cancelable, R.string.now_processing);
    }

    public ProgressTask(final Activity activity, final Fragment fragment, final boolean cancelable, final int msgid)
    {
        this(activity, fragment, cancelable, msgid, DEFAULT_MODE);
    }

    public ProgressTask(final Activity activity, final Fragment fragment, final boolean cancel, final int msgid, final int cacheTime)
    {
        // Weak references let the activity and fragment be collected while the task runs, so every
        // get() result must be checked for null.
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        this.cancelable = cancel;
        this.message = "";
        this.messageResId = msgid;
    }

    @Override
    public void onPreExecute()
    {
        final Activity mActivity = this.activityRef.get();
        if (mActivity == null)
            return;

        LayoutInflater layoutInflater = null;
        final Fragment fragment = this.fragmentRef.get();
        // A live fragment supplies the inflater; otherwise the activity's inflater is used.
        if (fragment != null)
        {
            layoutInflater = fragment.getLayoutInflater();
        }
        else
        {
            layoutInflater = mActivity.getLayoutInflater();
        }

        final View dialogView = layoutInflater.inflate(R.layout.spinner_dialog, null);
        final TextView dialogText = (TextView) dialogView.findViewById(R.id.wait_message_text);
        dialogText.setText(mActivity.getString(this.messageResId));
        // A finishing activity gets no dialog; the inflated view is dropped and progressDialog
        // keeps its previous value.
        if (mActivity.isFinishing())
        {
            Log.e("NasProtocolTask", "onPreExecute : mActivity.isFinishing");
        }
        else
        {
            try
            {
                this.progressDialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog);
                this.progressDialog.setContentView(dialogView);

                this.progressDialog.setCancelable(this.cancelable);
                // When cancelable is true, cancelling the dialog goes through CancelListener to
                // cancelTask().
                this.progressDialog.setOnCancelListener(new CancelListener(ProgressTask.this));
                this.progressDialog.show();
            }
            catch (final Exception e)
            {
                // A failure while creating or showing the dialog is only logged, so the task still
                // runs without one.
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws AbstractMethodError, so a subclass that does not override this fails as soon as the
     * background step runs.
     */
    @Override
    protected Object doInBackground(final Object[] arg0)
    {
        // Subclasses supply the background work.
        throw new AbstractMethodError();
    }

    public void cancelTask()
    {
        Log.d("NasProtocolTask", "cancel");
        // cancel(true) also interrupts the worker thread if it is running. fileLock is released
        // straight after, whether or not the background work has stopped yet.
        super.cancel(true);
        FileViewActivity.fileLock.release();
    }

    /**
     * Posts a callback holding this task to the main thread after delayMillis. Nothing is posted
     * if the activity is gone or finishing.
     */
    public final void finishTask(final int delayMillis)
    {
        try
        {
            final Activity mActivity = this.activityRef.get();
            if (null == mActivity || mActivity.isFinishing())
            {
                Log.e("NasProtocolTask", "onPostExecute : mActivity.isFinishing");
                return;
            }

            // Posting to the main looper runs the callback on the UI thread, whatever thread
            // finishTask() was called from.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new androidx.activity.ActionRunnable(12, this),
                    delayMillis);// 遅延時間 ミリ秒
        }
        catch (final IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
}
