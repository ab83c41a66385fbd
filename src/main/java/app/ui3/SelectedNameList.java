/*
 * Snapshot of the paths of the adapter's checked entries, in checkedPositions iteration order,
 * where each position is an index into fileList.
 */
package app.ui3;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectedNameList extends ArrayList<String> {
  public final transient LocalFileAdapter adapter;

  public SelectedNameList(LocalFileAdapter adapter) {
    this.adapter = adapter;
    Iterator iterator = adapter.checkedPositions.iterator();

    while(iterator.hasNext()) {
      this.add(this.adapter.fileList.get((Integer)iterator.next()).path);
    }

  }
}
