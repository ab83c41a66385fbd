/*
 * Turns a list of WebAccessService requests into rows showing a name, a line joining state text
 * and size, and an error line. setList stores the list by reference and getView reads it by
 * position, so getListItem and deleteListItem work on the same list the rows show. A row is built
 * once with three tagged TextViews and reused through convertView; each call refills it from the
 * request's state, service type, size and message.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class ServiceListViewAdapter extends BaseAdapter {

	private static final String TAG = "ServiceListViewAdapter";

	private Context mContext = null;

	/**
	 * Set only by setList; until then getCount reports 0, and getView, getListItem and
	 * deleteListItem need it to be set.
	 */
	private ArrayList<WebAccessService.Request> mRequestList;

    /**
     * Pixel sizes, recomputed at the start of every getView from the window size setting.
     */
    int mTextSize;
    int mTextHeigt;

    public ServiceListViewAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mRequestList != null) {
			count = mRequestList.size();
		}
		
		Log.d(TAG, "getCount count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		Log.d(TAG, "getItem");
		return null;
	}

	@Override
	public long getItemId(int position) {
		Log.d(TAG, "getItemId");
		// Unlike getItem, the id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WebAccessService.Request request = mRequestList.get(position);

		if (WebAccessApplication.WINDOW_LARGE) {
			mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size_for_large);
			mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.updownload_list_text_height_for_large);
		} else {
			mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size);
			mTextHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.updownload_list_text_height);
		}

		LinearLayout layout;

		// New rows only; recycled rows keep their views, sizes and colors and are just refilled
		// below.
		if(convertView == null) {
			TextView text = new TextView(mContext);

			text.setTag("title");
			// Title, size and error lines take a third and two quarters of the row height: a
			// mTextHeigt of 120 gives 40, 30 and 30 px, leaving 20 px around them in the centered
			// layout.
			text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,mTextHeigt/3));
			text.setPadding(36, 0, 16, 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			text.setSingleLine();
			text.setEllipsize(TruncateAt.MIDDLE);

			TextView sizeText = new TextView(mContext);

			sizeText.setTag("size");
			sizeText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,mTextHeigt/4));
			sizeText.setPadding(36, 0, 0, 0);
			// Integer division runs first: a text size of 31 gives 10, then 20 px.
			sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize/3*2);
			sizeText.setSingleLine();

			TextView errorText = new TextView(mContext);

			errorText.setTag("error");
			errorText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,mTextHeigt/4));
			errorText.setPadding(36, 0, 0, 0);
			errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize/3*2);
			errorText.setSingleLine();

			layout = new LinearLayout(mContext);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,mTextHeigt));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setVerticalGravity(Gravity.CENTER_VERTICAL);

			// Settings are reloaded before the background is read, so a new row gets the current
			// value; nonzero picks the light-theme color.
			WebAccessApplication.loadSettings(mContext);
			if (WebAccessApplication.getAppSetting().getBackground() != 0) {
				text.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
				sizeText.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
				errorText.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
			} else {
				text.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
				sizeText.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
				errorText.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
			}

			layout.addView(text);
			layout.addView(sizeText);
			layout.addView(errorText);

		} else {
			layout = (LinearLayout) convertView;
		}

		TextView tvName = (TextView) layout.findViewWithTag("title");
		TextView tvSize = (TextView) layout.findViewWithTag("size");
		TextView tvMes = (TextView) layout.findViewWithTag("error");

		// Hidden on every call because a recycled row may still show an earlier error; only state
		// -1 shows it again.
		tvMes.setVisibility(View.GONE);

		String name = null;
		String size = FileUtil.getFileSizeString(request.mSize);
		String stateStr = null;

		// Maps state codes to labels; a code not listed leaves stateStr null when it goes into the
		// format string.
		switch (request.mState) {
		case 1:
			stateStr = mContext.getString(R.string.doing);
			break;
		case 0:
			stateStr = mContext.getString(R.string.waiting);
			break;
		case 2:
			stateStr = mContext.getString(R.string.gone);
			break;
		case -2:
			stateStr = mContext.getString(R.string.cancel);
			break;
		case -1:
			stateStr = mContext.getString(R.string.error);
			tvMes.setVisibility(View.VISIBLE);
			tvMes.setText(request.mMessage);
			break;
		case -3:
			stateStr = mContext.getString(R.string.canceling);
			break;
		default:
			break;
		}

		// service type 1 is a download, anything else an upload
		if (request.mServiceType == 1) {
			// Downloads show the remote content's name, uploads the request's original name.
			name = request.mRemoteContent.getName();
			tvName.setText(name);
			tvSize.setText(String.format(mContext.getString(R.string.service_download_item),stateStr,size));
		} else {
			name = request.mOriginalName;
			tvName.setText(name);
			tvSize.setText(String.format(mContext.getString(R.string.service_upload_item),stateStr,size));
		}

		return layout;
	}

	public void setList(ArrayList<WebAccessService.Request> requestArray) {
		Log.d(TAG, "setList");
		mRequestList = requestArray;
	}
	
	/**
	 * Needs setList to have been called and an index within the list.
	 */
	public WebAccessService.Request getListItem(final int index) {
		return mRequestList.get(index);
	}

	public void deleteListItem(final WebAccessService.Request request) {
		// indexOf compares with equals, and only the first match is removed; an absent request
		// leaves the list unchanged.
		int index = mRequestList.indexOf(request);
		if (index != -1) {
			mRequestList.remove(index);
		}
	}
}
