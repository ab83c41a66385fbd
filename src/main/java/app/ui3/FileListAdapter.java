/*
 * Builds one row view per FileViewState for a list, showing the item's name and a one-line status
 * message. getCount reports 0 while items is null, so the list asks for no rows until a list is
 * assigned. getView builds a fresh row on every call and uses convertView only to stop the marquee
 * of the reused row. The row at playingPosition gets an icon and, when scrollEnabled, a marquee
 * title that runs unless scrollPaused; these public fields are read inside getView, so new values
 * show on rows built after the change.
 */
package app.ui3;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;

public final class FileListAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Row data read by position; getView uses the name, shared flag, url and status of
     * items.get(position).
     */
    public ArrayList<FileViewState> items;
    public boolean scrollEnabled = true;
    /**
     * Compared with position in getView; only an exact match while scrollEnabled is true gets the
     * icon and the marquee title.
     */
    public int playingPosition;
    /**
     * When true, the marquee title is still built but left unselected, so its text stays still.
     */
    public boolean scrollPaused = false;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String itemName = items.get(position).item.getName();

        String text = "";

        // Pixel sizes come from dimension resources, and row heights are fractions of
        // TEXT_HEIGHT_REF; for example, a value of 90 gives a 30 px status line and a 45 px title.
        final int IMAGE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
        final int TEXT_SIZE = context.getResources()
                .getDimensionPixelSize(R.dimen.list_text_size);
        final int TEXT_HEIGHT_REF = context.getResources()
                .getDimensionPixelSize(R.dimen.list_text_height);

        LinearLayout linearLayout = (LinearLayout) convertView;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setTag("image");

        //下段のTextViewに、再生状態やエラーのメッセージを表示

        TextView statusText = new TextView(context);
        statusText.setTag("size");
        statusText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TEXT_HEIGHT_REF / 3));
        statusText.setPadding(20, 0, 0, 0);
        // Float division keeps the fraction, so a TEXT_SIZE of 40 gives 40f / 3 * 2 ≈ 26.67 px.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TEXT_SIZE / 3 * 2);
        statusText.setSingleLine();
        statusText.setTextColor(context.getColor(R.color.background_normal_main_text_color));
        //scrolling textviewを使いまわすとscrollが動いたままになるため、再利用したときは、scrollをfalseにする
        if (linearLayout != null) {
            TextView oldScrollingTextView = linearLayout.findViewWithTag(
                    "titleM");
            if (oldScrollingTextView != null) {
                oldScrollingTextView.setSelected(false);
            }
        }

        // A new row is always created, so convertView is never returned; only its marquee was
        // stopped above.
        linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(imageView);

        LinearLayout textlinearLayout = new LinearLayout(context);
        textlinearLayout.setPaddingRelative(
                context.getResources()
                        .getDimensionPixelOffset(R.dimen.music_player_list_padding_start),
                0,
                context.getResources()
                        .getDimensionPixelOffset(R.dimen.music_player_list_padding_end),
                0
        );
        // Integer math drops the fraction before doubling, so TEXT_SIZE 40 and TEXT_HEIGHT_REF 90
        // give 90 + 13 * 2 = 116 px.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TEXT_HEIGHT_REF + TEXT_SIZE / 3 * 2
        );

        textlinearLayout.setLayoutParams(layoutParams);

        textlinearLayout.setOrientation(LinearLayout.VERTICAL);
        textlinearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // The status line is added first, so it sits above the title in this vertical column.
        textlinearLayout.addView(statusText);

        TextView titleText;
        // The same condition is tested again below to set the icon and padding, so both tests must
        // change together.
        if (position == playingPosition && scrollEnabled) {
            // A single-line marquee scrolls the title while the row is selected.
            titleText = new TextView(context);
            titleText.setSingleLine();
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee indefinitely.
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setText(itemName);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            titleText.setTag("titleM");
            titleText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            TEXT_HEIGHT_REF / 2
                    )
            );
            if (!scrollPaused) {
                // A TextView's marquee runs only while the view is selected.
                titleText.setSelected(true);
            }
        } else {
            titleText = new TextView(context);
            titleText.setText(itemName);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            titleText.setTag("titleT");
            titleText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TEXT_HEIGHT_REF / 2));
            titleText.setSingleLine();
            titleText.setHorizontallyScrolling(true);
            // Other rows cut a long name with an ellipsis at the end instead of scrolling it.
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setTextColor(context.getColor(R.color.background_normal_main_text_color));
        }
        textlinearLayout.addView(titleText);

        linearLayout.addView(textlinearLayout);

        // Views are looked up again by the tags set above ("image", "titleM", "titleT", "size"),
        // so renaming a tag breaks these lookups.
        imageView = linearLayout.findViewWithTag("image");
        if (position == playingPosition && scrollEnabled) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_menu_forward);
            TextView oldScrollingTextView = linearLayout.findViewWithTag("titleM");
            oldScrollingTextView.setPadding(0, 0, 0, 0);
            oldScrollingTextView.setText(itemName);

        } else {
            imageView.setVisibility(View.GONE);
            titleText = linearLayout.findViewWithTag("titleT");
            // Rows without the icon get 20 px of left padding before the name.
            titleText.setPadding(20, 0, 0, 0);
            titleText.setText(itemName);
            titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        statusText = linearLayout.findViewWithTag("size");

        // An item that is not shared shows the get_playlist string, and a shared item with no url
        // shows get_playlist_error. A shared item with a url shows one of three messages for
        // status 2, 3 or 4.
        if (items.get(position).shared) {
            if (items.get(position).url != null) {
                if (items.get(position).status == 2) {
                    statusText.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.music_play_error);
                } else if (items.get(position).status == 3) {
                    statusText.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.network_error);
                } else if (items.get(position).status == 4) {
                    statusText.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.network_connect);
                } else {
                    // Any other status hides the status line and returns early, leaving its text
                    // empty.
                    statusText.setVisibility(View.GONE);
                    return linearLayout;
                }
            } else {
                statusText.setVisibility(View.VISIBLE);
                text = context.getString(R.string.get_playlist_error);
            }
        } else {
            statusText.setVisibility(View.VISIBLE);
            text = context.getString(R.string.get_playlist);
        }
        statusText.setText(text);
        return linearLayout;
    }
}
