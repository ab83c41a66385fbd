/*
 * Runs a slide show on its own thread. Each round waits the interval, asks the UI thread to show
 * the next slide, then blocks until notifyWaiter is called. startSlideShow sets slideShowFlag and
 * starts the thread; clearing slideShowFlag ends the loop at its next check. When semaphore is
 * set, a permit released during the wait skips that round's slide, but the round still blocks for
 * notifyWaiter. listener must be a FileViewFragment.SlideShowCallback whose fragment context is an
 * Activity, because run casts to both.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.util.Log;

import androidx.activity.ActionRunnable;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;

public final class SlideShowController extends Thread {
    /**
     * Seconds between slides; 0 gives no delay at all.
     */
    public int interval = 0;
    public boolean slideShowFlag = false;
    public SlideShowListener listener;
    /**
     * Optional; when null, the interval is a plain sleep, and only an interrupt ends it early.
     */
    public Semaphore semaphore;
    /**
     * Records a notifyWaiter call, so a call made before run reaches wait() is not lost; run
     * clears it after each wait.
     */
    private boolean notified = false;

    public SlideShowController() {
        this.semaphore = null;
    }

    public final void startSlideShow(int i) {
        Log.d("SlideShowController", "[startSlideShow] start : interval = " + i);
        this.interval = i;
        StringBuilder stringBuilder = new StringBuilder("[startSlideShow] mSlideShowFlag : ");
        stringBuilder.append(this.slideShowFlag);
        Log.d("SlideShowController", stringBuilder.toString());
        // A Thread can be started only once, so the flag guards start(). Once the loop has ended,
        // this instance can't be started again.
        if (!this.slideShowFlag) {
            Log.d("SlideShowController", "[startSlideShow] mSlideShowFlag = true");
            this.slideShowFlag = true;
            Log.d("SlideShowController", "[startSlideShow] start");
            start();
        }
    }

    @Override
    public final void run() {
        Log.d("SlideShowController", "![run] <" + Thread.currentThread().getId() + ">");
        while (this.slideShowFlag) {
            Log.d("SlideShowController", "![run] sleep mInterval:" + this.interval + "<" + Thread.currentThread().getId() + ">");
            // Slide unless the semaphore was released before the interval elapsed
            boolean bSlide = true;
            StringBuilder stringBuilder;
            if (this.semaphore != null) {
                try {
                    stringBuilder = new StringBuilder("![run] mSemaphore.availablePermits():");
                    stringBuilder.append(this.semaphore.availablePermits());
                    stringBuilder.append("tryAcquire");
                    Log.d("SlideShowController", stringBuilder.toString());
                    // With interval 5 this waits up to 5 seconds. If a permit arrives sooner,
                    // tryAcquire returns true and that round shows no slide.
                    if (this.semaphore.tryAcquire((long) this.interval, TimeUnit.SECONDS)) {
                        Log.d("SlideShowController", "![run] tryAcquire return true");
                        bSlide = false;
                    }
                } catch (InterruptedException e) {
                    Log.e("SlideShowController", "![tryAcquire] InterruptedException");
                }
            } else {
                try {
                    // The interval is in seconds, hence the conversion: 5 becomes 5000 ms. An
                    // interrupt ends the sleep early, and the slide still happens.
                    Thread.sleep(this.interval * 1000L);
                } catch (InterruptedException e2) {
                    Log.e("SlideShowController", "![SlideShowSleepRun] InterruptedException");
                }
            }
            // The flag is checked again after the wait, so a stop during the wait posts no slide
            // and ends the loop.
            if (this.slideShowFlag) {
                stringBuilder = new StringBuilder("![run] bSlide:");
                stringBuilder.append(bSlide);
                Log.d("SlideShowController", stringBuilder.toString());
                if (bSlide) {
                    StringBuilder stringBuilder2 = new StringBuilder("![run] mListener.doSlide() <");
                    stringBuilder2.append(Thread.currentThread().getId());
                    stringBuilder2.append(">");
                    Log.d("SlideShowController", stringBuilder2.toString());
                    FileViewFragment.SlideShowCallback slideShowCallback = (FileViewFragment.SlideShowCallback) this.listener;
                    ((Activity) slideShowCallback.fragment.context).runOnUiThread(new ActionRunnable(8, slideShowCallback));
                    stringBuilder2 = new StringBuilder("![run] mListener.doSlide() return <");
                    stringBuilder2.append(Thread.currentThread().getId());
                    stringBuilder2.append(">");
                    Log.d("SlideShowController", stringBuilder2.toString());
                }
                Log.d("SlideShowController", "![run] waitThread");
                // Blocks until notifyWaiter, so the next interval starts only after the caller
                // signals. An interrupt also ends the wait, and the loop goes on.
                synchronized (this) {
                    Log.d("SlideShowController", "!waitThread");
                    try {
                        while (!this.notified) {
                            wait();
                        }
                    } catch (InterruptedException e3) {
                        Log.w("SlideShowController", "waitThread : InterruptedException");
                        e3.printStackTrace();
                    }
                    this.notified = false;
                }
                Log.d("SlideShowController", "![run] waitThread return");
            } else {
                Log.d("SlideShowController", "![run] mSlideShowFlag == false ---> break <" + Thread.currentThread().getId() + ">");
                break;
            }
        }
        Log.d("SlideShowController", "![run] return <" + Thread.currentThread().getId() + ">");
    }

    /**
     * Sets notified under the same lock that run waits on, then wakes it. A call made while
     * nothing waits is kept for the next wait.
     */
    public final synchronized void notifyWaiter() {
        Log.d("SlideShowController", "!notifyThread");
        try {
            Log.d("SlideShowController", "![notifyThread] notify");
            this.notified = true;
            notify();
        } catch (IllegalMonitorStateException e) {
            Log.e("SlideShowController", "!notifyThread : IllegalMonitorStateException");
            e.printStackTrace();
        }
    }

    public interface SlideShowListener {}

}
