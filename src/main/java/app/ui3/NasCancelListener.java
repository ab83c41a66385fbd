package app.ui3;

import android.content.DialogInterface;

/**
 * Cancelling the dialog changes no fragment state.
 */
public final class NasCancelListener implements DialogInterface.OnCancelListener {

    public final void onCancel(DialogInterface dialogInterface) {
    }
}
