package app.ui3;

import android.content.DialogInterface;

/**
 * Button listener for the SD card root error alert; it takes no action itself.
 */
public final class AlertOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Nothing to do; the dialog closes on its own.
    }
}
