/*
 * Runs a worker thread to completion on whatever thread executes this Runnable, then posts a
 * TaskRunnable with id 0 to the handler so the fragment handles the SD card result on the
 * handler's thread.
 */
package app.ui3;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;

public final class MigrationRunnable implements Runnable {
    public final Handler handler;
    public final Dialog dialog;
    public final Thread thread;
    public final Uri uri;
    public final String path;
    public final String extra;
    public final AppPreferenceFragment fragment;

    public MigrationRunnable(AppPreferenceFragment appPreferenceFragment, Thread thread, Handler handler, Dialog dialog, Uri uri, String rootPath, String savePath) {
        this.fragment = appPreferenceFragment;
        this.thread = thread;
        this.handler = handler;
        this.dialog = dialog;
        this.uri = uri;
        this.path = rootPath;
        this.extra = savePath;
    }

    public final void run() {
        AppPreferenceFragment appPreferenceFragment = this.fragment;
        Thread thread = this.thread;
        appPreferenceFragment.getClass();
        // Waits for the worker thread, then hands the result back to the UI thread
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt is only printed; the result is still posted.
            e.printStackTrace();
        }
        this.handler.post(new TaskRunnable(appPreferenceFragment, this.dialog, this.uri, this.path, this.extra, 0));
    }
}
