/*
 * Untyped comparator whose element type depends on the mode fixed at construction. Passing
 * elements of another type to a mode throws ClassCastException at the cast.
 */
package app.ui3;

import java.util.Comparator;

import app.model.file.FileItem;

public final class SortComparator implements Comparator {
  public final int order;

  public SortComparator(int order) {
    this.order = order;
  }

  // 0: entries of type 2 first, then by path; 1: descending integers; other: directories first, then by name
  @Override
  public final int compare(Object first, Object second) {
    switch(this.order) {
      case 0:
        LocalFileAdapter.FileEntry entry1 = (LocalFileAdapter.FileEntry)first;
        LocalFileAdapter.FileEntry entry2 = (LocalFileAdapter.FileEntry)second;
        // Type 2 entries sort before all others. Two entries on the same side of that split,
        // whether both type 2 or neither, are ordered by path.
        if (entry1.type == 2) {
          if (entry2.type != 2) {
            return -1;
          }
        } else if (entry2.type == 2) {
          return 1;
        }

        return entry1.path.compareTo(entry2.path);
      case 1:
        Integer value1 = (Integer)first;
        Integer value2 = (Integer)second;
        // The arguments are swapped to give descending order, so 5 sorts before 3.
        return value2.compareTo(value1);
      default:
        FileItem item1 = (FileItem)first;
        FileItem item2 = (FileItem)second;
        // Boolean order puts false before true, so comparing the second item against the first
        // places directories ahead of files. Ties are broken by a case-sensitive name comparison.
        int result = item2.isDirectory().compareTo(item1.isDirectory());
        return result == 0 ? item1.getName().compareTo(item2.getName()) : result;
    }
  }
}
