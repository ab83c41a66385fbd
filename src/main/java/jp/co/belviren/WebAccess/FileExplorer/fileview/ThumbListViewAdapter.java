/*
 * Adapts thumbnail data to list rows, each a horizontal row of a square thumbnail frame and a text
 * column. The column holds a title of at most two lines above a single-line size label. Sizes are
 * chosen once in the constructor from the large-window flag alone. getView builds a row or reuses
 * one and fills it from mMediaDataManager. Directories hide the size line, and an inner layout
 * listener trims the title so that overflow ends in an ellipsis on its second line.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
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
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class ThumbListViewAdapter extends WebAccessViewAdapter {
    @SuppressWarnings("unused")
    static final String TAG = "ThumbListViewAdapter";

    /**
     * Used for both sides of the thumbnail, so it is square.
     */
    private int mThumbnailSize;
    /**
     * Split between the two text lines by integer division: 90 px gives a 60 px title and a 30 px
     * size line; 100 px gives 66 and 33.
     */
    private int mTextHeigt;
    /**
     * Whole-pixel sizes applied as px without any font-scale adjustment.
     */
    private int mTextSize;
    private int mSubTextSize;

    public ThumbListViewAdapter(Context context) {
        super(context);

        if (WebAccessApplication.WINDOW_LARGE) {
            mThumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size_for_large);
            mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height_for_large);
            mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size_for_large);
            // Both branches read the same resource for the sub-text size.
            mSubTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
        } else {
            mThumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
            mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height);
            mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size);
            mSubTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
        }
    }
    
    /**
     * Reused rows keep the sizes and colours they were built with; the code below updates only the
     * background, image, texts and size-line visibility.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;
        
        if (!checkReuseableView(convertView)) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mThumbnailSize, mThumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
            imageView.setTag("image");

            TextView titleView = new TextView(mContext);
            titleView.setTag("title");
            titleView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt * 2 / 3));
            titleView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            titleView.setMaxLines(2);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // The listener is attached once and never removed, so it re-trims the title after
            // every global layout.
            titleView.getViewTreeObserver().addOnGlobalLayoutListener(new onGlobalLayoutListener(titleView, 2));
            // Overrides the gravity set above; the title is left-aligned and vertically centred.
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            TextView sizeView = new TextView(mContext);
            sizeView.setTag("size");
            sizeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt / 3));
            sizeView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTextSize);
            sizeView.setSingleLine();
            // A long size string is cut in the middle and stays on one line.
            sizeView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            sizeView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // A non-zero background setting selects the light-background colours for both text
            // views.
            WebAccessApplication.loadSettings(mContext);
            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                titleView.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
                sizeView.setTextColor(mContext.getResources().getColor(R.color.background_light_sub_text_color));
            } else {
                titleView.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
                sizeView.setTextColor(mContext.getResources().getColor(R.color.background_dark_sub_text_color));
            }

            LinearLayout textLayout = new LinearLayout(mContext);
            textLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTextHeigt));
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

            textLayout.addView(titleView);
            textLayout.addView(sizeView);
            
            FrameLayout frameLayout= new FrameLayout(mContext);
            frameLayout.setTag("frame");
            frameLayout.addView(imageView);

            linearLayout = new LinearLayout(mContext);
            linearLayout.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp),
                                    0,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp),
                                    0);
            // Records the position the row was first built for; reused rows keep that first value.
            linearLayout.setTag(Integer.valueOf(position));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(frameLayout);
            linearLayout.addView(textLayout);
        } else {
            linearLayout = (LinearLayout)convertView;
        }

        ContentInfo thumContentInfo;
        try {
            linearLayout = (LinearLayout)setBackgroundColor(linearLayout, position);

            thumContentInfo = mMediaDataManager.getThumbnailData(position, mDownLoadCallback);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException : positioni = " + position);
            return linearLayout;
        } catch (Exception e) {
            Log.e(TAG, "Exception : position = " + position);
            return linearLayout;
        }

        ImageView  imageView= (ImageView)linearLayout.findViewWithTag("image");
        setImage(imageView, thumContentInfo);

        TextView titleView = (TextView)linearLayout.findViewWithTag("title");
        TextView sizeView = (TextView)linearLayout.findViewWithTag("size");

        if (thumContentInfo != null) {
            String displaySize;
            // Visibility is set in both branches, so a reused row that last showed a directory
            // shows its size line again.
            if (thumContentInfo.isDirectory()) {
                sizeView.setVisibility(View.GONE);
                displaySize = "";
            } else {
                sizeView.setVisibility(View.VISIBLE);
                displaySize = FileUtil.getFileSizeString(thumContentInfo.getSize());
            }
            
            titleView.setText(thumContentInfo.getName());
            sizeView.setText(displaySize);
        } else {
            // Clears both texts but leaves the size line's visibility as it was.
            titleView.setText(null);
            sizeView.setText(null);
        }

        return linearLayout;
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
                Layout layout = m_view.getLayout();
                // Skips the trimming until the view has a layout; index errors are still caught
                // below.
                if (layout != null) {
    
                    float line_width = m_view.getLayout().getLineMax(m_maxline - 1);
    
                    int line_start_offset = m_view.getLayout().getLineStart(m_maxline - 1);

                    CharSequence text = m_view.getText();
    
                    // Example: with m_maxline 2 and the second line starting at offset 12,
                    // characters 0 to 11 stay unchanged and the rest is ellipsized to the width of
                    // the second line.
                    CharSequence first_elliplise = text.subSequence(0, line_start_offset);
    
                    CharSequence remain_text = text.subSequence(line_start_offset, text.length());
    
                    remain_text = TextUtils.ellipsize(remain_text, m_view.getPaint(), line_width, TextUtils.TruncateAt.END);
    
                    String result = String.format("%s%s", first_elliplise.toString(), remain_text);
    
                    // Setting the text triggers another layout pass, so this listener runs again
                    // on the trimmed title.
                    m_view.setText(result);
                }
            } catch ( NullPointerException e ) {
                e.printStackTrace();
            } catch ( IndexOutOfBoundsException e ) {
              e.printStackTrace();
            }
        }
    }
}
