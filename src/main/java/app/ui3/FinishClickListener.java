/*
 * Dialog click handler that closes the LocalFileSelect activity.
 */
package app.ui3;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final LocalFileSelect activity;
    public final int kind;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both the kind 0 branch and the default call finish(), so kind does not change the
        // outcome.
        switch (this.kind) {
            case 0: {
                this.activity.finish();
                return;
            }
            default: {
                this.activity.finish();
                return;
            }
        }
    }

    public FinishClickListener(LocalFileSelect activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
