/*
 * Click listener that does nothing for any type: the listed codes reach an empty branch, and the
 * rest, such as 7 or 8, match no case.
 */
package app.ui3;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public NoOpDialogListener(int type) {
        this.type = type;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0, 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16 -> {
                /* nothing to do; the dialog closes by itself */
            }
        }
    }
}
