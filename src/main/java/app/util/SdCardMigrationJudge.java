/*
 * Decides on a background thread whether files left on the SD card need migrating, and records the
 * answer in static flags of the application class. From Android R on (SDK above Q) it inspects the
 * folder at path with java.io.File. On older versions it resolves the folder through the tree Uri
 * and uses DocumentFile queries. In both branches it finds the nearest enclosing folder whose name
 * contains the package name. Any entry in the folder itself means migration is needed; otherwise
 * migration is needed only when the package folder holds more than one entry.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import java.io.File;

import app.media.FileUtil;
import documentfile.DocumentFile;
import documentfile.TreeDocumentFile;

import jp.co.belviren.WebAccess.WebAccessApplication;

public final class SdCardMigrationJudge implements Runnable {
    public final WebAccessApplication app;
    public final String path;
    public final String treeUri;

    public SdCardMigrationJudge(WebAccessApplication app, String path, String ignored, String treeUri) {
        this.app = app;
        this.path = path;
        this.treeUri = treeUri;
    }

    @Override
    public final void run() {
        String packageName = app.getPackageName();
        long startTime = System.currentTimeMillis();
        Log.d("migrationSDCard", "migration judge thread start");
        boolean needMigration = false;
        int downFolderFileCount;
        int appPathFileCount = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File downFolder = new File(path);
            File appPathFile = null;
            File documentPathFile = downFolder;
            // 名前にパッケージ名を含むフォルダまで親をたどる
            while (documentPathFile != null && !(documentPathFile.getName().toLowerCase().contains(packageName.toLowerCase()))) {
                documentPathFile = documentPathFile.getParentFile();
            }
            final File finalDocumentPathFile = documentPathFile;
            File p = finalDocumentPathFile;
            // If the starting folder's own name contains the package name, the walk stops at once
            // and there is no separate parent to check, so appPathFile stays null. Example: with
            // package com.example.app and path .../Android/data/com.example.app/files/Download,
            // the walk stops at .../com.example.app.
            if (downFolder.equals(finalDocumentPathFile)) {
                p = null;
            }
            appPathFile = p;
            // listFiles returns null when path is not a readable directory, and that counts as
            // zero entries.
            File[] downFiles = downFolder.listFiles();
            if (downFiles != null) {
                downFolderFileCount = downFiles.length;
                Log.d("migrationSDCard", "exists " + downFolderFileCount + " files");
            } else {
                downFolderFileCount = 0;
            }
            // APP固有の領域にのみデータが残っているかの判定
            if (downFolderFileCount < 1) {
                if (appPathFile != null) {
                    File[] appPathFiles = appPathFile.listFiles();
                    appPathFileCount = (appPathFiles != null) ? appPathFiles.length : 0;
                    Log.d("migrationSDCard", "app external parent path: " + appPathFile.getAbsolutePath() + " @ " + appPathFileCount + " files");
                } else {
                    Log.e("migrationSDCard", "parent folder not found");
                }
                // A package folder with zero or one entries is treated as having nothing to move.
                // Example: an empty download folder beside a package folder holding two entries
                // gives needMigration true.
                if (appPathFileCount <= 1) {
                    Log.d("migrationSDCard", "nothing to move files");
                } else {
                    needMigration = true;
                }
            } else {
                needMigration = true;
            }
        } else {
            // Below Android R the folder is looked up through treeUri. If it cannot be found,
            // needMigration stays false.
            DocumentFile downFolder = WebAccessApplication.findDocumentFile(app, path, treeUri);
            if (downFolder != null) {
                DocumentFile appPathFile = null;
                DocumentFile documentPathFile = downFolder;
                // 名前にパッケージ名を含むフォルダまで親をたどる
                while (documentPathFile != null) {

                    // A failed name query returns null, and such a level is passed over rather
                    // than ending the walk.
                    String name = documentPathFile.getName();
                    if (name != null) {
                        name = name.toLowerCase();
                    }
                    if (name != null && name.contains(packageName.toLowerCase())) break;
                    // This follows parent references, which are set only on nodes made by
                    // listFiles or createFile. A root from fromTreeUri has none, so the walk can
                    // end at null and leave appPathFile null.
                    documentPathFile = documentPathFile.parent;
                }
                final DocumentFile finalDocumentPathFile = documentPathFile;
                appPathFile = finalDocumentPathFile;

                if (FileUtil.isSameUri(appPathFile, downFolder)) {
                    appPathFile = null;
                }
                // Each listFiles call queries the provider, and a failed query yields an empty
                // array, which counts as zero entries.
                downFolderFileCount = downFolder.listFiles().length;
                Log.d("migrationSDCard", "exists " + downFolderFileCount + " files");
                // APP固有の領域にのみデータが残っているかの判定
                if (downFolderFileCount < 1) {
                    if (appPathFile != null) {
                        appPathFileCount = appPathFile.listFiles().length;
                        // The cast is there because the uri field used for logging exists only on
                        // TreeDocumentFile.
                        Log.d("migrationSDCard", "app external parent path: " + ((TreeDocumentFile) appPathFile).uri + " @ " + appPathFileCount + " files");
                    } else {
                        Log.e("migrationSDCard", "parent folder not found");
                    }
                    if (appPathFileCount <= 1) {
                        Log.d("migrationSDCard", "nothing to move files");
                    } else {
                        needMigration = true;
                    }
                } else {
                    needMigration = true;
                }
            } else {
                Log.e("migrationSDCard", "SD card external storage not found");
            }
        }
        // This run only raises migrationActive and never clears it. reloadRequired is overwritten
        // on every run, so a later false result resets it.
        if ((needMigration == true)) {
            WebAccessApplication.migrationActive = true;
        }
        WebAccessApplication.reloadRequired = needMigration;
        Log.d("migrationSDCard", "migration judge thread finish. time: " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
