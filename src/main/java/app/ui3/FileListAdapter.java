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
    public ArrayList<FileViewState> items;
    public boolean scrollEnabled = true;
    public int playingPosition;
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

        final int IMAGE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
        final int IMAGE_HEIGHT = IMAGE_WIDTH;
        final int TEXT_SIZE = context.getResources()
                .getDimensionPixelSize(R.dimen.list_text_size);
        final int TEXT_HEIGHT_REF = context.getResources()
                .getDimensionPixelSize(R.dimen.list_text_height);

        LinearLayout linearLayout = (LinearLayout) convertView;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setTag("image");

        //下段のTextViewに、再生状態やエラーのメッセージを表示

        TextView textView1 = new TextView(context);
        textView1.setTag("size");
        textView1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TEXT_HEIGHT_REF / 3));
        textView1.setPadding(20, 0, 0, 0);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) TEXT_SIZE / 3 * 2);
        textView1.setSingleLine();
        textView1.setTextColor(context.getColor(R.color.background_normal_main_text_color));
        //scrolling textviewを使いまわすとscrollが動いたままになるため、再利用したときは、scrollをfalseにする
        if (linearLayout != null) {
            TextView oldScrollingTextView = linearLayout.findViewWithTag(
                    "titleM");
            if (oldScrollingTextView != null) {
                oldScrollingTextView.setSelected(false);
            }
        }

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
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TEXT_HEIGHT_REF + TEXT_SIZE / 3 * 2
        );

        textlinearLayout.setLayoutParams(layoutParams);

        textlinearLayout.setOrientation(LinearLayout.VERTICAL);
        textlinearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        textlinearLayout.addView(textView1);

        TextView textView2;
        if (position == playingPosition && scrollEnabled) {
            // A single-line marquee scrolls the title while the row is selected.
            textView2 = new TextView(context);
            textView2.setSingleLine();
            textView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView2.setMarqueeRepeatLimit(-1);
            textView2.setText(itemName);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            textView2.setTag("titleM");
            textView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            TEXT_HEIGHT_REF / 2
                    )
            );
            if (!scrollPaused) {
                textView2.setSelected(true);
            }
        } else {
            textView2 = new TextView(context);
            textView2.setText(itemName);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            textView2.setTag("titleT");
            textView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TEXT_HEIGHT_REF / 2));
            textView2.setSingleLine();
            textView2.setHorizontallyScrolling(true);
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            textView2.setGravity(Gravity.CENTER_VERTICAL);
            textView2.setTextColor(context.getColor(R.color.background_normal_main_text_color));
        }
        textlinearLayout.addView(textView2);

        linearLayout.addView(textlinearLayout);

        imageView = linearLayout.findViewWithTag("image");
        if (position == playingPosition && scrollEnabled) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_menu_forward);
            TextView oldScrollingTextView = linearLayout.findViewWithTag("titleM");
            oldScrollingTextView.setPadding(0, 0, 0, 0);
            oldScrollingTextView.setText(itemName);

        } else {
            imageView.setVisibility(View.GONE);
            textView2 = linearLayout.findViewWithTag("titleT");
            textView2.setPadding(20, 0, 0, 0);
            textView2.setText(itemName);
            textView2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        textView1 = linearLayout.findViewWithTag("size");

        if (items.get(position).shared) {
            if (items.get(position).url != null) {
                if (items.get(position).status == 2) {
                    textView1.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.music_play_error);
                } else if (items.get(position).status == 3) {
                    textView1.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.network_error);
                } else if (items.get(position).status == 4) {
                    textView1.setVisibility(View.VISIBLE);
                    text = context.getString(R.string.network_connect);
                } else {
                    textView1.setVisibility(View.GONE);
                    return linearLayout;
                }
            } else {
                textView1.setVisibility(View.VISIBLE);
                text = context.getString(R.string.get_playlist_error);
            }
        } else {
            textView1.setVisibility(View.VISIBLE);
            text = context.getString(R.string.get_playlist);
        }
        textView1.setText(text);
        return linearLayout;
    }
}
