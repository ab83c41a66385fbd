package nas.command;

import android.content.Context;

import api.ApiResponse;
import app.model.file.FileItem;
import app.task.CancelMonitor;

/**
 * The operations on a NAS that the file screens and the image loaders call through the NAS's
 * protocol object (nas.protocol.NasProtocolHandler).
 */
public abstract class NasCommandBase
{
    /**
     * Downloads the file to localPath; size is the expected byte count (0 or less: nothing to do).
     */
    public abstract ApiResponse download(CancelMonitor cancelMonitor, FileItem item, String localPath, long size, Context context);

    /**
     * Downloads the thumbnail of the given size ("S", "M", "L", "3L", "4L"...) to localPath.
     */
    public abstract ApiResponse downloadCache(CancelMonitor cancelMonitor, FileItem item, String size, String localPath);

    /**
     * Asks for a share link; with redirect the link is resolved to its final URL.
     */
    public abstract ApiResponse share(FileItem item, boolean redirect);
}
