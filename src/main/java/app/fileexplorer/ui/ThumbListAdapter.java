/*
 * Builds the rows of a thumbnail list: a square thumbnail on the left, and beside it a column with
 * the file name over a size line. getView sets the selection state, fetches the item from the view
 * model, sets the icon through setThumbnailIcon and fills both text lines. The size line is hidden
 * for directories. Children are found again by the tags "image", "title" and "size", so a reused
 * row only has its contents replaced. ThumbListEllipsizer keeps the name to two lines with an
 * ellipsis, reapplied on each layout pass while the label is attached.
 */
package app.fileexplorer.ui;

import android.graphics.Typeface;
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

import androidx.fragment.app.FragmentActivity;

import app.media.FileUtil;
import app.model.file.FileItem;

import jp.co.belviren.WebAccess.R;

public final class ThumbListAdapter extends BaseThumbAdapter {
    /**
     * Pixel sizes read once from the list dimensions in the constructor; textHeight is shared
     * between the two text lines.
     */
    public final int thumbSize;
    public final int textHeight;

    public final int titleTextSize;
    public final int subTextSize;

    public ThumbListAdapter(FragmentActivity activity) {
        super(activity);
        this.thumbSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
        this.textHeight = this.context.getResources().getDimensionPixelSize(R.dimen.list_text_height);
        this.titleTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_text_size);
        this.subTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean newConvertView;
        LinearLayout itemLayout;

        // A recycled view is only reused when it is not marked as selected
        if (convertView == null) {
            newConvertView = true;
        } else {
            newConvertView = ((Boolean) convertView.getTag()).equals(Boolean.TRUE);
        }
        if (newConvertView) {
            TextView fileName;
            TextView fileSize;
            ImageView thumbImage = new ImageView(this.context);
            thumbImage.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setTag("image");
            fileName = new TextView(this.context);
            fileName.setTag("title");
            // The name gets two thirds of textHeight and the size line the remaining third: with
            // textHeight 90, that is 60 and 30 pixels.
            fileName.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (this.textHeight * 2) / 3));
            fileName.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            // Unlike the grid, this size is not divided by fontScale.
            fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            fileName.setMaxLines(2);
            fileName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            fileName.setGravity(Gravity.CENTER_VERTICAL);
            // The listener is registered only while the label is attached, so a detached row gets
            // no layout callbacks for this label.
            final ThumbListEllipsizer ellipsizer = new ThumbListEllipsizer(fileName);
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
            // This gravity (start, vertically centred) replaces the one set above.
            fileName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            fileSize = new TextView(this.context);
            fileSize.setTag("size");
            fileSize.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textHeight / 3));
            fileSize.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            fileSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
            fileSize.setSingleLine();
            // The size line stays on one line and is cut in the middle when it is too long.
            fileSize.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fileSize.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            fileName.setTextColor(this.context.getColor(R.color.background_normal_main_text_color));
            fileSize.setTextColor(this.context.getColor(R.color.background_normal_sub_text_color));
            LinearLayout titleEditAreaLayout = new LinearLayout(this.context);
            // The text column is as tall as textHeight and stacks the two lines vertically.
            titleEditAreaLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textHeight));
            titleEditAreaLayout.setOrientation(LinearLayout.VERTICAL);
            titleEditAreaLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            titleEditAreaLayout.addView(fileName);
            titleEditAreaLayout.addView(fileSize);
            FrameLayout imageLayoutParent = new FrameLayout(this.context);
            imageLayoutParent.setTag("frame");
            imageLayoutParent.addView(thumbImage);
            itemLayout = new LinearLayout(this.context);
            // The row has 16dp padding at both ends and centres its children.
            itemLayout.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, this.context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0);
            itemLayout.setTag(position);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER);
            itemLayout.addView(imageLayoutParent);
            itemLayout.addView(titleEditAreaLayout);
        } else {
            itemLayout = (LinearLayout) convertView;
        }
        TextView titleText;
        TextView sizeText;
        FileItem fileItem;
        try {
            // The selection state is set before the fetch, so it matches this position even when
            // the fetch throws.
            applySelectionState(itemLayout, position);
            fileItem = this.viewModel.fetchItem(position, this.downloadListener);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ThumbListViewAdapter", "IndexOutOfBoundsException : positioni = " + position);
            ((ImageView) itemLayout.findViewWithTag("image")).setImageDrawable(null);
            return itemLayout;
        } catch (Exception e) {
            Log.e("ThumbListViewAdapter", "Exception : position = " + position);
            ((ImageView) itemLayout.findViewWithTag("image")).setImageDrawable(null);
            return itemLayout;
        }
        setThumbnailIcon((ImageView) itemLayout.findViewWithTag("image"), fileItem);

        titleText = (TextView) itemLayout.findViewWithTag("title");
        sizeText = (TextView) itemLayout.findViewWithTag("size");
        if (fileItem != null) {
            String sizeData;
            // Rows are reused, so the size line is hidden for directories and made visible again
            // for files; setting only one of these would leave a reused row showing the wrong
            // state.
            if (fileItem.isDirectory()) {
                sizeData = "";
                sizeText.setVisibility(View.GONE);
            } else {
                sizeData = FileUtil.formatFileSize(fileItem.getSize());
                sizeText.setVisibility(View.VISIBLE);
            }
            titleText.setText(fileItem.getName());
            sizeText.setText(sizeData);
        } else {
            // With no item, both lines are cleared, but the size line keeps whatever visibility
            // the row last had.
            titleText.setText(null);
            sizeText.setText(null);
        }
        return itemLayout;
    }

    /**
     * Makes the same cut as the grid's ellipsizer, but does nothing while the label has no layout
     * yet.
     */
    public final class ThumbListEllipsizer implements ViewTreeObserver.OnGlobalLayoutListener {
        public final TextView textView;
        public int maxLines = 2;

        public ThumbListEllipsizer(TextView textView) {
            this.textView = textView;
            this.maxLines = 2;
        }

        @Override
        public final void onGlobalLayout() {
            try {
                if (textView.getLayout() != null) {
                    // maxLines 2 gives index 1. The text from the start of the second line on is
                    // shortened to the width that line takes, and appended to the unchanged first
                    // part.
                    int lineIndex = this.maxLines - 1;
                    float lineMax = textView.getLayout().getLineMax(lineIndex);
                    int start = textView.getLayout().getLineStart(lineIndex);
                    CharSequence text = textView.getText();
                    textView.setText(String.format("%s%s", new Object[]{text.subSequence(0, start), TextUtils.ellipsize(text.subSequence(start, text.length()), textView.getPaint(), lineMax, TextUtils.TruncateAt.END)}));
                }
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
    }
}
