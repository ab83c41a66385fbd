/*
 * Tile-grid adapter that shows one square thumbnail per photo item, sized from a dimension
 * resource chosen by the large-window flag. getView builds or reuses a frame holding the thumbnail
 * plus a half-size icon anchored bottom-left. It then asks the shared data manager for the tile's
 * content and lets the base class pick the image. The data manager must be set through
 * setMediaDataManager before the grid asks for a count or a view.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 *
 * タイル形式用AbsListViewアダプタ
 * ContentProviderから返却される情報を表示する。
 */
public class TileGridViewAdapter extends WebAccessViewAdapter {
    /**
     * Item size is read once here, so a later change to the large-window flag or resources only
     * takes effect in a new adapter.
     */
    public TileGridViewAdapter(Context context) {
        super(context);
        //アイテムサイズ取得
        if (WebAccessApplication.WINDOW_LARGE) {
            mItemSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.tile_item_size_for_large);
        } else {
            mItemSize = mContext.getResources().getDimensionPixelSize(R.dimen.tile_item_size);
        }
    }

    /** アイテムサイズ */
    private int mItemSize;

    /** タグ */
    static final String TAG="TileGridViewAdapter";

    /**
     * 表示するアイテムの数を返す（写真の数）
     * @return 表示するアイテム数
     */
    @Override
    public int getCount() {
        // Counts photos rather than using the base class's general count, so the grid length
        // follows getPhotoCount.
        return mMediaDataManager.getPhotoCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameLayout frame;
        ImageView image;
        // A new tile is built only when no recycled view is given; recycled frames are found again
        // by their "image" tag.
        if (convertView == null) {
            image = new ImageView(mContext);
            image.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(0, 0, 0, 0);
            image.setTag("image");

            ImageView sharedIcon = new ImageView(mContext);
            sharedIcon.setTag("sharedIcon");
            // The icon takes a quarter of the tile area: for an item size of 200 px it is 100 x
            // 100 px.
            sharedIcon.setLayoutParams(new AbsListView.
                            LayoutParams(mItemSize / 2, mItemSize / 2)
            );
            LinearLayout iconLayout = new LinearLayout(mContext);
            iconLayout.setLayoutParams(
                            new AbsListView.LayoutParams(mItemSize, mItemSize));
            iconLayout.addView(sharedIcon);
            iconLayout.setGravity(Gravity.BOTTOM | Gravity.START);

            frame = new FrameLayout(mContext);
            frame.setTag("frame");
            frame.addView(image);
            frame.addView(iconLayout);
            // The frame is taller than the item by the 16dp padding, and that same amount is
            // applied as top padding, so the square content sits below a gap; with 200 px items
            // and 32 px padding the frame is 200 x 232 px.
            frame.setLayoutParams(new AbsListView.LayoutParams(mItemSize,
                    mItemSize + mContext.getResources().getDimensionPixelSize(
                            R.dimen.list_item_padding_16dp)));
            frame.setPadding(0, mContext.getResources().getDimensionPixelSize(
                    R.dimen.list_item_padding_16dp), 0, 0);

         } else {
            frame = (FrameLayout) convertView;
        }
        ContentInfo data;
        try {
            // Any failure from the data manager clears the image, so a recycled frame does not
            // keep the previous item's thumbnail.
            data = mMediaDataManager.getTileData(position, mDownLoadCallback);
        } catch(Exception e) {
            // 取得に失敗した場合は画像をクリアして返す
            ((ImageView) frame.findViewWithTag("image")).setImageDrawable(null);
            return frame;
        }
        // サムネイル
        setImage((ImageView) frame.findViewWithTag("image"), data);

        return frame;
    }

}
