package app.fileexplorer.ui;

import android.util.Log;
import android.view.animation.Animation;

import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;

/**
 * ファイルアニメーションのためのリスナ（進む）
 */
public final class SlideRightAnimationListener implements Animation.AnimationListener
{
    private boolean acquired;

    @Override
    public final void onAnimationStart(final Animation animation)
    {
        Log.d(null, "[inFromRightAnimationLinear#onAnimationStart]");
        // The lock is taken when the slide starts and, if taken, released in onAnimationEnd. tryAcquire
        // returns at once and never blocks the UI thread.
        acquired = FileViewActivity.fileLock.tryAcquire();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        Log.d(null, "[inFromRightAnimationLinear#onAnimationEnd]");
        if (acquired)
        {
            acquired = false;
            FileViewActivity.fileLock.release();
        }
    }
}
