/*
 * Binds a list of FolderDataItem entries to rows of the folder_list layout, and each row shows the
 * item's path and icon. The row's button appears only when the adapter was built with both
 * isButtonVisible and isBackup true. In every other case it is set to GONE, so it takes no space
 * in the row. A tap on that button opens FolderSelectActivity for the backup storage.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderDataItem;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class FolderListAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored by reference, so the adapter reads it as it stands on each call.
	 */
	private List<FolderDataItem> mList;
	private LayoutInflater mLayoutInflater = null;
	private boolean isButtonVisible = false;
	private boolean isBackup = false;
	private Context mContext;

	public FolderListAdapter(Context context, List<FolderDataItem> list, boolean isButtonVisible, boolean isBackup) {
		// 引数でデータをもらう
	    mList = list;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.isButtonVisible = isButtonVisible;
		this.isBackup = isBackup;
		
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
        FolderDataItem el = (FolderDataItem)getItem(position);
	    View view = convertView;
	    // Viewがnullによって新規作成であることを判別
	    if (view == null) {
	    	// A row is inflated only when no recycled view is passed in. A recycled row is reused,
	    	// and the text, icon and button below are set again for the new position.
	    	view = mLayoutInflater.inflate(R.layout.folder_list, null);
	    }
	    TextView titleText = (TextView)view.findViewById(android.R.id.title);
	    titleText.setText(el.getPath());
	    ImageView icon = (ImageView)view.findViewById(android.R.id.icon);
	    Button changeFolderButton = (Button)view.findViewById(R.id.changeFolderButton);
	   	// Both flags must be true to show the button. For example, isButtonVisible true with
	   	// isBackup false still hides it.
	   	if (isButtonVisible) {
			/**
			 * 対象機器（バックアップ対象かバックアップ先か）
			 */
			if (isBackup) {
	   			changeFolderButton.setVisibility(View.VISIBLE);
	   			changeFolderButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The extras open the picker at the top level of the backup storage,
						// marked as a NAS and not as a settings screen. The cast on the start call
						// needs mContext to be an Activity.
						Intent intent = new Intent(mContext, FolderSelectActivity.class);
						intent.putExtra("nas", WebAccessApplication.getBackupStorage());
						intent.putExtra("isNas", true);
						intent.putExtra("isTop", true);
						intent.putExtra("isSetting", false);
						intent.putExtra("isBackup", true);//バックアップ先からの遷移
						((Activity)mContext).startActivity(intent);
					}
				});
			} else {
				changeFolderButton.setVisibility(View.GONE);
			}
		} else {
			changeFolderButton.setVisibility(View.GONE);
		}	   	
	    icon.setImageResource(el.getIconResource());
	    return view;
	}
}
