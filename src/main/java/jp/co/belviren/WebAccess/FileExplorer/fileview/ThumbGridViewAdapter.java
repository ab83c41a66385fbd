/*
 * Adapts thumbnail data to grid cells, each a vertical stack of a square thumbnail frame and a
 * name label of at most two lines. The constructor picks pixel sizes from resources according to
 * the large-window flag and the orientation. getView builds a cell or reuses one, then fills it
 * from mMediaDataManager through the base class's setImage. onConfigurationChanged re-reads only
 * the item width and thumbnail size before refreshing the grid. The inner layout listener trims
 * each label after layout so that overflow ends in an ellipsis on the second line.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class ThumbGridViewAdapter extends WebAccessViewAdapter {
    @SuppressWarnings("unused")
    static final String TAG = "ThumbGridViewAdapter";


    /**
     * Width of the label; the thumbnail and its frame use mThumbnailHeight for both sides, so they
     * are square.
     */
    private int mItemWidth;
    private int mThumbnailHeight;
    /**
     * Text height and size are set only in the constructor; onConfigurationChanged leaves them
     * unchanged.
     */
    private int mTextHeigt;
    /**
     * Taken from getDimension, so it stays an unrounded float pixel value.
     */
    private float mTextSize;

    /**
     * Chooses one of four size sets. Any orientation other than portrait, including undefined,
     * uses the landscape sizes.
     */
    public ThumbGridViewAdapter(Context context) {
        super(context);
        
        int orientation = context.getResources().getConfiguration().orientation;

        if (WebAccessApplication.WINDOW_LARGE) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait_for_large);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait_for_large);
            } else {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape_for_large);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape_for_large);
            }
                
            mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.grid_text_height_for_large);
            mTextSize = mContext.getResources().getDimension(R.dimen.grid_text_size_for_large);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait);
            } else {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape);
            }
            
            mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.grid_text_height);
            mTextSize = mContext.getResources().getDimension(R.dimen.grid_text_size);
        }
    }
    
    /**
     * A reused cell keeps the sizes and text colour it was built with; only its background, image
     * and label text are updated below.
     */
    public View getView(int position, View convertView,  ViewGroup parent) {
        LinearLayout linearLayout;
        
        if (!checkReuseableView(convertView)) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mThumbnailHeight, mThumbnailHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Tags let the fill code below find the children with findViewWithTag in both new and
            // reused cells.
            imageView.setTag("image");
            
            TextView textView = new TextView(mContext);
            textView.setTag("text");
            // The label spans the full item width.
            textView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mTextHeigt));
            // Divides out the system font scale: with mTextSize 36.4 and fontScale 1.3, the label
            // is set to 28 px.
            float scale = mContext.getResources().getConfiguration().fontScale;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize / scale);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_pading_10dp), 0, 0);
            
            textView.setMaxLines(2);
            
            // The listener is never removed, so it runs again on each global layout, including
            // after a reused cell gets a new name.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new onGlobalLayoutListener(textView, 2));

            // Settings are reloaded for each new cell; a non-zero background setting selects the
            // light-background text colour.
            WebAccessApplication.loadSettings(mContext);
            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                textView.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            }
            
            FrameLayout frameLayout= new FrameLayout(mContext);
            frameLayout.setTag("frame");
            frameLayout.addView(imageView);
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(mThumbnailHeight, mThumbnailHeight));
            
            linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(frameLayout);
            linearLayout.addView(textView);
            // Top padding separates a cell from the row above it.
            linearLayout.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_padding_20dp), 0, 0);
        } else {
            linearLayout = (LinearLayout)convertView;
        }
        
        ContentInfo thumContentInfo;
        try {
            // Any exception here clears the cell's image and name before it is returned.
            linearLayout = (LinearLayout)setBackgroundColor(linearLayout, position);

            // May return null, which the code below handles by clearing the label.
            thumContentInfo = mMediaDataManager.getThumbnailData(position, mDownLoadCallback);
        } catch (Exception e) {
            e.printStackTrace();
            ((ImageView)linearLayout.findViewWithTag("image")).setImageDrawable(null);
            ((TextView)linearLayout.findViewWithTag("text")).setText(null);
            return linearLayout;
        }

        ImageView  imageView= (ImageView)linearLayout.findViewWithTag("image");
        // Called even when the data is null, leaving the null case to setImage.
        setImage(imageView, thumContentInfo);
        
        
        TextView textView = (TextView)linearLayout.findViewWithTag("text");
        
        if (thumContentInfo != null) {
            textView.setText(thumContentInfo.getName());
        } else {
            textView.setText(null);
        }
        
        return linearLayout;
    }
    
    
    /**
     * Uses the orientation passed in rather than reading the configuration. initVisibleItemNumbers
     * is run on the new sizes before the grid is asked to redraw.
     */
    public void onConfigurationChanged(int orientation) {
        if (WebAccessApplication.WINDOW_LARGE) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait_for_large);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait_for_large);
            } else {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape_for_large);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape_for_large);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait);
            } else {
                mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape);
                mThumbnailHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape);
            }
        }
        initVisibleItemNumbers();

        try {
            // IllegalStateException from the refresh is printed and ignored.
            this.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default of 2 for m_maxline is always replaced by the constructor argument.
     */
    class onGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private TextView m_view;
        private int  m_maxline = 2;
        
        public onGlobalLayoutListener(TextView view, int maxline) {
            m_view = view;
            m_maxline = maxline;
        }

        @Override
        public void onGlobalLayout() {
            // Keep the lines before the last allowed one and ellipsize the rest at its end
            try {
                // getLayout returns null before the view is first laid out; the resulting
                // NullPointerException is caught below, as are index errors.
                float line_width = m_view.getLayout().getLineMax(m_maxline - 1);

                int line_start_offset = m_view.getLayout().getLineStart(m_maxline - 1);

                CharSequence text = m_view.getText();
    
                // Example: with m_maxline 2 and the second line starting at offset 12, characters
                // 0 to 11 are kept unchanged and the rest is ellipsized to the width of the second
                // line.
                CharSequence first_elliplise = text.subSequence(0, line_start_offset);
    
                CharSequence remain_text = text.subSequence(line_start_offset, text.length());
                
                remain_text = TextUtils.ellipsize(remain_text, m_view.getPaint(), line_width, TextUtils.TruncateAt.END);
    
                // Joins the kept lines and the ellipsized tail; setting the text triggers another
                // layout pass and another call to this listener.
                String result = String.format("%s%s", first_elliplise.toString(), remain_text);
    
                m_view.setText(result);
            } catch ( java.lang.NullPointerException e ) {
                e.printStackTrace();
            } catch ( java.lang.IndexOutOfBoundsException e ) {
              e.printStackTrace();
            }
        }
    }
}
