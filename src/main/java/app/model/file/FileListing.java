/*
 * Holds one page of a folder listing: the parent entry, its children, and offset, limit and total
 * counts. Both constructors set offset and limit to 0, and the second stores the given raw list
 * itself, unchecked and uncopied.
 */
package app.model.file;

import java.util.ArrayList;

public final class FileListing {
    public final FileItem parent;
    public final ArrayList<FileItem> children;
    public final int offset;
    public final int limit;
    public final int total;

    public FileListing() {
        this.parent = null;
        this.children = new ArrayList<>();
        this.offset = 0;
        this.limit = 0;
        this.total = 0;
    }

    public FileListing(NasFileInfo parent, ArrayList children, int total) {
        this.parent = parent;
        this.children = children;
        this.offset = 0;
        this.total = total;
        this.limit = 0;
    }
}
