/*
 * Supplies what the grid, list and tile thumbnail adapters share over a FileListViewModel: the
 * item count, the selection highlight, and the choice of icon for a FileItem. As the scroll
 * listener, it copies the visible window into the view model. It turns the view model's
 * prefetchEnabled flag off while the list moves, and back on with a redraw when scrolling stops.
 * Subclasses build views in getView, call applySelectionState, fetch items through viewModel with
 * downloadListener, and pass the item to setThumbnailIcon.
 */
package app.fileexplorer.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import image.download.DownloadListener;

import jp.co.belviren.WebAccess.R;

/**
 * Shared base for the thumbnail adapters: selection highlight, scroll tracking and the type icon.
 * viewModel must be set before the adapter is used, since getCount reads it directly.
 */
public abstract class BaseThumbAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * The activity passed to the constructor; it supplies the colours and dimensions, and builds
     * the views.
     */
    public final Context context;

    public FileListViewModel viewModel;

    /**
     * Passed unchanged to the view model on each item fetch in the subclasses.
     */
    public DownloadListener downloadListener;

    /**
     * The last window reported while the list was visible; callbacks from a hidden list leave
     * these unchanged.
     */
    public int firstVisibleItem;
    public int visibleItemCount;

    public BaseThumbAdapter(FragmentActivity activity) {
        this.context = activity;
    }


    @Override
    public final Object getItem(int position) {
        // Items are read through viewModel inside getView, not through the adapter, so this always
        // returns null.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever items shift in the list.
        return position;
    }

    @Override
    public int getCount() {
        return this.viewModel.getCount();
    }

    public final void applySelectionState(LinearLayout itemLayout, int position) {
        // Selection is stored by resolved local index, so the position is mapped first. The
        // Boolean tag set below is what the grid and list subclasses read to decide whether a
        // recycled view can be reused.
        int localPosition = viewModel.resolveIndex(position);

        if (viewModel.localIndices.contains(localPosition)) {
            itemLayout.setBackgroundColor(this.context.getColor(R.color.select_item_color));
            itemLayout.setTag(Boolean.TRUE);
        } else {
            itemLayout.setBackgroundColor(Color.TRANSPARENT);
            itemLayout.setTag(Boolean.FALSE);
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a visible list updates the stored window and the view model's visible range.
        if (absListView.getVisibility() == View.VISIBLE) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.viewModel.setVisibleRange(firstVisibleItem, visibleItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When idle, prefetch resumes and views bound during the scroll are redrawn. Any other
        // state pauses prefetch.
        if (scrollState == SCROLL_STATE_IDLE) {
            this.viewModel.prefetchEnabled = true;
            try {
                notifyDataSetChanged();
                return;
            } catch (IllegalStateException e) {
                // An IllegalStateException from the redraw is only printed, and prefetch stays
                // enabled.
                e.printStackTrace();
                return;
            }
        }
        this.viewModel.prefetchEnabled = false;
    }

    public static void setThumbnailIcon(ImageView icon, FileItem item) {
        int drawableId;
        if (item != null) {
            // Directories get the folder icon unless their media type is 15; files and those
            // directories pick an icon by media type. The switch is on the type minus one, so
            // media type 3 reaches case 2 and gets the audio icon. A type not listed falls to the
            // generic icon.
            if (!item.isDirectory() || item.getMediaType() == 15) {
                switch (item.getMediaType() - 1) {
                    case 1:
                        drawableId = R.drawable.ic_archive;
                        break;
                    case 2:
                    case 3:
                        drawableId = R.drawable.ic_audio;
                        break;
                    case 4:
                        drawableId = R.drawable.ic_bittorrent;
                        break;
                    case 7:
                    case 8:
                        drawableId = R.drawable.ic_movie;
                        break;
                    case 11:
                        drawableId = R.drawable.ic_spreadsheet;
                        break;
                    case 12:
                        drawableId = R.drawable.ic_text_plain;
                        break;
                    case 9:
                        drawableId = R.drawable.ic_presentation;
                        break;
                    case 10:
                        drawableId = R.drawable.ic_rtf;
                        break;
                    case 5:
                        drawableId = R.drawable.ic_document;
                        break;
                    case 6:
                        drawableId = R.drawable.ic_html;
                        break;
                    case 13:
                        // For media types 14 and 15, the item's own thumbnail drawable is used
                        // when present, and the method returns without setting a resource;
                        // otherwise a fixed icon is used.
                        if (item.getThumbnail() != null) {
                            icon.setImageDrawable(item.getThumbnail());
                            return;
                        } else {
                            drawableId = R.drawable.ic_heif;
                            break;
                        }
                    case 14:
                        if (item.getThumbnail() != null) {
                            icon.setImageDrawable(item.getThumbnail());
                            return;
                        } else {
                            drawableId = R.drawable.ic_generic;
                            break;
                        }
                    default:
                        drawableId = R.drawable.ic_generic;
                        break;
                }
            } else {
                drawableId = R.drawable.ic_folder;
            }
        } else {
            // A null item shows the generic icon.
            drawableId = R.drawable.ic_generic;
        }
        icon.setImageResource(drawableId);
    }

}
