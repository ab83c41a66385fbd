/*
 * Coordinates the file explorer's two screens, a storage list and a content list, and routes
 * back-key, refresh, menu and configuration events to the controller of whichever screen is
 * current. init must run before anything else. It builds both sub-controllers, registers this
 * object as the content controller's listener, sizes the header text and opens on the storage
 * list. mCurrentView is the shared state: showStorageList and backStorageList set it to
 * STORAGE_LIST, hiddenStorageList sets it to CONTENT_LIST, and refresh and onBackKeyDown branch on
 * it.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentViewController;
import jp.co.belviren.WebAccess.FileExplorer.storage.StorageViewController;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.RuntimePermissionUtility;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class ViewController implements ContentViewController.ShowStorageListListener {
	private static String TAG = "ViewController";
	
    /**
     * Decides which sub-controller receives back-key and refresh handling.
     */
    public enum CurrentView{
    	STORAGE_LIST, CONTENT_LIST
    }
    private CurrentView mCurrentView;
    private StorageViewController mStorageViewController;
    public ContentViewController mContentViewController;
    private AppCompatActivity mActivity;
    private ExclusiveButton mHeaderLeft;
    private TextView mHeaderText;
    private LinearLayout mZoomButtonLayout;
    
	public void init(AppCompatActivity activity) {
    	mActivity = activity;
    	mStorageViewController = new StorageViewController(activity);
    	mStorageViewController.init();
    	// The storage list is the first screen, so the activity's options menu goes to its
    	// controller from the start.
    	FileExplorerActivity.mOptionsMenuListener = mStorageViewController;
    	mContentViewController = new ContentViewController(activity);
    	// Registering this object lets the content controller call back into showStorageList,
    	// hiddenStorageList and onCompleteAccessCheck.
    	mContentViewController.init(this);
    	mContentViewController.setShowNasListListener(this);
    	
    	mHeaderText = (TextView)mActivity.findViewById(R.id.ToolbarText);
    	WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        DisplayMetrics disp = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(disp);
        
        // The header text gets the screen width minus room for a parent-directory button on each
        // side. For example, a 1080 px screen with 120 px buttons gives 840 px. The cast binds
        // before the multiplication, so a 120.5 px dimension is truncated to 120 before doubling.
        width = width - (int)mActivity.getResources().getDimension(R.dimen.parent_dir_button_width)*2;
        mHeaderText.setWidth(width);
        
    	mContentViewController.setButtons(mHeaderLeft, mHeaderText);
    	mStorageViewController.setButtons(mHeaderLeft, mHeaderText);
    	
    	mZoomButtonLayout = (LinearLayout)mActivity.findViewById(R.id.zoom_button_layout);
    	
    	// showStorageList sets the same state again; together they make the storage list the
    	// starting screen.
    	mCurrentView = CurrentView.STORAGE_LIST;
        showStorageList();

    }
    
    public AppCompatActivity getActivity(){
    	return mActivity;
    }
    
	public void setService(WebAccessService service) {
		mContentViewController.setService(service);
	}
	
	@Override
	public void showStorageList() {
		mCurrentView = CurrentView.STORAGE_LIST;
		mStorageViewController.showStorageList();
		mStorageViewController.show();
		Log.d(TAG, "Storage list show!");
		FileExplorerActivity.mOptionsMenuListener = mStorageViewController;
	}

	@Override
	public void backStorageList(){
		mCurrentView = CurrentView.STORAGE_LIST;
		mStorageViewController.showStorageList();
		mStorageViewController.show();
		Log.d(TAG, "back to Storage list!");
		FileExplorerActivity.mOptionsMenuListener = mStorageViewController;
	}
	
	@Override
	public void hiddenStorageList() {
		mCurrentView = CurrentView.CONTENT_LIST;
		mStorageViewController.hidden();
	}

	@Override
	public void onCompleteAccessCheck(int status, Nas nas) {
		Log.d(TAG, "onCompleteAccessCheck : code = "+status);
    	switch (status) {
        case 200:
			String shareDecodedPath = nas.getNasShareDecodedPath();
			// シェアファイル名取得
			String fileName = shareDecodedPath.substring(shareDecodedPath.lastIndexOf("/")+1);
			
			if(fileName.contains(".")){
				// シェアファイルあり
				String path = nas.getNasShareDecodedPath();
				// The extension after the last dot is only logged.
				String exe = path.substring(path.lastIndexOf(".")+1);
				Log.d(TAG, "exe = "+exe);
				NasContentInfo info = new NasContentInfo(mActivity,
						0, fileName, path, false, false, 0L, 0, 0, 0);
				mContentViewController.showSharedFile(info);
			} else {
				// シェアディレクトリー
				nas.setNasShareDirName(fileName);
				mContentViewController.showSharedFileView(nas);
			}
				
			break;
		case 404:
		case -4:
			mContentViewController.setCurrentPath(null);
			mStorageViewController.onErrorSharedAccess();
			break;
		default:
			break;
		}
	}

	public void refresh() {
		// Only the storage list has a refresh step; the content list relies solely on the
		// error-dialog refresh below, which runs in every case.
		switch (mCurrentView) {
		case STORAGE_LIST:
			mStorageViewController.refresh();
			break;
		case CONTENT_LIST:
		default:
			break;
		}
		mContentViewController.refreshErrorDialog();
	}

	/**
	 * Hides the action bar, shows the zoom buttons and sets the fullscreen and keep-screen-on
	 * flags. offFullScreen reverses all four.
	 */
	public void onFullScreen() {
		mActivity.getSupportActionBar().hide();
		mZoomButtonLayout.setVisibility(View.VISIBLE);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void offFullScreen() {
		mActivity.getSupportActionBar().show();
		mZoomButtonLayout.setVisibility(View.GONE);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * Hides the zoom buttons but keeps the action bar hidden and leaves the window flags as they
	 * were.
	 */
	public void offFullScreenGone() {
		mActivity.getSupportActionBar().hide();
		mZoomButtonLayout.setVisibility(View.GONE);
	}

	public void onConfigurationChanged(int orientation) {
		mStorageViewController.onConfigurationChanged(orientation);
		mContentViewController.onConfigurationChanged(orientation);
	}

	/**
	 * Returns whatever the current sub-controller reports, so false lets the activity apply its
	 * default back behaviour.
	 */
	public boolean onBackKeyDown(){
		boolean handled = false;
		Log.d(TAG, "onBackKeyDown : "+mCurrentView);
		switch (mCurrentView) {
			case STORAGE_LIST:
				handled = mStorageViewController.onBackKeyDown();
				break;
			case CONTENT_LIST:
				handled = mContentViewController.onBackKeyDown();
				break;
			default:
				Log.w(TAG, "CurrentView Error. ("+mCurrentView+")");
				break;
		}
		return handled;
	}
	/**
	 * The picture item checks camera permission on each click and requests it only on API 23 and
	 * later, where Activity.requestPermissions exists. It returns false, so the click is not
	 * consumed. Both sub-controllers then attach their own handlers to the same menu.
	 */
	public  void setMenuClickListener(Menu menu) {
		Log.d(TAG, "viewcontrol:menu:"+menu);

		MenuItem pic = menu.findItem(R.id.menu_pic_video);
		pic.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(!RuntimePermissionUtility.hasPermissions(mActivity.getBaseContext(), RuntimePermissionUtility.PERMISSION_CAMERA)){
					Log.d(TAG, "non permission camera");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						mActivity.requestPermissions(RuntimePermissionUtility.PERMISSION_CAMERA, 0);
					}
				} else {
					Log.d(TAG, "MenuItem:" + item);
				}
				return false;
			}
		}
		);
		if(mContentViewController != null) {
			mContentViewController.setMenuClickListener(menu);
		}
		if(mStorageViewController != null) {
			mStorageViewController.setMenuClickListener(menu);
		}
	}
	/**
	 * Always returns false, so no item is consumed here.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Log.d(TAG, "item:"+item);


		return false;
	}
	public void uploadFiles(ArrayList<String> pathList) {
		mContentViewController.uploadFiles(pathList);
	}

	public StorageViewController getNasViewController() {
		return mStorageViewController;
	}

	public Storage getStorage() {
		// The current storage is read straight from the content controller's field.
		return mContentViewController.mStorage;
	}

	public CurrentView getCurrentView(){ return mCurrentView; }
}
