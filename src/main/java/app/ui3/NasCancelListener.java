package app.ui3;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;

/**
 * Cancelling the dialog changes no fragment state; only the mode constant is read.
 */
public final class NasCancelListener implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialogInterface) {
        int unused = NasListFragment.INITIAL_INDEX;
    }
}
