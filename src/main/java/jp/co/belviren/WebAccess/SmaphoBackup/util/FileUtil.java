/*
 * File-name and path-string helpers, plus a few filesystem operations on java.io.File. getMimeType
 * and renameOverwriteFile build on getName and getExtension, which both split at the last dot. The
 * path methods split at the last '/'. The methods keep no state, except a logging tag, and can be
 * called in any order.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;

/**
 * ファイルの操作、APIを提供する
 */
public class FileUtil {

    /** class-name for option log */
    private static final String TAG = "FileUtil";

    /**
     * ファイル名から、MIMEタイプを取得する 　
     * @param filename MIMEタイプを取得するファイル名
     * @return String MIMEタイプ文字列
     */
    public static String getMimeType(String filename) {
        // The extension comes back lowercased from getExtension, so "clip.M4V" looks up "m4v". A
        // name with no dot skips the lookup and returns null.
        String type = null;
        LogUtil.d(TAG, "getMimeType");
        LogUtil.d(TAG, "filename = " + filename);
        String extension = getExtension(filename);
        LogUtil.d(TAG, "filename = " + filename + "  exe = " + extension);
        if (extension.length() > 0) {
            // OSデフォルトの対応状態に従う。
            // 但し, OSが対応していない .m4v に対しては　"video/mp4" を返す。
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            LogUtil.d(TAG, "mimeType = " + type);
            if (type == null) {
                // "m4v" is the only extension given a fallback. Other extensions the system map
                // does not know still return null.
                if (extension.equals("m4v")) {
                    type = "video/mp4";
                }
            }
        }

        return type;
    }

    /**
     * 文字列のファイル名から、拡張子名を取り除いた文字列を取得する 　
     * @param filename：ファイルの名称
     * @return　String 拡張子を取り除いたファイル名
     */
    public static String getName(String filename) {
        // The split is at the last dot, so "archive.tar.gz" gives "archive.tar", and ".bashrc"
        // gives "". A name with no dot comes back unchanged.
        String name;
        int index = filename.lastIndexOf(".");
        if (index >= 0) {
            name = filename.substring(0, index);
        } else {
            name = filename;
        }
        return name;
    }

    /**
     * path からファイル名だけ取得する
     * @param path String filepath
     * @return String file name
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1, so substring(0) returns the whole path. A trailing
        // slash, as in "a/", gives "".
        String filename = path.substring(path.lastIndexOf("/") + 1);
        return filename;
    }

    /**
     * path からpref名だけ取得する
     * /data/data/(package)/shared_prefs/Default.xml > Default
     * @param path String filepath
     * @return String file name
     */
    public static String getPrefName(String path) {
        String prefname;
        prefname = path;
        // The test is "> 0", so a slash at index 0 is not stripped: "/Default.xml" keeps its
        // leading slash and ends as "/Default".
        if (path.lastIndexOf("/") > 0) {
            prefname = path.substring(path.lastIndexOf("/") + 1);
        }
        // If ".xml" appears past the first character, the last four characters are cut. For a path
        // ending in ".xml", that removes the suffix.
        if (prefname.lastIndexOf(".xml") > 0) {
            prefname = prefname.substring(0, prefname.length() - 4);
        }

        return prefname;
    }

    /**
     * ファイル名から、拡張子名を取得する 　
     * @param filename 拡張子を取得するファイル名
     * @return String　拡張子名
     */
    public static String getExtension(String filename) {
        String extension = "";

        // If there is no dot, the extension stays "". A trailing dot, as in "name.", also gives
        // "".
        int index = filename.lastIndexOf(".");

        // 拡張子が見つかった場合
        if (index >= 0) {
            // Locale.ROOT keeps lowercasing independent of the device language, so "photo.JPG"
            // gives "jpg" everywhere.
            extension = filename.toLowerCase(Locale.ROOT).substring(index + 1);
        }
        return extension;
    }

