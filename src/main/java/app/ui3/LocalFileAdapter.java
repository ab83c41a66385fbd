/*
 * Backs a list view of local storage: loadDirectory fills fileList with the non-hidden entries of
 * one folder, showRoots can instead offer built-in storage and SD card roots, and getView draws
 * each FileEntry as a thumbnail or icon with its name and size. The same object handles item
 * clicks, which descend into folders or root entries, open files or toggle their selection, and
 * long clicks, which open a file or ask to delete it. The mode field picks between these
 * behaviours and, in mode 3, caps the count at directoryCount. checkedPositions is created by
 * showRoots or loadDirectory, so one of them must run before getView.
 */
package app.ui3;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.filebrowser.FragmentUtils;
import app.media.FileUtil;
import app.media.InputHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.R;

public final class LocalFileAdapter
extends BaseAdapter
implements AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener {
    /**
     * Selects click behaviour: 2 opens files on click and offers deletion on long click; any other
     * value toggles file selection on click and opens the file on long click. Mode 3 also limits
     * getCount.
     */
    public int mode;
    /**
     * Set only by loadDirectory, after the path passes the directory check; showRoots leaves it
     * unchanged.
     */
    public String currentPath = "";
    public final Context context;
    /**
     * Built once with title, message and cancel button; onItemLongClick sets a fresh positive
     * button on it before each show, so the latest listener replaces the earlier one.
     */
    public final AlertDialog.Builder deleteDialogBuilder;
    public final ArrayList<FileEntry> fileList = new ArrayList<>();
    /**
     * Positions of selected files, compared by Integer value. Replaced with a new empty list on
     * every showRoots or loadDirectory, since old positions would point at different entries.
     */
    public ArrayList<Integer> checkedPositions;
    public final int subTextSize;
    public final int textHeight;
    public final int textSize;
    public final int thumbSize;
    /**
     * In mode 3 getCount returns this instead of the list size, so only the first directoryCount
     * positions are shown. loadDirectory and showRoots reset it before counting.
     */
    public int directoryCount = 0;
    public boolean pendingRefresh = false;
    /**
     * Set true when the type 3 SD card entry is opened and false for type 4 or 5 roots; opening a
     * plain folder (type 2) leaves it as it was.
     */
    public boolean rootSelected = false;
    
    public LocalFileAdapter(Context context) {
        this.context = context;
        Environment.getExternalStorageDirectory().getPath();
        Resources resources = context.getResources();
        this.thumbSize = resources.getDimensionPixelSize(R.dimen.list_thumb_size);
        this.textHeight = resources.getDimensionPixelSize(R.dimen.list_text_height);
        this.textSize = resources.getDimensionPixelSize(R.dimen.list_text_size);
        this.subTextSize = resources.getDimensionPixelSize(R.dimen.list_sub_text_size);
        this.deleteDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
        this.deleteDialogBuilder.setTitle(R.string.delete);
        this.deleteDialogBuilder.setMessage(R.string.delete_confirm);
        this.deleteDialogBuilder.setNegativeButton(R.string.cancel, null);
        this.deleteDialogBuilder.setCancelable(false);
    }
    
    /**
     * Builds a VIEW intent for the entry at position with a FileProvider content URI and a MIME
     * type taken from the file name, and shows a toast if no installed app can handle it.
     */
    public final void openFile(int position) {
        String path = this.fileList.get(position).path;
        File file = new File(path);
        try {
            Intent intent = new Intent();
            try {
                File tempFile = new File(file.getPath());
                intent.setDataAndType(FileProvider.getUriForFile(context, "jp.co.belviren.WebAccess", tempFile), FileUtil.getMimeType(file.getName()));
                // 1 | 2 are FLAG_GRANT_READ_URI_PERMISSION and FLAG_GRANT_WRITE_URI_PERMISSION,
                // letting the receiving app read and write through the content URI.
                intent.addFlags(1 | 2);
            } catch (IllegalStateException e) {
                // If FileProvider cannot map the path, the intent is still sent with the VIEW
                // action but without data or type.
                e.printStackTrace();
            }
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            Toast.makeText(context, context.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final int getCount() {
        int count = 0;
        if (fileList != null) {
            count = fileList.size();
        }
        if (mode == 3) {
            count = this.directoryCount;
        }
        FragmentUtils.logWithInt("getCount count = ", count, "LocalFileSelectAdapter");
        return count;
    }
    
    @Override
    public final Object getItem(int position) {
        return null;
    }
    
    @Override
    public final long getItemId(int position) {
        return 0;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView icon;
        TextView text;
        TextView sub;
        FileEntry entry = this.fileList.get(position);
        int logicalSize = thumbSize;
        if (convertView == null) {
            icon = new ImageView(context);
            icon.setLayoutParams(new AbsListView.LayoutParams(logicalSize, logicalSize));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setTag("image");
            text = new TextView(context);
            text.setTag("title");
            text.setPadding(context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            text.setTextSize(0, textSize);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            int height = textHeight;
            text.setLayoutParams(new AbsListView.LayoutParams(-1, height / 2));
            sub = new TextView(context);
            sub.setTag("size");
            sub.setPadding(context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            sub.setTextSize(0, subTextSize);
            sub.setSingleLine();
            sub.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            sub.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            sub.setLayoutParams(new AbsListView.LayoutParams(-1, height / 3));
            text.setTextColor(context.getColor(R.color.background_normal_main_text_color));
            sub.setTextColor(context.getColor(R.color.background_normal_sub_text_color));
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setLayoutParams(new AbsListView.LayoutParams(-1, height));
            infoLayout.setOrientation(1);
            infoLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            infoLayout.addView(text);
            infoLayout.addView(sub);
            LinearLayout container = new LinearLayout(context);
            container.setTag(Integer.valueOf(position));
            container.setPadding(context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0);
            container.setOrientation(0);
            container.setGravity(Gravity.CENTER);
            container.addView(icon);
            container.addView(infoLayout);
            view = container;
        } else {
            view = (LinearLayout) convertView;
            icon = (ImageView)view.findViewWithTag("image");
            text = (TextView)view.findViewWithTag("title");
            sub = (TextView)view.findViewWithTag("size");
        }
        // Selected rows get the highlight colour; others are reset to transparent (0), which a
        // recycled row needs after it showed a selected entry.
        if (checkedPositions.contains(Integer.valueOf(position))) {
            view.setBackgroundColor(context.getColor(R.color.select_item_color));
        } else {
            view.setBackgroundColor(0);
        }
        // Type 1 is a plain file: try a MediaStore thumbnail, then decode common image files, then
        // fall back to an icon chosen by extension.
        if (entry.type == 1) {
            ContentResolver resolver = context.getContentResolver();
            File file = new File(entry.path);
            Bitmap thumb = null;
            Cursor cur = null;
            int sdkVersion = Build.VERSION.SDK_INT;
            String path = file.getPath();
            if (path != null) {
                // Looks up the file's MediaStore image row by its absolute path in the _data
                // column; a miss means the file is not indexed as an image.
                cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{path}, null);
                if ((cur) != null && cur.moveToFirst()) {
                    long id = cur.getLong(cur.getColumnIndex("_id"));
                    // API 29 and later load a thumbSize square thumbnail through the content URI;
                    // earlier releases use the MICRO_KIND thumbnail by row id.
                    if (sdkVersion >= 29) {
                        Uri thumbnailUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        try {
                            thumb = context.getContentResolver().loadThumbnail(thumbnailUri, new Size(logicalSize, logicalSize), null);
                        } catch (IOException e) {
                            Log.e("LocalFileSelectAdapter", "thumbnail load error: " + path);
                        }
                    } else {
                        thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    }
                    cur.close();
                    if (thumb != null) {
                        icon.setImageBitmap(thumb);
                    } else {
                        setIconForFile(path, icon);
                    }
                } else if (file.getName().contains("jpg") || file.getName().contains("jpeg")
                        || file.getName().contains("png")) {
                    thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 48, 48);
                    if (thumb != null) {
                        icon.setImageBitmap(thumb);
                    } else {
                        icon.setImageResource(R.drawable.ic_heif);
                    }
                } else {
                    setIconForFile(path, icon);
                }
                if (cur != null) {
                    cur.close();
                }
            } else {
                icon.setImageResource(R.drawable.ic_generic);
            }
        } else if (entry.type == 2) {
            icon.setImageResource(R.drawable.ic_folder);
        } else if (entry.type == 3 || entry.type == 5) {
            icon.setImageResource(R.drawable.ic_folder_select_sdcard);
        } else if (entry.type == 4) {
            icon.setImageResource(R.drawable.ic_folder_select_internal_storage);
        }
        String info = "";
        // Only files show a size line; other types hide it with GONE so it takes no space in the
        // row.
        if (entry.type == 1) {
            info = FileUtil.formatFileSize(entry.size);
            sub.setVisibility(View.VISIBLE);
        } else {
            sub.setVisibility(View.GONE);
        }
        // For root entries path holds the display label, so getName returns that label unless the
        // label contains a slash.
        String name = new File(entry.path).getName();
        text.setText(name);
        sub.setText(info);
        return view;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        FileEntry entry = this.fileList.get(position);
        if (entry.type == 2 || entry.type == 4 || entry.type == 3 || entry.type == 5) {
            if (entry.rootPath != null) {
                if (entry.type == 3) {
                    rootSelected = true;
                } else if (entry.type == 4 || entry.type == 5) {
                    rootSelected = false;
                }
                loadDirectory(entry.rootPath);
            } else {
                loadDirectory(entry.path);
            }
        } else if (entry.type == 1) {
            if (mode == 2) {
                openFile(position);
            } else {
                if(checkedPositions.contains(Integer.valueOf(position))) {
                    // Integer.valueOf makes this remove(Object), which drops the value, not
                    // remove(int) by index; for position 3 in [1, 3] the list becomes [1].
                    checkedPositions.remove(Integer.valueOf(position));
                } else {
                    checkedPositions.add(Integer.valueOf(position));
                }
                notifyDataSetInvalidated();
                try {
                    notifyDataSetChanged();
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        InputHelper.vibrate(context);
        if (mode == 2) {
            String ok = context.getString(R.string.ok);
            int type = this.fileList.get(position).type;
            if (type == 3) {
                return true;
            }
            if (type == 4) {
                return true;
            }
            if (type == 5) {
                return true;
            }
            ConfirmClickListener listener = new ConfirmClickListener(position, 1, this);
            AlertDialog.Builder builder = this.deleteDialogBuilder;
            builder.setPositiveButton(ok, listener);
            builder.create().show();
            return true;
        }
        openFile(position);
        return true;
    }
    
    /**
     * Case-insensitive linear search of a string-array resource, so JPG matches jpg. An empty
     * extension matches only if the array holds an empty item.
     */
    public final boolean isInArray(String extension, int id) {
        String[] array = context.getResources().getStringArray(id);
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Takes the text after the last dot of the last path segment as the extension and shows the
     * icon of the first resource list that contains it, in the order below, with ic_generic when
     * none does.
     */
    public final void setIconForFile(String path, ImageView view) {
        int integr = 0;
        String file = "";
        String type = "";
        try {
            file = path.replaceFirst("^/", "");
            // For /storage/a/photo.tar.gz the last segment is photo.tar.gz and type becomes gz; a
            // name without a dot, such as README, yields the whole name. Any exception leaves type
            // empty.
            type = (file.split("/")[(file.split("/").length - 1)]).split(Pattern.quote("."))[((file.split("/")[(file.split("/").length - 1)]).split(Pattern.quote("."))).length - 1];
            Log.d("LocalFileSelectAdapter", "mime_split:" + type);
        } catch (Exception ignore) {
        }
        // When an extension appears in two lists, the earlier branch wins.
        if (isInArray(type, R.array.mediatype_list_archive)) {
            integr = R.drawable.ic_archive;
        } else if (isInArray(type, R.array.mediatype_list_audio)
                || isInArray(type, R.array.mediatype_list_audio_playable)) {
            integr = R.drawable.ic_audio;
        } else if (isInArray(type, R.array.mediatype_list_bittorrent)) {
            integr = R.drawable.ic_bittorrent;
        } else if (isInArray(type, R.array.mediatype_list_document)) {
            integr = R.drawable.ic_document;
        } else if (isInArray(type, R.array.mediatype_list_html)) {
            integr = R.drawable.ic_html;
        } else if (isInArray(type, R.array.mediatype_list_movie)
                || isInArray(type, R.array.mediatype_list_movie_playable)) {
            integr = R.drawable.ic_movie;
        } else if (isInArray(type, R.array.mediatype_list_presentation)) {
            integr = R.drawable.ic_presentation;
        } else if (isInArray(type, R.array.mediatype_list_rtf)) {
            integr = R.drawable.ic_rtf;
        } else if (isInArray(type, R.array.mediatype_list_spreadsheet)) {
            integr = R.drawable.ic_spreadsheet;
        } else if (isInArray(type, R.array.mediatype_list_text_plain)) {
            integr = R.drawable.ic_text_plain;
        } else if (isInArray(type, R.array.mediatype_list_image)) {
            integr = R.drawable.ic_heif;
        } else {
            integr = R.drawable.ic_generic;
        }
        view.setImageResource(integr);
    }
    
    /**
     * With an SD card path, lists two root entries, built-in storage (type 4) and SD card, whose
     * path fields hold display labels and whose rootPath fields hold the real folders; both count
     * toward directoryCount, giving 2. Without one, it lists rootPath directly.
     */
    public final void showRoots(String rootPath, String sdcardRootPath) {
        fileList.clear();
        checkedPositions = new ArrayList<>();
        if (sdcardRootPath != null) {
            FileEntry fileEntry = new FileEntry();
            fileEntry.type = 4;
            fileEntry.path = context.getString(R.string.localfile_built_in_device);
            fileEntry.size = 0L;
            fileEntry.rootPath = rootPath;
            fileList.add(fileEntry);
            directoryCount = 1;
            FileEntry sdcardEntry = new FileEntry();
            // API 30 (R) and later mark the SD card entry type 5, earlier releases type 3;
            // onItemClick sets rootSelected to true only for type 3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sdcardEntry.type = 5;
            } else {
                sdcardEntry.type = 3;
            }
            sdcardEntry.path = context.getString(R.string.localfile_sdcard);
            sdcardEntry.size = 0L;
            sdcardEntry.rootPath = sdcardRootPath;
            fileList.add(sdcardEntry);
            directoryCount += 1;
            notifyDataSetChanged();
        } else {
            loadDirectory(rootPath);
        }
    }
    
    /**
     * Replaces the list with the entries of path. A path that is not a directory is only logged,
     * and the current list, selection and currentPath stay as they were.
     */
    public final void loadDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            Log.e("LocalFileSelectAdapter", "path \"" + path + "\" is not directory");
            return;
        }
        currentPath = path;
        fileList.clear();
        checkedPositions = new ArrayList<>();
        Log.d("LocalFileSelectAdapter", "mFileList:" + fileList);
        Log.d("LocalFileSelectAdapter", "mCheckList:" + checkedPositions);
        String[] list = dir.list();
        directoryCount = 0;
        // A null listing, as File.list returns on an I/O error, leaves the list empty.
        if (list != null) {
            for (String name : list) {
                // Names starting with a dot are hidden.
                if (name.charAt(0) != '.') {
                    FileEntry entry = new FileEntry();
                    // Joins without doubling the separator: /sdcard/ with DCIM and /sdcard with
                    // DCIM both give /sdcard/DCIM.
                    entry.path = path.charAt(path.length() - 1) == '/' ? path + name : path + "/" + name;
                    File index = new File(entry.path);
                    long size = 0;
                    // Folders are type 2 with size 0 and are counted in directoryCount; everything
                    // else is type 1 with its length in bytes.
                    if (index.isDirectory()) {
                        entry.type = 2;
                        directoryCount += 1;
                    } else {
                        entry.type = 1;
                        size = index.length();
                    }
                    entry.size = size;
                    fileList.add(entry);
                }
            }
        }
        Collections.sort(fileList, new SortComparator(0));
        try {
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * One row: path is the full path for files and folders but the display label for root entries,
     * whose real folder is in rootPath; size is the byte length for files and 0 otherwise.
     */
    public final class FileEntry {
        public String path;
        public int type;
        public long size;
        public String rootPath;
    }
}
