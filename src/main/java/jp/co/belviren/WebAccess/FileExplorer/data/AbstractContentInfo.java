/*
 * Holds the shared state and behaviour of one file-explorer entry: its metadata (name, path, size,
 * times, directory and writable flags), its MIME and content type, and its thumbnail and tile
 * loading flags. Subclasses fill in the metadata, then classify the entry through setContentType
 * or checkExtension, which need mContext set first because the extension lists are read from app
 * resources. init resets the per-item display state, and purge restores the same thumbnail and
 * tile defaults later. The image methods do not store anything here; they forward mTypeIndex to
 * ImageData, so entries sharing a media index share that image state.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.fileview.ImageData;
import jp.co.belviren.WebAccess.R;

/**
 * Implements every ContentInfo method except the path-parent and message-path methods, which
 * subclasses supply.
 */
public abstract class AbstractContentInfo implements ContentInfo {
    private static final String TAG = "AbstractContentInfo";
    /**
     * Position number of the item in a list, set by init or setNumber.
     */
    protected int mIndex;
    /**
     * Media index used as the key into ImageData and for the temp file name; init sets it to -1.
     */
    protected int mTypeIndex;
    protected Drawable mThumbnail;
    protected boolean mThumbGet;
    protected boolean mTileGet;
    /**
     * Remaining request counts for thumbnail and tile, both reset to 3 by init and purge.
     */
    protected int mThumbReqest;
    protected int mTileReqest;

    protected String mName;
    protected String mPath;
    protected String mMimeType;
    protected Boolean mDirectory;
    protected Boolean mWritable;
    protected long mSize;
    protected long mAtime;
    protected long mMtime;
    protected long mCtime;
    protected ContentType mContentType;
    protected boolean mHasAlbum;
    protected Context mContext;

    /**
     * The defaults mark a new entry as a writable directory with empty name and path. init is not
     * called here, so the index and thumbnail fields keep Java defaults until a subclass calls it.
     */
    public AbstractContentInfo() {
        super();
        this.mName = "";
        this.mPath = "";
        this.mDirectory = true;
        this.mWritable = true;
        this.mSize = 0;
        this.mAtime = 0;
        this.mMtime = 0;
        this.mCtime = 0;
        this.mContentType = ContentType.NULL;
        this.mHasAlbum = false;
    }

    public long getAtime() {
        return mAtime;
    }

    public long getCtime() {
        return mCtime;
    }

    /**
     * Returns the stored path unchanged, the same value as getPath.
     */
    public String getDecodePath() {
        return mPath;
    }

    public long getMtime() {
        return mMtime;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getSize() {
        return mSize;
    }

    public Boolean getWritable() {
        return mWritable;
    }

    public Boolean isDirectory() {
        return mDirectory;
    }

    public Drawable getImage() {
        return ImageData.getImage(mTypeIndex);
    }

    /**
     * The suffix cycles through 0 to 29, so media index 47 maps to "temp_image17", the same file
     * as index 17.
     */
    public String getTempFilePath() {
        return Environment.getExternalStorageDirectory() + "/Buffalo/WebAccess/Temp/temp_image"
                + Integer.toString(mTypeIndex % 30);
    }

    public boolean isImageCache() {
        return ImageData.isCache(mTypeIndex);
    }

    public void resetImage() {
        ImageData.resetImage(mTypeIndex);
    }

    public void setImage() {
        ImageData.setImage(mTypeIndex);
    }

    public void setImageCache() {
        ImageData.setCache(mTypeIndex);
    }

    /**
     * Must run before the item is shown: it clears any thumbnail and sets the media index to -1
     * and both request counts back to 3.
     */
    public void init(int number) {
        mIndex = number;
        mTypeIndex = -1;
        mContentType = ContentType.NULL;
        mThumbnail = null;
        mThumbGet = false;
        mTileGet = false;
        mThumbReqest = 3;
        mTileReqest = 3;
    }

    /**
     * Determines the MIME type and the content type from the file extension.
     * @param extension file extension without the dot
     */
    protected void checkExtension(String extension) {
        // The platform map may return null; only m4v, xls and htm get a fallback, so any other
        // unknown extension leaves mMimeType null.
        mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mMimeType == null) {
            if (extension.equals("m4v")) {
                mMimeType = "video/mp4";
            } else if (extension.equals("xls")) {
                mMimeType = "application/vnd.ms-excel";
            } else if (extension.equals("htm")) {
                mMimeType = "text/html";
            }
        }

        // The lists are tried in this fixed order and the first match wins, so an extension
        // present in two lists takes the earlier type. An extension in no list resets the type to
        // NULL.
        if (checkMediaType(R.array.mediatype_list_archive, (extension))) {
            mContentType = ContentType.ARCHIVE;
        } else if (checkMediaType(R.array.mediatype_list_audio, (extension))) {
            mContentType = ContentType.AUDIO;
        } else if (checkMediaType(R.array.mediatype_list_audio_playable, (extension))) {
            mContentType = ContentType.AUDIO_PLAY;
        } else if (checkMediaType(R.array.mediatype_list_bittorrent, (extension))) {
            mContentType = ContentType.BITTORRENT;
        } else if (checkMediaType(R.array.mediatype_list_document, (extension))) {
            mContentType = ContentType.DOCUMENT;
        } else if (checkMediaType(R.array.mediatype_list_html, (extension))) {
            mContentType = ContentType.HTML;
        } else if (checkMediaType(R.array.mediatype_list_movie, (extension))) {
            mContentType = ContentType.MOVIE;
        } else if (checkMediaType(R.array.mediatype_list_movie_playable, (extension))) {
            mContentType = ContentType.MOVIE_PLAY;
        } else if (checkMediaType(R.array.mediatype_list_presentation, (extension))) {
            mContentType = ContentType.PRESENTATION;
        } else if (checkMediaType(R.array.mediatype_list_rtf, (extension))) {
            mContentType = ContentType.RTF;
        } else if (checkMediaType(R.array.mediatype_list_spreadsheet, (extension))) {
            mContentType = ContentType.SPREADSHEET;
        } else if (checkMediaType(R.array.mediatype_list_text_plain, (extension))) {
            mContentType = ContentType.TEXT;
        } else if (checkMediaType(R.array.mediatype_list_image, (extension))) {
            mContentType = ContentType.IMAGE;
        } else {
            mContentType = ContentType.NULL;
        }

    }

