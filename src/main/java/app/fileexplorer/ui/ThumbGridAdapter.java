/*
 * Builds the cells of a thumbnail grid. Each cell is a vertical layout holding a square frame with
 * the thumbnail, and a name label below it. Children are found again by their tags "image" and
 * "text", so a reused cell is refilled without being rebuilt. For each position, getView sets the
 * selection state, fetches the item from the view model, and sets its icon and name.
 * ThumbGridEllipsizer cuts the name to two lines, ending the second with an ellipsis.
 */
package app.fileexplorer.ui;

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

import androidx.fragment.app.FragmentActivity;

import app.model.file.FileItem;

import jp.co.belviren.WebAccess.R;

public final class ThumbGridAdapter extends BaseThumbAdapter {
    public final float textSize;
    public final int textHeight;
    /**
     * Pixel sizes taken from the orientation-specific resources chosen in the constructor.
     */
    public int itemWidth;
    public int thumbSize;

    public ThumbGridAdapter(FragmentActivity activity) {
        super(activity);
        // Cell and thumbnail sizes are read once here, so a rotation needs a new adapter to pick up
        // the other set.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait);
            this.thumbSize = this.context.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait);
        } else {
            this.itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape);
            this.thumbSize = this.context.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape);
        }
        this.textHeight = this.context.getResources().getDimensionPixelSize(R.dimen.grid_text_height);
        this.textSize = this.context.getResources().getDimension(R.dimen.grid_text_size);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean newConvertView;
        LinearLayout selectedLayout;

        // A recycled view is only reused when it is not marked as selected
        if (convertView == null) {
            newConvertView = true;
        } else {
            newConvertView = ((Boolean) convertView.getTag()).equals(Boolean.TRUE);
        }
        if (newConvertView) {
            TextView fileName;
            // The structure is a vertical LinearLayout holding a FrameLayout with this ImageView,
            // then the TextView. The string tags are how the rest of getView, and later reuses,
            // find these children.
            ImageView thumbImage = new ImageView(this.context);
            thumbImage.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setTag("image");
            fileName = new TextView(this.context);
            fileName.setTag("text");
            // The label is half the cell width and has the fixed text height.
            fileName.setLayoutParams(new AbsListView.LayoutParams((int) (this.itemWidth * 0.5f), this.textHeight));
            // Dividing by fontScale undoes the user's font scale: 28px at fontScale 1.4 sets 20px.
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize / this.context.getResources().getConfiguration().fontScale);
            fileName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            fileName.setGravity(Gravity.CENTER_HORIZONTAL);
            fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fileName.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.grid_item_pading_10dp), 0, 0);
            fileName.setMaxLines(2);
            // While attached, the second line is re-cut on every layout pass.
            final ThumbGridEllipsizer ellipsizer = new ThumbGridEllipsizer(fileName);
            fileName.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(ellipsizer);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(ellipsizer);
                }
            });
            fileName.setTextColor(this.context.getColor(R.color.background_normal_main_text_color));
            FrameLayout frameLayout = new FrameLayout(this.context);
            frameLayout.setTag("frame");
            frameLayout.addView(thumbImage);
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            selectedLayout = new LinearLayout(this.context);
            selectedLayout.setOrientation(LinearLayout.VERTICAL);
            selectedLayout.setGravity(Gravity.CENTER);
            selectedLayout.addView(frameLayout);
            selectedLayout.addView(fileName);
            selectedLayout.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.grid_item_padding_20dp), 0, 0);
        } else {
            selectedLayout = (LinearLayout) convertView;
        }
        FileItem fileItem;
        try {
            // The selection state is set first, so the highlight and the Boolean tag match this
            // position even if the fetch then fails.
            applySelectionState(selectedLayout, position);
            fileItem = this.viewModel.fetchItem(position, this.downloadListener);
        } catch (Exception e) {
            ((ImageView) selectedLayout.findViewWithTag("image")).setImageDrawable(null);
            return selectedLayout;
        }
        // A null item from the view model gives the generic icon and an empty label.
        setThumbnailIcon((ImageView) selectedLayout.findViewWithTag("image"), fileItem);
        ((TextView) selectedLayout.findViewWithTag("text")).setText(fileItem != null ? fileItem.getName() : null);
        return selectedLayout;
    }

    /**
     * Cuts a label to maxLines lines. It keeps everything before the last allowed line and
     * ellipsizes the rest to that line's width.
     */
    public final class ThumbGridEllipsizer implements ViewTreeObserver.OnGlobalLayoutListener {
        public final TextView textView;
        public int maxLines = 2;

        public ThumbGridEllipsizer(TextView textView) {
            this.textView = textView;
            this.maxLines = 2;
        }

        @Override
        public final void onGlobalLayout() {
            try {
                // With maxLines 2 the index is 1. A name laid out over three lines keeps its first
                // line, and the text from the second line on is shortened, with a trailing
                // ellipsis, to the width the second line uses.
                int lineIndex = this.maxLines - 1;
                float lineMax = textView.getLayout().getLineMax(lineIndex);
                int start = textView.getLayout().getLineStart(lineIndex);
                CharSequence text = textView.getText();
                // Setting the text requests another layout, so this runs again on the shortened
                // text.
                textView.setText(String.format("%s%s", new Object[]{text.subSequence(0, start), TextUtils.ellipsize(text.subSequence(start, text.length()), textView.getPaint(), lineMax, TextUtils.TruncateAt.END)}));
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
    }

}
