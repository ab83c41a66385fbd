/*
 * Runs a thread that calls the listener's doSlide every mInterval seconds and, after each round,
 * blocks until notifyThread is called. startSlideShow sets the interval and starts the thread only
 * while the flag is off. With a semaphore set, each wait is a tryAcquire with the interval as
 * timeout: a permit skips that round's slide and a timeout advances it. stopSlideShow only clears
 * the flag, so a loop blocked in waitThread ends only after notifyThread wakes it.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SlideShowController extends Thread {

    private static final String TAG = "SlideShowController";

    public interface SlideShowListener {
        public void doSlide();
    }

    private boolean mSlideShowFlag = false;
    /**
     * Guarded by this object's monitor; it records a notify so the wake-up is not lost when
     * notifyThread runs before waitThread.
     */
    private boolean mNotified = false;
    private SlideShowListener mListener;
    /**
     * In seconds: 5 means a 5-second tryAcquire timeout or a 5000 ms sleep.
     */
    private int mInterval;

    public boolean getStatus() {
        return mSlideShowFlag;
    }

    public void setListener(SlideShowListener listener) {
        mListener = listener;
    }

    Semaphore mSemaphore = null;

    public void setSemaphore(Semaphore semaphore) {
        mSemaphore = semaphore;
    }

    public void startSlideShow(int interval) {
        Log.d(TAG, "[startSlideShow] start : interval = " + interval);
        mInterval = interval;
        Log.d(TAG, "[startSlideShow] mSlideShowFlag : " + mSlideShowFlag);
        // While running, a call only updates mInterval, which the loop reads on its next wait.
        if (mSlideShowFlag == true) {
            return;
        }
        Log.d(TAG, "[startSlideShow] mSlideShowFlag = true");
        mSlideShowFlag = true;
        Log.d(TAG, "[startSlideShow] start");
        start();
    }

    public void stopSlideShow() {
        mSlideShowFlag = false;
    }

    public void run() {
        Log.d(TAG, "![run] <" + Thread.currentThread().getId() + ">");

        while (mSlideShowFlag) {
            Log.d(TAG, "![run] sleep mInterval:" + mInterval + "<"
                    + Thread.currentThread().getId() + ">");

            boolean bSlide;
            if (mSemaphore != null) {
                try {
                    Log.d(TAG, "![run] mSemaphore.availablePermits():" + mSemaphore.availablePermits() + "tryAcquire");
                    // Getting a permit within the interval means another part of the program
                    // released one, so this round's slide is skipped.
                    if(mSemaphore.tryAcquire(mInterval, TimeUnit.SECONDS) == true) {
                        bSlide = false;
                        Log.d(TAG, "![run] tryAcquire return true");
                    } else {
                        bSlide = true;
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "![tryAcquire] InterruptedException");
                    bSlide = true;
                }
            } else {
                try {
                    // An interrupted sleep still advances the slide.
                    Thread.sleep(mInterval * 1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "![SlideShowSleepRun] InterruptedException");
                }
                bSlide = true;
            }

            // The flag is checked again after the wait, so a stop during the wait produces no
            // further slide.
            if (mSlideShowFlag == false) {
                Log.d(TAG, "![run] mSlideShowFlag == false ---> break "
                        + "<" + Thread.currentThread().getId() + ">");
                break;
            }

            Log.d(TAG, "![run] bSlide:" + bSlide);
            if(bSlide) {
                Log.d(TAG, "![run] mListener.doSlide() " + "<" + Thread.currentThread().getId() + ">");
                synchronized (this) {
                    // Clearing the flag before doSlide discards any notify from an earlier round.
                    // On the skipped-slide path it stays set, so a pending notify releases the
                    // wait below at once.
                    mNotified = false;
                }
                mListener.doSlide();
                Log.d(TAG, "![run] mListener.doSlide() return " + "<" + Thread.currentThread().getId() + ">");
            }

            Log.d(TAG, "![run] waitThread");
            // Each round blocks here until notifyThread. A notify sent after the slide starts is
            // kept until this wait.
            waitThread();
            Log.d(TAG, "![run] waitThread return");
        }

        Log.d(TAG, "![run] return " + "<" + Thread.currentThread().getId() + ">");
    }

    synchronized public void notifyThread() {
        Log.d(TAG, "!notifyThread");

        try {
            Log.d(TAG, "![notifyThread] notify");
            mNotified = true;
            // notify runs inside this synchronized method, so the thread holds the monitor that
            // wait uses.
            notify();
        } catch (IllegalMonitorStateException e) {
            Log.e(TAG, "!notifyThread : IllegalMonitorStateException");
            e.printStackTrace();
        }

    }

    synchronized public void waitThread() {
        Log.d(TAG, "!waitThread");
        try {
            // The loop re-waits after spurious wake-ups. Resetting the flag afterwards makes each
            // notify release exactly one wait, and an interrupt returns early with the flag reset
            // too.
            while (!mNotified) {
                wait();
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "waitThread : InterruptedException");
            e.printStackTrace();
        }
        mNotified = false;
    }
}
