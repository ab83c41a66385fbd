package app.fileexplorer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * List adapter: each row is a thumbnail followed by a text column holding the name above a size
 * line.
 */
public final class ThumbListAdapter extends BaseThumbAdapter {
    public final int thumbSize;
    public final int textHeight;

    public final int titleTextSize;
    public final int subTextSize;

    public ThumbListAdapter(FragmentActivity listener) {
        super(listener);
        this.thumbSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
        this.textHeight = this.context.getResources().getDimensionPixelSize(R.dimen.list_text_height);
        this.titleTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_text_size);
        this.subTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.list_sub_text_size);
    }

    @Override
    public final View getView(int i, View parentView, ViewGroup parent) {
        boolean newConvertView;
        LinearLayout itemLayout;

        // A recycled view is only reused when it is not marked as selected
        if (parentView == null) {
            newConvertView = true;
        } else {
            // Same reuse rule as the grid: only a view tagged FALSE is reused.
            newConvertView = ((Boolean) parentView.getTag()).equals(Boolean.TRUE);
        }
        if (newConvertView) {
            Context thumbContext = this.context;
            TextView fileName;
            TextView fileSize;
            ImageView thumbImage = new ImageView(thumbContext);
            thumbImage.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setTag("image");
            fileName = new TextView(thumbContext);
            fileName.setTag("title");
            // The name takes two thirds of textHeight and the size line one third, so 90px gives
            // 60px and 30px.
            fileName.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (this.textHeight * 2) / 3));
            fileName.setPadding(thumbContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            // Unit 0 is pixels. Unlike the grid, this size is not divided by fontScale.
            fileName.setTextSize(0, titleTextSize);
            fileName.setMaxLines(2);
            fileName.setTypeface(Typeface.defaultFromStyle(0));
            fileName.setGravity(16);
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
            // This gravity (start, vertically centred) replaces the 16 set above.
            fileName.setGravity(8388627);
            fileSize = new TextView(thumbContext);
            fileSize.setTag("size");
            fileSize.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textHeight / 3));
            fileSize.setPadding(thumbContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, 0, 0);
            fileSize.setTextSize(0, subTextSize);
            fileSize.setSingleLine();
            fileSize.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fileSize.setGravity(8388627);
            fileName.setTextColor(thumbContext.getColor(R.color.background_normal_main_text_color));
            fileSize.setTextColor(thumbContext.getColor(R.color.background_normal_sub_text_color));
            LinearLayout titleEditAreaLayout = new LinearLayout(thumbContext);
            // The column is centred within textHeight, so the name centres when the size line is
            // gone.
            titleEditAreaLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textHeight));
            titleEditAreaLayout.setOrientation(1);
            titleEditAreaLayout.setVerticalGravity(16);
            titleEditAreaLayout.addView(fileName);
            titleEditAreaLayout.addView(fileSize);
            FrameLayout imageLayoutParent = new FrameLayout(thumbContext);
            imageLayoutParent.setTag("frame");
            imageLayoutParent.addView(thumbImage);
            itemLayout = new LinearLayout(thumbContext);
            itemLayout.setPadding(thumbContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0, thumbContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding_16dp), 0);
            // This Integer tag is replaced by the Boolean from applySelectionState before the row
            // is returned with content.
            itemLayout.setTag(i);
            itemLayout.setOrientation(0);
            itemLayout.setGravity(17);
            itemLayout.addView(imageLayoutParent);
            itemLayout.addView(titleEditAreaLayout);
        } else {
            itemLayout = (LinearLayout) parentView;
        }
        TextView titleText;
        TextView sizeText;
        FileItem fileItem;
        try {
            applySelectionState(itemLayout, i);
            fileItem = this.viewModel.fetchItem(i, this.downloadListener);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ThumbListViewAdapter", "IndexOutOfBoundsException : positioni = " + i);
            ((ImageView) itemLayout.findViewWithTag("image")).setImageDrawable(null);
            return itemLayout;
        } catch (Exception e) {
            Log.e("ThumbListViewAdapter", "Exception : position = " + i);
            ((ImageView) itemLayout.findViewWithTag("image")).setImageDrawable(null);
            return itemLayout;
        }
        setThumbnailIcon((ImageView) itemLayout.findViewWithTag("image"), fileItem);

        titleText = (TextView) itemLayout.findViewWithTag("title");
        sizeText = (TextView) itemLayout.findViewWithTag("size");
        if (fileItem != null) {
            String sizeData;
            // Visibility is set in both branches because a recycled row carries over the state of
            // the item it showed before.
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
            // Clears both lines so a recycled row does not keep the previous item's text.
            titleText.setText(null);
            sizeText.setText(null);
        }
        return itemLayout;
    }

    /**
     * Same second-line trimming as the grid ellipsizer, but the pass is skipped while no layout
     * exists yet.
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
            int lineNum = this.maxLines;
            TextView textView = this.textView;
            try {
                if (textView.getLayout() != null) {
                    int lineIndex = lineNum - 1;
                    float lineMax = textView.getLayout().getLineMax(lineIndex);
                    int start = textView.getLayout().getLineStart(lineIndex);
                    CharSequence text = textView.getText();
                    // Text before line index 1 is kept, and the rest is cut to that line's width
                    // with a trailing ellipsis.
                    textView.setText(String.format("%s%s", new Object[]{text.subSequence(0, start), TextUtils.ellipsize(text.subSequence(start, text.length()), textView.getPaint(), lineMax, TextUtils.TruncateAt.END)}));
                }
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
    }
}
