/*
 * Shows a list screen of status entries. onCreate sets the layout, builds a list holding two empty
 * StatusInfomation records, hands that list to a StatusAdapter and attaches the adapter to the
 * ListView. The adapter reports one row per list element and inflates or reuses a status_item row
 * for each.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.belviren.WebAccess.R;

public class StatusInfomationActivity extends Activity {
	ListView mListView;
	StatusAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.status_infomation);
		
		List<StatusInfomation> info=new ArrayList<StatusInfomation>();
		StatusInfomation info1=new StatusInfomation();
		StatusInfomation info2=new StatusInfomation();

		info.add(info1);
		info.add(info2);
		
		// The adapter is filled before it is attached, so the ListView's first layout pass already
		// sees two rows.
		mAdapter=new StatusAdapter(this);
		mAdapter.setInfomation(info);

		mListView=(ListView)findViewById(R.id.StatusInfomationListView);
		mListView.setAdapter(mAdapter);
		
	}
	
	private class StatusAdapter extends BaseAdapter {

		private List<StatusInfomation> mInfomation;
		private LayoutInflater inflater;

		public StatusAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInfomation = new ArrayList<StatusInfomation>();
		}

		public void setInfomation(List<StatusInfomation> info){
			// Keeps the caller's list by reference, so getCount follows later changes to that
			// list.
			mInfomation = info;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			if (view == null){
				// attachToRoot is false because the ListView adds the returned row to itself; when
				// a recycled convertView is passed in, no inflation happens.
				view = inflater.inflate(R.layout.status_item, parent, false);
			}
			// The row's children are found by view tag, not by id, so status_item must tag them
			// "text" and "time"; otherwise findViewWithTag returns null and setText throws
			// NullPointerException.
			TextView infoText = (TextView)view.findViewWithTag("text");
			TextView infoTime = (TextView)view.findViewWithTag("time");
			
			infoText.setText("TEST");
			infoTime.setText("TIME");

			return view;
		}

		@Override
		public int getCount(){
			return mInfomation.size();
		}

		@Override
		public Object getItem(int position){
			return mInfomation.get(position);
		}

		@Override
		public long getItemId(int position){
			return 0;
		}
	}

	public class StatusInfomation{
		public int category;
		public int status;
		public int priority;
		public Date time;
	}
}
