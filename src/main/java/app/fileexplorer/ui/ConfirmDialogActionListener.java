/*
 * Reacts to a button in a confirmation dialog owned by an EditMenu, choosing its work by the
 * action code fixed at construction. Each branch first closes its dialog. The rename branch then
 * starts a task, but only while the EditMenu's weakly held activity still exists.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 確認ダイアログ選択時のイベントリスナ
 */
public final class ConfirmDialogActionListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final EditMenu controller;

    public ConfirmDialogActionListener(final EditMenu controller, final int action)
    {
        super();
        this.action = action;
        this.controller = controller;
    }

    /**
     * Action 0 just closes the share-days dialog. Any other value closes the rename dialog and then
     * starts RenameTask.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (action)
        {
            case 0:
                try
                {
                    controller.daysDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
                
            default:
            {
                // A failed dismiss is caught and logged, so the rename task still starts.
                try
                {
                    controller.renameDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                final Activity activity = controller.activityRef.get();
                // If the activity has been collected, nothing starts and the dismissed dialog
                // stays closed.
                if (activity != null)
                {
                    controller.new RenameTask(activity).execute();
                }
                break;
            }
        }
    }

}
