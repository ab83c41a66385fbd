/*
 * Static helpers for file names and paths. They look up extensions and MIME types, make a name
 * unique against a list of existing names, apply URL-style encoding and decoding to paths, compare
 * DocumentFile URIs and format byte counts for display. getFileExtension is the shared step:
 * getMimeType and makeUniqueFileName both call it. It accepts either a plain name or a JSON object
 * with a "name" field. No method keeps state, so the helpers can be called in any order.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import documentfile.DocumentFile;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.EnumNames;

public final class FileUtil {

    /**
     * Callback for file-picking events; both methods receive a Uri and two strings.
     */
    public interface FileSelectCallback {
        void onFilePicked(Uri uri, String str, String str2);

        void onFileSelected(Uri uri, String str, String str2);
    }

    public static String getMimeType(String fileName) {
        Log.d("FileUtil", "getMimeType");
        Log.d("FileUtil", "filename = " + fileName);
        String fileExtension = getFileExtension(fileName);
        Log.d("FileUtil", "filename = " + fileName + "  exe = " + fileExtension);
        // An empty extension gives null without asking MimeTypeMap. This covers a name with no dot
        // and a name ending in a dot.
        if (fileExtension.length() <= 0) {
            return null;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        EnumNames.logConcat("mimeType = ", mimeType, "FileUtil");
        // m4v is the only extension with a fallback (video/mp4) when MimeTypeMap has no entry; any
        // other unknown extension returns null.
        return (mimeType == null && fileExtension.equals("m4v")) ? "video/mp4" : mimeType;
    }

    /**
     * The app's folder for temporary files (the image cache), or null when no external storage is
     * available.
     */
    public static File getTempDir(Context context) {
        return context.getExternalFilesDir("Temp");
    }

    public static boolean isSameUri(DocumentFile first, DocumentFile second) {
        Uri secondUri = null;
        Uri firstUri = first != null ? first.getUri() : null;
        if (second != null) {
            secondUri = second.getUri();
        }
        // The result is true only when both URIs are non-null and equal, so two null files, or
        // files without URIs, count as different.
        return (firstUri == null || secondUri == null || !firstUri.equals(secondUri)) ? false : true;
    }

    /**
     * Returns fileName unchanged when it is not in files. Otherwise it inserts -n before the
     * extension, trying n = 1, 2, ... until the name is unused. Example: "a.jpg" against {"a.jpg",
     * "a-1.jpg"} gives "a-2.jpg", and "notes" against {"notes"} gives "notes-1".
     */
    public static String makeUniqueFileName(String fileName, ArrayList<String> files) {
        Log.d("FileUtil", "renameOverwriteFile : file = " + fileName);
        if (files.contains(fileName)) {
            int dot = fileName.lastIndexOf(".");
            String baseName = dot >= 0 ? fileName.substring(0, dot) : fileName;
            String fileExtension = getFileExtension(fileName);
            // The extension comes back lower-cased, so "A.JPG" becomes "A-1.jpg". A trailing dot
            // gives an empty extension, so the dot is dropped: "a." becomes "a-1".
            String suffix = fileExtension.equals("") ? "" : "." + fileExtension;
            int n = 1;
            while (files.contains(baseName + "-" + n + suffix)) {
                n++;
            }
            fileName = baseName + "-" + n + suffix;
        }
        EnumNames.logConcat("new filename = ", fileName, "FileUtil");
        return fileName;
    }

    public static String decodePath(String path) {
        String decoded;
        try {
            decoded = URLDecoder.decode(path.replaceAll("\\+", "%20"), "UTF-8");
            // A %2F can remain here only when the input held %252F; this line turns it into a
            // slash.
            decoded = decoded.replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            Log.e("FileUtil", "[U]Could not decode path : " + path);
            e.printStackTrace();
            decoded = path;
        } catch (IllegalArgumentException e) {
            Log.e("FileUtil", "[I]Could not decode path : " + path);
            e.printStackTrace();
            return path;
        }
        return decoded;
    }

    /**
     * Reverses decodePath. It form-encodes the path, then restores slashes and writes spaces as
     * %20. Example: "my dir/a b.jpg" becomes "my+dir%2Fa+b.jpg", then "my%20dir/a%20b.jpg". A
     * literal '+' is already %2B, so the last replace does not touch it.
     */
    public static String encodePath(String path) {
        try {
            String encoded = URLEncoder.encode(path, "UTF-8");
            encoded = encoded.replaceAll("%2F", "/");
            return encoded.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.e("FileUtil", "UnsupportedEncodingException", e);
            // On failure this returns an empty string, where decodePath returns its input.
            return "";
        }
    }

    /**
     * Returns the text after the last dot, lower-cased with the root locale. If path parses as a
     * JSON object, its "name" string is used instead. A parse failure or a missing key leaves the
     * raw path. Examples: "Photo.JPG" gives "jpg", {"name":"a.mp4"} gives "mp4", and "README"
     * gives "".
     */
    public static String getFileExtension(String path) {
        String fileName = path;
        try {
            fileName = new JSONObject(path).getString("name");
        } catch (JSONException e) {}

        int dot = fileName.lastIndexOf(".");
        String ext = "";
        if (dot >= 0) ext = fileName.toLowerCase(Locale.ROOT).substring(dot + 1);
        return ext;
    }

    /**
     * Divides by 1024 at most three times, each time only while the value still exceeds 1024.
     * Examples: 1536 gives 1.5 KB, 2048 gives 2 KB, and exactly 1024 stays 1024 B.
     */
    public static String formatFileSize(long size) {
        float value = size;
        String unit = " B";

        if (value > 1024) {
            value /= 1024;
            unit = " KB";
        }
        if (value > 1024) {
            value /= 1024;
            unit = " MB";
        }
        if (value > 1024) {
            value /= 1024;
            unit = " GB";
        }

        // The value is truncated to tenths, not rounded: 1.99 KB becomes base 19 and prints as 1.9
        // KB.
        long base = (long) (value * 10f);
        // A whole number of tenths prints with no decimal part; otherwise one decimal is shown.
        return base % 10 == 0 ? base / 10 + unit : (float) base / 10 + unit;
    }
}
