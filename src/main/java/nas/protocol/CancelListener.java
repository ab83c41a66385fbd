package nas.protocol;

import android.content.DialogInterface;

/**
 * Cancels the task when its progress dialog is cancelled.
 */
public final class CancelListener implements DialogInterface.OnCancelListener
{
    /**
     * The task currently executing.
     */
    public final ProgressTask task;

    /**
     * Makes a CancelListener for the given task.
     *
     * @param t The task in progress.
     */
    public CancelListener(final ProgressTask t)
    {
        this.task = t;
    }

    /**
     * Called when the dialog is cancelled. Calls cancelTask() to
     * actually handle the cancellation.
     *
     * @param dialog The dialog being cancelled.
     */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // This goes through cancelTask() rather than plain cancel(), so FileViewActivity.fileLock
        // is released as well.
        this.task.cancelTask();
    }
}
