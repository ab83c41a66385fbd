package app.fileexplorer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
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

/**
 * Grid adapter: each cell is a square thumbnail above a name of at most two lines.
 */
public final class ThumbGridAdapter extends BaseThumbAdapter {
    public final float textSize;
    public final int textHeight;
    public int itemWidth;
    public int thumbSize;

    public ThumbGridAdapter(FragmentActivity listener) {
        super(listener);
        // 1 is portrait. Cell and thumbnail sizes are read once here, so a rotation needs a new
        // adapter to pick up the other set.
        if (listener.getResources().getConfiguration().orientation == 1) {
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
    public final View getView(int i, View parentView, ViewGroup parent) {
        boolean newConvertView;
        LinearLayout selectedLayout;

        // A recycled view is only reused when it is not marked as selected
        if (parentView == null) {
            newConvertView = true;
        } else {
            // The tag is the Boolean written by applySelectionState. A view tagged TRUE is rebuilt
            // rather than reused.
            newConvertView = ((Boolean) parentView.getTag()).equals(Boolean.TRUE);
        }
        if (newConvertView) {
            Context thumbContext = this.context;
            TextView fileName;
            ImageView thumbImage = new ImageView(thumbContext);
            thumbImage.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImage.setTag("image");
            fileName = new TextView(thumbContext);
            fileName.setTag("text");
            // The label is half the cell width: a 200px cell gives a 100px label.
            fileName.setLayoutParams(new AbsListView.LayoutParams((int) (((float) this.itemWidth) * 0.5f), this.textHeight));
            // Unit 0 is pixels, and dividing by fontScale undoes the user's font scale: 28px at
            // fontScale 1.4 sets 20px.
            fileName.setTextSize(0, this.textSize / thumbContext.getResources().getConfiguration().fontScale);
            fileName.setTypeface(Typeface.defaultFromStyle(0));
            fileName.setGravity(1);
            fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            fileName.setPadding(0, thumbContext.getResources().getDimensionPixelSize(R.dimen.grid_item_pading_10dp), 0, 0);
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
            fileName.setTextColor(thumbContext.getColor(R.color.background_normal_main_text_color));
            FrameLayout frameLayout = new FrameLayout(thumbContext);
            frameLayout.setTag("frame");
            frameLayout.addView(thumbImage);
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(this.thumbSize, this.thumbSize));
            selectedLayout = new LinearLayout(thumbContext);
            selectedLayout.setOrientation(1);
            selectedLayout.setGravity(17);
            selectedLayout.addView(frameLayout);
            selectedLayout.addView(fileName);
            selectedLayout.setPadding(0, thumbContext.getResources().getDimensionPixelSize(R.dimen.grid_item_padding_20dp), 0, 0);
        } else {
            selectedLayout = (LinearLayout) parentView;
        }
        FileItem fileItem;
        try {
            applySelectionState(selectedLayout, i);
            fileItem = this.viewModel.fetchItem(i, this.downloadListener);
        } catch (Exception e) {
            ((ImageView) selectedLayout.findViewWithTag("image")).setImageDrawable(null);
            return selectedLayout;
        }
        setThumbnailIcon((ImageView) selectedLayout.findViewWithTag("image"), fileItem);
        ((TextView) selectedLayout.findViewWithTag("text")).setText(fileItem != null ? fileItem.getName() : null);
        return selectedLayout;
    }

    /**
     * Keeps everything before the second line as it is and cuts the remainder with a trailing
     * ellipsis to fit that line's width.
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
            int lineNum = this.maxLines;
            TextView textView = this.textView;
            try {
                // maxLines 2 gives line index 1.
                int lineIndex = lineNum - 1;
                float lineMax = textView.getLayout().getLineMax(lineIndex);
                int start = textView.getLayout().getLineStart(lineIndex);
                CharSequence text = textView.getText();
                // String.format yields a plain String, so any spans in the text are dropped.
                textView.setText(String.format("%s%s", new Object[]{text.subSequence(0, start), TextUtils.ellipsize(text.subSequence(start, text.length()), textView.getPaint(), lineMax, TextUtils.TruncateAt.END)}));
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
    }

}
