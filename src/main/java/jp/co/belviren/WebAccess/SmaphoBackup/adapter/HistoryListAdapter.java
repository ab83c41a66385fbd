/*
 * Shows HistoryManager.History records as rows and fills the date, kind, path and message views,
 * which it finds by tag. The row layout is picked from the app's background setting: light when it
 * is non-zero, dark when it is zero. That choice is made only when a row is first inflated, so
 * recycled rows keep the layout they were created with.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class HistoryListAdapter extends ArrayAdapter<HistoryManager.History> {
	
	private LayoutInflater inflater = null;
	private ArrayList<HistoryManager.History> mList;
	
	public HistoryListAdapter(Context context, int textViewResourceId,
			ArrayList<HistoryManager.History> objects) {
		super(context, textViewResourceId, objects);
		
		mList = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    // Viewがnullによって新規作成であることを判別
	    if (view == null) {
			// Settings are loaded with this adapter's context before the background value is read.
			WebAccessApplication.loadSettings(getContext());
			if(WebAccessApplication.getAppSetting().getBackground() != 0) {
				view = inflater.inflate(R.layout.log_history_row_light, null);
			} else {
				view = inflater.inflate(R.layout.log_history_row_dark, null);				
			}
	    }
	    
		// Reads from the same list that was passed to the constructor and handed to ArrayAdapter.
		HistoryManager.History history = mList.get(position);
		// 視覚上に対応付けるTextViewにデータを設定
		TextView date = (TextView) view.findViewWithTag("log_date");
		date.setText(history.date);
		
		TextView kind = (TextView) view.findViewWithTag("log_kind");
		kind.setText(history.kind);
		
		TextView message = (TextView) view.findViewWithTag("log_path");
		message.setText(history.path);
		
		TextView msg = (TextView) view.findViewWithTag("log_msg");
		msg.setText(history.message);

		return view;
	}
}
