/*
 * Stores every FileItem property in public mutable fields and adds an index of 30 image cache
 * slots shared by all items in the process. An item's generation picks slot generation % 30, and
 * the slot counts as that item's only while imageGenerations holds that same generation.
 * markLoaded then flags the file as complete, and isLoaded, getImage and getCachePath all work
 * from that slot. resetImageCache empties the slots when another folder is shown. The MIME type
 * and a numeric media type are derived from the name's extension through
 * setMediaTypeFromExtension.
 */
package app.model.file;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.media.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public abstract class FileItemBase implements FileItem
{
    /** The generation each of the 30 cache slots holds, and whether its image file is complete. */
    public static final int[] imageGenerations = new int[30];
    public static final boolean[] imageLoaded = new boolean[30];
    /**
     * Path of the folder the slots were last reset for. It is null after a reset with a null
     * folder, which makes the next call clear the slots again.
     */
    private static String imageCacheDir;

    /**
     * The slots are numbered per folder, so they are emptied when another folder is shown, or
     * always when force is set. A null folder empties them.
     */
    public static synchronized void resetImageCache(final FileItem dir, final boolean force) {
        final String path = dir != null ? dir.getPath() : null;
        // Switching from "/a" to "/b" clears both arrays, while a second call with "/b" keeps them
        // unless force is set.
        if (force || path == null || !path.equals(imageCacheDir)) {
            Arrays.fill(imageGenerations, -1);
            Arrays.fill(imageLoaded, false);
        }
        // Stored even after a forced clear, so a later call with the same folder keeps the slots.
        imageCacheDir = path;
    }

    public boolean shared;
    
    public int index;
    /**
     * Selects cache slot generation % 30. reset sets it to -1, and a freshly constructed object
     * keeps 0.
     */
    public int generation;
    public String name;
    public String path;
    public Boolean directory;
    public Boolean selectable;
    public long modified;
    public long size;
    public long created;
    public long lastAccessed;
    public String mimeType;
    public int mediaType;
    public Drawable thumbnail;
    public boolean selected;
    public boolean loading;
    /**
     * reset sets displayMode and iconSize to 3, but the constructor leaves both at 0.
     */
    public int displayMode;
    public int iconSize;
    
    /**
     * Leaves generation, index, mimeType, displayMode and iconSize at Java defaults. NasFileInfo
     * constructors that call reset overwrite generation, displayMode and iconSize afterwards.
     */
    public FileItemBase() {
        this.name = "";
        this.path = "";
        // A new item counts as a selectable directory until a subclass assigns other values.
        this.directory = Boolean.TRUE;
        this.selectable = Boolean.TRUE;
        this.modified = 0L;
        this.size = 0L;
        this.created = 0L;
        this.lastAccessed = 0L;
        this.mediaType = 1;
        this.shared = false;
    }
    
    /**
     * Case-insensitive linear match against a string-array resource. An empty array or a null value
     * gives false. WebAccessApplication.instance must already be set.
     */
    public static boolean isInStringArray(final String value, final int arrayId) {
        final String[] stringArray = WebAccessApplication.instance.getResources().getStringArray(arrayId);
        for (int length = stringArray.length, i = 0; i < length; ++i) {
            if (stringArray[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
    
    public final void updateMediaTypeFromName() {
        // Uses the last dot, so "backup.tar.gz" yields "gz" and "Movie.M4V" yields "m4v" after
        // lowercasing. A name without a dot, or a directory, leaves mimeType and mediaType
        // unchanged.
        final int lastIndex = this.name.lastIndexOf(".");
        if (lastIndex >= 0 && !this.directory) {
            // Lowercasing with Locale.ROOT matters because the three fallbacks in
            // setMediaTypeFromExtension compare with equals, which is case-sensitive, while the
            // resource lists ignore case.
            this.setMediaTypeFromExtension(this.name.toLowerCase(Locale.ROOT).substring(lastIndex + 1));
        }
    }

    // The image cache has 30 slots; a slot belongs to this item only while it still holds its generation
    @Override
    public final void markLoaded() {
        // Reads the field once so that both array accesses use the same value.
        final int generation = this.generation;
        // Generation 47 uses slot 17. If slot 17 now holds 77, the flag is left alone, since the
        // file there belongs to generation 77.
        if (imageGenerations[generation % 30] == generation) {
            imageLoaded[generation % 30] = true;
        }
    }

    /**
     * Gives null when FileUtil.getTempDir returns null, when the slot holds another generation, or when the slot
     * is not marked loaded. Any Exception or OutOfMemoryError is only logged and also gives null.
     */
    @Override
    public final BitmapDrawable getImage(final FragmentActivity activity) {
        final int generation = this.generation;
        try {
            final File cacheDir = FileUtil.getTempDir(activity);
            if (cacheDir != null) {
                // Same path that getCachePath returns for this generation.
                final String absolutePath = new File(cacheDir, "temp_image" + generation % 30).getAbsolutePath();
                if (imageGenerations[generation % 30] == generation && imageLoaded[generation % 30]) {
                    // Decodes the file at that path on every call; nothing is kept between calls.
                    return new BitmapDrawable(activity.getResources(), absolutePath);
                }
                // Logged both when the slot holds another generation and when its file is not yet
                // marked loaded.
                Log.w("ImageData", "getImage : not found : " + absolutePath);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            Log.e("ImageData", "[Drawable] OutOfMemoryError");
        }
        return null;
    }

    @Override
    public final boolean isLoaded() {
        final int generation = this.generation;
        // Checks only the two arrays, not whether the file exists on disk.
        return imageGenerations[generation % 30] == generation && imageLoaded[generation % 30];
    }

    public final void setMediaTypeFromExtension(String extension) {
        // Any extension MimeTypeMap does not know, other than the three handled below, leaves
        // mimeType null.
        this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (this.mimeType == null) {
            if (extension.equals("m4v")) {
                this.mimeType = "video/mp4";
            }
            else if (extension.equals("xls")) {
                this.mimeType = "application/vnd.ms-excel";
            }
            else if (extension.equals("htm")) {
                this.mimeType = "text/html";
            }
        }
        // The lists are tried in a fixed order and the first match wins: archive 2, audio 3,
        // playable audio 4, bittorrent 5, document 6, html 7, movie 8, playable movie 9,
        // presentation 10, rtf 11, spreadsheet 12, plain text 13, image 14, otherwise 1. An
        // extension listed in both audio lists therefore gets 3, not 4.
        int mediaType = 1;
        resolve: {
            // Set by the archive, audio, image and fallback branches, which reach the assignment
            // after the nested ifs. The other branches set mediaType directly and leave the block
            // with break.
            int type;
            if (isInStringArray(extension, R.array.mediatype_list_archive)) {
                type = 2;
            }
            else {
                if (!isInStringArray(extension, R.array.mediatype_list_audio)) {
                    if (isInStringArray(extension, R.array.mediatype_list_audio_playable)) {
                        mediaType = 4;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_bittorrent)) {
                        mediaType = 5;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_document)) {
                        mediaType = 6;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_html)) {
                        mediaType = 7;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_movie)) {
                        mediaType = 8;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_movie_playable)) {
                        mediaType = 9;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_presentation)) {
                        mediaType = 10;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_rtf)) {
                        mediaType = 11;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_spreadsheet)) {
                        mediaType = 12;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_text_plain)) {
                        mediaType = 13;
                        break resolve;
                    }
                    if (isInStringArray(extension, R.array.mediatype_list_image)) {
                        type = 14;
                    }
                    else {
                        type = 1;
                    }
                }
                else {
                    type = 3;
                }
            }
            mediaType = type;
        }
        // Each call overwrites mediaType, even with 1 when no list matches.
        this.mediaType = mediaType;
    }

    /**
     * Prepares the item for a list position. It sets index, unbinds the item from any cache slot
     * with generation -1, resets mediaType to 1, drops thumbnail, selection and loading, and sets
     * display mode and icon size to 3. Name, path, sizes, times and mimeType are kept.
     */
    public final void reset(int index) {
        this.index = index;
        this.generation = -1;
        this.mediaType = 1;
        this.thumbnail = null;
        this.selected = false;
        this.loading = false;
        this.displayMode = 3;
        this.iconSize = 3;
    }

    @Override
    public final void clearThumbnail() {
        this.thumbnail = null;
    }
    
    @Override
    public final void setThumbnail(final Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    @Override
    public final Drawable getThumbnail() {
        return this.thumbnail;
    }


    /**
     * This is the file getImage reads; generation 47 ends in "temp_image17". Gives null when FileUtil.getTempDir
     * returns null. A negative generation still yields a name, such as "temp_image-1".
     */
    @Override
    public final String getCachePath(final Context context) {
        final File cacheDir = FileUtil.getTempDir(context);
        if (cacheDir != null) {
            return new File(cacheDir, "temp_image" + this.generation % 30).getAbsolutePath();
        }
        return null;
    }

    @Override
    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }
    
    @Override
    public final boolean isSelected() {
        return this.selected;
    }
    
    @Override
    public final void setLoading(final boolean loading) {
        this.loading = loading;
    }
    
    @Override
    public final boolean isLoading() {
        return this.loading;
    }
    
    @Override
    public final void setDisplayMode(final int displayMode) {
        this.displayMode = displayMode;
    }
    
    @Override
    public final int getDisplayMode() {
        return this.displayMode;
    }
    
    @Override
    public final void setIconSize(final int iconSize) {
        this.iconSize = iconSize;
    }
    
    @Override
    public final int getIconSize() {
        return this.iconSize;
    }
    
    @Override
    public final String getMimeType() {
        return this.mimeType;
    }
    
    @Override
    public final int getMediaType() {
        return this.mediaType;
    }
    
    @Override
    public final String getName() {
        return this.name;
    }
    
    @Override
    public final String getPath() {
        return this.path;
    }
    
    @Override
    public final String getAbsolutePath() {
        // Returns the stored path unchanged, the same value as getPath; it is not resolved against
        // any base folder.
        return this.path;
    }
    
    @Override
    public final Boolean isDirectory() {
        return this.directory;
    }
    
    @Override
    public final Boolean getSelectable() {
        return this.selectable;
    }
    
    @Override
    public final long getModified() {
        return this.modified;
    }
    
    @Override
    public final long getSize() {
        return this.size;
    }
    
    @Override
    public final long getCreated() {
        return this.created;
    }
    
    @Override
    public final long getLastAccessed() {
        return this.lastAccessed;
    }
    
    @Override
    public final int getIndex() {
        return this.index;
    }
    
    @Override
    public final int getGeneration() {
        return this.generation;
    }

    @Override
    public final boolean isShared() {
        return this.shared;
    }
}
