/*
 * Concrete file entry built from a path string. It keeps a java.io.File over that path, from which
 * the parent entry, parent path and decoded path are derived. Constructors differ in what they
 * set: those taking another FileItem or four values call reset and derive the media type from the
 * name, while the full-value form does neither. toContentInfo and the constructor taking
 * NasContentInfoSerializable convert to and from the serializable form.
 */
package app.model.file;

import android.util.Log;

import java.io.File;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import app.media.FileUtil;

public final class NasFileInfo extends FileItemBase {
    /**
     * Null only after the index-only constructor. In that case getParent gives null and both path
     * getters give the empty string.
     */
    public File file;

    /**
     * Copies metadata but not mimeType, mediaType or thumbnail. The media type is recomputed from
     * the name, and generation is -1 from reset.
     */
    public NasFileInfo(int index, FileItem item) {
        this.reset(index);
        this.name = item.getName();
        this.path = item.getPath();
        this.directory = item.isDirectory();
        this.selectable = item.getSelectable();
        this.size = item.getSize();
        this.created = item.getCreated();
        this.modified = item.getModified();
        this.lastAccessed = item.getLastAccessed();
        this.file = new File(item.getPath());
        this.shared = item.isShared();
        this.updateMediaTypeFromName();
    }

    public NasFileInfo(NasContentInfoSerializable serialized) {
        // The serialized hidden value is passed in the selectable position.
        this(serialized.name, serialized.path, serialized.directory, serialized.hidden, serialized.size, serialized.createdTime, serialized.modifiedTime, serialized.accessedTime);
    }

    /**
     * Calls neither reset nor updateMediaTypeFromName, so generation, displayMode and iconSize
     * stay 0, mediaType stays 1 and mimeType stays null.
     */
    public NasFileInfo(String name, String path, Boolean directory, Boolean selectable, long size, long created, long modified, long lastAccessed) {
        Log.v("NasFileInfo", "create file (NAS). file name = " + name);
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.selectable = selectable;
        this.size = size;
        this.created = created;
        this.modified = modified;
        this.lastAccessed = lastAccessed;
        this.file = new File(path);
    }

    public NasFileInfo(int index) {
        this.reset(index);
    }

    public NasFileInfo(String name, String path, Boolean directory, Boolean selectable) {
        this.reset(0);
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.selectable = selectable;
        this.size = 0L;
        this.created = 0L;
        this.modified = 0L;
        this.lastAccessed = 0L;
        this.file = new File(path);
        this.updateMediaTypeFromName();
    }

    /**
     * Copies every field including generation, so the copy maps to the same cache slot. The
     * thumbnail Drawable object itself is shared, not duplicated.
     */
    public NasFileInfo(NasFileInfo other) {
        this.name = other.name;
        this.path = other.path;
        this.directory = other.directory;
        this.selectable = other.selectable;
        this.size = other.size;
        this.modified = other.modified;
        this.created = other.created;
        this.lastAccessed = other.lastAccessed;
        this.file = new File(other.path);
        this.index = other.index;
        this.generation = other.generation;
        this.mimeType = other.mimeType;
        this.mediaType = other.mediaType;
        this.thumbnail = other.thumbnail;
        this.selected = other.selected;
        this.loading = other.loading;
        this.displayMode = other.displayMode;
        this.setIconSize(other.getIconSize());
        this.shared = other.shared;
    }

    /**
     * Widens int times to long; getParent uses this form with zeros.
     */
    public NasFileInfo(String name, String path, Boolean directory, Boolean selectable, long size, int created, int modified, int lastAccessed) {
        this(name, path, directory, selectable, size, (long)created, (long)modified, (long)lastAccessed);
    }

    public final NasContentInfoSerializable toContentInfo() {
        return new NasContentInfoSerializable(this.name, this.path, this.directory, this.selectable, this.size, this.created, this.modified, this.lastAccessed);
    }

    
    @Override
    public final NasFileInfo getParent() {
        if (this.file != null) {
            // For "/share/docs/a.txt" this yields a directory entry named "docs" with path
            // "/share/docs" and zero size and times.
            final File parentFile = new File(this.file.getParent());
            parentFile.getName();
            return new NasFileInfo(parentFile.getName(), this.file.getParent(), Boolean.valueOf(true), Boolean.valueOf(true), 0L, 0, 0, 0);
        }
        return null;
    }
    
    
    @Override
    public final String getNormalizedPath() {
        if (this.file != null) {
            // java.io.File has already normalised the path, for example by dropping a trailing
            // separator, before FileUtil.decodePath runs.
            return FileUtil.decodePath(this.file.getPath());
        }
        return "";
    }
    
    
    @Override
    public final String getParentPath() {
        if (this.file != null) {
            return this.file.getParent();
        }
        return "";
    }
}
