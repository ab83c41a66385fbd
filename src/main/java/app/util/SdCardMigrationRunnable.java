/*
 * run lists the top-level entries of srcPath and hands each to move, summing the files moved. move
 * recurses into folders, mirroring their names under the destination, and returns 1 for each file
 * copied and deleted and 0 for a failed one. The static flags and the application's thread field
 * are cleared after the loop whatever the count. Failed files stay in the source folder.
 */
package app.util;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.FileUtil;
import documentfile.DocumentFile;
import documentfile.TreeDocumentFile;

import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Moves the files left in the old SD card folder into the new save folder. Above Q plain File paths
 * are used; on Q and below the new folder is written through the SD card document tree saved in
 * the settings. When done it clears migrationActive and the application's migration thread.
 */
public final class SdCardMigrationRunnable implements Runnable {
    public final WebAccessApplication app;
    public final String srcPath;
    public final String dstPath;

    public SdCardMigrationRunnable(WebAccessApplication app, String srcPath, String dstPath) {
        this.app = app;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        Log.d("migrationSDCard", "migration thread start");
        int moved = 0;
        File[] files = new File(srcPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // A slash is added if missing so move can append names: "/x/new" becomes
                // "/x/new/", so "a.jpg" lands at "/x/new/a.jpg" and the contents of folder "d" go
                // under "/x/new/d/".
                moved += move(file, dstPath.endsWith("/") ? dstPath : dstPath + "/");
            }
        }
        WebAccessApplication.migrationActive = false;
        WebAccessApplication.reloadRequired = false;
        // Other code that locks the same application object sees the field cleared.
        synchronized (app) {
            app.migrationThread = null;
        }
        Log.d("migrationSDCard", "migration thread finish. " + moved + " files, time: " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /** Moves a file or folder into the folder dir (ending with "/"), returning the number of files moved. */
    public final int move(File file, String dir) {
        if (file.isDirectory()) {
            int count = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += move(child, dir + file.getName() + "/");
                }
            }
            // A folder is deleted after its children. If a child failed to move, File.delete
            // leaves the non-empty folder in place.
            file.delete();
            return count;
        }
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                new File(dir).mkdirs();
                out = new FileOutputStream(new File(dir, file.getName()));
            } else {
                String treeUri = WebAccessApplication.settings.sdCardRootDirectory;
                // The trailing slash is dropped for the document lookup, so "/x/new/d/" becomes
                // "/x/new/d".
                String folder = dir.substring(0, dir.length() - 1);
                if (!WebAccessApplication.ensureDocumentPath(app, Uri.parse(treeUri), folder)) {
                    // Returns 0 without deleting, so the source file stays.
                    return 0;
                }
                DocumentFile parent = WebAccessApplication.findDocumentFile(app, folder, treeUri);
                TreeDocumentFile created = parent == null ? null : parent.createFile(FileUtil.getMimeType(file.getName()), file.getName());
                if (created == null) {
                    return 0;
                }
                out = app.getContentResolver().openOutputStream(created.getUri());
            }
            // Both streams are closed here. The source is deleted only after the copy ends without
            // an IOException.
            try (OutputStream o = out; InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    o.write(buffer, 0, n);
                }
            }
            file.delete();
            return 1;
        } catch (IOException e) {
            Log.e("migrationSDCard", "move failed: " + file, e);
            return 0;
        }
    }
}
