/*
 * Runs the first-launch welcome pages held in a ViewFlipper, themed from the saved background
 * setting. It hands over to the portal screen when the user skips or flicks forward past the last
 * page. The constructor finds the pages, hides the portal menu and toolbar, and attaches a flick
 * listener. Skip buttons and a forward flick on the last page both call setInvisible, clear the
 * first-start flag and save settings. The back key goes through showPrevious(false), which
 * finishes the activity when on the first page.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Dialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class WelcomeScreenController {
	private static String TAG = "WelcomeActivity";
	private Dialog mOpenDialog;
	private AppCompatActivity mActivity;
	private ViewFlipper viewFlipper = null;
	/**
	 * Kept so onKeyDownBack can reuse the listener's paging rules.
	 */
	FlickTouchListener flickTouchListener = null;

	public WelcomeScreenController(AppCompatActivity activity) {
		mActivity = activity;
		//set viewFlipper
		viewFlipper = (ViewFlipper) activity.findViewById(R.id.welcome_flipper);
		// The first and last pages are passed so the listener can detect the edges by comparing
		// view identity with the flipper's current view.
		flickTouchListener = new FlickTouchListener(viewFlipper, activity.findViewById(R.id.welcome_info1), activity.findViewById(R.id.welcome_info4));
		viewFlipper.setOnTouchListener(flickTouchListener);

		TextView skipButton1 = (TextView) activity.findViewById(R.id.infoskip_btn_1);
		ImageView pageControl1 = (ImageView) activity.findViewById(R.id.page_control_1);
		skipButton1.setOnClickListener(new OnSkipButtonListener());

		TextView skipButton2 = (TextView) activity.findViewById(R.id.infoskip_btn_2);
		ImageView pageControl2 = (ImageView) activity.findViewById(R.id.page_control_2);
		skipButton2.setOnClickListener(new OnSkipButtonListener());

		TextView skipButton3 = (TextView) activity.findViewById(R.id.infoskip_btn_3);
		ImageView pageControl3 = (ImageView) activity.findViewById(R.id.page_control_3);
		skipButton3.setOnClickListener(new OnSkipButtonListener());

		TextView skipButton4 = (TextView) activity.findViewById(R.id.infoskip_btn_4);
		ImageView pageControl4 = (ImageView) activity.findViewById(R.id.page_control_4);
		skipButton4.setOnClickListener(new OnSkipButtonListener());

		View portalMenu = activity.findViewById(R.id.portal_menu);
		portalMenu.setVisibility(View.INVISIBLE);

		View toolBar = activity.findViewById(R.id.Protal_Toolbar);
		toolBar.setVisibility(View.GONE);

		// Settings are loaded before the background mode is read. Mode 0 picks the dark images,
		// mode 1 the light ones, and any other value keeps the layout's defaults.
		WebAccessApplication.loadSettings(activity);
		int mode = WebAccessApplication.getAppSetting().getBackground();
		switch(mode){
			case 0: //黒テーマ
				viewFlipper.setBackgroundResource(R.drawable.welcome_back_dark);
				pageControl1.setImageResource(R.drawable.ic_welcome1_page_dark);
				pageControl2.setImageResource(R.drawable.ic_welcome2_page_dark);
				pageControl3.setImageResource(R.drawable.ic_welcome3_page_dark);
				pageControl4.setImageResource(R.drawable.ic_welcome4_page_dark);
				break;
			case 1: //白テーマ
				viewFlipper.setBackgroundResource(R.drawable.welcome_back);
				pageControl1.setImageResource(R.drawable.ic_welcome1_page);
				pageControl2.setImageResource(R.drawable.ic_welcome2_page);
				pageControl3.setImageResource(R.drawable.ic_welcome3_page);
				pageControl4.setImageResource(R.drawable.ic_welcome4_page);
				break;
			default:
				break;
		}
	}

	private class OnSkipButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onclick skipButton");
			setInvisible(true);
			// Clears the first-start welcome flag and writes it out straight away, so the change
			// is persisted.
			WebAccessApplication.getAppSetting().setmFirstStartingWithWelcomeView(false);

			WebAccessApplication.saveSettings(mActivity);
		}
	};
	/**
	 * Swaps the welcome pages for the portal menu and toolbar and sets the title. getDimension
	 * returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid scaling it twice.
	 */
	public void setInvisible(boolean isInvisibleFinish) {
		viewFlipper.setVisibility(View.GONE);
		View view = mActivity.findViewById(R.id.portal_menu);
		view.setVisibility(View.VISIBLE);

		View toolBar = mActivity.findViewById(R.id.Protal_Toolbar);
		toolBar.setVisibility(View.VISIBLE);

		TextView title = (TextView) mActivity.findViewById(R.id.Protal_ToolbarText);
		title.setText( mActivity.getString(R.string.portal_title) );
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.header_text_size));

		if(WebAccessApplication.mHaveShowPrivacyPolicyAlert) {
			WebAccessApplication.showPrivacyPolicyAlert(mActivity);
		}
	}
	/**
	 * Reports View.GONE once setInvisible has run.
	 */
	public int getVisibility() {
		return viewFlipper.getVisibility();
	}
	
	private class FlickTouchListener implements View.OnTouchListener{
		private float lastTouchX = 0;
		private float currentX = 0;
		private ViewFlipper viewFlipper = null;
		private View firstView = null;
		private View lastView = null;
		
		public FlickTouchListener(ViewFlipper view, View first, View last) {
			viewFlipper = view;
			firstView = first;
			lastView = last;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Direction comes from comparing the x at DOWN with the x at UP or CANCEL. Moving 100
			// to 300 goes to the previous page, 300 to 100 goes to the next, and equal x does
			// nothing. Returning true consumes DOWN, which is what makes the UP event arrive here.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				currentX = event.getX();
				if(lastTouchX < currentX) {
					showPrevious(true);
				}
				if(lastTouchX > currentX) {
					showNext();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				currentX = event.getX();
				if(lastTouchX < currentX) {
					showPrevious(true);
				}
				if(lastTouchX > currentX) {
					showNext();
				}
				break;
			}
			return true;
		}
		/**
		 * bExit is true for a flick, which stays put on the first page, and false for the back
		 * key, which finishes the activity there. On any other page it steps back one page.
		 */
		public void showPrevious(boolean bExit) {
			if(viewFlipper.getCurrentView() == firstView && bExit == true) {
				// a flick on the first page does not leave the screen
			} else if(viewFlipper.getCurrentView() == firstView) {
				mActivity.finish();
			} else {
				viewFlipper.showPrevious();
			}
		}
		/**
		 * On the last page, a forward flick ends the welcome screen exactly as a skip button does.
		 */
		public void showNext() {
			if(viewFlipper.getCurrentView() == lastView) {
				setInvisible(true);
				WebAccessApplication.getAppSetting().setmFirstStartingWithWelcomeView(false);
				WebAccessApplication.saveSettings(mActivity);
			} else {
				viewFlipper.showNext();
			}
		}
	}
	
	/**
	 * Always returns true, so the back key is consumed even when the activity finishes.
	 */
	public boolean onKeyDownBack(int keyCode, KeyEvent event) {
		flickTouchListener.showPrevious(false);
		return true;
	}

	/**
	 * Reloads the saved settings first, then clears the open-dialog flag and saves.
	 */
	public void setOpenDialogDisable() {
		WebAccessApplication.loadSettings(mActivity);
		WebAccessApplication.getAppSetting().setOpenDialogShow(false);
		WebAccessApplication.saveSettings(mActivity);
	}
}
