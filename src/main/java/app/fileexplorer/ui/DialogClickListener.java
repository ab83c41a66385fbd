/*
 * Dialog click handler tied to a LongTapDialog that ends editing on the owner's EditMenu; it
 * branches on the index given to its constructor, and every branch calls finishEdit.
 */
package app.fileexplorer.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (this.which) {
            case 0:
                owner.menuOwner.finishEdit();
                break;

            default:
                owner.menuOwner.finishEdit();
                break;
        }
    }

    public final int which;
    public final LongTapDialog owner;

    public DialogClickListener(LongTapDialog owner, int which) {
        this.which = which;
        this.owner = owner;
    }
}
