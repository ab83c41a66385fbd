package app.ui3;

import app.model.file.FileItem;
import app.nas.NasCommandBase;

public final class FileViewState {
    public FileItem transition = null;
    public String path = null;
    public NasCommandBase source;
    public boolean reduced = false;
    public int sampleSize = 1;
    public FileViewState() {  }
}