    /**
     * ファイル名を正規表現にて、有効な文字か確認する.<br>
     * <br>
     * @param name ファイル名
     * @return 正しい:true 異なる:false
     */
    public static boolean checkRegexFileName(String name) {
        // The whole name must be one or more characters, none of them a tab, backslash, double
        // quote, '/', ':', '<', '>', '*', '?' or '|'. An empty name is rejected because of the
        // '+'.
        return Pattern.matches("([^\\t\\\\\"/:<>\\*\\?\\|])+", name);
    }

    /**
     * ＵＲＬの形式であることを確認する
     * @param url：ＵＲＬ文字列
     * @return　true ＵＲＬ　false：ＵＲＬではない
     */
    public static boolean isURL(String url) {
        // Any text with a scheme before a colon, such as "mailto:x", counts as a URL. A bare path
        // like "/sdcard/a" has no scheme and gives false.
        boolean ret = false;
        try {
            // Returns false if parse throws or the text has no scheme.
            ret = Uri.parse(url).getScheme() != null;
        } catch (Exception e) {
            // 無視に
        }
        return ret;
    }

    /**
     * フィルター（正規表現）を取得する 　
     * @param regex_ フィルター　<br>
     * @return FilenameFilter フィルターオブジェクト
     */
    public static FilenameFilter getFileRegexFilter(final String regex_) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // String.matches must match the entire file name, and the regex is compiled again
                // for each file checked.
                return name.matches(regex_);
            }
        };

        return filter;
    }

    /**
     * ファイルサイスの文字列を返す
     * 
     * @param filesize
     * @return
     */
    public static String getFileSizeString(long filesize) {
        // The size is divided by 1024 only while it is strictly greater than 1024, so 1024 bytes
        // shows as "1024 B". GB is the largest unit, so larger sizes stay as a big GB number.
        String type = "";
        float size = filesize;

        if (size > 1024.0) {
            size /= 1024.0;
            type = " KB";
        } else {
            type = " B";
        }

        if (size > 1024.0) {
            size /= 1024.0;
            type = " MB";
        }

        if (size > 1024.0) {
            size /= 1024.0;
            type = " GB";
        }

        // The value is cut off, not rounded, to one decimal place. For example, 1536 gives 1.5 and
        // so "1.5 KB", and 2048 gives 20 tenths, shown as "2 KB" with no ".0".
        long fs_num = (long) (size * 10.0f);
        float fs_float = fs_num / 10.0f;
        if (fs_num % 10 == 0) {
            return (fs_num / 10) + type;
        } else {
            return fs_float + type;
        }
    }

    /**
     * 同名ファイルの場合に上書きされる場合もあることが、別名でリネームする
     * 
     * @param list 同じ場所で存在しているファイルのリスト
     * @param file ﾘﾈｰﾑするファイル（パスなしのﾌｧｲﾙ名）
     * @return　新しいﾌｧｲﾙ名
     */
    public static String renameOverwriteFile(ArrayList<String> list, String file) {
        // Only a name already in the list is changed. The new name is not added to the list, so a
        // caller renaming several files must add each result itself.
        LogUtil.d(TAG, "renameOverwriteFile : file = " + file);
        if (list.contains(file)) {
            String name = FileUtil.getName(file);
            String extension = FileUtil.getExtension(file);
            if (extension.length() > 0) {
                extension = "." + extension;
            }

            // Counting starts at 0 and stops at the first free name. With "a.txt" and "a-0.txt"
            // taken, the result is "a-1.txt". The extension comes back lowercased, so "A.JPG"
            // becomes "A-0.jpg", and "README" becomes "README-0".
            int i = 0;
            for (i = 0; ; i++) {
                if (list.contains(name + "-" + i + extension)) {
                    continue;
                } else {
                    // 存在しない場合処理を抜ける
                    break;
                }
            }
            file = name + "-" + i + extension;
        }

        LogUtil.d(TAG, "new filename = " + file);
        return file;
    }

    /**
     * 日本語のurlエンコード.<br>
     * <br>
     * @param path
     * @return
     */
    public static String encodePath(String path) {
        // Encoding first turns '/' into "%2F" and spaces into '+'. Both are then undone or
        // replaced, so "a b/c" becomes "a%20b/c".
        return URLEncoder.encode(path).replaceAll("%2F", "/").replaceAll("\\+", "%20");
    }

    /**
     * 日本語のurlデコード.<br>
     * <br>
     * @param path
     * @param charset
     * @return
     */
    public static String decodePath(String path, String charset) {
        try {
            // If decoding throws, path is never reassigned, so the input comes back unchanged
            // after the error is logged.
            path = URLDecoder.decode(path.replaceAll("%2F", "/").replaceAll("\\+", "%20"), charset);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "[U]Could not decode path : " + path);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "[I]Could not decode path : " + path);
            e.printStackTrace();
        }

        return path;
    }

    /**
     * フォルダー作成する
     * @param pathName
     * @return
     */
    public static int mkdir(String pathName) {
        // Anything already at the path, whether a file or a folder, counts as EXISTS. File.mkdir
        // makes one level only, so a missing parent gives ERROR.
        File file = new File(pathName);
        if (file.exists()) {
            return SmaphoBackupConst.MKDIR_STATUS.EXISTS;
        }
        boolean success = file.mkdir();
        if (success) {
            return SmaphoBackupConst.MKDIR_STATUS.SUCCESS;
        } else {
            return SmaphoBackupConst.MKDIR_STATUS.ERROR;
        }
    }

    /**
     * フォルダーを作成する。
     * @param pathName フォルダーのフルパス.<br>
     * @return true: 成功、false: 失敗
     */
    public static boolean mkdirs(String pathName) {
        // This returns true whenever something exists at the path, even a regular file.
        File file = new File(pathName);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * ファイルを削除する。
     * @param fileName ファイル名.<br>
     * @return true: 成功、false: 失敗
     */
    public static boolean deleteFile(String fileName) {
        // Deletion is depth-first: children go before their folder. A path that does not exist
        // counts as success. The first child that fails stops the whole call, and the remaining
        // entries are left in place.
        File file = new File(fileName);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = FileUtil.deleteFile(fileName + "/" + children[i]);
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * ファイルを作成する
     * @param context Context <br>
     * @param name ファイルの名称　
     * @return boolean true：成功　false:失敗
     */
    public static boolean makeNewFile(Context context, String name) {
        try {

            // The name is added directly to the app root folder with no separator inserted. The
            // method returns false only when an IOException is thrown.
            File file = new File(SmaphoBackupConst.FILE_PATH.APP_ROOT_FOLDER + name);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * getDirPath.
     * @param path ex) "abc/def.jpg"
     * @return ex) "abc/" | "" | "/"
     */
    public static String getDirPath(String path) {
        // Examples: "abc/def.jpg" gives "abc/", "/x" gives "/", and a path with no slash gives "".
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf("/");
        if (index < 0) {
            return "";
        }
        return path.substring(0, index + 1);
    }

    /**
     * 最後の続きのパス名を取得する.
     * <br>
     * 例えば、"/abc/def.jpg"場合、「/abc」、"/"は「」となる.
     * <br>
     * 
     * @param path ex) "/abc/def.jpg"場合、"/abc"が戻る
     * @return ex) "/abc" | ""
     */
    public static String getParentDirName(String path) {
        // Unlike getDirPath, the trailing slash is left out: "/abc/def.jpg" gives "/abc", and
        // "/abc" gives "".
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf("/");
        if (index < 0) {
            return "";
        }
        return path.substring(0, index);
    }

    /**
     * パスとファイルを結合する.<br>
     * <br>
     * @param path
     * @param filename
     * @return
     */
    public static String joinPathName(String path, String filename) {
        // The strings are joined with no check for slashes already there, so "a/" and "b" give
        // "a//b".
        return path + "/" + filename;
    }

}
