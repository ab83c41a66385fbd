/*
 * Turns a list of PlayMediaInfo entries into music list rows, each showing the entry's name and a
 * one-line status. setPlayList stores the list and notes whether any entry still has mGet false.
 * setCurrentIndex and setNonSlideShow decide which row, if any, is drawn as the current one, with
 * a forward icon and a sliding MarqueeView title. getView builds every row anew from these fields
 * and the app's size and background settings, and uses convertView only to stop a title slide it
 * may hold.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class MusicListViewAdapter extends BaseAdapter {

	private static final String TAG = "MusicListViewAdapter";

	static final int SLIDESPEED  = 5;
	/**
	 * Position of the row drawn as current; it takes effect only while mProcessing is true.
	 */
	private int mCurrentIndex;
	private Context mContext;
	private ArrayList<PlayMediaInfo> mPlayList;
	/**
	 * When false, no row is drawn as current, so every title is a plain ellipsized TextView.
	 */
	private boolean mProcessing = true;
	/**
	 * True when the last list passed to setPlayList had an entry with mGet false; the current
	 * row's marquee is then created but not started.
	 */
	private boolean mIsLoading = false;
	
	public MusicListViewAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mPlayList != null ? mPlayList.size() : 0;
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
		
		String name = mPlayList.get(position).mContentInfo.getName();

	    int thumbSize;
	    int textSize;
	    int textHeigt;

		if (WebAccessApplication.WINDOW_LARGE) {
			thumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size_for_large);
			textSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size_for_large);
			textHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height_for_large);
		} else {
			thumbSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_thumb_size);
			textSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_size);
			textHeigt = mContext.getResources().getDimensionPixelSize(R.dimen.list_text_height);
		}
		
		LinearLayout layouttext = (LinearLayout) convertView;
		ImageView imageView = new ImageView(mContext);
		
		imageView.setLayoutParams(new LayoutParams(thumbSize, thumbSize));
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setPadding(0,  0,  0,  0);
		imageView.setTag("image");

		TextView textSize2 = new TextView(mContext);
		textSize2.setTag("size");
		textSize2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,textHeigt/3));
		textSize2.setPadding(20,0,0,0);
		// Integer division runs first: a textSize of 31 gives 31/3 = 10, then 20 px for the status
		// line.
		textSize2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize/3*2);
		textSize2.setSingleLine();
		// A nonzero background setting selects the light-theme text color, zero the dark one.
		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			textSize2.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
		} else {
			textSize2.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
		}
			
		// The recycled row is never returned again; it is only searched for a MarqueeView so that
		// view's slide is stopped before the freshly built row replaces it.
		if (layouttext != null) {
			MarqueeView tv = (MarqueeView) layouttext.findViewWithTag("titleM");
			if (tv != null) {
				tv.stopTextSlide();
			}			
		}

		LinearLayout layoutR = new LinearLayout(mContext);
		layoutR.setGravity(Gravity.CENTER_VERTICAL);
		
		layoutR.addView(imageView);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setPaddingRelative(mContext.getResources().getDimensionPixelOffset(R.dimen.music_player_list_padding_start),
								  0,
								  mContext.getResources().getDimensionPixelOffset(R.dimen.music_player_list_padding_end),
								  0);
		// Row height is the status text size plus the full text height: textSize 30 and textHeigt
		// 60 give 20 + 60 = 80 px, inside which the status line takes textHeigt/3 and the title
		// textHeigt/2.
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(textSize/3*2)+textHeigt));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		
		layout.addView(textSize2);	
		
		// Only the row at mCurrentIndex, and only while mProcessing is true, gets a MarqueeView
		// title.
		if(position == mCurrentIndex && mProcessing) {
			
			MarqueeView tv = new MarqueeView(mContext);
			
			tv.setText(name);
			tv.setTextSize(textSize);
			tv.setTag("titleM");
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,textHeigt/2));
			tv.setTextMoveSpeed(SLIDESPEED);
			// The slide starts only when setPlayList found no entry with mGet false.
			if (!mIsLoading) {
				tv.startMarquee();
			}

			layout.addView(tv);
		} else {
			TextView tv = new TextView(mContext);
			
			tv.setText(name);

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTag("titleT");
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,textHeigt/2));

			tv.setSingleLine();
			tv.setHorizontallyScrolling(true);
			tv.setEllipsize(TruncateAt.END);
			tv.setGravity(Gravity.CENTER_VERTICAL);

			if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			tv.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
			} else {
			tv.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
			}
		
			layout.addView(tv);		
		}
		
		layoutR.addView(layout);
	
		imageView = (ImageView)layoutR.findViewWithTag("image");
		
		if(position == mCurrentIndex && mProcessing) {
			imageView.setVisibility(View.VISIBLE);
			// The forward icon marks the current row; other rows hide the image with GONE so it
			// takes no space, and their title gets a 20 px start padding instead.
			imageView.setImageResource(R.drawable.ic_menu_forward);
			MarqueeView tv = (MarqueeView) layoutR.findViewWithTag("titleM");
			tv.setPadding(0, 0, 0, 0);
			tv.setText(name);
		} else {
			imageView.setVisibility(View.GONE);
			TextView tv = (TextView) layoutR.findViewWithTag("titleT");
			tv.setPadding(20, 0, 0, 0);
			tv.setText(name);
			tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}

		TextView tvSize = (TextView) layoutR.findViewWithTag("size");
		
		// Status precedence: mGet false shows the get_playlist text; mGet true with no mSharedUrl
		// shows get_playlist_error; otherwise mPlay picks the play-error, network-error or
		// network-connect text, and any other state hides the line.
		if (mPlayList.get(position).mGet) {
			if (mPlayList.get(position).mSharedUrl != null) {
				if (mPlayList.get(position).mPlay == PlayMediaInfo.PLAYINFO_STATE_PLAY_ERROR) {
					tvSize.setVisibility(View.VISIBLE);
					tvSize.setText(mContext.getString(R.string.music_play_error));
				} else if (mPlayList.get(position).mPlay == PlayMediaInfo.PLAYINFO_STATE_NET_ERROR) {
					tvSize.setVisibility(View.VISIBLE);
					tvSize.setText(mContext.getString(R.string.network_error));
				} else if (mPlayList.get(position).mPlay == PlayMediaInfo.PLAYINFO_STATE_NET_CONNECT) {
					tvSize.setVisibility(View.VISIBLE);
					tvSize.setText(mContext.getString(R.string.network_connect));
				} else {
					tvSize.setVisibility(View.GONE);
				}
			} else {
				tvSize.setVisibility(View.VISIBLE);
				tvSize.setText(mContext.getString(R.string.get_playlist_error));	
			}
		} else {
			tvSize.setVisibility(View.VISIBLE);
			tvSize.setText(mContext.getString(R.string.get_playlist));
		}

		return layoutR;
	} 

	public void setCurrentIndex(int index){
		mCurrentIndex = index;
	}

	/**
	 * Passing false turns off the current-row icon and marquee for every row.
	 */
	public void setNonSlideShow(boolean processing){
		mProcessing = processing;
	}
	
	/**
	 * Keeps the caller's list itself and recomputes mIsLoading: flags true,false,true stop the
	 * scan at index 1 with true, while a null or empty list leaves it false.
	 */
	public void setPlayList(ArrayList<PlayMediaInfo> playlist) {
		mPlayList = playlist;
		mIsLoading = false;
		if (mPlayList == null) return;
		for(int i = 0;i < mPlayList.size(); i++) {
			if (mPlayList.get(i).mGet == false) {
				mIsLoading = true;
				return;
			}
		}
		return;
	}
}
