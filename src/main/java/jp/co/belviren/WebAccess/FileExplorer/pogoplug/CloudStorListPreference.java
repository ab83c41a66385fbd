/*
 * Shows a dialog preference whose content is a two-column grid of icons and names taken from two
 * resource arrays, and persists the chosen grid position as a decimal string. When the dialog view
 * is built, the persisted value becomes the current selection. Tapping a cell moves the cyan
 * highlight to it, and the positive button persists the selection and calls the change listener.
 * init, getIndex and setIndex read or write the same persisted string outside the dialog, with "0"
 * as the default.
 */
package jp.co.belviren.WebAccess.FileExplorer.pogoplug;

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

public class CloudStorListPreference extends DialogPreference
{
    /**
     * Pixel sizes read from dimension resources once in the constructor and applied to every grid
     * cell's icon and caption.
     */
    public int mIconWidth;
    public int mIconHeight;
    public int mTextWidth;
    public int mTextHeight;
    public int mTextPadding;
    /**
     * Selected grid position, where -1 means none; it is overwritten from the persisted value each
     * time the dialog view is built.
     */
    int mSelect = -1;

    public CloudStorListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_width);
        mIconHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_icon_height);
        mTextWidth = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_width);
        mTextHeight = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_height);
        mTextPadding = context.getResources().getDimensionPixelSize(R.dimen.pref_nas_text_padding);
    }

    @Override
    protected View onCreateDialogView() {
        // With nothing persisted, the default "0" selects the first cell; a persisted string that
        // is not an integer makes parseInt throw.
        mSelect = Integer.parseInt(getPersistedString("0"));
        GridView list = new GridView(getContext());
        list.setNumColumns(2);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {

            	// Cells are tagged with their position in getView, so the previous selection is
            	// found by tag. If it is not on screen the lookup gives null and it is skipped,
            	// because getView repaints it from mSelect when it is shown again.
            	if (mSelect >= 0){
            		View v = parent.findViewWithTag(mSelect);
            		if (v != null) {
            			v.setBackgroundColor(Color.TRANSPARENT);
            		}
            	}
            	mSelect = position;
            	view.setBackgroundColor(Color.CYAN);
            }
        });
        list.setAdapter(new BaseAdapter() {
            // Icons and names are paired by position, and getCount follows the name array.
            private TypedArray images = getContext().getResources().obtainTypedArray(R.array.cloudstor_icon_list);
            String[] strings = getContext().getResources().getStringArray(R.array.cloudstor_model_list);
            @Override
            public int getCount() {
                return strings.length;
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
                // A new cell is built on every call and convertView is ignored, so each cell's tag
                // and background always match the current mSelect.
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(mIconWidth, mIconHeight));
                imageView.setPadding(0, 0, 0, 0);
                Drawable icon = (Drawable) images.getDrawable(position);
                imageView.setImageDrawable(icon);

                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(mTextWidth, mTextHeight));
                textView.setPadding(mTextPadding, 0, 0, 0);
                textView.setText(strings[position]);

                LinearLayout linear = new LinearLayout(getContext());
                linear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.VERTICAL);
                linear.addView(imageView);
                linear.addView(textView);
                if( position == mSelect ){
                	linear.setBackgroundColor(Color.CYAN);
                }else{
                	linear.setBackgroundColor(Color.TRANSPARENT);
                }
                // The boxed position is used as the tag that the click listener looks up with
                // findViewWithTag.
                linear.setTag(position);

                return linear;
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
        // Only the positive button saves. On cancel, mSelect keeps the tapped value in memory
        // until the next dialog view reloads it from storage.
        if (positiveResult) {
            persistString(Integer.toString(mSelect));
            // The value is already persisted before the listener is called, and its return value
            // is ignored, so the listener cannot veto the change.
            callChangeListener(Integer.toString(mSelect));
        }
        super.onDialogClosed(positiveResult);
    }

    public void init() {
        // Resets only the stored value to the first entry; mSelect is left as it was.
        persistString("0");
    }

    public int getIndex() {
        return Integer.parseInt(getPersistedString("0"));
    }

    public void setIndex(int iconNo) {
        // No range check is done, so any int is stored as given.
        mSelect = iconNo;
        persistString(Integer.toString(mSelect));
    }

}
