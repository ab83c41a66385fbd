package jp.co.belviren.WebAccess.FileExplorer.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import app.media.FileUtil;

/**
 * Structure for holding information about the content (File) of NAS
 *
 */
public class NasContentInfo extends AbstractContentInfo {
    /**
     * Cached only for parent lookups; it is never read from disk here.
     */
    private final String TAG = "NasFileInfo";
    private File mFile;

    /**
     * Constructor
     *  0: index for top of File list
     *  -1: index for MimeType (MimeType check only)
     */
    public NasContentInfo(int number) {
        super();
        init(number);
    }

    /**
     * Constructor (Entries for Index)
     *  0: index for top of File list
     *  -1: index for MimeType (MimeType check only)
     */
    public NasContentInfo(Context context, int number, String name, String path,
            Boolean isDirectory, Boolean writable, long size,
            int atime, int mtime, int ctime) {
        super();
        this.mContext = context;
        init(number);
        this.mName = name;
        this.mPath = path;
        this.mDirectory = isDirectory;
        this.mWritable = writable;
        this.mSize = size;
        this.mAtime = atime;
        this.mMtime = mtime;
        this.mCtime = ctime;

        this.mFile = new File(path);
        int idxofDot = getName().lastIndexOf(".");
        if (idxofDot >= 0) {
            if (isDirectory()) {
                return;
            }
            checkExtension(getName().toLowerCase(Locale.ROOT).substring(idxofDot + 1));
        }
    }

    /**
     * Constructor (Passing extended information)
     */
    public NasContentInfo(Context context, int index, ContentInfo content) {
        this.mContext = context;
        init(index);
        this.mName = content.getName();
        this.mPath = content.getPath();
        this.mDirectory = content.isDirectory();
        this.mWritable = content.getWritable();
        this.mSize = content.getSize();
        this.mAtime = content.getAtime();
        this.mMtime = content.getMtime();
        this.mCtime = content.getCtime();

        this.mFile = new File(content.getPath());
        this.mHasAlbum = content.getHasAlbum();
        int idxofDot = getName().lastIndexOf(".");
        if (idxofDot >= 0) {
            if (isDirectory()) {
                return;
            }
            checkExtension(getName().toLowerCase(Locale.ROOT).substring(idxofDot + 1));
        }
    }
    /**
     * Constructor (MimeType only)
     * @param mineType type of data content (ext)
     */
    public NasContentInfo(Context context, String mineType) {
        super();
        this.mContext = context;
        init(-1);
        checkExtension(mineType.toLowerCase(Locale.ROOT));
    }

    /**
     * Constructor
     */
    public NasContentInfo(String name, String path,
            Boolean isDirectory, Boolean writable, long size,
            int atime, int mtime, int ctime) {
        super();
        Log.v(TAG, "create file (NAS). file name = " + name);
        this.mName = name;
        this.mPath = path;
        this.mDirectory = isDirectory;
        this.mWritable = writable;
        this.mSize = size;
        this.mAtime = atime;
        this.mMtime = mtime;
        this.mCtime = ctime;

        this.mFile = new File(path);
    }

    /**
     * Full copy including display state. The thumbnail drawable is shared, not duplicated, and the
     * context is not copied.
     */
    public NasContentInfo(NasContentInfo nasFileInfo) {
        this.mName = nasFileInfo.getName();
        this.mPath = nasFileInfo.getPath();
        this.mDirectory = nasFileInfo.isDirectory();
        this.mWritable = nasFileInfo.getWritable();
        this.mSize = nasFileInfo.getSize();
        this.mAtime = nasFileInfo.getAtime();
        this.mMtime = nasFileInfo.getMtime();
        this.mCtime = nasFileInfo.getCtime();
        this.mFile = new File(nasFileInfo.getPath());
        this.mIndex = nasFileInfo.mIndex;
        this.mTypeIndex = nasFileInfo.getMediaIndexNumber();
        this.mMimeType = nasFileInfo.mMimeType != null ? new String(nasFileInfo.mMimeType) : null;
        this.mContentType = nasFileInfo.mContentType;
        this.mThumbnail = nasFileInfo.mThumbnail;
        this.mThumbGet = nasFileInfo.mThumbGet;
        this.mTileGet = nasFileInfo.mTileGet;
        this.mThumbReqest = nasFileInfo.mThumbReqest;
        this.mTileReqest = nasFileInfo.mTileReqest;
        this.mHasAlbum = nasFileInfo.getHasAlbum();
    }

    public String getParentPath() {
        if (mFile != null) {
            return mFile.getParent();
        }
        return "";
    }

    /**
     * The path is decoded as UTF-8 for display.
     */
    public String getPathForMessage() {
        if (mFile != null) {
            return FileUtil.decodePath(mFile.getPath());
        }
        return "";
    }

    /**
     * The parent is always built as a writable directory with zero size and times, without a
     * context or init.
     */
    public ContentInfo getParentContentInfo(Protocol nasProtocol) {
        if (mFile != null && mFile.getParent() != null) {
            File parentFile = new File(mFile.getParent());
            return new NasContentInfo(parentFile.getName(), mFile.getParent(), true, true, 0, 0, 0, 0);
        }
        return null;
    }
}
