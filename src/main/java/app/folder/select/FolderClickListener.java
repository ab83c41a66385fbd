/*
 * Forwards a row tap to FolderAdapter.toggleSelection, passing the position and the row's mark
 * image captured when the row was bound, so the mark changes color rather than the tapped row.
 */
package app.folder.select;

import android.view.View;
import android.widget.ImageView;

public final class FolderClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;
    public final int position;
    public final ImageView imageView;

    public FolderClickListener(FolderAdapter adapter, int position, ImageView imageView) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        adapter.toggleSelection(this.imageView, this.position);
    }
}