    /**
     * Compares the extension case-insensitively against each entry of the string-array resource.
     * This reads mContext, so the context must already be set.
     */
    protected boolean checkMediaType(int mediaType, String extension) {
        String[] typeList = mContext.getResources().getStringArray(mediaType);
        for (int i = 0; i < typeList.length; i++) {
            if (typeList[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#getMediaIndexNumber()
     */
    public int getMediaIndexNumber() {
        return mTypeIndex;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#getNumber()
     */
    public int getNumber() {
        return mIndex;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#setMediaIndexNumber(int)
     */
    public void setMediaIndexNumber(int index) {
        mTypeIndex = index;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#setNumber(int)
     */
    public void setNumber(int no) {
        mIndex = no;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#getContentType()
     */
    public ContentType getContentType() {
        return mContentType;
    }

    /*
     * (non-Javadoc)
     * @see ContentInfo#setContentType(android.content.Context)
     */
    public void setContentType(final Context context) {
        mContext = context;
        // For "Photo.JPG" the last dot is at 5, so "jpg" is checked. Names without a dot, and
        // directories, keep their current content type. A name ending in a dot yields an empty
        // extension.
        int dotIndex = getName().lastIndexOf(".");
        if (dotIndex >= 0) {
            if (isDirectory()) {
                return;
            }

            checkExtension(getName().toLowerCase(Locale.ROOT).substring(dotIndex + 1));
        }

    }

    /* (非 Javadoc)
     * @see ContentInfo#purge()
     */
    public void purge() {
        // Drops the cached thumbnail and restores the same flag and counter values that init sets,
        // without touching the index or metadata.
        mThumbnail = null;
        mThumbGet = false;
        mThumbReqest = 3;
        mTileGet = false;
        mTileReqest = 3;
    }

    /* (非 Javadoc)
     * @see ContentInfo#hasThumbnail()
     */
    public boolean hasThumbnail() {
        return mThumbGet;
    }

    /* (非 Javadoc)
     * @see ContentInfo#clearThumbnail()
     */
    public void clearThumbnail() {
        // Only releases the drawable; the mThumbGet flag stays as it was, so hasThumbnail can
        // still return true.
        mThumbnail = null;
    }

    /* (非 Javadoc)
     * @see ContentInfo#hasTile()
     */
    public boolean hasTile() {
        return mTileGet;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setThumbnail(android.graphics.drawable.Drawable)
     */
    public void setThumbnail(Drawable thumbnail) {
        mThumbnail = thumbnail;
    }

    /* (非 Javadoc)
     * @see ContentInfo#getThumbnailRequestCount()
     */
    public int getThumbnailRequestCount() {
        return mThumbReqest;
    }

    /* (非 Javadoc)
     * @see ContentInfo#getTileRequestCount()
     */
    public int getTileRequestCount() {
        return mTileReqest;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setThumbnailRequestCount(int)
     */
    public void setThumbnailRequestCount(int requestCount) {
        mThumbReqest = requestCount;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setTileRequestCount(int)
     */
    public void setTileRequestCount(int requestCount) {
        mTileReqest = requestCount;
    }

    /* (非 Javadoc)
     * @see ContentInfo#getMimeType()
     */
    public String getMimeType() {
        return mMimeType;
    }

    /* (非 Javadoc)
     * @see ContentInfo#getThumbnail()
     */
    public Drawable getThumbnail() {
        return mThumbnail;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setThumbnailGet(boolean)
     */
    public void setThumbnailGet(boolean thumbnailGet) {
        mThumbGet = thumbnailGet;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setTileGet(boolean)
     */
    public void setTileGet(boolean tileGet) {
        mTileGet = tileGet;
    }

    /* (非 Javadoc)
     * @see ContentInfo#getHasAlbum()
     */
    public boolean getHasAlbum() {
        return mHasAlbum;
    }

    /* (非 Javadoc)
     * @see ContentInfo#setHasAlbum(boolean)
     */
    public void setHasAlbum(boolean hasAlbum) {
        mHasAlbum = hasAlbum;
    }
}
