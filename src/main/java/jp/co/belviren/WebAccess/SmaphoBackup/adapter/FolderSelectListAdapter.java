/*
 * Lists folders by name, each row with a toggle image, and keeps at most one row selected.
 * mSelectedPos holds the chosen position, or -1 for none, and mSelectedView holds the toggle image
 * drawn for it. getView and onSelect both keep this pair up to date. Every tap goes through
 * onSelect, which swaps the images and then reports the new position, or -1, to the
 * OnSelecetdListener. A non-zero background setting picks light icons and zero picks dark ones.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderDataItem;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class FolderSelectListAdapter extends BaseAdapter {
	private List<FolderDataItem> mList;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * This is the toggle image now drawn green, so a later selection elsewhere can turn it gray
	 * without redrawing the list.
	 */
	private View mSelectedView = null;
	private int mSelectedPos = -1;
	private OnSelecetdListener mOnSelecetdListener = null;
	
	public interface OnSelecetdListener {
		/**
		 * Receives the selected position, or -1 once the selection has been cleared.
		 */
		void onSelected(int selectCount);
	}

	public FolderSelectListAdapter(Context context, List<FolderDataItem> list, OnSelecetdListener listener) {
		// 引数でデータをもらう
		mList = list;
		mOnSelecetdListener = listener;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// 選択されたアイテムを取得
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// アイデンティティを取得
	    return id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        FolderDataItem el = (FolderDataItem)getItem(position);
	    View view = convertView;
	    // Viewがnullによって新規作成であることを判別
	    if (view == null) {
	    	view = mLayoutInflater.inflate(R.layout.folder_select_list, null);
	    }
	    TextView titleText = (TextView)view.findViewById(android.R.id.title);
	    titleText.setText(el.getName());
	    ImageView icon = (ImageView)view.findViewById(android.R.id.icon);
	    icon.setImageResource(el.getIconResource());
	    // The position is final so the click handler can capture it. A recycled row gets a new
	    // handler bound to its new position.
	    ImageView button = (ImageView)view.findViewById(android.R.id.button1);
	    button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect(position, v);
			}
		});
	    // Each row is first drawn gray, because a recycled view may still show green from the row
	    // it came from.
	    if (WebAccessApplication.getAppSetting().getBackground() != 0) {
	    	button.setImageResource(R.drawable.ic_gray_light);	    	
	    } else {
	    	button.setImageResource(R.drawable.ic_gray_dark);	    	
	    }
	    // Binding the selected row again also updates mSelectedView, so it points at the image now
	    // on screen for that position.
	    if (position == mSelectedPos) {
		    mSelectedView = button;
		    if (WebAccessApplication.getAppSetting().getBackground() != 0) {
		    	button.setImageResource(R.drawable.ic_green_light);	    	
		    } else {
		    	button.setImageResource(R.drawable.ic_green_dark);	    	
		    }
	    }
	    return view;
	}
	
	/**
	 * There are three cases. With nothing selected, the tapped row turns green. When the selected
	 * row is tapped again, the selection clears to -1. When another row is tapped, the old image
	 * turns gray and the new one green. For example, with row 2 selected, tapping row 5 grays row
	 * 2, greens row 5 and reports 5, and tapping row 5 again reports -1.
	 */
	private void onSelect(int position, View v) {
		ImageView button = (ImageView)v;
		ImageView mSelectView = (ImageView)mSelectedView;
	    if (WebAccessApplication.getAppSetting().getBackground() != 0) {
	    	if(mSelectedPos == -1) {
	    		mSelectedPos = position; mSelectedView = button;
	    		button.setImageResource(R.drawable.ic_green_light);
	    	} else if(mSelectedPos == position) {
	    		mSelectedPos = -1; mSelectedView = null;
	    		button.setImageResource(R.drawable.ic_gray_light);
	    	} else {
	    		mSelectView.setImageResource(R.drawable.ic_gray_light);
	    		mSelectedPos = position; mSelectedView = button;
	    		button.setImageResource(R.drawable.ic_green_light);
	    	}
	    } else {
	    	if(mSelectedPos == -1) {
	    		mSelectedPos = position; mSelectedView = button;
	    		button.setImageResource(R.drawable.ic_green_dark);
	    	} else if(mSelectedPos == position) {
	    		mSelectedPos = -1; mSelectedView = null;
	    		button.setImageResource(R.drawable.ic_gray_dark);
	    	} else {
	    		mSelectView.setImageResource(R.drawable.ic_gray_dark);
	    		mSelectedPos = position; mSelectedView = button;
	    		button.setImageResource(R.drawable.ic_green_dark);
	    	}
	    }
	    // This runs after every tap, so the listener sees each change, including a cleared
	    // selection.
	    mOnSelecetdListener.onSelected(mSelectedPos);
	}
}
