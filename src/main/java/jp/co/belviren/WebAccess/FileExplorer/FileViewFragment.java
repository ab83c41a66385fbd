/*
 * Shows NAS content full screen, either as a swipeable gallery built from a shared file list or as
 * one item loaded by WebViewLoadTask. onCreateView registers a back callback, and onViewCreated
 * copies the application's shared list model, wires the toolbar to navigation, fills a two-child
 * ViewSwitcher with ZoomImageViews from ThumbnailAdapter and picks a mode from the navigation
 * arguments. FlickTouchListener turns drags into a snap-back or a call to showNextImage or
 * showPrevImage, judged by scrollOffsetX against half the screen width. The download callbacks
 * onStart and onEnd put images into the adapter's views and wake a running slide show. closeViewer
 * stops the slide show, clears queued downloads, releases FileViewActivity.fileLock and pops the
 * back stack, while onAutoLogout navigates to the storage's top directory instead.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.model.file.FileItem;
import app.model.file.NasFileInfo;
import image.download.DownloadListener;
import image.download.DownloadManager;
import app.ui3.ActionPopupTopDirectoryFromView;
import app.ui3.FileViewFragmentArgs;
import app.ui3.WebViewLoadTask;
import app.ui3.FileViewMenuProvider;
import app.ui3.NoOpDialogListener;
import nas.protocol.NasCommand;
import storage.BackupTarget;
import viewer.ImageEventListener;
import app.fileexplorer.ui.LoginManager;
import app.fileexplorer.ui.SlideLeftAnimationListener;
import app.fileexplorer.ui.SlideRightAnimationListener;
import app.fileexplorer.ui.SlideShowController;
import app.fileexplorer.ui.ThumbnailAdapter;
import app.fileexplorer.ui.ZoomImageView;
import app.filebrowser.ContentViewModel;
import app.filebrowser.FileListViewModel;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Receives download callbacks (onStart, onEnd), image events from the adapter and auto-logout from
 * the loader, all on the same fragment instance.
 */
