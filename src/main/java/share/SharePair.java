package share;

import android.util.SparseArray;

import java.util.ArrayList;

import app.model.file.FileItem;
import app.model.file.FileListing;

/**
 * A folder and the listing pages fetched for it, keyed by the page's offset.
 */
public final class SharePair {
    public final FileItem file;
    public final SparseArray<FileListing> cache = new SparseArray<>();
    public int index;

    public SharePair(FileItem file, FileListing listing) {
        this.file = file;
        this.index = listing.offset;
        cache.put(index, listing);
    }

    /**
     * The entries of the current page.
     */
    public final ArrayList<FileItem> getItems() {
        return cache.get(index).children;
    }
}
