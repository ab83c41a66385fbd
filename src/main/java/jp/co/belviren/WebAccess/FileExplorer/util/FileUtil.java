/*
 * Helpers for the file explorer that split and rebuild file names, derive MIME types and size
 * labels, percent-encode paths, and pick non-colliding "name-N.ext" names. The same collision
 * scheme backs the SD card migration routines. These walk up from the app's removable-storage
 * directory to the ancestor whose name contains the package name, count entries there and in the
 * start directory, and move them into a download folder. Each migration has a check method and a
 * move method, one pair using java.io.File and one using DocumentFile with
 * DocumentsContract.moveDocument. The move methods repeat the same counting before moving
 * anything.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.WebAccessApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Callbacks for the two buttons of a migration confirmation dialog; both receive the same Uri
     * and the source and destination paths.
     */
    public interface SDCardMigrationDialogInterface {
        void onMigrationDialogPositiveButtonClicked(Uri uri, String fromPath, String toPath);
        void onMigrationDialogNegativeButtonClicked(Uri uri, String fromPath, String toPath);
    }

    /**
     * Looks up the MIME type from the lower-cased extension, so "clip.MP4" and a JSON string whose
     * "name" is "clip.mp4" both resolve. Returns null when there is no extension or no mapping,
     * except that "m4v" falls back to video/mp4.
     */
    public static String getMimeType(String filename) {
        Log.d(TAG, "getMimeType");
        Log.d(TAG, "filename = " + filename);
        String mimeType = null;
        String exe = getExtension(filename);
        Log.d(TAG, "filename = " + filename + "  exe = " + exe);
        if (exe.length() > 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(exe);
            Log.d(TAG, "mimeType = " + mimeType );
            if ( mimeType == null && exe.equals("m4v") ) {
                mimeType = "video/mp4";
            }
        }
        return mimeType;
    }

    /**
     * Drops everything from the last dot, so "archive.tar.gz" gives "archive.tar"; a name without
     * a dot is returned whole.
     */
    public static String getName(String filename) {
        int pos = filename.lastIndexOf(".");
        if ( pos >= 0) {
            return filename.substring(0, pos);
        } else {
            return filename;
        }
    }

    /**
     * With no slash, lastIndexOf gives -1 and substring(0) returns the whole string; a trailing
     * slash gives an empty name.
     */
    public static String getFileName(String filepath) {
        int pos = filepath.lastIndexOf("/");
        return filepath.substring(pos + 1);
    }

    /**
     * Strips the directory only when a slash appears after index 0, then cuts the last four
     * characters whenever ".xml" occurs after index 0, so "/data/prefs/settings.xml" gives
     * "settings".
     */
    public static String getPrefName(String filename) {
        if ( filename.lastIndexOf("/") > 0 ) {
            filename = filename.substring(filename.lastIndexOf("/") + 1);
        }
        if ( filename.lastIndexOf(".xml") > 0 ) {
            return filename.substring(0, filename.length() - 4);
        }  else {
            return filename;
        }
    }

    /**
     * Returns the text after the last dot, lower-cased with Locale.ROOT, or an empty string when
     * there is no dot; "Photo.JPG" gives "jpg".
     */
    public static String getExtension(String filename) {
        // JSON文字列の場合は"name"の値をファイル名として扱う
        try {
            // A JSON object with a string "name" replaces the input. A plain name fails to parse,
            // and a JSON object without "name" throws from getString; in both cases the original
            // text is used.
            JSONObject json = new JSONObject(filename);
            filename = json.getString("name");
        } catch (JSONException e) { }
        String extension = "";
        // 大文字拡張子対応
        int pos = filename.lastIndexOf(".");
        if (pos >= 0) {
            extension = filename.toLowerCase(Locale.ROOT).substring(pos + 1);
        }
        return extension;
    }

    /**
     * The whole name must match: at least one character and none of tab, backslash, double quote,
     * slash, colon, <, >, *, ? or |, so an empty name returns false.
     */
    public static boolean checkRegexFileName(@NonNull String name) {
        // 禁止文字チェック
        String strRegex = "([^\\t\\\\\\\"/:<>\\*\\?\\|])+";
        return Pattern.matches(strRegex, name);
    }

    public static boolean isURL(String url) {
        try {
            return Uri.parse(url).getScheme() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * String.matches needs the whole file name to match regex_, so ".*\.txt" accepts "a.txt"; the
     * directory argument is ignored.
     */
    public static FilenameFilter getFileRegexFilter(final String regex_) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.matches(regex_);
            }
        };
    }

    /**
     * Divides by 1024 up to three times while the value exceeds 1024. For example, 1536 gives "1.5
     * KB", 2048 gives "2 KB", and exactly 1024 stays "1024 B".
     */
    public static String getFileSizeString(long value) {
        float fvalue = (float) value;
        String unit = " B";
        if (fvalue > 1024) {
            fvalue = (float) (fvalue / 1024.0);
            unit = " KB";
        }
        if (fvalue > 1024) {
            fvalue = (float) (fvalue / 1024.0);
            unit = " MB";
        }
        if (fvalue > 1024) {
            fvalue = (float) (fvalue / 1024.0);
            unit = " GB";
        }
        // Truncates to one decimal rather than rounding, so 1.99 becomes 1.9; when the tenths
        // digit is zero, the integer form is printed without ".0".
        long tenths = (long) (fvalue * 10);
        fvalue = tenths / (float) 10;
        if (tenths % 10 == 0) {
            return (tenths / 10) + unit;
        } else {
            return fvalue + unit;
        }
    }

    /**
     * Returns file unchanged when list lacks it; otherwise it tries name-1.ext, name-2.ext and so
     * on until one is not in list. With "a.txt" and "a-1.txt" present, "a.txt" becomes "a-2.txt".
     * The extension comes back lower-cased, and a name without a dot gets no extension.
     */
    public static @NonNull String renameOverwriteFile(ArrayList<String> list, @NonNull String file) {
        Log.d(TAG, "renameOverwriteFile : file = " + file);
        if (list.contains(file)) {
            String name = getName(file);
            String ext = getExtension(file);
            String fullPattern = "";
            if (!ext.equals("")) {
                fullPattern = "." + ext;
            }
            int i = 1;
            String filename = name + "-" + i + fullPattern;
            while (list.contains(filename)) {
                i++;
                filename = name + "-" + i + fullPattern;
            }
            file = filename;
        }
        Log.d(TAG, "new filename = " + file);

        return file;
    }

    /**
     * Uses the same numbering as the list overload but tests existence on disk inside path,
     * returning the File for the first free name. A name that is not taken is returned as new
     * File(path, filename).
     */
    public static @NonNull File renameOverwriteFile(@NonNull File path, @NonNull String filename) {
        Log.v(TAG, "renameOverwriteFile : file = " + filename);
        File file = new File(path, filename);
        if (file.exists()) {
            String name = getName(filename);
            String ext = getExtension(filename);
            String fullPattern = "";
            if (!ext.equals("")) {
                fullPattern = "." + ext;
            }
            int i = 1;
            filename = name + "-" + i + fullPattern;
            file = new File(path, filename);
            while (file.exists()) {
                i++;
                filename = name + "-" + i + fullPattern;
                file = new File(path, filename);
            }
            Log.d(TAG, "new filename = " + filename);
        }
        return file;
    }

    /**
     * Outcome of renameToNotOverwriteFileNameForDocumentFile: NotNeed when there is no clash or no
     * name, Success after renaming, and Fail when the rename is rejected.
     */
    public enum renameResult {
        NotNeed,
        Success,
        Fail,
    }

    /**
     * Renames file in place so its name is free in the destination next before a move. path is the
     * file's current parent, and the loop checks it too so the new name cannot clash with a
     * sibling. With "a.txt" in next and "a-1.txt" in path, file becomes "a-2.txt".
     */
    public static @NonNull renameResult renameToNotOverwriteFileNameForDocumentFile(final @NonNull DocumentFile file, @NonNull final DocumentFile path, @NonNull final DocumentFile next) {

        String filename = file.getName();

        if (filename == null) {
            return renameResult.NotNeed;
        }

        Log.v(TAG, "renameOverwriteFile : file = " + filename);
        DocumentFile target = next.findFile(filename);

        if (target != null) {

            String name = getName(filename);
            String ext = getExtension(filename);

            String fullPattern = "";
            if (!ext.equals("")) {
                fullPattern = "." + ext;
            }

            int i = 1;
            filename = name + "-" + i + fullPattern;
            while (next.findFile(filename) != null || path.findFile(filename) != null) {
                i++;
                filename = name + "-" + i + fullPattern;
            }

            if (file.renameTo(filename)) {
                Log.d(TAG, "new filename = " + filename);
            } else {
                Log.e(TAG, "rename failed. new filename = " + filename);
                return renameResult.Fail;
            }

            return renameResult.Success;
        }

        return renameResult.NotNeed;
    }

    /**
     * Percent-encodes with URLEncoder, then restores slashes and turns the "+" used for spaces
     * into "%20", so "my dir/a b.txt" becomes "my%20dir/a%20b.txt". A literal plus is encoded as
     * %2B first, so the replacement only affects spaces.
     */
    public static String encodePath(String str) {
        String uri = URLEncoder.encode(str).replaceAll("%2F", "/").replaceAll("\\+", "%20");
        return uri;
    }

    /**
     * On an unknown encoding or a malformed escape such as a lone "%", the error is logged and the
     * input is returned unchanged.
     */
    public static String decodePath(String str, String encoding) {
        try {
            String uri = URLDecoder.decode(str.replaceAll("\\+", "%20"), encoding).replaceAll("%2F", "/");
            return uri;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[U]Could not decode path : " + str);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "[I]Could not decode path : " + str);
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Two DocumentFiles match only when both they and their Uris are non-null and the Uris are
     * equal, so two nulls compare as different.
     */
    private static boolean isEqualUri(@Nullable DocumentFile lhs, @Nullable DocumentFile rhs) {
        Uri lhs_uri = null;
        Uri rhs_uri = null;
        if (lhs != null) {
            lhs_uri = lhs.getUri();
        }
        if (rhs != null) {
            rhs_uri = rhs.getUri();
        }
        if (lhs_uri == null || rhs_uri == null) {
            return false;
        }

        return lhs_uri.equals(rhs_uri);
    }

    /**
     * Returns true when the start directory has at least one entry, or otherwise when the
     * package-named ancestor has more than one entry. The threshold leaves room for the start
     * directory as one of the ancestor's entries, which the move loop skips when it is empty.
     */
    public static boolean isNeedToMigrationSDCardAppDirFilesForAndroid11(@NonNull Context context, @NonNull String extRemovableStoragePath, @NonNull String migrationDownloadPath) {
        boolean isNeedToMigration = false;

        File a = new File(extRemovableStoragePath);
        File b = a;
        // Walks up to the first directory whose name contains the package name, ignoring case;
        // ".../Android/data/<package>/files" stops at ".../Android/data/<package>". If nothing
        // matches, b ends as null.
        while (b != null && !b.getName().toLowerCase().contains(context.getPackageName().toLowerCase())) {
            b = b.getParentFile();
        }
        // When the start path itself matches, there is no separate ancestor to inspect, so b is
        // cleared.
        if (a.equals(b)) {
            b = null;
        }

        int files_a = 0;
        File[] files_list = a.listFiles();
        if (files_list != null) {
            files_a = files_list.length;
            Log.d("migrationSDCard", "exists " + files_a + " files");
        }
        if (files_a >= 1) {
            isNeedToMigration = true;
            return isNeedToMigration;
        }

        int files_b = 0;
        if (b != null) {
            File[] parent_files_list = b.listFiles();
            files_b = (parent_files_list != null) ? parent_files_list.length : files_b;
            Log.d("migrationSDCard", "app external parent path: " + b.getAbsolutePath() + " @ " + files_b + " files");
        } else {
            Log.e("migrationSDCard", "parent folder not found");
        }
        // This is reached only when the start directory is empty or unreadable; a null ancestor
        // leaves files_b at 0 and the result false.
        isNeedToMigration = files_b > 1;
        if (!isNeedToMigration) {
            Log.d("migrationSDCard", "nothing to move files");
        }

        return isNeedToMigration;
    }
    
    /**
     * Requires the SD card tree setting. Returns true both when there is nothing to move and after
     * every entry has been moved, and false on the first failure, leaving earlier moves in place.
     */
    public static boolean migrationSDCardAppDirFilesForAndroid11(@NonNull Context context, @NonNull String extRemovableStoragePath, @NonNull String migrationDownloadPath) {
        String rootDocumentTreeUri = WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree();
        if (rootDocumentTreeUri.isEmpty()) {
            Log.d("migrationSDCard", "not initialize");
            return false;
        }

        File a = new File(extRemovableStoragePath);
        File b = a;
        while (b != null && !b.getName().toLowerCase().contains(context.getPackageName().toLowerCase())) {
            b = b.getParentFile();
        }
        if (a.equals(b)) {
            b = null;
        }
        int files_b = 0;
        File[] files_b_list = null;
        if (b != null) {
            files_b_list = b.listFiles();
            files_b = (files_b_list != null) ? files_b_list.length : files_b;
            Log.d("migrationSDCard", "app external parent path: " + b.getAbsolutePath() + " @ " + files_b + " files");
        } else {
            Log.e("migrationSDCard", "parent folder not found");
        }
        int files_a = 0;
        File[] files_a_list = a.listFiles();
        if (files_a_list != null) {
            files_a = files_a_list.length;
            Log.d("migrationSDCard", "exists " + files_a + " files");
        }
        // With no usable ancestor, the entries of the start directory are moved instead.
        if (files_b_list == null) {
            files_b_list = files_a_list;
        }

        // Same condition as isNeedToMigrationSDCardAppDirFilesForAndroid11, evaluated on the lists
        // about to be moved.
        boolean isNeedToMigration = files_a >= 1 || files_b > 1;
        if (!isNeedToMigration) {
            Log.d("migrationSDCard", "nothing to move files");
            return true;
        }

        File target_file = new File(migrationDownloadPath);
        if (!target_file.exists()) {
            if(!target_file.mkdirs()) {
                Log.e("migrationSDCard", "cannot found new download folder");
                return false;
            }
        }

        for (File f : files_b_list) {
            // The empty start directory is left where it is rather than moved into the download
            // folder.
            if (f.isDirectory() && a.equals(f) && files_a == 0) {
                Log.d("migrationSDCard", "skip files directory (due to empty)");
            } else {
                // A free name is picked in the target before File.renameTo, so an existing item of
                // the same name there is not replaced.
                File next = renameOverwriteFile(target_file, f.getName());
                if (!f.renameTo(next)) {
                    Log.e("migrationSDCard", "failed to rename ( " + f.getAbsolutePath() + " -> " + next.getAbsolutePath() + " )");
                    return false;
                } else {
                    Log.v("migrationSDCard", "rename " + f.getAbsolutePath() + " -> " + next.getAbsolutePath());
                }
            }
        }

        Log.d("migrationSDCard", "migration complete");
        return true;

    }

    /**
     * DocumentFile version of the Android 11 check, resolving the start path through the tree URI
     * passed in; returns false when that path cannot be resolved.
     */
    public static boolean isNeedToMigrationSDCardAppDirFilesForAndroid7(@NonNull Context context, @NonNull String extRemovableStoragePath, @NonNull String migrationDownloadPath, @NonNull String rootDocumentTreeUriExternalStorage) {
        DocumentFile a = WebAccessApplication.getSDCardContentPath(context, extRemovableStoragePath, rootDocumentTreeUriExternalStorage);
        if (a == null) {
            Log.e("migrationSDCard", "SD card external storage not found");
            return false;
        }

        DocumentFile b = a;
        while (b != null) {
            String name = b.getName();
            if (name != null) {
                name = name.toLowerCase();
            }
            if (name != null && name.contains(context.getPackageName().toLowerCase())) {
                break;
            }
            b = b.getParentFile();
        }
        // When the walk stopped on the start document itself, there is no separate ancestor; a
        // walk that found no match has already left b null.
        if (isEqualUri(b, a)) {
            b = null;
        }

        int files_a = 0;
        DocumentFile[] files_list = a.listFiles();
        files_a = files_list.length;
        Log.d("migrationSDCard", "exists " + files_a + " files");
        if (files_a >= 1) {
            return true;
        }

        int files_b = 0;
        if (b != null) {
            DocumentFile[] parent_files_list = b.listFiles();
            files_b = parent_files_list.length;
            Log.d("migrationSDCard", "app external parent path: " + b.getUri() + " @ " + files_b + " files");
        } else {
            Log.e("migrationSDCard", "parent folder not found");
        }
        boolean isNeedToMigration = files_b > 1;
        if (!isNeedToMigration) {
            Log.d("migrationSDCard", "nothing to move files");
        }
        return isNeedToMigration;
    }

    /**
     * DocumentFile version of the move. It resolves the start and download paths against the
     * stored tree URI and creates the download folder through SDCardCreateDirs when it is missing.
     * It then renames and moves each entry with DocumentsContract.moveDocument, returning false on
     * the first failure.
     */
    public static boolean migrationSDCardAppDirFilesForAndroid7(@NonNull Context context, @NonNull String extRemovableStoragePath, @NonNull String migrationDownloadPath) {
        String rootDocumentTreeUri = WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree();
        if (rootDocumentTreeUri.isEmpty()) {
            Log.d("migrationSDCard", "not initialize");
            return false;
        }

        DocumentFile a = WebAccessApplication.getSDCardContentPath(context, extRemovableStoragePath, rootDocumentTreeUri);
        if (a == null) {
            Log.e("migrationSDCard", "SD card external storage not found");
            return false;
        }

        DocumentFile b = a;
        while (b != null) {
            String name = b.getName();
            if (name != null) {
                name = name.toLowerCase();
            }
            if (name != null && name.contains(context.getPackageName().toLowerCase())) {
                break;
            }
            b = b.getParentFile();
        }
        boolean isInvalidStorageProvider = isEqualUri(b, a);
        if (isInvalidStorageProvider) {
            b = null;
        }
        int files_b = 0;
        DocumentFile[] files_b_list = null;
        if (b != null) {
            files_b_list = b.listFiles();
            files_b = files_b_list.length;
            Log.d("migrationSDCard", "app external parent path: " + b.getUri() + " @ " + files_b + " files");
        } else {
            Log.e("migrationSDCard", "parent folder not found");
        }
        int files_a = 0;
        DocumentFile[] files_a_list = a.listFiles();
        files_a = files_a_list.length;
        Log.d("migrationSDCard", "exists " + files_a + " files");
        // With no ancestor, the start directory's entries are moved, and a becomes the source
        // parent for moveDocument.
        if (files_b_list == null) {
            files_b_list = files_a_list;
            b = a;
        }

        boolean isNeedToMigration = files_a >= 1 || files_b > 1;
        if (!isNeedToMigration) {
            Log.d("migrationSDCard", "nothing to move files");
            return true;
        }

        DocumentFile target_doc = WebAccessApplication.getSDCardContentPath(context, migrationDownloadPath, rootDocumentTreeUri);
        if (target_doc == null || !target_doc.exists()) {
            // After the folder is created, the path is resolved again; if creation fails or the
            // path still does not resolve, the migration stops.
            if(WebAccessApplication.SDCardCreateDirs(context, Uri.parse(rootDocumentTreeUri), migrationDownloadPath)) {
                target_doc = WebAccessApplication.getSDCardContentPath(context, migrationDownloadPath, rootDocumentTreeUri);
            } else {
                target_doc = null;
            }
        }
        if (target_doc == null) {
            Log.e("migrationSDCard", "cannot found new download folder");
            return false;
        }

        // 移動先の同名ファイルと衝突しないよう、先にリネームしてから移動する
        ContentResolver contentResolver = context.getContentResolver();
        for (DocumentFile f : files_b_list) {
            if (f.isDirectory() && isEqualUri(a, f) && files_a == 0) {
                Log.d("migrationSDCard", "skip files directory (due to empty)");
            } else {
                // Renaming before the move keeps the document from clashing with a same-named one
                // in the target; b is passed so the new name is also free among its siblings.
                renameResult result = renameToNotOverwriteFileNameForDocumentFile(f, b, target_doc);
                if (result == renameResult.Fail) {
                    Log.e("migrationSDCard", "failed to rename move document ( " + f.getUri() + " )");
                    return false;
                } else if (result == renameResult.Success) {
                    Log.v("migrationSDCard", "rename move document ( " + f.getName() + " )");
                }
                try {
                    // moveDocument needs the source parent, which is b; a null result is treated
                    // as a failed move.
                    Uri new_uri = DocumentsContract.moveDocument(contentResolver, f.getUri(), b.getUri(), target_doc.getUri());

                    if (new_uri == null) {
                        Log.e("migrationSDCard", "failed to move document ( " + f.getUri() + " -> " + target_doc.getUri() + " )");
                        return false;
                    } else {
                        Log.v("migrationSDCard", "move success ( " + f.getUri() + " -> " + new_uri + " )");
                    }
                } catch (FileNotFoundException e) {
                    Log.e("migrationSDCard", "move file not found");
                    return false;
                }
            }
        }

        Log.d("migrationSDCard", "migration complete");
        return true;
    }
}
