/*
 * Shows a two-column grid of NAS models, each an icon above a name, inside a dialog preference,
 * and stores the chosen position as a string. Building the dialog view reads the persisted index
 * into mSelect. The adapter highlights the cell whose position equals mSelect, and each click
 * moves the highlight and updates mSelect. Only a positive close persists mSelect and reports it
 * to the change listener. init, getIndex and setIndex read or write the persisted value directly.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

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
 * Nas種別一覧ダイアログ用
 * 
 */
public class NasListPreference extends DialogPreference {

    public int mIconWidth;

    public int mIconHeight;

    public int mTextWidth;

    public int mTextHeight;

    public int mTextPadding;

    /**
     * Selected grid position; it stays -1 until a dialog view is built or setIndex runs.
     */
    int mSelect = -1;

    public NasListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_width);
        mIconHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_height);
        mTextWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_width);
        mTextHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_height);
        mTextPadding = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_padding);
    }

    @Override
    protected View onCreateDialogView() {

        // When nothing is persisted the default "0" selects the first model; a non-numeric stored
        // string makes parseInt throw.
        mSelect = Integer.parseInt(getPersistedString("0"));

        final GridView li = new GridView(getContext());
        li.setNumColumns(2);
        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelect >= 0) {
                    // mSelect autoboxes to an Integer, which equals the Integer tag set in
                    // getView, so this finds the previously highlighted cell. The result is null
                    // when that cell is not currently a child of the grid.
                    View v = parent.findViewWithTag(mSelect);
                    if (v != null) {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                mSelect = position;
                view.setBackgroundColor(Color.CYAN);
            }
        });
        li.setAdapter(new BaseAdapter() {

            // Icons and names come from two parallel resource arrays, and getCount uses the name
            // array, so the icon array needs at least as many entries.
            private TypedArray images = getContext().getResources().obtainTypedArray(R.array.nas_icon_list);

            String[] strings = getContext().getResources().getStringArray(R.array.nas_model_list);

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return strings.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(mIconWidth, mIconHeight));
                imageView.setPadding(0, 0, 0, 0);
                Drawable icon = images.getDrawable(position);
                imageView.setImageDrawable(icon);

                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(mTextWidth, mTextHeight));
                textView.setPadding(mTextPadding, 0, 0, 0);
                textView.setText(strings[position]);

                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.VERTICAL);
                linear.addView(imageView);
                linear.addView(textView);

                // Example: with mSelect 2, cell 2 is drawn cyan and the rest transparent; tapping
                // cell 5 clears cell 2 through its tag, paints cell 5 and sets mSelect to 5.
                if (position == mSelect) {
                    linear.setBackgroundColor(Color.CYAN);
                } else {
                    linear.setBackgroundColor(Color.TRANSPARENT);
                }
                linear.setTag(Integer.valueOf(position));

                return linear;
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(li);
        return linearLayout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling leaves the persisted value untouched, although mSelect keeps the tapped
        // position until the next dialog view reloads it.
        if (positiveResult) {
            persistString(Integer.toString(mSelect));
            callChangeListener(Integer.toString(mSelect));
        }
        super.onDialogClosed(positiveResult);
    }

    public void init() {
        persistString("0");
    }

    public int getIndex() {
        return Integer.parseInt(getPersistedString("0"));
    }

    /**
     * Persists at once, without opening the dialog or calling the change listener.
     */
    public void setIndex(int iconNo) {
        mSelect = iconNo;
        persistString(Integer.toString(mSelect));
    }

}
