/*
 * Completion callback that hands follow-up work to a TaskRunnable of kind 3, giving it a Handler
 * on the main looper.
 */
package app.ui3;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.ui.TaskRunnable;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

public final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    public final WebAccessService service;

    public MusicCompletionListener(WebAccessService webAccessService) {
        this.service = webAccessService;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        service.getClass();
        // The work runs on a new thread rather than in the MediaPlayer callback; getClass() throws
        // early if service is null.
        new Thread(new TaskRunnable(service, 3, new Handler(Looper.getMainLooper()))).start();
    }
}
