/*
 * Click listener that stores a type code at construction and runs an empty branch for every code
 * from 0 to 13 and for any other value, so a click has no effect of its own.
 */
package app.ui3;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the switch branch and never changes after construction.
     */
    public final int type;
    public DialogDismissListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // none of these buttons needs an action; the dialog closes by itself
        switch (type) {
            case 0 -> {
            }
            case 1 -> {
            }
            case 2 -> {
            }
            case 3 -> {
            }
            case 4 -> {
            }
            case 5 -> {
            }
            case 6 -> {
            }
            case 7 -> {
            }
            case 8 -> {
            }
            case 9 -> {
            }
            case 10, 11 -> {
            }
            case 12 -> {
            }
            case 13 -> {
            }
            default -> {
            }
        }
    }
}
