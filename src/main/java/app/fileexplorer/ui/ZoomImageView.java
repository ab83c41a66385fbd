/*
 * Image view that adds double-tap and pinch zoom and panning of the zoomed image, and hands
 * unconsumed horizontal drags, flings and single taps to the FileViewFragment set as
 * touchCallback. Zoom lives in imageMatrix, which onDraw applies to the canvas and resetZoom
 * clears back to null. Pinch scaling runs in onTouchEvent, while the other gestures arrive through
 * GestureDetector callbacks on this object. Scrolls and single taps also offer a value to the
 * auto-logout timer's queue, restarting its idle wait.
 */
package app.fileexplorer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import viewer.ImageEventListener;

public final class ZoomImageView extends AppCompatImageView implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /**
     * Distances in pixels between the first two pointers at the previous and latest move; their
     * ratio is the per-move pinch scale.
     */
    public float      previousSpan;
    public boolean    pinching = false;
    /**
     * Set by ThumbnailAdapter once the full-size image has been requested for this view.
     */
    public boolean    originalShown = false;
    public final GestureDetector gestureDetector;
    public ImageEventListener touchCallback;
    /**
     * Transform applied in onDraw; its scale and translation entries set the panning limits and
     * the zoom-out animation.
     */
    public android.graphics.Matrix imageMatrix = null;
    /**
     * Tap point used as the fixed point of the double-tap zoom, both for the animation and for the
     * final matrix.
     */
    public float      pivotX;
    public float      pivotY;
    public float      currentSpan;
    public boolean    zoomed = false;
    /**
     * Drawable stored by setImageData without being shown; ThumbnailAdapter applies it when it
     * reuses this view from its cache.
     */
    public Drawable pendingImage = null;

    public ZoomImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setTouchActionCallback(ImageEventListener callback) {
        this.touchCallback = callback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save and restore keep the matrix from affecting later drawing; while an animation runs
        // the matrix is skipped so it is not stacked on the animation's own scaling.
        canvas.save();
        if (imageMatrix != null && getAnimation() == null) {
            canvas.concat(imageMatrix);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Only acts when zoomed and does not redraw; callers that need the change shown call
     * invalidate.
     */
    public void resetZoom() {
        if (zoomed) {
            zoomed = false;
            pinching = false;
            imageMatrix = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        Drawable drawable = getDrawable();
        boolean scrolled = false;
        if (drawable != null && getAnimation() == null) {
            if (zoomed) {
                int loc[] = new int[2];
                getLocationInWindow(loc);
                float [] actualMatrix = new float[9];
                if (imageMatrix != null) {
                    imageMatrix.getValues(actualMatrix);
                    // distanceX and distanceY are the previous minus the current finger position,
                    // so subtracting them moves the image with the finger.
                    float translationX = -distanceX + actualMatrix[Matrix.MTRANS_X];
                    float translationY = -distanceY + actualMatrix[Matrix.MTRANS_Y];
                    // Vertical translation is clamped between -(scale-1)*height and 0, keeping the
                    // image edges over the view; with scale 2 and height 1000 that is -1000 to 0.
                    if (translationY > 0) {
                        translationY = 0;
                    } else if (translationY < -(actualMatrix[Matrix.MSCALE_Y]-1) * getHeight()) {
                        translationY = -((actualMatrix[Matrix.MSCALE_Y]-1) * getHeight());
                    }
                    actualMatrix[Matrix.MTRANS_Y] = translationY;

                    // While the view is shifted in the window by a page swipe, a drag in the
                    // direction that brings it back is left to the page scroll instead of panning.
                    if ((loc[0] < 0  && distanceX < 0)||
                        (loc[0] > 0  && distanceX > 0)) {
                        scrolled = false;
                    }else {
                        // Panning counts as consumed only when the new translation lies strictly
                        // inside its range; hitting an edge clamps it and passes the drag to the
                        // page. With scale 2 and width 800, -50 is consumed, while 20 becomes 0
                        // and scrolls the page.
                        if (translationX >= 0) {
                            translationX = 0;
                        } else if (translationX <= -(actualMatrix[Matrix.MSCALE_X] - 1) * getWidth()) {
                            translationX = -((actualMatrix[Matrix.MSCALE_X] - 1) * getWidth());
                        } else {
                            scrolled = true;
                        }
                        actualMatrix[Matrix.MTRANS_X] = translationX;
                    }
                    imageMatrix.setValues(actualMatrix);
                    this.invalidate();
                }
            }
            if (!scrolled) {
                // Not consumed by panning the zoomed image: scroll the page instead.
                FileViewFragment fragment = (FileViewFragment) touchCallback;
                if (currentEvent != null) {
                    // The timer field is null after logout, in which case no keep-alive is sent.
                    LoginManager.AutoLogoutTimer timer = fragment.viewModel.loader.timer;
                    if (timer != null) {
                        timer.queue.offer(1);
                    }
                    // The first scroll after a touch down records its X as the start with offset
                    // 0; later scrolls set the offset to start minus current X and scroll
                    // viewSwitcher by it, so a start of 500 and a current X of 420 scroll it 80
                    // pixels.
                    if (!fragment.isTouchDown) {
                        fragment.scrollOffsetX = fragment.contentWidth - (int) currentEvent.getX();
                        Log.v("FileViewFragment", "[onScroll] mTouchDownFlg == false mScrollPosX:"
                                + fragment.scrollOffsetX + " mScrollStartX:" + fragment.contentWidth);
                        fragment.viewSwitcher.scrollTo(fragment.scrollOffsetX, 0);
                    } else {
                        fragment.scrollOffsetX = 0;
                        fragment.contentWidth = (int) currentEvent.getX();
                        Log.v("FileViewFragment", "[onScroll] mTouchDownFlg == true mScrollPosX:"
                                + fragment.scrollOffsetX + " mScrollStartX:" + fragment.contentWidth);
                    }
                    fragment.isTouchDown = false;
                    fragment.isDragging = true;
                }
            }
        }
        return scrolled;
    }

    /**
     * Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; the event must
     * carry at least two pointers.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!zoomed && getDrawable() != null && getAnimation() == null) {
            int loc[] = new int[2];
            getLocationInWindow(loc);
            // Zoom-in is refused while the view is not at window x 0, as during a page swipe.
            if (loc[0] != 0) {
                return false;
            }
            zoomed = true;
            pivotX = e.getX();
            pivotY = e.getY();
            // Scales from 1 to 2 around the tap over 100 ms; when it ends the same 2x scale about
            // the same pivot is installed as imageMatrix, so the view keeps the zoomed look after
            // the animation is gone.
            Animation animation = new ScaleAnimation(1, 2, 1, 2, pivotX, pivotY);
            animation.setDuration(100);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    android.graphics.Matrix transformMatrix = new android.graphics.Matrix();
                    transformMatrix.postScale(2, 2, pivotX, pivotY);
                    imageMatrix = transformMatrix;
                    // A redraw is scheduled 10 ms later so onDraw paints with the new matrix.
                    ZoomImageView.this.postInvalidateDelayed(10);
                }
            });
            startAnimation(animation);
        } else {
            // Reached when already zoomed, or when there is no drawable or an animation is
            // running; with no matrix nothing happens.
            float [] actualMatrix = new float[9];
            if (imageMatrix != null) {
                imageMatrix.getValues(actualMatrix);
                // A matrix still at scale 1 needs no animation and is simply dropped.
                if (actualMatrix[Matrix.MSCALE_X] == 1) {
                    resetZoom();
                    invalidate();
                    return false;
                }
                // The pivot is the matrix's fixed point: a point p with p = s*p + t gives p =
                // -t/(s-1), so scale 2 with translation -300 pivots at 300; the X scale is used
                // for both axes.
                Animation animation = new ScaleAnimation(actualMatrix[Matrix.MSCALE_X], 1,
                        actualMatrix[Matrix.MSCALE_Y], 1,
                        -actualMatrix[Matrix.MTRANS_X] / (actualMatrix[Matrix.MSCALE_X] - 1),
                        -actualMatrix[Matrix.MTRANS_Y] / (actualMatrix[Matrix.MSCALE_X] - 1));
                animation.setDuration(100);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The matrix is dropped as the animation starts, leaving the animation
                        // alone to show the shrink from the current scale to 1.
                        resetZoom();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                startAnimation(animation);
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // The cast requires touchCallback to be a FileViewFragment; the tap also restarts the
        // auto-logout wait.
        FileViewFragment fragment = (FileViewFragment) touchCallback;
        Log.d("FileViewFragment", "onSingleTapConfirmed");
        LoginManager.AutoLogoutTimer timer = fragment.viewModel.loader.timer;
        if (timer != null) {
            timer.queue.offer(1);
        }
        // When isIndexShown is true, isLoading records which state the bars are in: false hides
        // the action bar and system bars and sets it, true shows them again and clears it.
        if (!fragment.isIndexShown) {
            Log.d("FileViewFragment", "onSingleTapConfirmed : showing flase");
        } else if (!fragment.isLoading) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity compatActivity = (AppCompatActivity) activity;
                ActionBar actionBar = compatActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                // Android 11 and later hide the status and navigation bars through
                // WindowInsetsController; older releases set system UI visibility flags on
                // viewSwitcher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController windowInsetsController = compatActivity.getWindow().getDecorView()
                            .getWindowInsetsController();
                    if (windowInsetsController != null) {
                        windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    }
                } else {
                    fragment.viewSwitcher.setSystemUiVisibility(1);
                    fragment.viewSwitcher.setSystemUiVisibility(5894);
                }
            }
            fragment.isLoading = true;
        } else {
            fragment.showSystemUi();
            fragment.isLoading = false;
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // A pinch starts only once a second pointer is down; its starting span is recorded for
            // the first move.
            if (event.getPointerCount() >= 2) {
                currentSpan = spacing(event);
                pinching = true;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            pinching = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (getDrawable() != null && getAnimation() == null && pinching) {
                // The scale is computed per move from the last two spans, so scaling compounds:
                // spans of 200 then 220 give a factor of 1.1 applied to the current matrix.
                previousSpan = currentSpan;
                if (event.getPointerCount() >= 2) {
                    currentSpan = spacing(event);
                }
                // Spans under one pixel are ignored to avoid near-zero divisions, and an unchanged
                // span needs no work; both still consume the event.
                if (previousSpan < 1 || currentSpan < 1) {
                    return true;
                }
                float scalefactor = currentSpan / previousSpan;
                if (scalefactor == 1) {
                    return true;
                }
                Matrix actualMatrix = new android.graphics.Matrix();
                float [] actualMatrixValue = new float[9];
                float centerX = 0;
                float centerY;
                // A first pinch starts from the identity matrix and marks the view zoomed.
                if (zoomed) {
                    actualMatrix.set(imageMatrix);
                }else {
                    zoomed = true;
                }
                try {
                    centerX = (event.getX(0) + event.getX(1)) / 2;
                }catch (IllegalArgumentException e) {
                    centerX = 0;
                }
                int loc[] = new int[2];
                getLocationInWindow(loc);
                // The condition holds only at window x 0, where the pinch midpoint is kept; a view
                // shifted left scales about its right edge and one shifted right about its left
                // edge.
                if (loc[0] <= 0 && loc[0] >= 0) {
                    centerX = centerX;
                }else if (loc[0] < 0 ) {
                    centerX = getWidth();
                }else {
                    centerX = 0;
                }
                // Zoom-out scales about the pinch midpoint and drops the matrix once the X scale
                // reaches 1 or less.
                if (scalefactor < 1) {
                    centerY = (event.getY(0) + event.getY(1)) / 2;
                    actualMatrix.postScale(scalefactor, scalefactor, centerX, centerY);
                    actualMatrix.getValues(actualMatrixValue);
                    imageMatrix = actualMatrix;
                    // Shrinking to scale 1 or below returns the view to unzoomed.
                    if (actualMatrixValue[Matrix.MSCALE_X] <= 1) {
                        resetZoom();
                    }
                }else {
                    actualMatrix.getValues(actualMatrixValue);
                    // Zoom-in is applied only while the X scale is below 100, so growth stops once
                    // that is passed.
                    if (actualMatrixValue[Matrix.MSCALE_X] < 100 ) {
                        try {
                            centerY = (event.getY(0) + event.getY(1)) / 2;
                            actualMatrix.postScale(scalefactor, scalefactor, centerX, centerY);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        imageMatrix = actualMatrix;
                    }
                }
                ret = true;
                this.invalidate();
            }
        }
        return ret;
    }

    public void setImageData(Drawable drawable) {
        this.pendingImage = drawable;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings page images only when not zoomed and the fragment is not navigating; the method
        // returns false in every case.
        if (!zoomed) {
            FileViewFragment fragment = (FileViewFragment) touchCallback;
            Log.d("FileViewFragment", "![onFling]");
            if (!fragment.isNavigating) {
                String message;
                // Velocity is in pixels per second: above 1000 (rightward) shows the previous
                // image, below -1000 the next, and anything between is ignored.
                if (velocityX > 1000.0F) {
                    // A running slideshow has its waiter notified and the semaphore released
                    // before the image changes.
                    if (fragment.slideShow != null) {
                        Log.d("FileViewFragment",
                                "![onFling] releaseSemaphore\u524d\u306e\u5f37\u5236notify mSlideShow.notifyThread()");
                        fragment.slideShow.notifyWaiter();
                        Log.d("FileViewFragment",
                                "![onFling] mSemaphore.availablePermits():" + fragment.permitSemaphore.availablePermits()
                                + " ---> releaseSemaphore");
                        fragment.releaseSemaphore();
                        Log.d("FileViewFragment",
                                "![onFling] releaseSemaphore return mSemaphore.availablePermits():"
                                + fragment.permitSemaphore.availablePermits() + "---> showPrevImage");
                    }
                    fragment.showPrevImage();
                    message = "![onFling] showPrevImage return";
                } else {
                    if (!(velocityX < -1000.0F)) {
                        return false;
                    }
                    Log.d("FileViewFragment", "![onFling] showNextImage");
                    if (fragment.slideShow != null) {
                        Log.d("FileViewFragment",
                                "![onFling] releaseSemaphore\u524d\u306e\u5f37\u5236notify mSlideShow.notifyThread()");
                        fragment.slideShow.notifyWaiter();
                        Log.d("FileViewFragment",
                                "![onFling] mSemaphore.availablePermits():" + fragment.permitSemaphore.availablePermits()
                                + " ---> releaseSemaphore");
                        fragment.releaseSemaphore();
                        Log.d("FileViewFragment",
                                "![onFling] releaseSemaphore return mSemaphore.availablePermits():"
                                + fragment.permitSemaphore.availablePermits() + "---> showNextImage");
                    }
                    fragment.showNextImage();
                    message = "![onFling] showNextImage return";
                }
                Log.d("FileViewFragment", message);
            }
        }
        return false;
    }
}
