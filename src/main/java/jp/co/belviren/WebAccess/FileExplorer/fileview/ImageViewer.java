/*
 * Shows a list of photos, or one local file, in a two-child ViewSwitcher of ScalableView pages
 * filled by ImageAdapter from a ContentProvider, and moves between them by drag, fling, menu or
 * slide show. Touches reach ImageViewerTouchListener, which forwards them to the current page; the
 * page calls back onScroll, onFling and onSingleTapConfirmed on this object, and these share the
 * scroll offset and gesture flags that decide whether ACTION_UP switches image. A running
 * SlideShowController advances through doSlide and shares mSemaphore, which manual switches
 * release. Download results arrive in onImageDownLoad, which fills, retries or marks the cached
 * page. init, setListener and setHeader must run before show or any touch, since their fields are
 * dereferenced without null checks.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;
import java.util.concurrent.Semaphore;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.downloader.DownLoadCallback;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class ImageViewer implements TouchActionCallBack {

    /**
     * Threshold compared with the velocityX passed to onFling: above 1000 goes to the previous
     * image, below -1000 to the next, and anything in between is ignored.
     */
    private static final int FLING_VELOCITY_LIMIT = 1000;
    private static final String TAG = "ImageViewer";
    /**
     * Marker stored in a page's labelFor attribute when its download finally fails;
     * setGalleryNumber checks the current page for it to decide whether to show the failure
     * dialog.
     */
    private static int IMAGE_DOWNLOAD_FAILE_LABEL = 1;
    private ImageAdapter mImageAdapter;
    /**
     * Index of the shown image, kept in 0..count-1 by the wrap-around in showNextImage and
     * showPrevImage; the touch listener and the Original menu find the current page by a tag equal
     * to this value.
     */
    private int mPhotoIdx;
    private DownLoadCallback mDownLoadCallback;
    private ContentProvider mContentProvider;
    private Context mContext;
    private TextView mHeaderText;
    private ViewSwitcher mViewSwitcher;
    private ProgressBar mGallerySpinner;
    /**
     * Only set by show(String) and only freed by memoryRecycle; list mode leaves it untouched.
     */
    private Bitmap mBitmap;
    /**
     * Flipped by each confirmed single tap; setFullScreenMode can overwrite it so the next tap
     * takes the other branch.
     */
    private boolean mFullScreen = false;
    /**
     * Horizontal drag offset, computed in onScroll as start X minus current X, so a drag to the
     * right is negative and a drag to the left is positive; it feeds scrollTo, the ACTION_UP
     * switch decision and the start point of the out animation.
     */
    private int mScrollPosX;
    /**
     * Finger X recorded by the first onScroll after a touch down; later scroll events measure
     * their offset from it.
     */
    private int mScrollStartX;

    private ImageViewerListener mListener;

    /*
     * スライドショー関連
     */
    private SlideShowController mSlideShow;
    /**
     * Set on ACTION_DOWN so the next onScroll only records its start position instead of
     * scrolling; onScroll clears it again.
     */
    private boolean mTouchDownFlg = false;
    /**
     * Set by onScroll so that ACTION_UP only weighs a page switch when the finger actually
     * dragged; cleared when that decision is made.
     */
    private boolean mOnScrollFlg = false;
    /**
     * Set when ACTION_UP already switched image, so an onFling from the same gesture does not
     * switch a second time; cleared on the next ACTION_DOWN.
     */
    private boolean mImageSwitchedFlg = false;
    /**
     * True between show and showEnd; onSingleTapConfirmed returns early while it is false.
     */
    private boolean mShowingFlg = false;

    /*
     * SlideShowListener override
     */
    private class SlideShowListenerImp implements SlideShowController.SlideShowListener {
        /**
         * The controller may call this off the UI thread, so the work is posted to the UI thread,
         * where Android requires view changes. Zeroing the offsets first makes the out animation
         * in showNextImage start at 0 and end at -mDisplayWidth instead of reusing a stale drag
         * offset.
         */
        @Override
        public void doSlide() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "![doSlide] slideShow実行 showNextImage");
                    setScrollPosX(0);
                    setScrollStartX(0);
                    showNextImage();
                    Log.d(TAG, "![doSlide] slideShow実行 showNextImage return");
                }
            });
        }
    }

    private SlideShowListenerImp mSlideShowListener = new SlideShowListenerImp();

    private class ImageAdapterListenerImp implements ImageAdapter.ImageAdapterListener {
        /**
         * Called by the adapter when it has put an image into a page; it wakes the slide show
         * controller, if one is running, through notifyThread, and does nothing otherwise.
         */
        @Override
        public void onImageSet() {
            Log.d(TAG, "![onImageSet] : mSlideShow = " + mSlideShow);
            if (mSlideShow != null) {
                Log.d(TAG, "![onImageSet] mSlideShow.notifyThread");
                mSlideShow.notifyThread();
            }
        }
    }

    private ImageAdapter.ImageAdapterListener mImageAdapterListener = new ImageAdapterListenerImp();

    private RelativeLayout mRelativeLayout;

    /**
     * All setup is done in init, which needs an Activity as context because it casts the context
     * and looks views up by id.
     */
    public ImageViewer() {
    }

    /**
     * Wires the layouts, spinner and adapter, and gives the switcher two blank pages because a
     * ViewSwitcher holds at most two children and flips between them. The adapter gets this object
     * as its touch callback and the same download callback and content provider, so later
     * downloads and gestures route back here.
     */
    public void init(Context context, ContentProvider provider, final DownLoadCallback callback) {
        mContext = context;
        mContentProvider = provider;
        mDownLoadCallback = callback;
        RelativeLayout layout = (RelativeLayout) ((Activity) mContext)
                .findViewById(R.id.PlayersLayout);
        mRelativeLayout = layout;
        mViewSwitcher = (ViewSwitcher) ((Activity) mContext).findViewById(R.id.ViewSwitcher);
        mViewSwitcher.setHorizontalScrollBarEnabled(true); // HorizontalScrollBarを表示する
        mViewSwitcher.setOnTouchListener(new ImageViewerTouchListener());
        mViewSwitcher.addView(new ScalableView(mContext));
        mViewSwitcher.addView(new ScalableView(mContext));

        mImageAdapter = new ImageAdapter(mContext);
        mImageAdapter.setDownLoadCallback(callback);
        mImageAdapter.setTouchActionCallback(this);
        mImageAdapter.setMediaDataManager(mContentProvider);
        mImageAdapter.setImageAdapterListener(mImageAdapterListener);

        mGallerySpinner = (ProgressBar) ((Activity) mContext).findViewById(R.id.GallerySpinner);
    }

    /**
     * mSemaphore is never set to null elsewhere, so this always swaps in a fresh semaphore with
     * zero permits; startSlideShow calls it so that permits left by an earlier slide show do not
     * carry over to the new controller.
     */
    public synchronized void resetSemaphore() {
        if (mSemaphore != null) {
            mSemaphore = null;
            mSemaphore = new Semaphore(0);
        }
    }

    /**
     * Adds a permit only when none is available, which caps the count at one: with 0 available a
     * call makes it 1, and a second call then sees 1 and does nothing, so rapid swipes cannot pile
     * up permits.
     */
    public synchronized void releaseSemaphore() {
        if (mSemaphore != null && mSemaphore.availablePermits() <= 0) {
            mSemaphore.release();
        }
    }

    // -------------------------- スライドショー -------------------------------------------
    private Semaphore mSemaphore = new Semaphore(0);

    /**
     * Does nothing while a slide show exists; endImageViewer sets mSlideShow to null, which is the
     * only way to allow a new one. The semaphore is reset before it is handed over, and the
     * interval comes from the app setting.
     */
    public synchronized void startSlideShow()//スライドショースタート
    {
        Log.d(TAG, "[startSlideShow] mSlideShow:" + mSlideShow);
        if (mSlideShow == null) {
            Log.d(TAG, "[startSlideShow] setScrollPosX(0)");
            setScrollPosX(0);
            setScrollStartX(0);
            mSlideShow = new SlideShowController();
            mSlideShow.setListener(mSlideShowListener);
            resetSemaphore();
            mSlideShow.setSemaphore(mSemaphore);
            mSlideShow.startSlideShow(WebAccessApplication.getAppSetting().getSlideInterval());
                                        // タイマーのスタート
        }
    }

    public void setScrollPosX(int pos) {
        mScrollPosX = pos;
    }

    public void setScrollStartX(int pos) {
        mScrollStartX = pos;
    }

    public void setListener(ImageViewerListener listener) {
        mListener = listener;
    }

    public void setHeader(TextView header) {
        mHeaderText = header;
    }

    public void setVisibility(int visibility) {
        mViewSwitcher.setVisibility(visibility);
    }

    // ---------------------------- 表示領域設定 -------------------------------------------
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * Uses getRealSize, which includes the system bars, so unlike show it gives the adapter the
     * whole physical screen without subtracting the toolbar or bar heights.
     */
    public void setGalleryFrame() {
        Log.d(TAG, "setGalleryFrame");
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Point real = new Point(0, 0);
        windowManager.getDefaultDisplay().getRealSize(real);
        mDisplayWidth = real.x;
        mDisplayHeight = real.y;
        mImageAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
    }

    // ---------------------------- 表示処理 -------------------------------------------
    public void show(int index) {

        Log.d(TAG, "show : index = " + index);

        // List mode: the adapter views are reset and rebuilt around index, the header counter is
        // updated, and the padding and available height are recomputed for the current
        // orientation. A failing notifyDataSetChanged is only logged so that showing continues.
        mShowingFlg = true;
        mPhotoIdx = index;
        mImageAdapter.resetViews();
        try {
            mImageAdapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // mPhotoIdx is already set here, so the header shows the new position, for example "3 /
        // 10" for index 2.
        setGalleryNumber();
        mHeaderText.setVisibility(View.VISIBLE);
        // A null convertView asks the adapter for a page for this index; all children are removed
        // first because the switcher accepts no more than two, and the blank second page is the
        // slot the next switch fills.
        ScalableView v = (ScalableView) mImageAdapter.getView(index, null, mViewSwitcher);
        mViewSwitcher.removeAllViews();
        mViewSwitcher.addView(v);
        mViewSwitcher.addView(new ScalableView(mContext));

        // getHeight returns 0 before the toolbar has been laid out, in which case no room is
        // reserved for it.
        int headerHeight = ((Activity) mContext).findViewById(R.id.Toolbar).getHeight();

        // ステータスバーの高さを求める
        int statusBarHeight = 0;
        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the platform dimension is not found, which leaves the
        // height at 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        // ナビゲーションバーの高さを求める
        int navigationBarHeight = 0;
        resources = mContext.getResources();
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

            // Pushes the content below the toolbar; in landscape half the navigation bar height is
            // added, for example a toolbar of 168 and a bar of 144 give a top padding of 168 + 72
            // = 240.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // リレイティブレイアウトを上にずらす
                mRelativeLayout.setPadding(0, headerHeight, 0, 0);
            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRelativeLayout.setPadding(0, headerHeight + (navigationBarHeight / 2), 0, 0);
            } else {
                mRelativeLayout.setPadding(0, headerHeight, 0, 0);
            }
        mViewSwitcher.setPadding(0, 0, 0, 0);

        // ---------------------------------------------------------

        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Point real = new Point(0, 0);
        windowManager.getDefaultDisplay().getRealSize(real);
        mDisplayWidth = real.x;
        // The available height is the real height minus toolbar, status bar and navigation bar:
        // 2400 - (168 + 72 + 144) = 2016.
        mDisplayHeight = real.y - (headerHeight + statusBarHeight + navigationBarHeight);
        mImageAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);

        // Must follow setDisplaySize so the pages are laid out with the new size.
        mImageAdapter.refreshViews();

        // --------------------------------------------------------------

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The value passed is the bitwise complement of the mask, so these bits are cleared
            // and the hidden-bar state set by a full-screen tap does not carry over.
            mViewSwitcher.setSystemUiVisibility(
                    ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        } else {
            mViewSwitcher.setSystemUiVisibility(
                    ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    /**
     * Single-file mode: the provider's media list is cleared and one page is built directly from
     * the decoded file, tagged 0 to match mPhotoIdx so the touch listener finds it. If
     * BitmapFactory cannot decode the file it returns null and the page shows no image.
     */
    public void show(String filepath) {
        mShowingFlg = true;
        mContentProvider.clearMedia();
        Log.d(TAG, "show : filepath = " + filepath);

        mPhotoIdx = 0;
        ScalableView v = createView();
        v.setTag(mPhotoIdx);
        mBitmap = BitmapFactory.decodeFile(filepath);
        Log.d(TAG, "mBitmap=" + mBitmap);
        v.setImageBitmap(mBitmap);
        v.invalidate();
        mViewSwitcher.removeAllViews();
        mViewSwitcher.addView(v);
        mViewSwitcher.addView(new ScalableView(mContext));

    }

    /**
     * After this, single taps are ignored until the next show call.
     */
    public void showEnd() {
        Log.d(TAG, "showEnd");
        mShowingFlg = false;
    }

    /**
     * Frees the bitmap from show(String); a recycled bitmap cannot be drawn, so call this only
     * after the page showing it is gone.
     */
    public void memoryRecycle() {
        if (mBitmap != null) {
            Log.d(TAG, "bitmap memory Recycle");
            mBitmap.recycle();
        }
    }

    public void hide() {
        mViewSwitcher.setVisibility(View.INVISIBLE);
    }

    /**
     * The page takes the current mDisplayWidth and mDisplayHeight, so those must be computed
     * before it is created; FIT_CENTER scales the whole image into that box.
     */
    private ScalableView createView() {
        ScalableView v = new ScalableView(mContext);
        v.setTouchActionCallback(this);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, mDisplayHeight));
        return v;
    }

    public void setFullScreenMode(boolean mode) {
        mFullScreen = mode;
    }

    /**
     * The orientation argument is only logged; the branch below reads the orientation from the
     * current Configuration. The children get the size computed before this call, while the
     * recomputed size reaches only the adapter and its refreshViews.
     */
    public void onConfigurationChanged(int orientation) {
        Log.d(TAG, "onConfigurationChanged: orientation" + orientation);

        // 全てのviewにレイアウトパラメータを設定する
        mImageAdapter.refreshViews();

        int count = mViewSwitcher.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewSwitcher.getChildAt(i);
            if (view != null) {
                view.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, mDisplayHeight));
            }
        }

        // ヘッダー高の取得
        int headerHeight = ((Activity) mContext).findViewById(R.id.Toolbar).getHeight();

        // ステータスバーの高さを求める
        int statusBarHeight = 0;
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        // ナビゲーションバーの高さを求める
        int navigationBarHeight = 0;
        resources = mContext.getResources();
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // リレイティブレイアウトを上にずらす
                mRelativeLayout.setPadding(0, headerHeight, 0, 0);
            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRelativeLayout.setPadding(0, headerHeight + (navigationBarHeight / 2), 0, 0);
            } else {
                mRelativeLayout.setPadding(0, headerHeight, 0, 0);
            }
        mViewSwitcher.setPadding(0, 0, 0, 0);

        // -------------------------------------------------------------

        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Point real = new Point();
        windowManager.getDefaultDisplay().getRealSize(real);
        mDisplayWidth = real.x;
        mDisplayHeight = real.y - (headerHeight + statusBarHeight + navigationBarHeight);
        mImageAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);

        mImageAdapter.refreshViews();
        // ---------------------------------------------------------
    }

    /**
     * Stops and drops any slide show so startSlideShow can create a new one, and turns off
     * original-size display; both the stop menu and the Original menu go through here.
     */
    public void endImageViewer() {
        if (mSlideShow != null) {
            mSlideShow.stopSlideShow();
            mSlideShow = null;
        }

        mImageAdapter.setOriginalSize(false);
    }


    /**
     * Finds the page whose tag equals the provider's list index for this item; the thumbnail is
     * set only when that page exists in the switcher and its setImage() returns true.
     */
    public void setImage(ContentInfo mediaData) {
        ScalableView v;
        v = (ScalableView) mViewSwitcher.findViewWithTag(
                mContentProvider.getIndexOfPhotoList(mediaData.getNumber()));
        if (v != null) {
            if (v.setImage()) {
                v.setImageDrawable(mediaData.getThumbnail());
            }
        }
    }

    public ScalableView getViewCache(int index) {
        return mImageAdapter.getViewCache(index);
    }

    /**
     * A current page carrying the failure label triggers the alert on every call, including each
     * switch onto it. Locale.ROOT keeps the counter in ASCII digits whatever the device locale;
     * with no photos the header text is left unchanged.
     */
    public void setGalleryNumber() {

        Log.d(TAG, "getLabel:" + mViewSwitcher.getCurrentView().getLabelFor());
        if (mViewSwitcher.getCurrentView().getLabelFor() == IMAGE_DOWNLOAD_FAILE_LABEL) {
            imageDownloadFailAlert();
        }

        if (mContentProvider.getPhotoCount() > 0) {
            mHeaderText.setText(String.format(Locale.ROOT, "%d / %d", mPhotoIdx+1, mContentProvider.getPhotoCount()));
        }
    }


    /**
     * Changes the menu only while the viewer is visible; Start and Stop exclude each other by
     * whether a slide show exists, and Original and Reduction by the adapter's original-size flag.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        if (mViewSwitcher.getVisibility() == View.VISIBLE) {
            menu.setGroupVisible(R.id.menu_gallery_group, true);
            menu.findItem(R.id.menu_slideshow_stop).setVisible(mSlideShow != null);
            menu.findItem(R.id.menu_slideshow_start).setVisible(mSlideShow == null);

            if (mImageAdapter.getOriginalSize() == false) {
                menu.findItem(R.id.menu_original).setVisible(true);
                menu.findItem(R.id.menu_reduction).setVisible(false);
            } else {
                menu.findItem(R.id.menu_original).setVisible(false);
                menu.findItem(R.id.menu_reduction).setVisible(true);
            }
        }
    }

    public void setMenuClickListener(Menu menu) {
        menu.findItem(R.id.menu_original).setOnMenuItemClickListener(new OriginalButtonClickListener());
        menu.findItem(R.id.menu_reduction).setOnMenuItemClickListener(new ReductionButtonClickListener());
        		/* OnMenuItemClickListeners（メニューアイコンのクリック） */
        menu.findItem(R.id.menu_slideshow_start).setOnMenuItemClickListener(new SlideStartButtonClickListener());
        menu.findItem(R.id.menu_slideshow_stop).setOnMenuItemClickListener(new SlideStopButtonClickListener());
    }

    // ------------------ 画面操作関連 -------------------------------------------------------------//
    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // mListener must be set because every scroll notifies it. The first scroll after a touch
        // down records its X and scrolls nothing; later ones move the content: start 600 and
        // finger at 900 give mScrollPosX = -300, and scrollTo(-300, 0) shifts the page 300 pixels
        // right.
        if (e2 == null) return;

        mListener.notifyViewerOperation();

        if (mTouchDownFlg == false) {
            mScrollPosX = mScrollStartX - (int) e2.getX();
            Log.d(TAG, "[onScroll] mTouchDownFlg == false mScrollPosX:" + mScrollPosX + " mScrollStartX:" + mScrollStartX);
            mViewSwitcher.scrollTo(mScrollPosX, 0);
        } else {
            mScrollPosX = 0;
            mScrollStartX = (int) e2.getX();
            Log.d(TAG, "[onScroll] mTouchDownFlg == true mScrollPosX:" + mScrollPosX + " mScrollStartX:" + mScrollStartX);
        }
        mTouchDownFlg = false;
        mOnScrollFlg = true;
    }

    /**
     * Ignored when ACTION_UP already switched image for this gesture. During a slide show the
     * controller is notified and a permit released before switching, in the same order as the drag
     * switches in onTouch.
     */
    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "![onFling]");
        if (mImageSwitchedFlg == true) return;

        if (velocityX > FLING_VELOCITY_LIMIT) {

            if (mSlideShow != null) {
                Log.d(TAG, "![onFling] releaseSemaphore前の強制notify mSlideShow.notifyThread()");
                mSlideShow.notifyThread();
                Log.d(TAG, "![onFling] mSemaphore.availablePermits():" + mSemaphore.availablePermits() + " " +
                        "---> releaseSemaphore");
                releaseSemaphore();
                Log.d(TAG, "![onFling] releaseSemaphore return mSemaphore.availablePermits():" + mSemaphore.availablePermits() + "---> showPrevImage");
            }

            showPrevImage();
            Log.d(TAG, "![onFling] showPrevImage return");

        } else if (velocityX < -FLING_VELOCITY_LIMIT) {
            Log.d(TAG, "![onFling] showNextImage");
            if (mSlideShow != null) {
                Log.d(TAG, "![onFling] releaseSemaphore前の強制notify mSlideShow.notifyThread()");
                mSlideShow.notifyThread();
                Log.d(TAG, "![onFling] mSemaphore.availablePermits():" + mSemaphore.availablePermits() + " " +
                        "---> releaseSemaphore");
                releaseSemaphore();
                Log.d(TAG, "![onFling] releaseSemaphore return mSemaphore.availablePermits():" + mSemaphore.availablePermits() + "---> showNextImage");
            }

            showNextImage();
            Log.d(TAG, "![onFling] showNextImage return");

        }
    }

    /**
     * Toggles full screen: entering hides the system bars, drops all padding and sizes pages to
     * the whole real screen; leaving restores the bars and recomputes padding and available height
     * as in show.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG, "onSingleTapConfirmed");
        mListener.notifyViewerOperation();
        if (mShowingFlg == false) {
            Log.d(TAG, "onSingleTapConfirmed : showing flase");
            return;
        }
        if (!mFullScreen) {
            mListener.onFullScreen();
            mFullScreen = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mViewSwitcher.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                mViewSwitcher.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );//スクリーンを覆う
            }

            // With the bars hidden no room is reserved for them, so both containers lose their
            // padding.
            mRelativeLayout.setPadding(0, 0, 0, 0);
            mViewSwitcher.setPadding(0, 0, 0, 0);

            Point real = getRealSize();
            mDisplayWidth = real.x;
            mDisplayHeight = real.y;
            mImageAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);

            mImageAdapter.refreshViews();
        } else {
            mListener.offFullScreen();
            mFullScreen = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mViewSwitcher.setSystemUiVisibility(
                        ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN));
            } else {
                mViewSwitcher.setSystemUiVisibility(
                        ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN));
            }

            // ---------------------------------------

            int headerHeight = ((Activity) mContext).findViewById(R.id.Toolbar).getHeight();

            // ステータスバーの高さを求める
            int statusBarHeight = 0;
            Resources resources = mContext.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            // ナビゲーションバーの高さを求める
            int navigationBarHeight = 0;
            resources = mContext.getResources();
            resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }

                // Leaving full screen restores the same orientation-dependent top padding as in
                // show.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // リレイティブレイアウトを上にずらす
                    mRelativeLayout.setPadding(0, headerHeight, 0, 0);
                } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRelativeLayout.setPadding(0, headerHeight + (navigationBarHeight / 2), 0, 0);
                } else {
                    mRelativeLayout.setPadding(0, headerHeight, 0, 0);
                }
            mViewSwitcher.setPadding(0, 0, 0, 0);

            // ---------------------------------------

            WindowManager windowManager = ((Activity) mContext).getWindowManager();
            Point real = new Point();
            windowManager.getDefaultDisplay().getRealSize(real);
            mDisplayWidth = real.x;
            mDisplayHeight = real.y - (headerHeight + statusBarHeight + navigationBarHeight);
            mImageAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);

            mImageAdapter.refreshViews();
        }
    }

    /**
     * Real size including the system bars, used for the full-screen page size.
     */
    private Point getRealSize() {
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point(0, 0);
        display.getRealSize(real);
        Log.d(TAG, "real.x:" + real.x + "real.y:" + real.y);
        return real;
    }

    /**
     * With fewer than two photos only the scroll and header are reset. Otherwise the hidden page
     * is removed and rebuilt for the next index, reusing the old view as convertView; the index
     * wraps, so with 5 photos index 4 moves to 0.
     */
    private void showNextImage() {

        Log.d(TAG, "![showNextImage] mContentProvider.getPhotoCount():" + mContentProvider.getPhotoCount());
        if (mContentProvider.getPhotoCount() > 1) {
            Log.d(TAG, "![showNextImage] mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());
            View old = mViewSwitcher.getNextView();
            mViewSwitcher.removeView(old);
            Log.d(TAG, "![showNextImage] removeView後 mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());

            if (++mPhotoIdx >= mContentProvider.getPhotoCount()) {
                mPhotoIdx = 0;
            }
            Log.d(TAG, "![showNextImage] : ---> mPhotoIdx = " + mPhotoIdx);
            ScalableView v = (ScalableView) mImageAdapter.getView(mPhotoIdx, old, mViewSwitcher);

            mViewSwitcher.addView(v);

            Log.d(TAG, "![showNextImage] addView後 mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());

            mViewSwitcher.setInAnimation(AnimationHelper.inFromRightAnimationLinear());

            // The old page leaves from where the drag left it: width 1080 and mScrollPosX 300
            // animate from -300 to -1380, so after the scroll reset below it keeps moving left
            // without a jump.
            Animation outAnimation = new TranslateAnimation((mScrollPosX)*-1, (mDisplayWidth + mScrollPosX)*-1, 0.0f, 0.0f);

            Log.d(TAG, "![showNextImage] outAnimation:" + (mScrollPosX)*-1 + " ---> " + (mDisplayWidth + mScrollPosX)*-1);
            outAnimation.setDuration(500);
            outAnimation.setInterpolator(new LinearInterpolator());
            mViewSwitcher.setOutAnimation(outAnimation);

            Log.d(TAG, "![showNextImage] mViewSwitcher.showNext()");
            mViewSwitcher.showNext();
            Log.d(TAG, "![showNextImage] mViewSwitcher.showNext() return");

        }
        // Clears the drag scroll whether or not a switch happened; the out animation already
        // starts at the dragged position.
        mViewSwitcher.scrollTo(0, 0);

        setGalleryNumber();

        Log.d(TAG, "![showNextImage] return");
    }

    /**
     * Same steps as showNextImage, but the index steps back and wraps from 0 to count-1. showNext
     * is still used because with two pages either flip brings in the rebuilt one; the direction
     * comes only from the animations.
     */
    private void showPrevImage() {
        Log.d(TAG, "![showPrevImage] mContentProvider.getPhotoCount():" + mContentProvider.getPhotoCount());
        if (mContentProvider.getPhotoCount() > 1) {
            Log.d(TAG, "![showPrevImage] mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());
            View old = mViewSwitcher.getNextView();
            mViewSwitcher.removeView(old);
            Log.d(TAG, "![showPrevImage] removeView後 mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());

            mPhotoIdx--;
            Log.d(TAG, "![showPrevImage] : index = " + mPhotoIdx);
            if (mPhotoIdx < 0) {
                mPhotoIdx = mContentProvider.getPhotoCount() - 1;
            }
            Log.d(TAG, "![showPrevImage] : ---> mPhotoIdx = " + mPhotoIdx);
            ScalableView v = (ScalableView) mImageAdapter.getView(mPhotoIdx, old, mViewSwitcher);

            mViewSwitcher.addView(v);

            Log.d(TAG, "![showPrevImage] addView後 mViewSwitcher.getChildCount():" + mViewSwitcher.getChildCount());

            mViewSwitcher.setInAnimation(AnimationHelper.inFromLeftAnimationLinear());


            // The old page leaves to the right: width 1080 and mScrollPosX -300 animate from 300
            // to 1380.
            Animation outAnimation = new TranslateAnimation((mScrollPosX)*-1, mDisplayWidth - mScrollPosX, 0.0f, 0.0f);
            Log.d(TAG, "![showPrevImage] outAnimation:" + (mScrollPosX)*-1 + " ---> " + (mDisplayWidth - mScrollPosX));
            outAnimation.setDuration(500);
            outAnimation.setInterpolator(new LinearInterpolator());
            mViewSwitcher.setOutAnimation(outAnimation);

            Log.d(TAG, "![showPrevImage] mViewSwitcher.showNext()");
            mViewSwitcher.showNext();
            Log.d(TAG, "![showPrevImage] mViewSwitcher.showNext() return");

        }
        mViewSwitcher.scrollTo(0, 0);

        setGalleryNumber();
    }

    /**
     * Handles a finished download for a cached page in three ways: a cached image fills the page
     * and hides the spinner; otherwise, while the page's mRequest is above 0, the image is
     * requested again; after that the page gets a placeholder and the failure label. A running
     * slide show is woken only when the item is the image now shown.
     */
    public void onImageDownLoad(ContentInfo mediaData) {
        Log.d(TAG, "![onImageDownLoad] mediaData.imagenumber = " + mediaData.getMediaIndexNumber());
        ScalableView s = getViewCache(mediaData.getMediaIndexNumber());
        Log.d(TAG, "![onImageDownLoad] s = " + s);
        if (s != null) {
            if (mediaData.isImageCache()) {
                Drawable d = mediaData.getImage();
                if (d != null) {
                    s.setImageData(d);
                    s.setImage();
                    s.invalidate();
                    mGallerySpinner.setVisibility(View.INVISIBLE);
                } else {
                    Log.e(TAG, "can not finid temporary image file");
                }
                Log.d(TAG, "![onImageDownLoad] mSlideShow = " + mSlideShow);
                if (mSlideShow != null) {
                    if (mediaData.getMediaIndexNumber() == mPhotoIdx) {
                        Log.d(TAG, "![onImageDownLoad] mSlideShow.notifyThread");
                        mSlideShow.notifyThread();
                    }
                }

            } else if (s.setImage() == false && s.mRequest > 0) {
                Log.d(TAG, "ImageDownLoad retry");
                s.mRequest--;
                mContentProvider.getImageData((mediaData.getMediaIndexNumber()), mDownLoadCallback);
            } else {

                Log.w(TAG, "ImageDownLoad fail");
                s.isLoading = false;
                s.setImageData(mContext.getResources().getDrawable(R.drawable.ic_heif));
                // The label makes setGalleryNumber show the failure dialog when this page is
                // current.
                s.setLabelFor(IMAGE_DOWNLOAD_FAILE_LABEL);
                mGallerySpinner.setVisibility(View.INVISIBLE);

                if (mSlideShow != null) {
                    if (mediaData.getMediaIndexNumber() == mPhotoIdx) {
                        Log.d(TAG, "![onImageDownLoad] mSlideShow.notifyThread");
                        mSlideShow.notifyThread();
                    }
                }
            }
        } else {
            Log.e(TAG, "can not find ViewCache");
        }
    }

    /**
     * A background setting of 1 gives the light dialog theme, any other value the dark one. The OK
     * button has an empty handler and the dialog cannot be cancelled, so it closes only through
     * OK.
     */
    public void imageDownloadFailAlert() {
        AlertDialog.Builder dialog;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            dialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
        } else {
            dialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
        }

        dialog.setTitle(mContext.getString(R.string.image_viewer_fail_to_download_alert_title));
        dialog.setMessage(mContext.getString(R.string.image_viewer_fail_to_download_alert_message));
        // 「OK」ボタン
        dialog.setPositiveButton(mContext.getString(R.string.image_viewer_fail_to_download_alert_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setCancelable(false);
        // Create
        dialog.create().show();

    }

    // ViewSwitcherに対するタッチ受付
    private class ImageViewerTouchListener implements View.OnTouchListener {

        /**
         * Events are handled only when the shared touch semaphore is free; otherwise the event is
         * consumed as handled without effect. Only after a drag does ACTION_UP decide by half the
         * width: with width 1080, mScrollPosX at most -540 goes to the previous image, above 540
         * to the next, and anything between snaps back.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean ret = true;
            Log.d(TAG, "![onTouch] event.getAction():" + event.getAction());
            mListener.notifyViewerOperation();

            //　タッチセマフォ取得
            boolean acquire = FileExplorerActivity.touchSemaphore.tryAcquire();
            // Returning true here reports the event handled, so a busy semaphore swallows it
            // rather than letting another listener act.
            if (acquire == false) return ret;

            // Without a page tagged with mPhotoIdx nothing is forwarded and true is returned.
            ScalableView currentView = (ScalableView) v.findViewWithTag(mPhotoIdx);
            if (currentView != null) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    mTouchDownFlg = true;
                    mImageSwitchedFlg = false;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (mOnScrollFlg == true) {
                        mOnScrollFlg = false;

                        int halfX = mDisplayWidth / 2;

                        if (mScrollPosX <= -halfX) {
                            mImageSwitchedFlg = true;
                            Log.d(TAG, "フリックによる移動 showPrevImage");
                            if (mSlideShow != null) {
                                Log.d(TAG, "![onTouch] releaseSemaphore前の強制notify mSlideShow.notifyThread()");
                                mSlideShow.notifyThread();
                                Log.d(TAG, "![onTouch] mSemaphore.availablePermits():" + mSemaphore.availablePermits() + " " +
                                        "---> releaseSemaphore");
                                releaseSemaphore();
                                Log.d(TAG, "![onTouch] releaseSemaphore return mSemaphore.availablePermits():" + mSemaphore.availablePermits() + "---> showPrevImage");
                            }

                            showPrevImage();
                            Log.d(TAG, "フリックによる移動 showPrevImage return");
                        } else if (-halfX < mScrollPosX && mScrollPosX <= halfX) {
                            // スクロールを元に戻す
                            mViewSwitcher.scrollTo(0, 0);
                        } else {
                            mImageSwitchedFlg = true;
                            Log.d(TAG, "フリックによる移動 showNextImage");
                            if (mSlideShow != null) {
                                Log.d(TAG, "![onTouch] releaseSemaphore前の強制notify mSlideShow.notifyThread()");
                                mSlideShow.notifyThread();
                                Log.d(TAG, "![onTouch] mSemaphore.availablePermits():" + mSemaphore.availablePermits() + " " +
                                        "---> releaseSemaphore");
                                releaseSemaphore();
                                Log.d(TAG, "![onTouch] releaseSemaphore return mSemaphore.availablePermits():" + mSemaphore.availablePermits() + "---> showNextImage");
                            }

                            showNextImage();
                            Log.d(TAG, "フリックによる移動 showNextImage return");
                        }
                    }
                }

                // The event goes to the page found before any switch; when the page does not
                // consume it, its gesture detector gets it, which is how onScroll, onFling and the
                // taps are raised.
                ret = currentView.onTouchEvent(event);
                if (ret == false) {
                    ret = currentView.gestureDetector.onTouchEvent(event);
                }
            }

            //　タッチセマフォ返却
            FileExplorerActivity.touchSemaphore.release();

            return ret;
        }
    }

    /**
     * Implemented by the host: the full-screen pair is called on each confirmed tap toggle, and
     * notifyViewerOperation on each touch, scroll and slide-show menu press.
     */
    public interface ImageViewerListener {

        void onFullScreen();

        void offFullScreen();

        void notifyViewerOperation();

    }

    /*
     * MenuClickListeners
     */

    private class OriginalButtonClickListener implements MenuItem.OnMenuItemClickListener {

        ScalableView mScalableView;

        /**
         * Stops any slide show first, then asks for confirmation; only OK turns on original size
         * and asks the adapter again for the current page, discarding the returned view. Nothing
         * happens when no page is tagged with mPhotoIdx. A background setting of 0 gives the dark
         * theme, any other value the light one.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            endImageViewer();

            mScalableView = (ScalableView) mViewSwitcher.findViewWithTag(mPhotoIdx);
            if (mScalableView != null) {
                AlertDialog.Builder dialog;
                if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                    dialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                } else {
                    dialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                }
                dialog.setTitle(mContext.getString(R.string.alert));
                dialog.setMessage(mContext.getString(R.string.alert_original));
                //「OK」ボタン
                dialog.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageAdapter.setOriginalSize(true);
                        Log.d(TAG, "show original image");
                        mImageAdapter.getView(mPhotoIdx, null, mViewSwitcher);
                    }
                });
                //「キャンセル」ボタン
                dialog.setNegativeButton(mContext.getString(R.string.cancel), null);

                dialog.setCancelable(false);
                // Create
                dialog.create().show();
            }

            // Returning false leaves the menu item for the normal menu handling.
            return false;
        }
    }

    private class ReductionButtonClickListener implements MenuItem.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only resets the adapter flag; the pages are not rebuilt here.
            mImageAdapter.setOriginalSize(false);
            return false;
        }
    }

    private class SlideStartButtonClickListener implements MenuItem.OnMenuItemClickListener {

        /**
         * Counts as viewer activity and starts a slide show only if none is running; true consumes
         * the click.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mListener.notifyViewerOperation();
            startSlideShow();

            return true;
        }
    }

    private class SlideStopButtonClickListener implements MenuItem.OnMenuItemClickListener {

        /**
         * Stopping also turns off original-size display, because it goes through endImageViewer.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mListener.notifyViewerOperation();
            endImageViewer();

            return true;
        }
    }

}
