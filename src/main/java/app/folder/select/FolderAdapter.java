/*
 * Backs a single-choice folder list in which each row shows a folder name, its icon and a gray or
 * green selection mark. Row taps arrive through FolderClickListener and go to toggleSelection.
 * That method keeps selectedPosition and selectedView in step, swaps the marks, then updates the
 * host activity's select button and selectedIndex. getView redraws the green mark from
 * selectedPosition, so the choice survives row recycling.
 */
package app.folder.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.activity.FolderSelectBaseActivity;
import app.folder.FolderItem;
import app.nas.list.ItemClickListener;
import jp.co.belviren.WebAccess.R;

public final class FolderAdapter extends BaseAdapter {

    public final List<FolderItem> items;

    public static final int INITIAL_VALUE = 0;

    public LayoutInflater inflater = null;
    /**
     * The mark image of the selected row, or null when there is none; toggleSelection turns it
     * gray when another row is chosen.
     */
    public ImageView selectedView = null;
    /**
     * -1 means nothing is selected; any other value is an index into items.
     */
    public int selectedPosition = -1;

    public SelectionListener listener = null;

    /**
     * Declares no methods; toggleSelection casts the stored listener to FolderSelectBaseActivity,
     * so the object passed in must be that activity.
     */
    public interface SelectionListener {
    }

    public FolderAdapter(Context context, ArrayList<FolderItem> items,
                         FolderAdapter.SelectionListener listener) {
        this.items = items;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change if items is reordered.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FolderItem item = (FolderItem) getItem(position);

        if (view == null) {
            view = inflater.inflate(R.layout.folder_select_list, null);
        }

        TextView folderName = (TextView) view.findViewWithTag("title");
        folderName.setText(item.name);

        ImageView folderIcon = (ImageView) view.findViewWithTag("tag");
        // An iconRes of -1 means no custom icon, so the generic folder drawable is shown instead.
        folderIcon.setImageResource(
                item.iconRes == -1
                        ? R.drawable.ic_folder
                        : item.iconRes
        );

        ImageView selectIcon = (ImageView) view.findViewWithTag("button1");
        selectIcon.setOnClickListener(new ItemClickListener(this, position, 1));
        // Reset to gray before the check below because a recycled row may still show green from
        // another position.
        selectIcon.setImageResource(R.drawable.ic_gray);

        LinearLayout row = (LinearLayout) view.findViewWithTag("parent");
        // A tap anywhere on the row toggles selection, acting on the mark image rather than on the
        // row view.
        row.setOnClickListener(new FolderClickListener(this, position, selectIcon));


        if (position == selectedPosition) {
            selectIcon.setImageResource(R.drawable.ic_green);
            // Points the tracked view at the freshly drawn mark, so a later toggle grays the image
            // that is actually on screen.
            selectedView = selectIcon;
        }

        return view;
    }

    /**
     * Works as a toggle over a single selection. With row 2 selected, tapping 2 sets -1 and grays
     * it, while tapping 5 grays row 2, records 5 and turns it green. With nothing selected,
     * tapping 3 records 3 and turns it green.
     */
    public void toggleSelection(final View view, final int position) {
        ImageView imageView = (ImageView) view;

        // トグルにする（選択されているものを再度タップしたら選択解除処理する）
        if (-1 != selectedPosition) {
            // 現在選択されているものと同じ項目を選択しなおした時は、選択を解除する処理とする
            if (selectedPosition == position) {
                selectedPosition = -1;// 代わりにnullを使う
                selectedView = null;// 同上
                imageView.setImageResource(R.drawable.ic_gray);
            } else {
                // 事前に選択されていたものがあれば、選択解除でアイコンを元に戻す
                selectedView.setImageResource(R.drawable.ic_gray);

                // 変数の状態も変わったので選択されたものに変更
                selectedPosition = position;
                selectedView = imageView;

                // 新たにタップされた項目のアイコンを変えて選択した感じにする
                imageView.setImageResource(R.drawable.ic_green);
            }

        }
        // 事前になにも選択されていなければ状態変数を更新し、アイコンを変えて選択した感じにする
        else {
            // 変数の状態も変わったので選択されたものに変更
            selectedPosition = position;
            selectedView = imageView;

            // タップされた項目のアイコンを変えて選択した感じにする
            imageView.setImageResource(R.drawable.ic_green);
        }

        // フォルダ選択後、選択ボタンを有効にする
        FolderSelectBaseActivity activity = (FolderSelectBaseActivity) this.listener;
        Button selectButton = activity.findViewById(R.id.select_button);

        // The button is enabled only while some row is selected; selectedIndex mirrors
        // selectedPosition, including -1.
        selectButton.setEnabled(selectedPosition != -1);
        activity.selectedIndex = selectedPosition;
    }
}
