/*
 * Contract for one entry in a file list. It covers read-only metadata (name, paths, size, times,
 * MIME and media type), per-view state (selection, loading, display mode, icon size, thumbnail)
 * and access to a cached full image keyed by the entry's generation. FileItemBase implements it
 * with plain fields, and NasFileInfo supplies the parent and path getters.
 */
package app.model.file;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

public interface FileItem {
    void clearThumbnail();

    String getAbsolutePath();

    long getCreated();

    String getCachePath(Context context);

    int getDisplayMode();

    int getIconSize();

    BitmapDrawable getImage(FragmentActivity activity);

    int getIndex();

    long getLastAccessed();

    int getGeneration();

    String getMimeType();

    int getMediaType();

    long getModified();

    String getName();

    String getNormalizedPath();

    NasFileInfo getParent();

    String getParentPath();

    String getPath();

    long getSize();

    Boolean isDirectory();

    boolean isSelected();

    boolean isLoading();

    boolean isShared();

    boolean isLoaded();

    void setSelected(boolean value);

    void setLoading(boolean value);

    void setDisplayMode(int mode);

    void setIconSize(int size);

    void setThumbnail(Drawable drawable);

    Drawable getThumbnail();

    Boolean getSelectable();

    void markLoaded();
}
