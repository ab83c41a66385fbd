/*
 * Supplies the pager with ScalableView pages for the photos of a ContentProvider, keeping at most
 * three built views in a ring indexed by position % 3, each tagged with its position. getView
 * tries that cache first. On a miss it builds a view showing the thumbnail or a fallback drawable
 * and asks the provider for the image; on a hit it reuses the view and notifies the
 * ImageAdapterListener. In original-size mode it requests the original image instead. Each call
 * also requests neighbouring images whose thumbnail is missing, and thumbnails six positions away.
 * The provider and listener must be set before use, since getCount and getView use them without
 * null checks.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.downloader.DownLoadCallback;
import jp.co.belviren.WebAccess.R;

public class ImageAdapter extends BaseAdapter {
    private static final String         TAG                     = "ImageAdapter";
    /**
     * Ring size: position p occupies slot p % 3, so positions 1, 4 and 7 share slot 1 and evict
     * each other.
     */
    final int                           VIEW_SIZE               = 3;

    public ScalableView[]               mViews                  = new ScalableView[VIEW_SIZE];

    private Context                     mContext;

    private ContentProvider             mMediaDataManager       = null;
    private DownLoadCallback            mDownLoadCallback;
    private TouchActionCallBack         mTouchActionCallBack;
    private ImageAdapterListener        mImageAdapterListener;

    private int                         mDisWidth;
    private int                         mDisHeight;
    private boolean                     mOriginalSizeFlg        = false;

    public interface ImageAdapterListener {
        void onImageSet();
    }

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public void setMediaDataManager(ContentProvider manager) {
        mMediaDataManager = manager;
    }

    public void setDownLoadCallback(DownLoadCallback callback) {
        mDownLoadCallback = callback;
    }

    public void setTouchActionCallback(TouchActionCallBack callback) {
        mTouchActionCallBack = callback;
    }

    public void setImageAdapterListener(ImageAdapterListener listener) {
        mImageAdapterListener = listener;
    }

    public void setDisplaySize(int width, int height) {
        mDisWidth = width;
        mDisHeight = height;
    }

    public void setOriginalSize(boolean flg) {
        mOriginalSizeFlg = flg;
    }

    public boolean getOriginalSize() {
        return mOriginalSizeFlg;
    }

    @Override
    public int getCount() {
        return mMediaDataManager.getPhotoCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void resetViews() {
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = null;
        }
    }

    /**
     * Re-applies the current mDisWidth and mDisHeight to each cached view, so calling it after
     * setDisplaySize resizes pages that are already built.
     */
    public void refreshViews() {
        for (int i = 0; i < mViews.length; i++) {
            synchronized (mContext) {
                if (mViews[i] != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mDisWidth, mDisHeight);
                    mViews[i].setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 引数positionに応じたViewを返す
     * 
     * @param position
     *            配置したい位置
     * @return ScalableViewオブジェクト
     */
    public ScalableView getViewCache(int position) {
        // A hit needs a view in the slot and a matching Integer tag. For position 4, slot 1
        // holding the view tagged 1 gives null. A negative position makes a negative index; the
        // exception is caught and null is returned.
        try {
            if (mViews[position % VIEW_SIZE] != null) {
                if (mViews[position % VIEW_SIZE].getTag().equals(position)) {
                    return mViews[position % VIEW_SIZE];
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 最終的にViewPagerにaddされるView(ScalableView)を格納する
     * 
     * @param view
     *            格納したいView
     */
    public void setViewCache(ScalableView view, int position) {
        view.setTag(position);
        // Overwrites whatever view the slot held, which drops the older position from the cache.
        mViews[position % VIEW_SIZE] = view;

        // debug for pager
        String tag = "";
        if (mViews[0] != null) {
            tag = ", " + mViews[0].getTag().toString();
        }
        if (mViews[1] != null) {
            tag = tag + ", " + mViews[1].getTag().toString();
        }
        if (mViews[2] != null) {
            tag = tag + ", " + mViews[2].getTag().toString();
        }
        Log.e(TAG, "view tag : " + tag);
    }

    /**
     * The view is cached before its image is looked up, so it is still returned, and still cached,
     * when the lookup throws and no image is set.
     */
    private ScalableView createView(int position) {
        // Make "ScalableView" view
        ScalableView v = new ScalableView(mContext);
        v.setTouchActionCallback(mTouchActionCallBack);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mDisWidth, mDisHeight);
        v.setLayoutParams(params);
        setViewCache(v, position);
        try {
            // The provider maps the photo position to an index in its full content list before the
            // ContentInfo is fetched.
            int index = mMediaDataManager.getPhotoIndexOfAllList(position);
            ContentInfo info = mMediaDataManager.getContentInfo(index);
            if (info.getThumbnail() != null) {
                Log.d(TAG, "return thumbnail image");
                v.setImageDrawable(info.getThumbnail());
            } else {
                Log.d(TAG, "return generic icon image");
                v.setImageResource(R.drawable.ic_heif);
            }
        } catch (Exception e) {
            // ignore.
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "[getView] : position = " + position);
        ScalableView v = getViewCache(position);
        Log.d(TAG, "[getView] : view = " + v);
        Log.d(TAG, "[getView] : mOriginalSizeFlg = " + mOriginalSizeFlg);

        // On a cache hit the view is re-initialised and the listener is notified at once; on a
        // miss the image is requested through mDownLoadCallback.
        if (!mOriginalSizeFlg) {
            if (v == null) {
                Log.d(TAG, "create new view");
                v = createView(position);
                mMediaDataManager.getImageData(position, mDownLoadCallback);
            } else {
                Log.d(TAG, "return cache view");
                v.setImage();
                v.init();
                mImageAdapterListener.onImageSet();
            }
        } else {
            if (v == null) {
                Log.d(TAG, "create new view");
                v = createView(position);
                mMediaDataManager.getOriginalImageData(position, mDownLoadCallback);
            } else {
                // A view cached in scaled mode still has isOriginal false, so the original is
                // downloaded for it.
                if (v != null && v.isOriginal == false) {
                    // Original以外のキャッシュが残っている場合はdownload
                    Log.d(TAG, "Original Image download");
                    mMediaDataManager.getOriginalImageData(position, mDownLoadCallback);
                } else {
                    Log.d(TAG, "return cache view");
                    v.setImage();
                    v.init();
                    mImageAdapterListener.onImageSet();
                }
            }
            // Set in both branches, so the next call at this position in original mode takes the
            // cache-hit path.
            v.isOriginal = true;
        }

        // 隣の画像をダウンロードする
        if (position < mMediaDataManager.getPhotoCount() - 1) {
            int index = position + 1;
            if (mMediaDataManager.getContentInfo(mMediaDataManager.getPhotoIndexOfAllList(index)).getThumbnail() == null) {
                mMediaDataManager.getImageData(index, mDownLoadCallback);
            }
        }
        if (position > 0) {
            int index = position - 1;
            if (mMediaDataManager.getContentInfo(mMediaDataManager.getPhotoIndexOfAllList(index)).getThumbnail() == null) {
                mMediaDataManager.getImageData(index, mDownLoadCallback);
            }
        }
        // Thumbnails six positions away are requested without a bounds check, e.g. position 2 asks
        // for -4; any exception from either call is ignored.
        try {
            mMediaDataManager.getThumbnailData(position - 6, mDownLoadCallback);
        } catch (Exception e) {
            // ignore.
        }
        try {
            mMediaDataManager.getThumbnailData(position + 6, mDownLoadCallback);
        } catch (Exception e) {
            // ignore.
        }
        return v;
    }

}
