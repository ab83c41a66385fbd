/*
 * Builds square image tiles, each a frame holding the thumbnail and a half-size icon slot in its
 * bottom-start corner. Unlike the other adapters, it counts with getImageCount and fetches with
 * fetchOriginal, and it sets no selection highlight or text. getView reuses any recycled view and
 * only replaces the image chosen by setThumbnailIcon.
 */
package app.fileexplorer.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.model.file.FileItem;

import jp.co.belviren.WebAccess.R;

public final class ThumbTileAdapter extends BaseThumbAdapter {
    public final int tileSize;

    public ThumbTileAdapter(FragmentActivity activity) {
        super(activity);
        this.tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.tile_item_size);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout itemLayout;
        ImageView thumbImage;
        View sharedIcon;
        LinearLayout sharedIconLayout;

        // Any recycled view is reused as it is. This adapter sets no Boolean tag, so there is no
        // selection check here.
        if (convertView == null) {
            thumbImage = new ImageView(this.context);
            thumbImage.setLayoutParams(new AbsListView.LayoutParams(this.tileSize, this.tileSize));
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setPadding(0, 0, 0, 0);
            thumbImage.setTag("image");
            sharedIcon = new ImageView(this.context);
            sharedIcon.setTag("sharedIcon");
            // The icon slot is half the tile on each side: a 200px tile gives a 100px slot.
            sharedIcon.setLayoutParams(new AbsListView.LayoutParams(this.tileSize / 2, this.tileSize / 2));
            sharedIconLayout = new LinearLayout(this.context);
            sharedIconLayout.setLayoutParams(new AbsListView.LayoutParams(this.tileSize, this.tileSize));
            sharedIconLayout.addView(sharedIcon);
            sharedIconLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            itemLayout = new FrameLayout(this.context);
            itemLayout.setTag("frame");
            itemLayout.addView(thumbImage);
            itemLayout.addView(sharedIconLayout);
            // The tile is 16dp taller than it is wide, and that extra height is the top padding
            // above the image.
            itemLayout.setLayoutParams(new AbsListView.LayoutParams(this.tileSize, this.tileSize + this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp)));
            itemLayout.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0);
        } else {
            itemLayout = (FrameLayout) convertView;
        }
        FileItem originalFile;
        try {
            // Positions here run up to getImageCount, and items come from fetchOriginal rather
            // than fetchItem.
            originalFile = this.viewModel.fetchOriginal(position, this.downloadListener);
        } catch (Exception e) {
            ((ImageView) itemLayout.findViewWithTag("image")).setImageDrawable(null);
            return itemLayout;
        }
        setThumbnailIcon((ImageView) itemLayout.findViewWithTag("image"), originalFile);
        return itemLayout;
    }

    @Override
    public final int getCount() {
        // Counts with getImageCount instead of the base getCount, so the positions passed to
        // getView follow that count.
        return this.viewModel.getImageCount();
    }

}
