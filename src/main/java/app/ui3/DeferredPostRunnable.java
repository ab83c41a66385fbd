/*
 * Carries the dialog, uri, path and label that the follow-up TaskRunnable needs. join() blocks
 * whichever thread calls run() until the worker ends, and only then is the follow-up posted to
 * handler's thread.
 */
package app.ui3;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;

/**
 * Starts thread, waits for it to finish, then posts TaskRunnable kind 2 to handler.
 */
public final class DeferredPostRunnable implements Runnable {
    public final LocalFileSelect activity;
    public final Thread thread;
    public final Handler handler;
    public final Dialog dialog;
    public final Uri uri;
    public final String path;
    public final String label;

    public DeferredPostRunnable(LocalFileSelect activity, Thread thread, Handler handler, Dialog dialog, Uri uri, String path, String label) {
        this.activity = activity;
        this.thread = thread;
        this.handler = handler;
        this.dialog = dialog;
        this.uri = uri;
        this.path = path;
        this.label = label;
    }

    public void run() {
        LocalFileSelect activity = this.activity;
        activity.getClass();
        Thread thread = this.thread;
        // start() throws IllegalThreadStateException for a thread that was already started, so
        // each instance can run once with a fresh Thread.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        this.handler.post(new TaskRunnable(activity, this.dialog, this.uri, this.path, this.label, 2));
    }
}
