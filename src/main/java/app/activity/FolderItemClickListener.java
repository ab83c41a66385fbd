/*
 * Passes a tapped row's position to the activity's onListClick; listFolders installs it on the
 * folder list after each local listing.
 */
package app.activity;

import android.view.View;
import android.widget.AdapterView;

public final class FolderItemClickListener implements AdapterView.OnItemClickListener {

    public final FolderSelectBaseActivity activity;

    public FolderItemClickListener(FolderSelectBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.onListClick(position);
    }

}
