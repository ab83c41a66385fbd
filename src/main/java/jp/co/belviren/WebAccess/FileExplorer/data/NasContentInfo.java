/*
 * Represents an entry on the NAS, adding a java.io.File built from the path to
 * AbstractContentInfo. That File is used to derive the parent path, the message path and a parent
 * directory entry. The constructors differ in how much they set up. The ones taking a Context call
 * init and classify the type by extension. The name-and-path constructor only stores metadata. The
 * copy constructor clones all state from another instance.
 */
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
        int dotIndex = getName().lastIndexOf(".");
        if (dotIndex >= 0) {
            if (isDirectory()) {
                return;
            }
            checkExtension(getName().toLowerCase(Locale.ROOT).substring(dotIndex + 1));
        }
    }

    /**
     * Constructor (Passing extended information)
     */
    public NasContentInfo(Context context, int index, ContentInfo content) {
        // No thumbnail state is copied from the source entry; init resets it. The album flag is
        // carried over.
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
        int dotIndex = getName().lastIndexOf(".");
        if (dotIndex >= 0) {
            if (isDirectory()) {
                return;
            }
            checkExtension(getName().toLowerCase(Locale.ROOT).substring(dotIndex + 1));
        }
    }
    /**
     * Constructor (MimeType only)
     * @param extension type of data content (ext)
     */
    public NasContentInfo(Context context, String extension) {
        super();
        this.mContext = context;
        init(-1);
        checkExtension(extension.toLowerCase(Locale.ROOT));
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
     * Copies every field, including mIndex and the request counters. The thumbnail drawable
     * reference is shared with the source, not duplicated. mContext is not copied, so it is null
     * until setContentType supplies one.
     */
    public NasContentInfo(NasContentInfo other) {
        this.mName = other.getName();
        this.mPath = other.getPath();
        this.mDirectory = other.isDirectory();
        this.mWritable = other.getWritable();
        this.mSize = other.getSize();
        this.mAtime = other.getAtime();
        this.mMtime = other.getMtime();
        this.mCtime = other.getCtime();
        this.mFile = new File(other.getPath());
        this.mIndex = other.mIndex;
        this.mTypeIndex = other.getMediaIndexNumber();
        this.mMimeType = other.mMimeType != null ? new String(other.mMimeType) : null;
        this.mContentType = other.mContentType;
        this.mThumbnail = other.mThumbnail;
        this.mThumbGet = other.mThumbGet;
        this.mTileGet = other.mTileGet;
        this.mThumbReqest = other.mThumbReqest;
        this.mTileReqest = other.mTileReqest;
        this.mHasAlbum = other.getHasAlbum();
    }

    /**
     * File.getParent returns null for a path with no parent, so null is possible. The empty string
     * is returned only when mFile is null.
     */
    public String getParentPath() {
        if (mFile != null) {
            return mFile.getParent();
        }
        return "";
    }

    /**
     * Passes the File's path through FileUtil.decodePath for display. The File's path may differ
     * from mPath in separators.
     */
    public String getPathForMessage() {
        if (mFile != null) {
            return FileUtil.decodePath(mFile.getPath());
        }
        return "";
    }

    /**
     * For "/share/a/b.txt" this builds a directory entry named "a" with path "/share/a", writable,
     * with size and times zero. At a root path there is no parent, and null is returned.
     */
    public ContentInfo getParentContentInfo(Protocol nasProtocol) {
        if (mFile != null && mFile.getParent() != null) {
            File parentFile = new File(mFile.getParent());
            return new NasContentInfo(parentFile.getName(), mFile.getParent(), true, true, 0, 0, 0, 0);
        }
        return null;
    }
}
