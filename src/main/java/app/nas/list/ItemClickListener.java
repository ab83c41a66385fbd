/*
 * Routes a row click back to the adapter that built the row, passing the stored position along;
 * actionType decides how owner is cast and which call runs.
 */
package app.nas.list;

import android.view.View;
import android.widget.BaseAdapter;

import app.folder.select.FolderAdapter;

public final class ItemClickListener implements View.OnClickListener {
    public final BaseAdapter owner;
    public final int position;
    // 0: delete button of a StorageListAdapter row, anything else: a FolderAdapter row
    public final int actionType;

    public ItemClickListener(BaseAdapter owner, int position, int actionType) {
        super();
        this.actionType = actionType;
        this.owner = owner;
        this.position = position;

    }

    public final void onClick(View v) {
        // An owner that does not match its actionType fails with ClassCastException at click time,
        // not at construction.
        switch (actionType) {
            case 0:
                ((StorageListAdapter)owner).host.onDeleteRequested(position);
                break;
            default:
                ((FolderAdapter)owner).toggleSelection(v, position);
                break;
        }
    }

}
