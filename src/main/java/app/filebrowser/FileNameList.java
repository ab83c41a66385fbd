/*
 * Collects the names of all shared items in listing order; the constructor also sorts
 * vm.localIndices in place with SortComparator(1), although the names do not come from that list.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.model.file.FileItem;
import app.ui3.SortComparator;

public final class FileNameList extends ArrayList<String> {
    public static final int DEFAULT_ORDER = 0;

    public FileNameList(FileListViewModel vm) {
        Collections.sort(vm.localIndices, new SortComparator(1));
        Iterator it = vm.sharedContent.getItems().iterator();
        while (it.hasNext()) {
            add(((FileItem) it.next()).getName());
        }
    }
}
