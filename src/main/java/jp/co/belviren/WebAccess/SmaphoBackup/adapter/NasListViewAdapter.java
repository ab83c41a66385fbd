/*
 * Supplies rows for a list of storage connection entries. Each row is either a normal row or an
 * edit row with a delete icon, depending on the state the listener reports. init must run before
 * any rows are drawn, because it sets the inflater, the icon array and the selected entry number.
 * setListener and setNasList must also come first, since getView reads both the listener and the
 * list without null checks. In edit mode, a tap on a row's delete icon is passed to the listener
 * with that row's position.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private static String TAG = "NasListViewAdapter";

    /* メンバ変数 */
    private ArrayList<StorageCommon> mNasList;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * The entry number whose row gets a coloured status dot; every other row gets the invisible
     * marker.
     */
    private int mSelectedNasNo;
    private TypedArray mCallaRelList;
    private NasListViewAdapter.NasListViewListener mListener;

    public interface NasListViewListener {
        /**
         * 削除ボタン押下イベント
         * 
         * @param position
         */
        public void onClickDelete(final int position);

        /**
         * Activityの状態を返す
         * 
         * @return
         */
        SmaphoBackupConst.NasViewState getViewState();
    }

    public NasListViewAdapter(Activity act) {
        LogUtil.d(TAG, TAG);
        mActivity = act;
    }

    /**
     * 初期化
     */
    public void init(int nasNo) {
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycling the old array before obtaining a new one releases it when init is called
        // again.
        if (mCallaRelList != null) {
            mCallaRelList.recycle();
        }
        mCallaRelList = mActivity.getResources().obtainTypedArray(R.array.nas_icon_list);
        mSelectedNasNo = nasNo;
    }

    public void setListener(NasListViewAdapter.NasListViewListener listener) {
        mListener = listener;
    }

    // データをここで設定する
    public void setNasList(ArrayList<StorageCommon> nas) {
        mNasList = nas;
    }

    @Override
    public int getCount() {
        // An adapter with no list set shows zero rows instead of failing.
        return ((mNasList == null) ? 0 : mNasList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Layoutの選択
        View mLayout = null;

        // A new row is inflated on every call and convertView is not reused, so a change of view
        // state shows on the next redraw.
        if (mListener.getViewState() == SmaphoBackupConst.NasViewState.NORMAL) {
            mLayout = mLayoutInflater.inflate(R.layout.nas_list_row, null);
        }
        else {
            mLayout = mLayoutInflater.inflate(R.layout.nas_list_edit_row, null);
        }
        StorageCommon nas = mNasList.get(position);
        // NASマーク設定
        ImageView mImageView = (ImageView) mLayout.findViewWithTag("image");

        // マーク設定
        int icon = nas.getIconTag();
        // The icon tag means something different for each type. For NAS it is an index into the
        // typed array, and for POGOPLUG it is used directly as a drawable resource id. Other types
        // leave the image unset.
        switch (nas.getStorageType()) {
            case NAS:
                Drawable draw = mCallaRelList.getDrawable(icon);

                mImageView.setImageDrawable(draw);
                break;
            case POGOPLUG:
                mImageView.setImageDrawable(mActivity.getResources().getDrawable(icon));
                break;
            default:
                break;
        }
        // 選択中NASマーク設定
        ImageView mImageView2 = (ImageView) mLayout.findViewWithTag("selectimg");
        // Example: with mSelectedNasNo equal to 2, the entry numbered 2 shows online if its result
        // flag is true and busy if it is false. Every other entry shows invisible.
        if (nas.getNasNo() == mSelectedNasNo) {
            if (nas.isResult()) {
                mImageView2.setImageResource(android.R.drawable.presence_online);
            }
            else {
                mImageView2.setImageResource(android.R.drawable.presence_busy);
            }
        }
        else {
            mImageView2.setImageResource(android.R.drawable.presence_invisible);
        }

        // 表示名設定
        TextView mTextView = (TextView) mLayout.findViewWithTag("text");
        if (nas instanceof Nas) {
            Nas settings = (Nas) nas;

            // An empty NAS name puts the DNS name on the first line; otherwise the entry's name
            // goes there. In both cases the NAS name follows on an indented second line.
            if ("".equals(settings.getNasName())) {
                mTextView.setText(settings.getDnsName() + "\n  " + settings.getNasName());
            }
            else {
                mTextView.setText(settings.getName() + "\n  " + settings.getNasName());
            }
        }
        else {
            mTextView.setText(nas.getShowName());
        }
        // Editモードの場合、削除ボタンのクリックイベントを設定する
        if (mListener.getViewState() == SmaphoBackupConst.NasViewState.EDIT) {
            // 削除ボタン設定
            ImageView mDeleteButton = (ImageView) mLayout.findViewWithTag("delete");
            mDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The final position is captured when the row is drawn, so the callback
                    // reports that row's index.
                    mListener.onClickDelete(position);
                }
            });
        }
        return mLayout;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
