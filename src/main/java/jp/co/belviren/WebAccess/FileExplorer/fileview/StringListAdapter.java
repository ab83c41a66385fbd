/*
 * Backs a list of text rows, each with a checkbox, from entries holding text, a checked flag and a
 * status. getView inflates textcheck_list and fills the child views tagged "text" and "check".
 * setStringList and addString add unchecked entries, and changeFlg toggles one. The index getters
 * check only the upper bound and return null, false or 0 past the end. Nothing here calls
 * notifyDataSetChanged, so the caller refreshes the view after changes.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;

public class StringListAdapter extends BaseAdapter {
    private ArrayList<StringInfomation> mStringList = new ArrayList<StringInfomation>();

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private float mTextSize;

    /**
     * The context is cast to Activity, so a non-Activity context throws here.
     */
    public StringListAdapter(Context Contxt, AttributeSet att) {
        mActivity = (Activity) Contxt;
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * mTextSize stays 0 until init is called, and getView applies it to every row.
     */
    public void init(float textSize) {
        mTextSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; a new one is inflated without a parent.
        if (convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.textcheck_list, null);

        TextView textview = (TextView) convertView.findViewWithTag("text");
        textview.setText(mStringList.get(position).mText);
        textview.setTextSize(mTextSize);
        // The row's tag is replaced by its position, while its children are still found by their
        // own tags.
        convertView.setTag(position);
        CheckBox check = (CheckBox) convertView.findViewWithTag("check");
        check.setChecked(mStringList.get(position).mFlg);
        return convertView;
    }

    @Override
    public int getCount() {
        if (mStringList == null)
            return (0);
        return mStringList.size();
    }

    @Override
    public Object getItem(int position) {
        return (null);
    }

    @Override
    public long getItemId(int position) {
        return (0);
    }

    /**
     * Replaces all entries, with each new one unchecked and status 0. An empty list leaves the
     * adapter empty, and a null list throws.
     */
    public void setStringList(ArrayList<String> list) {
        mStringList.clear();
        if (list.size() != 0) {
            for (int i = 0; list.size() > i; i++) {
                mStringList.add(new StringInfomation(list.get(i), false, 0));
            }
        }
    }

    /**
     * Returns a new list of the texts, so changing it does not affect the adapter.
     */
    public ArrayList<String> getStringList() {
        ArrayList<String> dummy = new ArrayList<String>();
        for (int i = 0; mStringList.size() > i; i++) {
            dummy.add(mStringList.get(i).mText);
        }
        return dummy;
    }

    public void addString(String text) {
        mStringList.add(new StringInfomation(text, false, 0));
    }

    public void removeString(String text) {
        for (int i = 0; mStringList.size() > i; i++) {
            if (mStringList.get(i).mText == text) {
                mStringList.remove(i);
            }
        }
    }

    /**
     * Flips the checked state: false becomes true and true becomes false. Returns false with no
     * change when index is at or past the size.
     */
    public boolean changeFlg(int index) {
        if (mStringList.size() > index) {
            if (mStringList.get(index).mFlg) {
                mStringList.get(index).mFlg = false;
            } else {
                mStringList.get(index).mFlg = true;
            }
            return true;
        }
        return false;
    }

    public String getText(int index) {
        if (mStringList.size() > index) {
            return mStringList.get(index).mText;
        } else {
            return null;
        }
    }

    public boolean getFlg(int index) {
        if (mStringList.size() > index) {
            return mStringList.get(index).mFlg;
        } else {
            return false;
        }
    }

    /**
     * Every entry is created here with status 0.
     */
    public int getStatus(int index) {
        if (mStringList.size() > index) {
            return mStringList.get(index).mStatus;
        } else {
            return 0;
        }
    }

    private class StringInfomation {
        public String mText;
        public boolean mFlg;
        public int mStatus;
        public StringInfomation(String text, boolean flg, int status) {
            mText = text;
            mFlg = flg;
            mStatus = status;
        }
    }
}
