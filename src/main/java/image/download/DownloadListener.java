/*
 * Callbacks that receive the FileItem when a download starts and when it ends.
 */
package image.download;

import app.model.file.FileItem;

public interface DownloadListener {
    void onStart(FileItem fileItem);
    void onEnd(FileItem fileItem);
}
