/*
 * Plain mutable holder of public fields for one viewed file; status starts at 1 and every other
 * field starts as null or false.
 */
package app.ui3;

import app.model.file.FileItem;
import nas.command.NasCommandBase;

public final class FileViewState {
    public FileItem item = null;
    public String url = null;
    public NasCommandBase protocol;
    public boolean shared = false;
    public int status = 1;
    public FileViewState() {  }
}
