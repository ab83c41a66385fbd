/*
 * Sorts vm.localIndices ascending in place, then collects the shared items at those listing
 * indices, so the items come in listing order.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.model.file.FileItem;

public final class SortedFileList extends ArrayList<FileItem> {
    public SortedFileList(FileListViewModel vm) {
        Collections.sort(vm.localIndices);
        Iterator<Integer> it = vm.localIndices.iterator();
        ArrayList<FileItem> items = vm.sharedContent.getItems();
        while (it.hasNext()) {
            add(items.get(it.next()));
        }
    }
}