public class FileViewFragment extends Fragment
        implements DownloadListener, ImageEventListener, LoginManager.LogoutListener {
    /** context. */
    public Context context = null;

    /** コンテンツ情報. */
    public BackupTarget contentSource;

    /** コンテンツ内容情報. */
    public FileListViewModel contentProvider = null;

    /** view model. */
    public ContentViewModel viewModel = null;

    /**
     * Set to false when gallery mode starts; nothing else in this class reads it.
     */
    public boolean isLoading = false;

    /** フラグメントの参照. */
    public FileViewFragment fragmentRef;

    /** ZoomImageView  ViewSwitcher を使って連続再生を実現する. */
    public ViewSwitcher viewSwitcher;

    /** Image Adapter. */
    public ThumbnailAdapter imageAdapter;

    /** image index being shown. */
    public int photoIndex = -1;

    public int contentWidth;

    /** 画面の幅. */
    public int screenWidth;

    /** 画像の移動距離. */
    public int scrollOffsetX;

    /** スライドショー制御. */
    public SlideShowController slideShow;

    /**
     * Starts with zero permits; releaseSemaphore adds a permit only when none is available, so a
     * thread blocked in acquire can go on.
     */
    public Semaphore permitSemaphore = new Semaphore(0);

    /**
     * photoIndex wraps to this value after the last image in showNextImage.
     */
    public static final int initialValue = 0;

    /** タッチ押下中かどうか. */
    public boolean isTouchDown = false;

    /** 移動中かどうか. */
    public boolean isDragging = false;

    /** ナビゲートしたかどうか. */
    public boolean isNavigating = false;

    /**
     * Set to true once gallery mode has opened at the requested index.
     */
    public boolean isIndexShown = false;

    /**
     * Hidden as soon as any download finishes, whether it succeeded or failed.
     */
    public ProgressBar gallerySpinner;

    /**
     * Hidden in gallery mode; in single-item mode the root view is handed to WebViewLoadTask
     * instead.
     */
    public LinearLayout webViewerLayout;

    /**
     * Created disabled and enabled only when the arguments carry an image index of zero or more,
     * so back presses in single-item mode keep the default behaviour.
     */
    public OnBackPressedCallback backCallback = null;

    /**
     * Inflates the layout, takes the activity-scoped ContentViewModel so this fragment shares
     * state with the activity's other fragments, and registers the back callback.
     */
    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nas_file_view, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
        backCallback = new OnBackPressedCallback(false) {
            @Override
            public final void handleOnBackPressed() {
                Log.v("FileViewFragment", "onBackButton");
                // closeViewer pops the back stack; afterwards the enabled state is worked out
                // again from the arguments, e.g. targetImageIdx of -1 disables the callback and 2
                // enables it.
                closeViewer();
                if (backCallback != null) {
                    boolean enabled1 = false;
                    Bundle args = getArguments();
                    if (args != null) {
                        int index = FileViewFragmentArgs.fromBundle(args).getTargetImageIdx();
                        boolean enabled2 = index >= 0;
                        enabled1 = enabled2;
                    }
                    backCallback.setEnabled(enabled1);
                }
            }
        };
        // Bound to the view lifecycle owner so the callback is removed when this fragment's view
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        return root;
    }

    /**
     * With neither a single-item content info nor a shared list holding sharedContent there is
     * nothing to display, so the viewer closes itself right away.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!hasContent()) {
            Log.e("FileViewFragment", "activity destroy");
            closeViewer();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // Builds a new FileListViewModel from the application-wide one, field by field; reference
        // fields are assigned, so both models point at the same objects, but the copy gets its own
        // DownloadManager bound to this activity and to the copy. When the application model is
        // null, contentProvider stays null and only single-item mode can show content.
        FileListViewModel contentProviderTemp = WebAccessApplication.instance.sdCardMigrator;
        if (contentProviderTemp != null) {
            FragmentActivity av = getActivity();
            FileListViewModel backup = new FileListViewModel();
            backup.sharedContent = contentProviderTemp.sharedContent;
            backup.contentViewModel = contentProviderTemp.contentViewModel;
            backup.files = contentProviderTemp.files;
            backup.imageIndices = contentProviderTemp.imageIndices;
            backup.musicIndices = contentProviderTemp.musicIndices;
            backup.documentIndices = contentProviderTemp.documentIndices;
            backup.localIndices = contentProviderTemp.localIndices;
            backup.pageSize = contentProviderTemp.pageSize;
            backup.rangeStart = contentProviderTemp.rangeStart;
            backup.rangeEnd = contentProviderTemp.rangeEnd;
            backup.prefetchEnabled = contentProviderTemp.prefetchEnabled;
            backup.imageLoader = new DownloadManager(av, backup);
            backup.imageCache = contentProviderTemp.imageCache;
            backup.storage = contentProviderTemp.storage;
            backup.viewMode = contentProviderTemp.viewMode;
            contentProvider = backup;
        }

        Toolbar toolbar =
                view.findViewById(R.id.nas_file_view_toolbar);
        NavController navController = NavHostFragment.findNavController(this);
        NavGraph graph = navController.getGraph();
        Set<Integer> topLevelDestinations = new HashSet<>();
        // Only the graph's start destination counts as top level, so the toolbar shows an Up arrow
        // on this screen.
        topLevelDestinations.add(NavGraph.findStartDestination(graph).getId());
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();

        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);
        FragmentActivity activity = getActivity();
        // The toolbar becomes the support action bar so that showSystemUi and updateTitle can
        // reach it through getSupportActionBar.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }

        context = requireActivity();
        Log.d("FileViewFragment", "setGalleryFrame");
        // Used as the flick threshold and as the slide distance of the out-animations;
        // onConfigurationChanged computes it again after rotation.
        screenWidth = WebAccessApplication.getDisplayWidth(context);

        fragmentRef = this;
        viewSwitcher = view.findViewById(R.id.ViewSwitcher);
        viewSwitcher.setHorizontalScrollBarEnabled(true);
        // A ViewSwitcher accepts at most two children, so the gallery always keeps exactly one
        // current and one spare view.
        viewSwitcher.addView(new ZoomImageView(context));
        viewSwitcher.addView(new ZoomImageView(context));
        imageAdapter = new ThumbnailAdapter(context);
        // The adapter calls back into this fragment for touches and image loading; its source is
        // contentProvider, which may still be null here.
        imageAdapter.touchCallback = this;
        imageAdapter.thumbnailSource = contentProvider;
        imageAdapter.browseCallback = new ImageSetListener();
        gallerySpinner = view.findViewById(R.id.GallerySpinner);
        webViewerLayout = view.findViewById(R.id.WebViewerLayout);

        imageAdapter.imageLoader = fragmentRef;
        viewSwitcher.setOnTouchListener(new FlickTouchListener());

        // The loader gets only a weak reference, so it does not keep a destroyed activity alive;
        // its logout listener leads to onAutoLogout.
        FragmentActivity a = getAliveActivity();
        if (a != null) {
            viewModel.loader.activityRef = new WeakReference<>(a);
            viewModel.loader.logoutListener = this;
        }

        Bundle args = getArguments();
        FileViewFragmentArgs actionArgs = FileViewFragmentArgs.fromBundle(args);
        int targetIndex = actionArgs.getTargetImageIdx();
        // An image index of zero or more selects gallery mode; a negative index selects
        // single-item mode driven by the content info argument.
        if (targetIndex >= 0) {
            photoIndex = targetIndex;
            if (hasContent()) {
                this.contentSource = this.contentProvider.storage;
                showSystemUi();
                isLoading = false;
                viewSwitcher.setVisibility(View.VISIBLE);
                webViewerLayout.setVisibility(View.GONE);
                contentProvider.viewMode = 4;
                int initialImageIdx = photoIndex;
                Log.v("FileViewFragment", "show : index = " + initialImageIdx);
                isIndexShown = true;
                photoIndex = initialImageIdx;
                // Clearing viewCache makes the adapter build fresh views; an IllegalStateException
                // from notifyDataSetChanged is printed and ignored.
                Arrays.fill(imageAdapter.viewCache, null);
                try {
                    imageAdapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                updateTitle();
                // The two placeholder children are replaced by the adapter's view for the start
                // index plus one empty spare, keeping the two-child layout that showNextImage and
                // showPrevImage rely on.
                ZoomImageView startView = (ZoomImageView) imageAdapter.getView(initialImageIdx, null, viewSwitcher);
                viewSwitcher.removeAllViews();
                viewSwitcher.addView(startView);
                viewSwitcher.addView(new ZoomImageView(context));
            }
        } else {
            NasContentInfoSerializable targetInfo = actionArgs.getTargetContentInfo();
            // Without content info the method returns before menu setup and before the back
            // callback is enabled, so the callback stays disabled.
            if (targetInfo == null) {
                Log.e("FileViewFragment", "targetInfo null");
                return;
            }

            this.contentSource = actionArgs.getTargetNas();

            NasFileInfo item = new NasFileInfo(targetInfo);

            final FragmentActivity activity1 = getActivity();
            if (activity1 != null) {
                // The load task gets this fragment, the activity, the item and the root view, from
                // which it fills the web viewer layout.
                WebViewLoadTask task = new WebViewLoadTask(this,
                        activity1, item, view, activity1);
                task.execute();
            }
        }

        Log.d("FileViewFragment", "setupMenu");
        FragmentActivity fa = getActivity();
        // The menu is added only for gallery mode, that is when content exists and no single-item
        // content info was passed; e.g. index 3 with no content info adds the menu.
        if (fa != null && hasContent()) {

            boolean isSinglePlay = false;

            args = getArguments();
            if (args != null) {
                actionArgs = FileViewFragmentArgs.fromBundle(args);

                if (actionArgs.getTargetContentInfo() != null) {
                    isSinglePlay = true;
                }
            }

            if (!isSinglePlay) {
                FileViewMenuProvider menuProvider = new FileViewMenuProvider(this);
                // Bound to the view lifecycle so the menu items go away with this fragment's view.
                fa.addMenuProvider(menuProvider, getViewLifecycleOwner());
            }
        }

        // Same rule as in handleOnBackPressed: enabled exactly when the image index argument is
        // zero or more.
        if (backCallback != null) {
            boolean enabled1 = false;
            Bundle args1 = getArguments();
            if (args1 != null) {
                int index = FileViewFragmentArgs.fromBundle(args1).getTargetImageIdx();
                boolean enabled2 = index >= 0;
                enabled1 = enabled2;
            }
            backCallback.setEnabled(enabled1);
        }
    }

    /**
     * Download start: the view is found by the tag equal to the item's position in imageIndices,
     * e.g. item index 42 at position 5 gives tag 5. Any pendingImage is set first and then the
     * thumbnail replaces it; an index missing from the list gives -1 and only a log entry.
     */
    @Override
    public final void onStart(FileItem mediaItem) {
        if (getActivity() == null) {
            return;
        }
        ZoomImageView view = viewSwitcher
                .findViewWithTag(contentProvider.imageIndices.indexOf(mediaItem.getIndex()));
        if (view != null) {
            if (view.pendingImage != null) {
                view.setImageDrawable(view.pendingImage);
            }
            view.setImageDrawable(mediaItem.getThumbnail());
        } else {
            Log.e("FileViewFragment", "cannot find View @ setImage(contentInfo)");
        }
    }

    /**
     * 自動ログアウト中.
     */
    @Override
    public final void onAutoLogout() {
        Log.e("FileViewFragment", "onLogout");
        // Clears the shared session cookie and marks the view state LOGOUT before navigating, so
        // other observers see the logout even if navigation fails.
        NasCommand.cookie = "";
        viewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
        try {
            // Go to the top directory of the current storage.
            Log.v("FileViewFragment", "popup to top directory");
            // Navigates only while this screen is the current destination; a failed cast of
            // contentSource to Nas, a null source or a navigation error is logged, not thrown.
            if (isOnFileView()) {
                ActionPopupTopDirectoryFromView action = new ActionPopupTopDirectoryFromView(
                        (Nas) contentSource, ((Nas) contentSource).name);
                action.arguments.put("onLogout", Boolean.TRUE);
                NavController navController = NavHostFragment.findNavController(this);
                navController.navigate(action);
            }
        } catch (Exception e) {
            Log.v("FileViewFragment", "onLogout error: ", e);
        }
    }

    /**
     * Download end: getGeneration is used as the adapter position of the cached view. Nothing
     * happens once the fragment is detached.
     */
    @Override
    public final void onEnd(FileItem mediaItem) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Log.d("FileViewFragment", "onImageDownLoad : " + mediaItem.getGeneration());
        Log.d("FileViewFragment", "![onImageDownLoad] mediaData.imagenumber = " +
                mediaItem.getGeneration());
        int index = mediaItem.getGeneration();
        ZoomImageView cachedView = imageAdapter.getCachedView(index);
        Log.d("FileViewFragment", "![onImageDownLoad] s = " + cachedView);
        if (cachedView != null) {
            // On success the bitmap goes into the view, a pending image is applied if present, the
            // view is redrawn and the spinner hidden.
            if (mediaItem.isLoaded()) {
                Log.v("FileViewFragment", "[onImageDownLoad] use image cache");
                BitmapDrawable bm = mediaItem.getImage(activity);
                if (bm != null) {
                    cachedView.setImageData(bm);
                    if (cachedView.pendingImage != null) {
                        cachedView.setImageDrawable(cachedView.pendingImage);
                    }
                    cachedView.invalidate();
                    gallerySpinner.setVisibility(View.INVISIBLE);
                } else {
                    Log.e("FileViewFragment", "can not finid temporary image file");
                }
                Log.d("FileViewFragment", "![onImageDownLoad] mSlideShow = "
                        + slideShow);
                // A slide show waiting on the image now on screen is woken only when this download
                // belongs to photoIndex.
                if (slideShow != null &&
                        mediaItem.getGeneration() == photoIndex) {
                    Log.d("FileViewFragment", "![onImageDownLoad] mSlideShow.notifyThread");
                    slideShow.notifyWaiter();
                }
            } else {
                if (cachedView.pendingImage != null) {
                    cachedView.setImageDrawable(cachedView.pendingImage);
                }
                Log.w("FileViewFragment", "ImageDownLoad fail");
                // On failure an error drawable is shown and the label is set to 1, which
                // updateTitle treats as a download error.
                cachedView.setImageData(AppCompatResources.getDrawable(activity, R.drawable.ic_heif));
                // setLabel to error
                cachedView.setLabelFor(1);
                gallerySpinner.setVisibility(View.INVISIBLE);
                // The error dialog appears only when the failed image is on screen; off-screen
                // failures show it later through updateTitle.
                if (viewSwitcher.getCurrentView() == cachedView) {
                    Log.d("FileViewFragment", "current view label = error");
                    showDownloadErrorDialog();
                }
                // The slide show is woken after a failure too, so it does not keep waiting for an
                // image that will never arrive.
                if (slideShow != null &&
                        mediaItem.getGeneration() == photoIndex) {
                    Log.d("FileViewFragment", "![onImageDownLoad] mSlideShow.notifyThread");
                    slideShow.notifyWaiter();
                }
            }
        } else {
            Log.e("FileViewFragment", "can not find ViewCache");
        }
    }

    /**
     * True only when the current navigation destination is the file view; false with no
     * destination or when no NavController can be found for this fragment.
     */
    public final boolean isOnFileView() {
        try {
            NavController navController = NavHostFragment.findNavController(this);
            NavDestination destination = navController
                    .getCurrentDestination();
            if (destination == null) {
                return false;
            }
            return (destination.getId() == R.id.navi_file_view);
        } catch (IllegalStateException e) {
            Log.e("FileViewFragment", "cannot found navController", e);
            return false;
        }
    }

    /**
     * Synchronized so two callers cannot both see zero permits and release twice; with 0 permits
     * it adds one, with 1 or more it does nothing.
     */
    public final synchronized void releaseSemaphore() {
        if (permitSemaphore != null) {
            if (permitSemaphore.availablePermits() <= 0) {
                permitSemaphore.release();
            }
        }
    }

    /**
     * 画像ビューアを終了.
     */
    public final void endImageViewer() {

        Log.v("FileViewFragment", "end image viewer");
        // The flag is cleared before notifyWaiter so a woken slide show thread sees it is stopped;
        // the reference is then dropped so later callbacks skip it.
        if (slideShow != null) {
            slideShow.slideShowFlag = false;
            slideShow.notifyWaiter();
            slideShow = null;
        }
        imageAdapter.originalSizeFlag = false;

        showSystemUi();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("FileViewFragment", "onConfigurationChanged: orientation" + newConfig.orientation);
        // Rotation changes the display width, which the flick threshold and animation distances
        // depend on.
        screenWidth = WebAccessApplication.getDisplayWidth(context);
    }

    /**
     * 画像データフラグを取得.
     */
    public final boolean hasContent() {
        // True when single-item content info is present; otherwise both contentProvider and its
        // sharedContent must be non-null, e.g. gallery arguments with a null provider give false.
        boolean result = true;
        FileViewFragmentArgs targetArgs = FileViewFragmentArgs.fromBundle(getArguments());
        NasContentInfoSerializable targetInfo = targetArgs.getTargetContentInfo();
        if (targetInfo == null) {
            if (this.contentProvider == null || this.contentProvider.sharedContent == null) {
                result = false;
            }
        }
        return result;
    }

    public final class ImageSetListener implements ThumbnailAdapter.ThumbnailAdapterListener {
        /**
         * Called by the adapter when an image is set; wakes a running slide show so it can go on
         * to its next step.
         */
        @Override
        public final void onImageSet() {
            Log.d("FileViewFragment", "![onImageSet] : mSlideShow = " + slideShow);
            if (slideShow != null) {
                Log.d("FileViewFragment", "![onImageSet] mSlideShow.notifyThread");
                slideShow.notifyWaiter();
            }
        }
    }

    public final class SlideShowCallback implements SlideShowController.SlideShowListener {
        /**
         * Gives slide show listener code access to the enclosing fragment.
         */
        public final FileViewFragment fragment = FileViewFragment.this;
    }

    /**
     * 次の画像を表示.
     */
    public final void showNextImage() {
        Log.d("FileViewFragment", "![showNextImage] mContentProvider.getPhotoCount():" +
                contentProvider.getImageCount());

        // With zero or one image there is nothing to switch to, so only the scroll is reset and
        // the title refreshed.
        if (contentProvider.getImageCount() > 1) {
            Log.d("FileViewFragment", "![showNextImage] mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());
            // The off-screen child is removed and then reused by the adapter for the next image,
            // keeping the child count at two.
            View recycledView = viewSwitcher.getNextView();
            viewSwitcher.removeView(recycledView);
            Log.d("FileViewFragment", "![showNextImage] removeView後 mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());

            // インデックスを進める
            ++photoIndex;

            // Wraps to the first image after the last, e.g. with 5 images index 4 becomes 5 and
            // then 0.
            if (photoIndex >= contentProvider.getImageCount()) {
                photoIndex = FileViewFragment.initialValue;
            }

            Log.v("FileViewFragment", "![showNextImage] : ---> mPhotoIdx = " + photoIndex);

            // 次の画像を読み込み
            View nextView = imageAdapter.getView(photoIndex, recycledView, viewSwitcher);
            // The newly added child becomes the next view, which showNext brings on screen.
            viewSwitcher.addView(nextView);
            Log.d("FileViewFragment", "![showNextImage] addView後 mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());

            // The new image slides in from one parent width to the right over 500 ms at constant
            // speed.
            Animation animationIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animationIn.setDuration(500);
            animationIn.setInterpolator(new LinearInterpolator());
            animationIn.setAnimationListener(new SlideRightAnimationListener());
            viewSwitcher.setInAnimation(animationIn);
            // The old image moves from its dragged offset a full screen width further left, e.g.
            // width 1080 and offset 600 gives -600 to -1680.
            Animation animationOut = new TranslateAnimation(
                    scrollOffsetX * -1,
                    (screenWidth + scrollOffsetX) * -1,
                    0.0f, 0.0f);
            Log.d("FileViewFragment", "![showNextImage] outAnimation:" + (scrollOffsetX * -1) +
                    " ---> " + ((screenWidth + scrollOffsetX) * -1));
            animationOut.setDuration(500);
            animationOut.setInterpolator(new LinearInterpolator());
            viewSwitcher.setOutAnimation(animationOut);

            Log.d("FileViewFragment", "![showNextImage] mViewSwitcher.showNext()");
            viewSwitcher.showNext();
            Log.d("FileViewFragment", "![showNextImage] mViewSwitcher.showNext() return");
        }
        // Resets the drag scroll so the new current view starts unshifted.
        viewSwitcher.scrollTo(0, 0);
        updateTitle();
        Log.d("FileViewFragment", "![showNextImage] return");
    }

    /**
     * Stops the slide show, drops queued downloads so they do not finish for a viewer that is
     * gone, releases FileViewActivity.fileLock and then leaves the screen; a missing NavController
     * is only logged.
     */
    public final void closeViewer() {
        endImageViewer();
        Log.v("FileListViewModel", "cancel all thumb");
        DownloadManager imageLoader = contentProvider != null ? contentProvider.imageLoader : null;
        if (imageLoader != null) {
            imageLoader.downloadQueue.clear();
        }
        FileViewActivity.fileLock.release();
        try {
            NavHostFragment.findNavController(this).popBackStack();
        } catch (IllegalStateException e) {
            Log.e("FileViewFragment", "cannot found navController", e);
        }
    }

    /**
     * Not cancelable, so it closes only through its single button.
     */
    public final void showDownloadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.Theme_WebAxs_AlertDialog);
        builder.setTitle(context.getString(R.string.image_viewer_fail_to_download_alert_title));
        builder.setMessage(context.getString(R.string.image_viewer_fail_to_download_alert_message));
        builder.setPositiveButton(context.getString(R.string.image_viewer_fail_to_download_alert_button),
                new NoOpDialogListener(3));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 前の画像を表示.
     */
    public final void showPrevImage() {
        Log.d("FileViewFragment", "![showPrevImage] mContentProvider.getPhotoCount():" +
                contentProvider.getImageCount());
        // Same as showNextImage but backwards; showNext is still used because the previous image
        // is added as the other child, and the direction comes only from the animations.
        if (contentProvider.getImageCount() > 1) {
            Log.d("FileViewFragment", "![showPrevImage] mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());

            View recycledView = viewSwitcher.getNextView();
            viewSwitcher.removeView(recycledView);
            Log.d("FileViewFragment", "![showPrevImage] removeView後 mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());

            // インデックスを戻す
            --photoIndex;
            Log.v("FileViewFragment", "![showPrevImage] : index = " + photoIndex);
            // Wraps to the last image before the first, e.g. with 5 images index 0 becomes -1 and
            // then 4.
            if (photoIndex < 0) {
                photoIndex = contentProvider.getImageCount() - 1;
            }
            Log.v("FileViewFragment", "![showPrevImage] : ---> mPhotoIdx = " + photoIndex);
            // 前の画像を読み込み
            ZoomImageView prevView = (ZoomImageView) imageAdapter
                    .getView(photoIndex, recycledView, viewSwitcher);
            viewSwitcher.addView(prevView);
            Log.d("FileViewFragment", "![showPrevImage] addView後 mViewSwitcher.getChildCount():" +
                    viewSwitcher.getChildCount());
            // The previous image slides in from one parent width to the left.
            Animation animationIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animationIn.setDuration(500);
            animationIn.setInterpolator(new LinearInterpolator());
            animationIn.setAnimationListener(new SlideLeftAnimationListener());
            viewSwitcher.setInAnimation(animationIn);
            // The old image moves a full screen width to the right from its dragged offset, e.g.
            // width 1080 and offset -600 gives 600 to 1680.
            Animation animationOut = new TranslateAnimation(
                    scrollOffsetX * -1, screenWidth - scrollOffsetX,
                    0.0f, 0.0f);
            Log.d("FileViewFragment", "![showPrevImage] outAnimation:" + (scrollOffsetX * -1) +
                    " ---> " + (screenWidth - scrollOffsetX));
            animationOut.setDuration(500);
            animationOut.setInterpolator(new LinearInterpolator());
            viewSwitcher.setOutAnimation(animationOut);
            Log.d("FileViewFragment", "![showPrevImage] mViewSwitcher.showNext()");
            viewSwitcher.showNext();
            Log.d("FileViewFragment", "![showPrevImage] mViewSwitcher.showNext() return");
        }
        viewSwitcher.scrollTo(0, 0);
        updateTitle();
    }

    /**
     * 画像をタッチした時の処理.
     */
    public final class FlickTouchListener implements View.OnTouchListener {
        /**
         * Each event is passed to the auto-logout timer queue. Work is done only when fileLock can
         * be taken without waiting, otherwise the event is consumed with no effect. On a release
         * after a drag, with width 1080 and half 540, an offset of -600 goes back, 200 snaps back
         * and 541 goes forward. The event then goes to the current image view and, if unused, to
         * its gesture detector.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            Log.d("FileViewFragment", "![onTouch] event.getAction():" + event.getAction());
            LoginManager.AutoLogoutTimer timer = viewModel.loader.timer;
            boolean result = true;
            if (timer != null) {
                timer.queue.offer(1);
            }
            // The lock is released at the end of the same call, so a touch never holds it past one
            // event.
            if (FileViewActivity.fileLock.tryAcquire()) {
                ZoomImageView currentView = (ZoomImageView) view.findViewWithTag(photoIndex);
                if (currentView != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouchDown = true;
                        // タッチダウンされた場合、navigated=false にする
                        isNavigating = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && isDragging) {
                        isDragging = false;
                        // 画像を Snap して、Imageを切り替える。
                        int halfWidth = screenWidth / 2;
                        // Before going back, a running slide show is woken and given a permit so
                        // it is not left blocked while the image changes under it.
                        if (scrollOffsetX <= halfWidth * -1) {
                            isNavigating = true;
                            Log.d("FileViewFragment", "フリックによる移動 showPrevImage");
                            if (slideShow != null) {
                                Log.d("FileViewFragment", "![onTouch] releaseSemaphore前の強制" +
                                        "notify mSlideShow.notifyThread()");
                                slideShow.notifyWaiter();
                                // mSemaphore が待ち状態なら提供したいのでまず release
                                Log.d("FileViewFragment", "![onTouch] mSemaphore.availablePermits():" +
                                        permitSemaphore.availablePermits() + " ---> releaseSemaphore");
                                releaseSemaphore();
                                Log.d("FileViewFragment", "![onTouch] releaseSemaphore return" +
                                        " mSemaphore.availablePermits():" +
                                        permitSemaphore.availablePermits() + "---> showPrevImage");
                            }
                            showPrevImage();
                            Log.d("FileViewFragment", "フリックによる移動 showPrevImage return");
                        } else if (-halfWidth < scrollOffsetX && scrollOffsetX <= halfWidth) {
                            viewSwitcher.scrollTo(0, 0);
                        } else {
                            // Going forward does the same wake and release steps as going back
                            // before calling showNextImage.
                            isNavigating = true;
                            Log.d("FileViewFragment", "フリックによる移動 showNextImage");
                            if (slideShow != null) {
                                Log.d("FileViewFragment", "![onTouch] releaseSemaphore前の強制" +
                                        "notify mSlideShow.notifyThread()");
                                slideShow.notifyWaiter();
                                // mSemaphore が待ち状態なら提供したいのでまず release
                                Log.d("FileViewFragment", "![onTouch] mSemaphore.availablePermits():" +
                                        permitSemaphore.availablePermits() + " ---> releaseSemaphore");
                                releaseSemaphore();
                                Log.d("FileViewFragment", "![onTouch] releaseSemaphore return" +
                                        " mSemaphore.availablePermits():" +
                                        permitSemaphore.availablePermits() + "---> showNextImage");
                            }
                            showNextImage();
                            Log.d("FileViewFragment", "フリックによる移動 showNextImage return");
                        }
                    }
                    result = currentView.onTouchEvent(event);
                    if (!result) {
                        result = currentView.gestureDetector.onTouchEvent(event);
                    }
                }
                FileViewActivity.fileLock.release();
            }
            return result;
        }
    }

    /**
     * システムUIを表示する.
     */
    public final void showSystemUi() {
        // Does nothing unless the host is an AppCompatActivity, since the action bar is reached
        // through getSupportActionBar.
        FragmentActivity fa = getActivity();

        if (fa instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fa;

            // Show the action bar
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            // Show the system bars
            // Since Android 11
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the status and navigation bars are shown through
                // WindowInsetsController; older versions use the system UI visibility flag on the
                // switcher.
                WindowInsetsController controller = appCompatActivity.getWindow()
                        .getDecorView().getWindowInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            } else {
                viewSwitcher.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * タイトルを更新する.
     */
    public final void updateTitle() {
        // Label 1 is the download error mark set in onEnd, so switching to a failed image shows
        // the error dialog again.
        int imageLabel = viewSwitcher.getCurrentView().getLabelFor();
        Log.v("FileViewFragment", "getLabel:" + imageLabel);
        if (imageLabel == 1) {
            // download error
            showDownloadErrorDialog();
        }
        if (contentProvider.getImageCount() > 0) {
            // One-based position over the total, e.g. index 2 of 7 images gives "3 / 7";
            // Locale.ROOT keeps the digits the same in every locale.
            String photoIndex = String.format(Locale.ROOT, "%d / %d",
                    this.photoIndex + 1, contentProvider.getImageCount());
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(photoIndex);
                }
            }
        }
    }

    /**
     * Returns null when the fragment is detached or its activity is already destroyed, so callers
     * do not use a dead activity.
     */
    public final FragmentActivity getAliveActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
