/*
 * Forwards a tap on a list row to the activity's onListClick with the row's position; the clicked
 * view and row id are not used.
 */
package app.activity;

import android.view.View;
import android.widget.AdapterView;

public final class FolderEntryClickListener implements AdapterView.OnItemClickListener {

    public final FolderSelectBaseActivity activity;

    public FolderEntryClickListener(FolderSelectBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.onListClick(position);
    }

}
