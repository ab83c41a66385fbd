/*
 * Operations a NAS protocol provides: session setup, listing and thumbnails, transfers, and file
 * management. Each returns a CommandResponse whose code and extra carry the result.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public interface ProtocolInterface {
    public CommandResponse getSharedList();

    public CommandResponse getVersion();

    public CommandResponse connect(String ipAddress, String user);

    public CommandResponse login(String user, String password,
            boolean saveAccount);

    public CommandResponse logout();

    public CommandResponse getThumbnail(ContentInfo item, String sessionId);

    public CommandResponse list(ContentInfo path, int filter);

    public CommandResponse downloadThumbnail(ContentInfo from,
            String fromDir, String toPath);

    /**
     * Download, upload and search are the only operations here that take a CommandCancelMonitor,
     * so the other calls cannot be stopped through one.
     */
    public CommandResponse download(CommandCancelMonitor cancelMonitor,
            ContentInfo from, String toPath, long offset, long size,
            Object extra);

    public CommandResponse upload(CommandCancelMonitor cancelMonitor,
            String fromPath, ContentInfo to, String fileName, long offset,
            Object extra);

    public CommandResponse makeDirectory(ContentInfo to, String directoryName);

    public CommandResponse rename(ContentInfo item, String newName);

    public CommandResponse remove(ContentInfo item);

    public CommandResponse purge(ContentInfo item);

    /**
     * Both move and copy take a single ContentInfo, named itemList, as the source.
     */
    public CommandResponse move(ContentInfo itemList, ContentInfo to);

    public CommandResponse copy(ContentInfo itemList, ContentInfo to);

    /**
     * The users and option arguments are untyped, so each implementation decides what they hold.
     */
    public CommandResponse share(ContentInfo item,
            Object users, Object option);

    public CommandResponse shareTemp(ContentInfo item, boolean unpublish);

    public CommandResponse search(CommandCancelMonitor cancelMonitor,
            ContentInfo to, String condition);

}
