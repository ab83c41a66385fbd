/*
 * Reacts to a dialog button for an EditMenu by the action code fixed at construction. It closes
 * the relevant dialog and, for share and delete, starts a task as an inner instance of that
 * EditMenu. Tasks get the activity from the EditMenu's weak reference and are skipped when it is
 * gone.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * ダイアログ選択時のイベントリスナ
 */
public final class DialogActionListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final EditMenu controller;

    public DialogActionListener(final EditMenu controller, final int action)
    {
        super();
        this.action = action;
        this.controller = controller;
    }

    /**
     * Action 0 dismisses the share-days dialog and starts ShareTask. Action 1 starts DeleteTask and
     * dismisses nothing. Any other value just dismisses the rename dialog.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (action)
        {
            case 0:
            {
                // A dismiss failure is caught and logged, so the share task is still started.
                try
                {
                    controller.daysDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                final Activity activity = controller.activityRef.get();
                if (activity != null)
                {
                    controller.new ShareTask(activity).execute();
                }
                break;
            }
                
            case 1:
            {
                // No dialog is dismissed on this branch; the task starts only if the activity is
                // still alive.
                final Activity activity = controller.activityRef.get();
                if (activity != null)
                {
                    controller.new DeleteTask(activity).execute();
                }
                break;
            }
                
            default:
                // Any code other than 0 or 1, for example 2, takes this path.
                try
                {
                    controller.renameDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

}
