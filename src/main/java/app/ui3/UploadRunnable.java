/*
 * Queues an upload on WebAccessService for each local path in files, into currentDir of the given
 * backup target. Each name first goes through FileUtil.makeUniqueFileName against the browser's
 * file names, then the path, the new name and the size go to uploadFile.
 */
package app.ui3;

import android.util.Log;

import java.io.File;
import java.util.List;

import app.filebrowser.FileListViewModel;
import app.filebrowser.FileNameList;
import app.media.FileUtil;
import app.model.file.FileItem;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import storage.BackupTarget;

public final class UploadRunnable implements Runnable {
    public final List files;
    public final FileListViewModel browser;
    public final FileItem currentDir;
    public final WebAccessService service;
    public final BackupTarget item;

    public UploadRunnable(List files, FileListViewModel viewModel, FileItem currentDir, WebAccessService service, BackupTarget backupTarget) {
        this.files = files;
        this.browser = viewModel;
        this.currentDir = currentDir;
        this.service = service;
        this.item = backupTarget;
    }

    public void run() {
        // files is a raw List read as String paths, so a non-String element throws
        // ClassCastException here.
        for (String localPath : (List<String>) files) {
            File file = new File(localPath);
            // File.length() returns 0 for a path that does not exist, and that 0 is passed on as
            // the size.
            long size = file.length();
            String fileName = FileUtil.makeUniqueFileName(file.getName(), new FileNameList(browser));
            Log.d("FileListFragment", "[upload] currentDir: " + currentDir.getPath());
            // With no service, the loop still runs and computes names but queues nothing.
            if (service != null) {
                service.uploadFile(item, currentDir, localPath, fileName, size);
            }
        }
    }
}
