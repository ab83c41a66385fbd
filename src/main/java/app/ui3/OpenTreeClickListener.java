/*
 * Click handler for LocalFileSelect. Kind 0 asks the user to pick a document tree through the
 * activity's manageStorageLauncher, and any other kind closes the activity.
 */
package app.ui3;

import android.content.Intent;
import android.view.View;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

public final class OpenTreeClickListener implements View.OnClickListener {
    public final LocalFileSelect activity;
    public final int kind;

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                LocalFileSelect localFileSelect = this.activity;
                localFileSelect.getClass();
                // The chosen tree comes back through the launcher's result callback, not through
                // this listener.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                localFileSelect.manageStorageLauncher.launch(intent);
                return;
            }
            default: {
                this.activity.finish();
                return;
            }
        }
    }

    public OpenTreeClickListener(LocalFileSelect activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
