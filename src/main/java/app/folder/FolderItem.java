package app.folder;

import folders.FolderEntry;

/**
 * A folder row of the folder picker; iconRes -1 shows the default folder icon.
 */
public class FolderItem extends FolderEntry {
    public int iconRes = -1;

    public FolderItem(String name) {
        super(name);
    }
}
