/*
 * A dialog setting that shows a two-column grid of NAS icons, each with a model name taken from
 * resource arrays. The stored value is the chosen index as a decimal string, and it defaults to
 * "0". When the dialog opens, the stored index is read into mSelect. A tap on a grid cell moves
 * the cyan highlight, and a positive close stores mSelect and reports it to the change listener.
 * getName and setName map between that index and entries of the icon name array.
 */
package jp.co.belviren.WebAccess.FileExplorer.nas;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belviren.WebAccess.R;

/**
 * このクラスは、NASリスト画面を設定統合したプリファレンスです。
 */
public class NasListPreference extends DialogPreference {

    /** NASアイコン用の画像データ 配列 */
    private TypedArray images = getContext().getResources().obtainTypedArray(R.array.nas_icon_list);

    /** NAS製品名用の文字列 配列 */
    private String[] strings = getContext().getResources().getStringArray(R.array.nas_model_list);

    /** NASアイコン名用の文字列 配列 */
    private String[] names = getContext().getResources().getStringArray(R.array.nas_iconname_list);

    /** NASリスト項目 選択位置 */
    int mSelect = -1;
    
    /** アイコンの横幅 */
    public int mIconWidth;
    /** アイコンの縦幅 */
    public int mIconHeight;
    /** テキストの横幅 */
    public int mTextWidth;
    /** テキストの縦幅 */
    public int mTextHeight;
    /** テキストのパディング */
    public int mTextPadding;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            属性セット
     */
    public NasListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These dimension resources are converted to pixels once here and then used to size every
        // grid cell's icon and text.
        mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_width);
        mIconHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_height);
        mTextWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_width);
        mTextHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_height);
        mTextPadding = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_padding);
    }

    @Override
    protected View onCreateDialogView() {

        // The stored index is read again on each open, so a choice made in a cancelled earlier
        // dialog is dropped. A stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        mSelect = Integer.parseInt(getPersistedString("0"));

        // 表示ダイアログを生成
        GridView list = new GridView(getContext());
        // One cell holds an icon above its name, so the list is laid out as a fixed two-column
        // grid.
        list.setNumColumns(2);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                // 背景色を戻す
                if (mSelect >= 0) {
                    // Each cell is tagged with its Integer position in getView, which lets the old
                    // highlighted cell be found by tag. The lookup gives null when that cell is
                    // not currently a child of the grid, for example after it is scrolled out.
                    View vv = av.findViewWithTag(mSelect);
                    if (vv != null) {
                        vv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // 新規選択
                mSelect = position;
                // This only changes what is shown; nothing is stored until the dialog closes with
                // a positive result.
                v.setBackgroundColor(Color.CYAN);
            }
        });
        list.setAdapter(new BaseAdapter() {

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

                // convertView is ignored, so a fresh cell is built on every call. images must hold
                // at least as many entries as strings, because positions run up to getCount minus
                // one.
                ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(new AbsListView.LayoutParams(mIconWidth, mIconHeight));
                icon.setPadding(0, 0, 0, 0);
                Drawable drawable = images.getDrawable(position);
                icon.setImageDrawable(drawable);

                TextView text = new TextView(getContext());
                text.setLayoutParams(new AbsListView.LayoutParams(mTextWidth, mTextHeight));
                text.setPadding(mTextPadding, 0, 0, 0);
                text.setText(strings[position]);

                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.VERTICAL);
                linear.addView(icon);
                linear.addView(text);
                // When a cell is rebuilt, for example on scrolling back, it is coloured again from
                // mSelect so the highlight survives.
                if (position == mSelect ) {
                    linear.setBackgroundColor(Color.CYAN);
                } else {
                	linear.setBackgroundColor(Color.TRANSPARENT);
                }
                // This tag is what the click handler looks up to clear the old highlight.
                linear.setTag(position);
                return linear;
            }

            @Override
            public int getCount() {
                return strings.length;
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(list);

        return linearLayout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The index is stored first and then the same string goes to the change listener; the
            // listener's return value is not used.
            persistString(Integer.toString(mSelect));
            callChangeListener(Integer.toString(mSelect));
        }

        super.onDialogClosed(positiveResult);
    }

    /**
     * 選択状態を初期値に戻す
     */
    public void init() {
    	// Only the stored value is reset here; mSelect is picked up from it the next time the
    	// dialog opens.
    	persistString("0");
    }

    /**
     * アイコンデータ番号の取得
     * 
     * @return アイコンデータ番号
     */
    public int getIndex() {
        return Integer.parseInt(getPersistedString("0"));
    }

    /**
     * アイコン名の取得
     * 
     * @return アイコン名
     */
    public String getName() {
        int i = Integer.parseInt(getPersistedString("0"));
        // An index outside the array gives an empty string, for example a stored 5 with three
        // names.
        if ((names.length > i) && (i > -1)) {
            return names[i];
        } else {
            return "";
        }
    }

    /**
     * アイコンデータ番号の設定
     * 
     * @param iconNo
     *            アイコンデータ番号
     */
    public void setIndex(int iconNo) {
        // There is no range check here. An index at or beyond strings.length leaves no cell
        // highlighted when the dialog opens.
        mSelect = iconNo;
        persistString(Integer.toString(mSelect));
    }



    /**
     * アイコン名からアイコンデータ番号を設定(該当なしの場合は0)
     * 
     * @param iconName
     *            アイコン名
     */
    public void setName(String iconName) {
        // An empty name leaves the stored index as it is; a null name throws NullPointerException.
        if (iconName.equals("")) {
            return;
        } else {
            int iconIndex = 0;
            // The first match wins, and an unknown name falls back to 0. For example, with names
            // {"a","b"} the name "c" stores "0".
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(iconName)) {
                    iconIndex = i;
                    break;
                }
            }
            mSelect = iconIndex;
            persistString(Integer.toString(mSelect));
        }
    }


}
