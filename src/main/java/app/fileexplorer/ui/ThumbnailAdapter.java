/*
 * Adapter that supplies zoomable image views for a gallery of FileItems drawn from a
 * FileListViewModel, which must be set in thumbnailSource before use. Views live in a three-slot
 * cache keyed by position modulo 3 and tagged with their position, so at most three views are
 * kept. getView reuses a cached view or creates one showing the item's thumbnail, asks the model
 * for the thumbnail or, when originalSizeFlag is set, the full image, then requests missing
 * thumbnails for adjacent positions and prefetches positions six away.
 */
package app.fileexplorer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import image.download.DownloadListener;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.R;
import viewer.ImageEventListener;

public final class ThumbnailAdapter extends BaseAdapter {
    public final Context context;
    public ImageEventListener touchCallback;
    /**
     * The slot is position % 3: positions 4, 5 and 6 fill slots 1, 2 and 0, and creating position
     * 7 replaces the view for 4.
     */
    public final ZoomImageView[] viewCache = new ZoomImageView[3];
    public ThumbnailAdapterListener browseCallback;
    public boolean          originalSizeFlag = false;
    public DownloadListener imageLoader;

    private static final String CLASS_NAME = "ImageAdapter";

    public interface ThumbnailAdapterListener {
        void onImageSet();
    }

    public ThumbnailAdapter(Context context) {
        this.context  = context;
    }

    public final ZoomImageView getCachedView(int position) {
        try {
            // The tag check rejects a slot holding a different position with the same remainder,
            // such as 1 when 4 is asked for.
            if ((viewCache[position % 3] != null) && viewCache[position % 3].getTag().equals(position)) {
                return viewCache[position % 3];
            } else {
                return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final ZoomImageView createView(int position) {
        ZoomImageView imageView = new ZoomImageView(context);
        imageView.setTouchActionCallback(touchCallback);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setTag(position);
        viewCache[position % 3] = imageView;
        // Debug listing of the cached positions, each prefixed by a comma.
        String cachedTags = "";
        if (viewCache[0] != null) {
            cachedTags += ", " + viewCache[0].getTag().toString();
        }
        if (viewCache[1] != null) {
            cachedTags += ", " + viewCache[1].getTag().toString();
        }
        if (viewCache[2] != null) {
            cachedTags += ", " + viewCache[2].getTag().toString();
        }
        Log.e(CLASS_NAME, "view tag : " + cachedTags);
        try {
            int realIndex = thumbnailSource.wrapImageIndex(position);
            FileItem item = thumbnailSource.loadItem(realIndex);
            // The item's stored thumbnail is shown at once, or a placeholder icon when it has
            // none.
            Drawable cachedDrawable = item.getThumbnail();
            if (cachedDrawable != null) {
                Log.d(CLASS_NAME, "return thumbnail image");
                imageView.setImageDrawable(cachedDrawable);
            } else {
                Log.d(CLASS_NAME, "return generic icon image");
                imageView.setImageResource(R.drawable.ic_heif);
            }
        } catch (Exception e) {
            // Thumbnail load is best-effort; failure falls through with no image.
        }
        return imageView;
    }

    @Override
    public int getCount() {
        return thumbnailSource.getImageCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; both getItem and getItemId return it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d(CLASS_NAME, "[getView] : position = " + position);
        ZoomImageView imageView = this.getCachedView(position);
        Log.d(CLASS_NAME, "[getView] : view = " + imageView);
        Log.d(CLASS_NAME, "[getView] : mOriginalSizeFlg = " + originalSizeFlag);
        if (originalSizeFlag) {
            if (imageView == null) {
                Log.d(CLASS_NAME, "create new view");
                imageView = createView(position);
                thumbnailSource.requestOriginalImage(position, imageLoader);
            } else if (!imageView.originalShown) {
                Log.d(CLASS_NAME, "Original Image download");
                thumbnailSource.requestOriginalImage(position, imageLoader);
            } else {
                Log.d(CLASS_NAME, "return cache view");
                // A drawable stored through setImageData replaces the current one before the zoom
                // is reset and browseCallback, which must be a FileViewFragment.ImageSetListener,
                // is notified.
                if (imageView.pendingImage != null) {
                    imageView.setImageDrawable(imageView.pendingImage);
                }
                imageView.resetZoom();
                ((FileViewFragment.ImageSetListener) browseCallback).onImageSet();
            }
            // Marked as soon as the request is issued, not when the image arrives, so this adapter
            // does not request the original again for that view.
            imageView.originalShown = true;
        } else {
            if (imageView == null) {
                Log.d(CLASS_NAME, "create new view");
                imageView = createView(position);
                thumbnailSource.requestImage(position, imageLoader);
            } else {
                Log.d(CLASS_NAME, "return cache view");
                if (imageView.pendingImage != null) {
                    imageView.setImageDrawable(imageView.pendingImage);
                }
                imageView.resetZoom();
                ((FileViewFragment.ImageSetListener) browseCallback).onImageSet();
            }
        }
        // Neighbour requests are made only for existing positions whose thumbnail is still
        // missing; for position 0 of 5 only position 1 is checked.
        if (position < thumbnailSource.getImageCount()-1) {
            FileItem nextItem = thumbnailSource.loadItem(position + 1);
            if (nextItem.getThumbnail() == null) {
                thumbnailSource.requestImage(position + 1, imageLoader);
            }
        }
        if (position > 0) {
            FileItem prevItem = thumbnailSource.loadItem(position - 1);
            if (prevItem.getThumbnail() == null) {
                thumbnailSource.requestImage(position - 1, imageLoader);
            }
        }
        try {
            // position - 6 and position + 6 can fall outside the list, e.g. -4 for position 2;
            // fetchItem is called regardless.
            thumbnailSource.fetchItem(position - 6, imageLoader);
        } catch (Exception e) {
            // Prefetch is best-effort; failure does not affect caller.
        }
        try {
            thumbnailSource.fetchItem(position + 6, imageLoader);
        } catch (Exception e) {
            // Prefetch is best-effort; failure does not affect caller.
        }
        return imageView;
    }

    public FileListViewModel thumbnailSource;
}
