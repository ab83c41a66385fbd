package jp.co.belviren.WebAccess.FileExplorer.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;

public interface ContentInfo {

    /**
     * checkExtension assigns only NULL through IMAGE. TIME_CATEGORY and MUSIC_CATEGORY must be set
     * by other code.
     */
    public enum ContentType {
        NULL,
        ARCHIVE,
        AUDIO,
        AUDIO_PLAY,
        BITTORRENT,
        DOCUMENT,
        HTML,
        MOVIE,
        MOVIE_PLAY,
        PRESENTATION,
        RTF,
        SPREADSHEET,
        TEXT,
        IMAGE,
        TIME_CATEGORY,
        MUSIC_CATEGORY
    }

    /**
     * Initialize as a start number index
     * @param number index : A number corresponding to the ID
     */
    void init(int number);

    public long getAtime();

    public long getCtime();

    /**
     * @return decoded path
     */
    public String getDecodePath();

    /**
     * @return for message
     */
    public String getPathForMessage();

    /**
     * For NAS entries this is File.getParent, which is null when the path has no parent part.
     */
    public String getParentPath();

    public ContentInfo getParentContentInfo(Protocol protocol);

    public long getMtime();

    public String getName();

    public String getPath();

    public void setPath(String path);

    public long getSize();

    public Boolean getWritable();

    public Boolean isDirectory();

    public Drawable getImage();

    public String getTempFilePath();

    public boolean isImageCache();

    public void resetImage();

    public void setImage();

    public void setImageCache();

    /**
         * @return media index of this item
         */
        public int getMediaIndexNumber();

    /**
         * @return index number of this item
         */
        public int getNumber();

    /**
         * @param index: media index
         */
        public void setMediaIndexNumber(int index);

    /**
         * @param no: index number of this item
         */
        public void setNumber(int no);

    public ContentType getContentType();

    /**
     * Implementations keep the context for resource lookups, so call this before anything that
     * checks media types.
     */
    public void setContentType(final Context context);

    /**
     * Clear the Image
     */
    public void purge();

    boolean hasThumbnail();

    void clearThumbnail();

    boolean hasTile();

    void setThumbnail(Drawable thumb);

    /**
     * Counters start at 3 after init or purge. Callers change them through the setters.
     */
    int getThumbnailRequestCount();

    int getTileRequestCount();

    void setThumbnailRequestCount(int count);

    void setTileRequestCount(int count);

    /**
     * getter
     * @return the mimeType of this Content
     */
    public String getMimeType();

    /**
     * getter
     * @return the thumbnail image of this Content.
     */
    public Drawable getThumbnail();

    /**
     * setter
     */
    void setThumbnailGet(boolean thumbnailGet);

    /**
     * setter
     */
    void setTileGet(boolean tileGet);

    /**
     * @return hasAlbum
     */
    boolean getHasAlbum();

    /**
     * setter
     */
    void setHasAlbum(boolean hasAlbum);
}
