package app.fileexplorer.ui;

import android.util.Log;
import android.view.animation.Animation;

import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;

public final class SlideLeftAnimationListener implements Animation.AnimationListener
{
    private boolean acquired;

    @Override
    public final void onAnimationStart(final Animation animation)
    {
        // The lock is taken when the slide starts and, if taken, released in onAnimationEnd.
        // tryAcquire returns at once and never blocks.
        acquired = FileViewActivity.fileLock.tryAcquire();
        Log.d(null, "[inFromLeftAnimationLinear#onAnimationStart]");
    }

    @Override
    public final void onAnimationRepeat(final Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        Log.d(null, "[inFromLeftAnimationLinear#onAnimationEnd]");
        if (acquired)
        {
            acquired = false;
            FileViewActivity.fileLock.release();
        }
    }
}
