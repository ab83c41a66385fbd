package app.ui3;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

/**
 * Both kinds finish LocalFileSelect, so kind does not change the result.
 */
public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final LocalFileSelect activity;
    public final int kind;

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.kind) {
            case 0: {
                String str = LocalFileSelect.externalRoot;
                LocalFileSelect localFileSelect = this.activity;
                localFileSelect.finish();
                return;
            }
            default: {
                String str2 = LocalFileSelect.externalRoot;
                LocalFileSelect localFileSelect = this.activity;
                localFileSelect.finish();
                return;
            }
        }
    }

    /**
     * The arguments come in the order activity, kind.
     */
    public FinishClickListener(LocalFileSelect activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
