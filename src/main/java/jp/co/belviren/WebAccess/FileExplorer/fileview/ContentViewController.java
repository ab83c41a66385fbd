/*
 * Runs the remote file browser screen for one storage: it signs in, lists directories, switches
 * between list, icon and tile layouts, opens items in the built-in image or web viewer or in
 * outside apps, and starts audio playback and uploads. Network work runs in NasProtocolTask
 * subclasses; their onPostExecute steps update the shared ContentProvider listing, the current
 * adapter and mViewState on the UI thread. Non-OK result codes go to showNetworkErrorDialog, which
 * mostly ends in onError and a return to the storage list. init must run before anything else, and
 * setService before uploads or music. The back key is routed through mOnBackKey, which each screen
 * change reassigns.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;

import jp.co.belviren.WebAccess.FileExplorer.ExclusiveButton;
import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.OptionsMenuListener;
import jp.co.belviren.WebAccess.FileExplorer.PlayMediaInfo;
import jp.co.belviren.WebAccess.FileExplorer.ViewController;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo.ContentType;
import jp.co.belviren.WebAccess.FileExplorer.data.DirectoryInfo;
import jp.co.belviren.WebAccess.FileExplorer.downloader.DownLoadCallback;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentProvider.ListState;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.KeyBoardUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.RuntimePermissionUtility;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Acts as the download callback for the thumbnail adapters, the login manager's listener and the
 * options-menu listener. The host hands it a Storage through showFileView or the shared-link path,
 * and it stays the owner of every view, menu and task below.
 */
public class ContentViewController implements DownLoadCallback,	LoginManager.LoginManagerListener, OptionsMenuListener
{
	/**
	 * Callbacks into the host that owns the storage list, used whenever browsing ends or a
	 * shared-link access check finishes and the list must be shown, returned to or hidden.
	 */
	public interface ShowStorageListListener
	{
		public void showStorageList();
		
		public void backStorageList();
		
		public void onCompleteAccessCheck( int resultCode, Nas nas );
		public void hiddenStorageList();
		
	}
	
	private static final String TAG = "ContentViewController";
	
    /**
     * Slide animations shared by every instance: showNextView and showPostNextView slide in from
     * the right and out to the left, and the two "previous" methods do the reverse.
     */
    static final Animation IN_FROM_LEFT 		= AnimationHelper.inFromLeftAnimation();
    
    static final Animation OUT_TO_RIGHT 		= AnimationHelper.outToRightAnimation(); 
    
    static final Animation IN_FROM_RIGHT 		= AnimationHelper.inFromRightAnimation(); 
    
    static final Animation OUT_TO_LEFT 			= AnimationHelper.outToLeftAnimation(); 
    
	/**
	 * Holds the WebView used for TEXT and HTML items; showPlayerView shows it for those types and
	 * hides it when an image is opened.
	 */
	LinearLayout 					mWebViewLayout;
	
	/**
	 * Position of the shown image in the photo list. It is the tapped position while the IMAGE
	 * filter is active, otherwise it is mapped through getIndexOfPhotoList. onThumbnailDownLoad
	 * drops viewer downloads for any other photo.
	 */
	private int 					mPhotoIdx 		= 0;
	
	enum ViewStyleState 	{ LIST, ICON, TILE };

	/**
	 * mViewState moves to LOGIN after a successful login and to LOGOUT on logout or error. It is
	 * SHARE_LIST while a shared folder is browsed; onBackKeyDown and onPrepareOptionsMenu also
	 * test for SHARE_VIEW.
	 */
	enum FileViewState 		{ LOGOUT, LOGIN, SHARE_VIEW, SHARE_LIST, MUSIC_LIST, IMAGE_LIST, MOVIE_LIST };

	/**
	 * Current storage. Many paths cast it to Nas (redirect info, share names, URLs), so those
	 * paths require a Nas instance here.
	 */
	public Storage 				mStorage; //TODO:プライベートに変える。
	
    /**
     * Inside the anonymous tasks below, "this" is the task, so this alias is what they register as
     * FileExplorerActivity.mOptionsMenuListener.
     */
    ContentViewController 			mFileViewController 		= this;

    /**
     * True from opening an image in showPlayerView until the back key is handled. While it is set,
     * the menu shows the image-viewer set and the icon button switches to tile style instead of
     * icon style.
     */
    private boolean 				isShowingImageViewer;	

    /**
     * These listener instances are kept in fields so they can be stored in mOnBackKey or called
     * directly with a null MenuItem, as onBackKeyDown and onPrepareOptionsMenu do.
     */
    private UpDirButtonClickListener 		mUpDirButtonClickListener 				= new UpDirButtonClickListener();
    
    private EditCompButtonClickListener 	mEditCompButtonClickListener 			= new EditCompButtonClickListener();
    
	private ThumbsButtonClickListener 		mThumbsButtonClickListener 				= new ThumbsButtonClickListener();

	private TilesBackButtonClickListener 	mTilesBackButtonClickListener 			= new TilesBackButtonClickListener();
	
	/**
	 * Layout shown right now. showTileStyle updates only this field and leaves mPreViewStyleState
	 * alone, so resetStyle can return to whichever of list or icon style was used before tiles.
	 */
	private ViewStyleState 			mNowViewStyleState 							= ViewStyleState.ICON;
	
	private ViewStyleState 			mPreViewStyleState 							= ViewStyleState.ICON;

	ImageViewer 					mImageViewer;
	
	private ImageViewerListenerImp 	mImageViewerListener 						= new ImageViewerListenerImp();
	
	/**
	 * Shared listing model: the current directory, the directory trace, the list filter state and
	 * the check marks. The adapters, the image viewer and the menus all read the same instance.
	 */
	private ContentProvider 		mContentProvider;                         
	
	private ArrayList<String> 		mUploadList;
	
	private UploadMenu 				mUploadMenu 								= new UploadMenu();
	
	private UploadListenerImp 		mUploadListener 							= new UploadListenerImp();
	
	public EditMenu 				mEditMenu 									= new EditMenu();         
	
	private EditListenerImp 		mEditListener 								= new EditListenerImp();
	
	/**
	 * Index in the unfiltered ALL_FILE listing of the item last tapped or long-pressed.
	 * showPlayerView, openWithDownload, MoviePlayTask, startMusicPlay and
	 * EditListenerImp.getSelectItemIndex read it after the listeners set it.
	 */
	private int 					mAllListItemIdx;
	
	private LongTapMenu 			mLongTapMenu;
	
	private LongTapListenerImp 		mLongTapListener 							= new LongTapListenerImp();
	
	private SharedFileViewer 		mSharedFileViewer;
	
	private SharedFileViewerListenerImp mSharedFileViewerListener 				= new SharedFileViewerListenerImp();
	
	private GridView 				mThumbGridView;    
	
	private ListView 				mThumbListView;  	
	
	private TextView 				mThumbTextView; 	
	
	private ThumbGridViewAdapter 	mThumbGridViewAdapter;
	
	private ThumbListViewAdapter 	mThumbListViewAdapter;
	
	private GridView 				mTileGridview;
	
	private TileGridViewAdapter 	mTilebGridViewAdapter;
	
	private WebAccessService 		mService;
	
	/**
	 * A single error dialog reused by many paths. Each caller sets the title and message before
	 * show(), so a later caller overwrites any text still on screen.
	 */
	private AlertDialog 			mSimpleErrorDialog;
	
	/**
	 * Height taken by the screen areas outside mContentViewer, measured once after a successful
	 * showFileView. setViewHeight subtracts it when the edit menu is open.
	 */
	private int 					mNotiHeadHeight;

	private boolean 				mIsStopTask			= true;
	
	private LinearLayout 			mContentViewer;
	
	private boolean mIsImageFilter = false;
	
	/**
	 * Adapter that refresh(), the filter listeners and onThumbnailDownLoad notify. The show*Style
	 * methods keep it equal to mCurrentThumbAdpter.
	 */
	private WebAccessViewAdapter 	mCurrentAdpter;
	
	private ShowStorageListListener mShowNasListListener;
	
	FileViewState 					mViewState;
	
	/**
	 * Read once per onLogout call. onSessionError sets it false around its own onLogout call so
	 * that call shows no logout message.
	 */
	private boolean 				mIsShowLogoutMessage = true;
	
	private AppCompatActivity mActivity;
	/**
	 * Flipper child 0 holds the thumbnail, list and tile views and child 1 the viewer, as
	 * onThumbnailDownLoad, onLogout and onPrepareOptionsMenu assume.
	 */
	ViewFlipper 					mFileViewFlipper;
	
	TextView 						mHeaderText;
	
	ViewController 					mViewController;
	
	private LoginManager 			mLoginManager;	
	
    private WebAccessViewAdapter 	mCurrentThumbAdpter;
        
	ScheduledExecutorService 		mOptimizeExecutor 							= Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Handler the back key delegates to. The header setters point it at up-directory, opening a
	 * viewer points it at ThumbsButtonClickListener, and tile mode points it at
	 * TilesBackButtonClickListener.
	 */
	private MenuItem.OnMenuItemClickListener mOnBackKey;
	
	/**
	 * Stores the activity only. init must run before any other method, because every view, menu
	 * and the ContentProvider are created there.
	 */
	public ContentViewController(AppCompatActivity activity)
	{
		mActivity = activity;
	}

	public void init( ViewController viewController )
	{
		mViewController = viewController;

		mViewState = FileViewState.LOGOUT;

		// The provider is built and initialised before the image viewer and the three adapters,
		// because each of them receives this instance.
		mContentProvider = new ContentProvider(mActivity);

		// The three strings are the empty-listing messages MediasCountListener shows: one for the
		// top directory, one for a subdirectory and one for a filtered view.
		MediasCountListener mc = new MediasCountListener(mActivity.getString(R.string.thumbnailview_content_notfound_topdirectory),mActivity.getString(R.string.thumbnailview_content_notfound),mActivity.getString(R.string.thumbnailview_content_notfound_filtering));
		
		mContentProvider.init(mc);

		mImageViewer = new ImageViewer();
		
		mImageViewer.init( mActivity, mContentProvider, this );
		mImageViewer.setListener(mImageViewerListener);

		// Lays out the viewer's gallery frame; onConfigurationChanged calls it again after
		// rotation.
		mImageViewer.setGalleryFrame();
		
		mUploadMenu.init(mActivity);
		mUploadMenu.setDirNameListener(mUploadListener);
		
		mEditMenu.init(mActivity);
		mEditMenu.setFileViewListener(mEditListener);

		mFileViewFlipper = (ViewFlipper)mActivity.findViewById(R.id.ViewsFlipper);

		int columnNum;
		final int orientation = mActivity.getResources().getConfiguration().orientation;
		
		mThumbGridViewAdapter = new ThumbGridViewAdapter(mActivity);
		// Icon (grid) style is the starting layout, matching the ICON defaults of the style-state
		// fields.
		mCurrentAdpter 		= mThumbGridViewAdapter;
		mCurrentThumbAdpter = mThumbGridViewAdapter;
		mThumbGridViewAdapter.setDownLoadCallback(this);
		mThumbGridViewAdapter.setMediaDataManager(mContentProvider);
		
		mThumbGridView = (GridView)(mActivity.getLayoutInflater().inflate(R.layout.thumb_grid_view, null));

		mThumbGridView.setAdapter(mThumbGridViewAdapter);
		// Each adapter also serves as the scroll listener of its own view, so the adapter sees
		// scrolling directly.
		mThumbGridView.setOnScrollListener(mThumbGridViewAdapter);
		mThumbGridView.setOnItemClickListener(new ThumbItemClickListener());
		mThumbGridView.setOnItemLongClickListener(new ThumbItemLongClickListener());
		
		// Column count comes from integer resources chosen by window size and orientation. For
		// example, a large window in landscape reads grid_column_num_landscape_for_large. The same
		// four-way choice is repeated for the tile grid and in onConfigurationChanged.
		if( WebAccessApplication.WINDOW_LARGE )
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait_for_large);
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
			}
		}
		else
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait);
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape);
			}
		}

		Log.v(TAG, "[init] columnNum = " + columnNum + "| orientation = " + orientation );

		mThumbGridView.setNumColumns(columnNum);

		mThumbListViewAdapter = new ThumbListViewAdapter(mActivity);
		mThumbListViewAdapter.setDownLoadCallback(this);
		mThumbListViewAdapter.setMediaDataManager(mContentProvider);
		mThumbListView = (ListView)(mActivity.getLayoutInflater().inflate(R.layout.thumb_list_view, null));
		mThumbListView.setAdapter(mThumbListViewAdapter);
		mThumbListView.setOnScrollListener(mThumbListViewAdapter);
		mThumbListView.setOnItemClickListener(new ThumbItemClickListener());
		mThumbListView.setOnItemLongClickListener(new ThumbItemLongClickListener());

		mThumbTextView = (TextView) mActivity.findViewById(R.id.ThumbViewText);
		
		// Settings are reloaded before the background setting is read. A non-zero background
		// selects the light text color, and 0 selects the dark one.
		WebAccessApplication.loadSettings( mActivity );
		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			mThumbTextView.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
		} else {
			mThumbTextView.setTextColor(mActivity.getResources().getColor(R.color.background_dark_main_text_color));
		}
		mWebViewLayout = (LinearLayout) mActivity.findViewById(R.id.WebViewerLayout);

		mTilebGridViewAdapter = new TileGridViewAdapter(mActivity);
		mTilebGridViewAdapter.setDownLoadCallback(this);
		mTilebGridViewAdapter.setMediaDataManager(mContentProvider);
		mTileGridview = (GridView)(mActivity.getLayoutInflater().inflate(R.layout.tile_grid_view, null));
		mTileGridview.setAdapter(mTilebGridViewAdapter);
		mTileGridview.setOnScrollListener(mTilebGridViewAdapter);
		mTileGridview.setOnItemClickListener(new TileItemClickListener());
		
		// The tile grid uses the same column count as the thumbnail grid.
		if( WebAccessApplication.WINDOW_LARGE )
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait_for_large);
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
			}
		}
		else
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait);
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape);
			}
		}
			
		mTileGridview.setNumColumns(columnNum);
		
		isShowingImageViewer = false;
		
		mContentViewer = (LinearLayout)mActivity.findViewById(R.id.ContentViewer);
		// All three views are added to the content viewer at once. The show*Style methods then
		// decide which one is visible by toggling VISIBLE and GONE.
		mContentViewer.addView(mThumbListView);
		mContentViewer.addView(mThumbGridView);
		mContentViewer.addView(mTileGridview);

		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder alBuilder;
		// Background 0 selects the dark dialog theme and any other value the light one. Elsewhere
		// in this class some dialogs test "!= 1" instead, so only 1 selects light there.
		if( WebAccessApplication.getAppSetting().getBackground() != 0 )
		{
			alBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
		}
		else
		{
			alBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
		}
		// A null click listener lets OK simply dismiss the dialog, and non-cancelable means only
		// that button closes it.
		alBuilder.setPositiveButton(mActivity.getString(R.string.ok), null);
		alBuilder.setCancelable(false);
		mSimpleErrorDialog = alBuilder.create();

		mSimpleErrorDialog.setTitle(mActivity.getString(R.string.error));
		mSimpleErrorDialog.setMessage(mActivity.getString(R.string.cd_error));
		// The login manager reports back through onFinishLoginView and onLogout, because this
		// controller registers itself as its listener.
		mLoginManager = new LoginManager(mActivity);
		mLoginManager.init(this);
		mLongTapMenu = new LongTapMenu(mActivity);
		// The long-tap menu is built on top of the edit menu, and its open action comes back
		// through LongTapListenerImp to openWithDownload.
		mLongTapMenu.init(mEditMenu);

		mLongTapMenu.setListener(mLongTapListener);
		mSharedFileViewer = new SharedFileViewer( mActivity );
		mSharedFileViewer.setErrordialog( mSimpleErrorDialog );
		mSharedFileViewer.setFileViewController( this );
		mSharedFileViewer.setListener( mSharedFileViewerListener );
	}
	
	public void setService( WebAccessService service )
	{
		// Requires init to have run, since it passes the service on to mSharedFileViewer, which
		// init creates. The loader listener lets finished uploads refresh the listing.
		mService = service;

		mService.setLoaderListener( new LoaderListenerImp() );
		
		mSharedFileViewer.setService( mService );
	}
	
	public void setShowNasListListener( ShowStorageListListener listener )
	{
		mShowNasListListener = listener;
	}
	
	private class LoaderListenerImp implements WebAccessService.LoaderListener
	{
		/**
		 * Called when an upload finishes. The listing is reloaded only if the upload went into the
		 * directory now shown; for example, an upload into /share/a while /share/b is open changes
		 * nothing.
		 */
		@Override
		public void refreshFileList(ContentInfo info)
		{
			String uploadPath = info.getPath();
			String currentDirPath = mContentProvider.getDirPath();

			Log.d(TAG, "upload directory path = " + uploadPath);
			Log.d(TAG, "current directory path = " + currentDirPath);

			if( currentDirPath.equals( uploadPath ) )
			{
				mContentProvider.reload();
				refresh();
			}
		}
	}
	
	/**
	 * Only the header TextView is kept. setThumbnailsHeader, setNasShareHeader and the text viewer
	 * write titles into it, and the image viewer receives it too.
	 */
	public void setButtons( ExclusiveButton exclusiveButton, TextView headerText )
	{
		mHeaderText = headerText;
		
		mImageViewer.setHeader(headerText);
	}
	
	private void resetStyle()
	{
		// Returns from tile or viewer mode to the last list or icon style, then rewrites the
		// header for the current directory.
		Log.d(TAG, "resetStyle -> " + mPreViewStyleState);

		switch( mPreViewStyleState )
		{
			case LIST:
			{
				showListStyle();

				break;
			}

			// ICON falls through to default, so any state other than LIST shows icon style.
			case ICON:
			{
			}

			default:
			{
				showIconStyle();

				break;
			}
		}

		setThumbnailsHeader();
	}
	
	private void showIconStyle()
	{
		// Any exception while switching views is treated as fatal to the session: the user is
		// logged out if logged in, and onLogout reloads the root listing.
		try
		{
			mThumbListView.setVisibility(View.GONE);
			mThumbGridView.setVisibility(View.VISIBLE);
			mTileGridview.setVisibility(View.GONE);
			mNowViewStyleState = ViewStyleState.ICON;
			mPreViewStyleState = ViewStyleState.ICON;
		}
		catch( Exception e )
		{
			if( mViewState == FileViewState.LOGIN )
			{
				mLoginManager.logout();
			}

			onLogout();
		}

		// Runs even after a failure in the try block, so the current adapter always follows the
		// chosen style and refresh() is scheduled.
		mCurrentThumbAdpter = mThumbGridViewAdapter;
		setCurrentAdpter(mCurrentThumbAdpter);

		// Applies one of two system UI visibility flag sets, chosen by API level, to the content
		// viewer.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			mContentViewer.setSystemUiVisibility(-5639);
		}
		else
		{
			mContentViewer.setSystemUiVisibility(-1543);
		}
	}
	
	private void showListStyle()
	{
		try
		{
			mThumbGridView.setVisibility(View.GONE);
			mThumbListView.setVisibility(View.VISIBLE);
			mTileGridview.setVisibility(View.GONE);
			mNowViewStyleState = ViewStyleState.LIST;
			mPreViewStyleState = ViewStyleState.LIST;

			try
			{
				// The list adapter is notified right away because its view was GONE while other
				// styles were shown.
				mThumbListViewAdapter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
		}
		catch( Exception e )
		{
			if( mViewState == FileViewState.LOGIN )
			{
				mLoginManager.logout();
			}

			onLogout();
		}

		mCurrentThumbAdpter = mThumbListViewAdapter;
		setCurrentAdpter(mCurrentThumbAdpter);

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			mContentViewer.setSystemUiVisibility(-5639);
		}
		else
		{
			mContentViewer.setSystemUiVisibility(-1543);
		}
	}
	
	/**
	 * Tile style is used for images grouped by time category. It updates mNowViewStyleState only;
	 * see the note on the style fields.
	 */
	private void showTileStyle()
	{
		try
		{
			mThumbGridView.setVisibility(View.GONE);
			mThumbListView.setVisibility(View.GONE);
			mTileGridview.setVisibility(View.VISIBLE);

			try
			{
				mTilebGridViewAdapter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
			
			mNowViewStyleState = ViewStyleState.TILE;
		}
		catch( Exception e )
		{
			if( mViewState == FileViewState.LOGIN )
			{
				mLoginManager.logout();
			}

			onLogout();
		}

		mCurrentThumbAdpter = mTilebGridViewAdapter;
		setCurrentAdpter(mCurrentThumbAdpter);
	}
	
	public void showFileView(Storage storage)
	{
		// The options menu is rebuilt at once and the state starts at LOGOUT until the background
		// login succeeds.
		mActivity.invalidateOptionsMenu();

		Log.d(TAG, "[showFileView] Name = " + storage.getShowName());
		mViewState = FileViewState.LOGOUT;
		mStorage = storage;
		mUploadMenu.setStorage(mStorage);
		mEditMenu.setupForStorage(storage);
		
		// Loads a storage in one background task: set the NAS, fetch redirect info, log in, check
		// the version, then load the first listing. A cancel at any step returns -6.
		new NasProtocolTask(mActivity, true){

			NasCommand.Response mRes;
			
			@Override
			protected void onPreExecute()
			{
				mMessage = mActivity.getString(R.string.now_loading);
				
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params)
			{
				Boolean ret = false;
				
				// Both the static command layer and the login manager must point at this storage
				// before any request is sent.
				NasCommand.setNas((Nas)mStorage);
				
				mLoginManager.setNas((Nas)mStorage);

				if( isCancelled() )
				{
					Log.w(TAG, "canceled : after setNas");
					return -6;
				}
		
				// mRes is kept as a task field because the message dialog built after the task
				// also reads its mOther entries.
				mRes = ((Nas)mStorage).getReidrectURLInfo();
				
				int resCode = mRes.mCode;
				
				if( isCancelled() )
				{
					Log.w(TAG, "canceled : after getRedirectURL");
					return -6;
				}
				
				// A non-200 redirect result is returned as-is. For example, 404 reaches
				// showNetworkErrorDialog and shows the cd_error message.
				if( resCode != 200 )
				{
					return resCode;
				}
				// A failed login does not stop loading: the state stays LOGOUT and the version
				// check alone decides whether the listing is fetched.
				ret = mLoginManager.login();
				if( isCancelled() )
				{
					Log.w(TAG, "canceled : after getRedirectURL");
					return -6;
				}
				if( ret )
				{
					mViewState = FileViewState.LOGIN;
				}
				// A failed version check returns 403, which showNetworkErrorDialog reports as an
				// authentication error.
				ret = mLoginManager.version();
				if( isCancelled() )
				{
					Log.w(TAG, "canceled : after version");
					return -6;
				}
				if(ret){
					// Before the first listing loads, the edit selection is cleared and the filter
					// is reset to all files.
					mEditMenu.listReset();
					mContentProvider.setListState(ListState.ALL_FILE);

					CommandResponse res = mContentProvider.setStorage(mStorage);
					
					if( isCancelled() )
					{
						Log.w(TAG, "canceled : after setNas");
						return -6;
					}
					return res.mResponseCode;
				}else{
					return 403;
				}
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				Log.d(TAG, "onPostExecute : result = " + Integer.toString(result));
				
				if( result == HttpURLConnection.HTTP_OK )
				{
					setViewHeight();
					refresh();
					mFileViewFlipper.setVisibility(View.VISIBLE);
					setThumbnailsHeader();
					mViewController.hiddenStorageList();
					// When the storage defaults to an IMAGE or MOVIE listing, list style is always
					// used; otherwise the saved setting picks it, 0 for icon style and any other
					// value for list style.
					if( ( mContentProvider.getDefultListState() == ListState.IMAGE ) || mContentProvider.getDefultListState() == ListState.MOVIE )
					{
						showListStyle();
					}
					else
					{
						if( WebAccessApplication.getAppSetting().getListViewStyle() == 0 )
						{
							showIconStyle();
						}
						else
						{
							showListStyle();
						}			
					}
					
					// The message dialog is offered after both success and failure, using whatever
					// redirect info was fetched.
					showBuffaloMessageDialog();
		
					String nasURL = mStorage.getNasUrl();
		
					// URLにhttpsが含まれていれば警告
					if( nasURL.indexOf("https") != -1 )
					{
						alertOfHTTPS();
					}

					// The visible range starts at item 0 and spans MEDIA_SIZE items, so thumbnails
					// begin loading from the top of the new listing.
					mContentProvider.setVisiblePosision( 0, mContentProvider.MEDIA_SIZE );
					
					
					FileExplorerActivity.mOptionsMenuListener = mFileViewController;
		
					// 下枠分のサイズを引く
					Display display = mActivity.getWindowManager().getDefaultDisplay();
					// For example, a display 1920 pixels high with a content viewer 1700 pixels
					// high gives 220 pixels.
					mNotiHeadHeight = display.getHeight() - mContentViewer.getHeight(); 
				}else{
					
					Log.d(TAG,"onPostExe else");
					showNetworkErrorDialog(result);
					showBuffaloMessageDialog();
				}
				
				// The base class receives the result with a second argument of 0 to finish its own
				// progress handling.
				super.onPostExecute(result, 0);
			}
			
			protected void showBuffaloMessageDialog(){
				// The dialog is never shown while the storage's DNS check flag is set. Otherwise
				// it appears if the storage's message-check flag is set or if any redirect entry
				// has force set to "on".
				Boolean isPorxy = ((Nas)mStorage).getDnsCheck();
				// buffaloメッセージチェック有り
				Boolean isBuffaloMessageCheck = ((Nas)mStorage).getBuffaloMessageCheck();
				// forceフラグ対応 ダイアログ表示可否
				Boolean isShowForceFlag = false;
				// force = on
				Boolean isForceBuffaloMessage = false;
				// force確認
				for (int i = 0; i < mRes.mOther.size(); i++) {
					if (mRes.mOther.get(i) != null && !mRes.mOther.get(i).isEmpty()) {
						if (mRes.mOther.get(i).get("force").equals("on")) {
							isForceBuffaloMessage = true;
						}
					}
				}
				if (isBuffaloMessageCheck) {
					isShowForceFlag = true;
				} else if (isForceBuffaloMessage) {
					isShowForceFlag = true;
				}
				if (isShowForceFlag) {
					if (!isPorxy) {				
						if (mRes.mOther != null && !mRes.mOther.isEmpty()) {
	
							AlertDialog.Builder builder;
							if( WebAccessApplication.getAppSetting().getBackground() != 0 )
							{
								builder = new AlertDialog.Builder( mActivity,R.style.Theme_AppCompat_Light_Dialog );
							}else
							{
								builder = new AlertDialog.Builder( mActivity,R.style.Theme_AppCompat_Dialog );
							}

							// The message starts with a fixed text, and one formatted link per
							// chosen entry is appended from its url and htmlTitle values.
							String message = String.format(mActivity.getString(R.string.buffalo_message_alert_message));
	
							for (int i = 0; i < mRes.mOther.size(); i++) {
								if (mRes.mOther.get(i) != null && !mRes.mOther.get(i).isEmpty()) {
									// チェックボックス有り
									if (!isBuffaloMessageCheck) {
										// BuffaloMessagesは、forceフラグONのみ
										if (mRes.mOther.get(i).get("force").equals("on")) {
											message += String.format(mActivity.getString(R.string.buffalo_message_alert_message_link), 
																		mRes.mOther.get(i).get("url"), 
																		mRes.mOther.get(i).get("htmlTitle"));
	
										}
												
									} else {
										// checkbox 無し　force フラグなんて無視
										message += String.format(mActivity.getString(R.string.buffalo_message_alert_message_link), 
																		mRes.mOther.get(i).get("url"), 
																		mRes.mOther.get(i).get("htmlTitle"));
									}
								
								}
							}

							builder.setTitle(mActivity.getString(R.string.buffalo_message_alert_title));
							// The message is parsed as HTML so the appended links show as links.
							// The movement method is set after show(), because the message view
							// only exists once the dialog is shown.
							builder.setMessage(Html.fromHtml(message));
							builder.setPositiveButton(mActivity.getString(R.string.setting_buffalo_message_alert_ok_button), null);
							
							builder.setCancelable(true);
	
							AlertDialog alertDialog = builder.create();
							
							try
							{	
								alertDialog.show();
								((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}.execute((Void)null);
	}
	
	public void checkSharedLinkAccess( Storage storage )
	{
		Log.d( TAG, "checkSharedLinkAccess" );
		// Only stores the storage and hands it to the shared-file viewer. Its access-check result
		// comes back through SharedFileViewerListenerImp.
		mStorage = storage;
		mSharedFileViewer.setStorage( storage );
	}
	
	public void showSharedFile( ContentInfo contentInfo )
	{
		Log.d( TAG, "[showSharedFile] Name = " + contentInfo.getName() );
		
		// The content type is derived from the item when it is missing or NULL, before the
		// shared-file viewer uses it.
		if( ((contentInfo.getContentType() == null) || (contentInfo.getContentType() == ContentType.NULL)) )
		{
			contentInfo.setContentType(mActivity);
		}
		
		mSharedFileViewer.showSharedFile( contentInfo );
		// Only directories make this controller the options-menu listener, since only they stay in
		// the browsing views.
		if( contentInfo.isDirectory() )
		{
			FileExplorerActivity.mOptionsMenuListener = mFileViewController;
		}
	}
	
	public void showSharedFileView(Nas nas)
	{
		Log.d( TAG, "[showSharedFileView] Name = " + nas.getName() );
		Log.d( TAG, "getNasSharePath=" + nas.getNasShareDecodedPath() );
		// The nas argument is used only for logging. The task reads mStorage, so
		// checkSharedLinkAccess must already have stored the shared storage there.
		new NasProtocolTask(mActivity,true){

			@Override
			protected void onPreExecute()
			{
				mMessage = mActivity.getString(R.string.now_loading);
				
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params)
			{
				mLoginManager.setNas((Nas)mStorage);
				Boolean ret = mLoginManager.version();
				if( isCancelled() )
				{
					Log.w(TAG, "canceled : after version");
					return -6;
				}
				if(ret){
					CommandResponse res = mContentProvider.setStorage((Nas) mStorage);
					
					if( isCancelled() )
					{
						Log.w(TAG, "canceled : after setNas");
						return -6;
					}

					// On success, the directory trace is cleared and the root entry of the share
					// becomes the current listing, so the back key starts from the share root.
					if( res.isHttpOK() )
					{
						mContentProvider.clearDirectoryTrace();
						mContentProvider.setFileList( ((Nas)mStorage).getRootContentInfo() , res.getExtraAsContentListInfo());
					}
					
					return res.mResponseCode;
				}else{
					return 403;
				}
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				Log.d(TAG, "onPostExecute : result = " + Integer.toString(result));
				
				if( result == HttpURLConnection.HTTP_OK )
				{
					setViewHeight();
					refresh();
					
					// The state becomes SHARE_LIST and the header shows the share's directory
					// name. Icon style is always used here, whatever the saved setting.
					mViewState = FileViewState.SHARE_LIST;
					mFileViewFlipper.setVisibility(View.VISIBLE);
					setNasShareHeader(((Nas)mStorage).getNasShareDirName());
					mViewController.hiddenStorageList();
					showIconStyle();
					mContentProvider.setVisiblePosision( 0, mContentProvider.MEDIA_SIZE );
					
					FileExplorerActivity.mOptionsMenuListener = mFileViewController;
				}else{
					showNetworkErrorDialog(result);
				}
				
				super.onPostExecute(result, 0);
			}
		}.execute((Void)null);
	}

	protected void showNetworkErrorDialog(Integer result)
	{
		// Maps result codes to messages: 0 is a session error and opens the re-login dialog, -2
		// and -5 are network errors, -10 a command protocol error, -4 an SSL error, 404 a
		// directory error, 403 an authentication error, and any other code a generic protocol
		// error. Every case except 0 calls onError, which returns to the storage list.
		Log.d(TAG, "showNetworkErrorDialog: result" + result );
		String errMsg = "";
		switch( result )
		{
			case 0:
			{
				onSessionError();

				break;
			}

			case -2:
			case -5:
			{
				errMsg = mActivity.getString( R.string.network_error );
				onError();

				break;
			}
			case -10:
			{
				errMsg = mActivity.getString( R.string.command_protocol_error );
				onError();

				break;
			}
			case -4:
			{
				errMsg = mActivity.getString( R.string.ssl_protcol_error );
				Log.e(TAG,"SSL ERRROR!!");
				onError();

				break;
			}
			case HttpURLConnection.HTTP_NOT_FOUND:
			{
				errMsg = mActivity.getString( R.string.cd_error );
				onError();
				break;
			}
			case 403:
			{
				errMsg = mActivity.getString( R.string.auth_error );
				onError();
				break;
			}

			default:
			{
				errMsg = mActivity.getString( R.string.protcol_error );
				onError();

				break;
			}
		}

		// errMsg stays empty only for code 0, whose own re-login dialog takes the place of the
		// shared error dialog.
		if( !errMsg.equals("") )
		{

			mSimpleErrorDialog.setTitle(mActivity.getString(R.string.error));
			mSimpleErrorDialog.setMessage(errMsg);
	
			try
			{	
				mSimpleErrorDialog.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setThumbnailsHeader()
	{
		
		// At the top level of a shared list the share directory name replaces the provider's name,
		// since the provider has no directory name there.
		String dirCurrent	= mContentProvider.getCurrentDirNameStorageName();

		if( ( mViewState == FileViewState.SHARE_LIST ) && ( mContentProvider.isTopDirectory() == 1 ) )
		{
			dirCurrent = mStorage.getShareDirName();
		}
		
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderText.setText( dirCurrent );
		// Any header rewrite also makes the back key go up one directory.
		mOnBackKey = mUpDirButtonClickListener;
		Log.d(TAG,"[setThumbnailsHeader] dirCurrent="+dirCurrent);
	}
	
	public void setNasShareHeader( String nasShareName )
	{
		mHeaderText.setVisibility(View.VISIBLE);
		mHeaderText.setText(nasShareName);

		mOnBackKey = mUpDirButtonClickListener;
	}

	public void notifyOperation()
	{
		// Reports user activity to the login manager; every menu action and tap in this class
		// calls it.
		mLoginManager.notifyOperation();
	}
	
	//LoginManagerListener Defined Begin
	@Override
	public void onFinishLoginView( Boolean loginSuccess )
	{
		// A successful login at the top directory reloads the root listing in the background.
		// Whatever the outcome, the flipper, header and menu are restored, including when
		// onBackKeyDown calls this with false after closing the login view.
		if( loginSuccess )
		{
			mViewState = FileViewState.LOGIN;
			Log.d(TAG,"onFinishLoginView");
			if( mContentProvider.isTopDirectory() == 1 )
			{
				new NasProtocolTask(mActivity, false){

					@Override
					protected Integer doInBackground(Void... params)
					{
						CommandResponse res = mContentProvider.reloadRootDirectory();
						// A null response becomes -1, which showNetworkErrorDialog reports as a
						// generic protocol error.
						return (( res != null ) ? res.mResponseCode : -1 );
					}

					@Override
					protected void onPostExecute(Integer result)
					{
						

						if( result == HttpURLConnection.HTTP_OK )
						{
							refresh();
						}
						else
						{
							showNetworkErrorDialog(result);
						}
						
						super.onPostExecute(result, 0);
					}
				}.execute((Void)null);
			}
		}
		
		mFileViewFlipper.setVisibility(View.VISIBLE);
		setThumbnailsHeader();
		mActivity.invalidateOptionsMenu();
	}

	@Override
	public void onLogout()
	{
		Log.e(TAG,"onLogout");

		// The flag is read now, not when the task finishes, so onSessionError's brief false
		// setting applies only to its own call.
		final Boolean show = mIsShowLogoutMessage;
		new NasProtocolTask(mActivity, false){

			@Override
			protected Integer doInBackground(Void... params)
			{
				CommandResponse res = mContentProvider.reloadRootDirectory();
				return ((res != null ) ? res.mResponseCode : -1 );
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result, 0);
				// If the viewer (child 1) is showing, the thumbnail handler first returns to the
				// listing.
				if (mFileViewFlipper.getDisplayedChild() == 1) {
					mThumbsButtonClickListener.onMenuItemClick(null);
				}
				if( result == HttpURLConnection.HTTP_OK )
				{					
					// Only after the root reload succeeds is the session marked logged out, the
					// cookie cleared and the edit menu and full screen turned off.
					mViewState = FileViewState.LOGOUT;
					NasCommand.clearCookie();
					setThumbnailsHeader();
					mEditMenu.hideMenu();
					mViewController.offFullScreen();
					mImageViewer.setFullScreenMode(false);

					WebAccessApplication.loadSettings( mActivity );
					AlertDialog.Builder builder;
					// This dialog tests "!= 1", so only background 1 selects the light theme.
					if( WebAccessApplication.getAppSetting().getBackground() != 1 )
					{
						builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
					}
					else
					{
						builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
					}

					builder.setPositiveButton(mActivity.getString(R.string.ok),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
					});

					builder.setCancelable(false);
					AlertDialog alertDialog = builder.create();
					alertDialog.setMessage(mActivity.getString(R.string.logout_msg));
					
					try
					{	
						if(show){
							alertDialog.show();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					showNetworkErrorDialog(result);

					onError();
				}
			}
		}.execute();
	}
	//LoginManagerListener Defined End
	public void onError()
	{
		// Ends the session on the client side: the state becomes LOGOUT, the cookie is cleared,
		// and the screen returns to the storage list.
		mViewState = FileViewState.LOGOUT;
		NasCommand.clearCookie();
		backToStorageList();
	}

	public void backToStorageList()
	{
		// Hides the flipper and resets it to child 0, so the next storage opens on the listing and
		// not on a stale viewer.
		mFileViewFlipper.setVisibility(View.INVISIBLE);
		mFileViewFlipper.setDisplayedChild(0);
		mShowNasListListener.showStorageList();
		mEditMenu.hideMenu();
		mViewController.offFullScreen();
		mImageViewer.setFullScreenMode(false);
	}

	public void onSessionError()
	{
		// Offers a re-login after the server reports a lost session. OK logs out and tries
		// loginAnytime in the background, and Cancel only logs out.
		Log.w(TAG, "onSessionError");

		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder builder;
		if( WebAccessApplication.getAppSetting().getBackground() != 0 )
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
		}
		else
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
		}

		builder.setPositiveButton(mActivity.getString(R.string.ok),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new NasProtocolTask(mActivity,true){
							@Override
							protected void onPreExecute()
							{
								mMessage = mActivity.getString(R.string.now_loading);
								
								super.onPreExecute();
							}
							@Override
							protected Integer doInBackground(Void... params)
							{
								mLoginManager.logout();

								// If the automatic login fails, onLogout runs with its message
								// suppressed and -1 is returned, so the screen goes back to the
								// storage list.
								if( !mLoginManager.loginAnytime() )
								{
									mViewState = FileViewState.LOGOUT;
									
									mIsShowLogoutMessage = false;
									
									onLogout();
									
									mIsShowLogoutMessage = true;

									return -1;
								}

								return 0;
							}
							@Override
							protected void onPostExecute(Integer result)
							{
								Log.d(TAG, "onPostExecute : result = " + Integer.toString(result));
								
								if( result != 0 )
								{
									backToStorageList();
								}
								
								super.onPostExecute(result, 0);
							}
						}.execute((Void)null);
					}
				});

		// Cancel logs out in the background, then onLogout reloads the root listing and shows the
		// logout message.
		builder.setNegativeButton( mActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new NasProtocolTask(mActivity, true){

							@Override
							protected Integer doInBackground(Void... params)
							{
								mLoginManager.logout();
								return 0;
							}

							@Override
							protected void onPostExecute(Integer result)
							{
								onLogout();
								super.onPostExecute(result, 0);
							}

							@Override
							protected void onPreExecute(){}
						}.execute((Void)null);
					}
				});

		builder.setCancelable(true);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(mActivity.getString(R.string.session_error));
		alertDialog.setMessage(mActivity.getString(R.string.re_login_message));

		try
		{	
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// URLにhttpsが含まれていれば警告
	public void alertOfHTTPS()
	{
		// Warns that the storage URL uses https. The dialog has a single OK button that only
		// closes it.
		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder builder;
		if( WebAccessApplication.getAppSetting().getBackground() != 1 )
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
		}
		else
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
		}

		builder.setPositiveButton(mActivity.getString(R.string.ok),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									return;
								}
							});

		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(null);
		alertDialog.setMessage(mActivity.getString(R.string.alert_https_ssl));

		try
		{	
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void permissionStorageAlert(final boolean isImageView)
	{
		// Explains why storage access is needed. The positive button asks for the storage
		// permissions with request code 2 on Android M and later. isImageView only picks which
		// title and message are shown.
		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder builder;
		if( WebAccessApplication.getAppSetting().getBackground() != 0 )
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
		}
		else
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
		}

		builder.setPositiveButton(mActivity.getString(R.string.runtime_permission_alert_positive_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							mActivity.requestPermissions(RuntimePermissionUtility.PERMISSION_STORAGE, 2);
						}
					}
				}
		);

		builder.setNegativeButton(mActivity.getString(R.string.runtime_permission_alert_negative_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);


		AlertDialog alertDialog = builder.create();
		if (isImageView)
		{
			alertDialog.setTitle(mActivity.getString(R.string.runtime_permission_imageview_alert_title));
			alertDialog.setMessage(mActivity.getString(R.string.runtime_permission_imageview_alert_message));
		}
		else
		{
			alertDialog.setTitle(mActivity.getString(R.string.runtime_permission_fileview_alert_title));
			alertDialog.setMessage(mActivity.getString(R.string.runtime_permission_fileview_alert_message));
		}

		try
		{
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void permissionPhoneStatusAlert(final boolean isPlayList)
	{
		// Asks for the phone-state permission with request code 3. Declining still starts
		// playback, as a playlist or as a single track depending on isPlayList.
		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder builder;
		if( WebAccessApplication.getAppSetting().getBackground() != 1 )
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
		}
		else
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
		}

		builder.setPositiveButton(mActivity.getString(R.string.runtime_permission_music_alert_positive_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							mActivity.requestPermissions(RuntimePermissionUtility.PERMISSION_PHONE_STATUS, 3);
						}
					}
				});

		builder.setNegativeButton(mActivity.getString(R.string.runtime_permission_music_alert_negative_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isPlayList) {
							startMusicPlayList();
						} else {
							startMusicPlay();
						}
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(mActivity.getString(R.string.runtime_permission_music_alert_title));
		alertDialog.setMessage(mActivity.getString(R.string.runtime_permission_music_alert_message));

		try
		{
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void refresh()
	{
		// The adapter is updated 500 ms later on the handler of the calling thread. mCurrentAdpter
		// is read when the runnable runs, so a style switch made within that delay is what gets
		// refreshed.
		new Handler().postDelayed(new Runnable(){  
            @Override  
            public void run() {  
            	mCurrentAdpter.setVisiblePosision();
				try {
					mCurrentAdpter.notifyDataSetChanged();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
            }  
        }, 500L);
	}

	public void refresh( boolean decideOfVisibles )
	{
		// Passing true makes the adapter recompute its visible item numbers before the delayed
		// refresh.
		if( decideOfVisibles )
		{
			mCurrentAdpter.initVisibleItemNumbers();
		}

		refresh();
	}
	
	private void setCurrentAdpter(WebAccessViewAdapter adapter)
	{
		// Switching adapters always schedules a refresh, so the newly visible view is redrawn.
		mCurrentAdpter = adapter;
		Log.d(TAG,"[setCurrentAdpter] mCurrentAdpter = " +mCurrentAdpter);
		refresh();
	}
	
	/** Opens the selected item; returns true when the flipper should move to the viewer. **/
	private boolean showPlayerView()
	{
		boolean result = false;
		
		// The item type is looked up with the all-file index set by the click listener. The IMAGE
		// case instead uses mPhotoIdx, the position within the photo list.
		final int idx = mAllListItemIdx; 

		switch( mContentProvider.getMediaType(idx) )
		{
			case IMAGE:
			{
				Log.d(TAG,"showPlayerView : index = " + mPhotoIdx);
				mViewController.offFullScreen();
				mImageViewer.setFullScreenMode(false);
				// While an image is shown, the back key returns to the thumbnails, and the filter
				// becomes IMAGE so the viewer pages through photos only.
				mOnBackKey = mThumbsButtonClickListener;
				mImageViewer.setVisibility(View.VISIBLE);
				mWebViewLayout.setVisibility(View.GONE);
				mContentProvider.setListState(ListState.IMAGE);

				mImageViewer.show( mPhotoIdx );

				result =  true;
				isShowingImageViewer = true;
				break;
			}
			// Music needs the phone-state permission. Without it an explanation dialog appears,
			// which still starts playback if the user declines. false keeps the flipper on the
			// listing.
			case AUDIO_PLAY:
			{
				Log.d(TAG,"AUDIO ICON Pushed");
				if (RuntimePermissionUtility.hasPermissions(mActivity.getBaseContext(), RuntimePermissionUtility.PERMISSION_PHONE_STATUS)) {
					startMusicPlay();
				} else {
					permissionPhoneStatusAlert(false);
				}
				result =  false;
				break;
			}
			// Video and the other audio types are shared to a temporary URL and handed to an
			// outside player by MoviePlayTask, so the flipper does not move.
			case MOVIE:
			case AUDIO:
			case MOVIE_PLAY:
			{
				
				Log.d(TAG,"movie is NAS content.");
				new MoviePlayTask(mActivity, true).execute();
				mImageViewer.setVisibility(View.GONE);
				result =  false;
				break;
			}
			case ARCHIVE:
			{
				// Archives cannot be opened here; the device gives a short vibration instead.
				KeyBoardUtil.vibrateShort(mActivity);
				result =  false;
				break;
			}
			case TEXT:
			case HTML:
			{
				new NasProtocolTask(mActivity, true){
					// Text and HTML are shown in the built-in WebView. A placeholder page is
					// loaded first, and the real page follows once the temporary share URL
					// arrives.
					ContentInfo contentInfo = null;
					String mUri = "";
					@Override
					protected void onPreExecute()
					{
						int index = mContentProvider.convertIndexAllFile(mAllListItemIdx);
						contentInfo = mContentProvider.getContentInfo(index);
						
						mHeaderText.setText(contentInfo.getName());
						mImageViewer.setVisibility(View.GONE);
						mWebViewLayout.setVisibility(View.VISIBLE);
						mHeaderText.setVisibility(View.VISIBLE);
						mOnBackKey = mThumbsButtonClickListener;
						WebView WebContent = (WebView)mActivity.findViewById(R.id.WebViewer);
				        WebContent.loadDataWithBaseURL( "about:blank", "loading...", "text/html", "UTF-8", null);
						
						super.onPreExecute();
					}
					@Override
					protected Integer doInBackground(Void... params){
						// The share URL arrives in the response message and is loaded into the
						// WebView only when the code is HTTP_OK.
						CommandResponse res = mStorage.getProtocol().shareTemp(contentInfo, false);
						
						mUri = res.mResponseMessage;
						Log.d(TAG,"share result message = "+ mUri);
						return res.mResponseCode;
					}
					@Override
					protected void onPostExecute(Integer result)
					{
						super.onPostExecute(result, 0);
						
						if( result == HttpURLConnection.HTTP_OK )
						{
							final WebView WebContent = (WebView)mActivity.findViewById(R.id.WebViewer);
					        WebContent.loadUrl( mUri );
							// On an SSL certificate error the user chooses: Connect proceeds with
							// the load, while Cancel stops it and clears the WebView's stored SSL
							// choices.
							WebContent.setWebViewClient( new WebViewClient()
									{
										@Override
										public void onReceivedSslError( final WebView view, final SslErrorHandler handler, final SslError error )
										{
											final String certificateErrorTitle = mActivity.getResources().getString( R.string.ssl_certificate_error_title );
											final String certificateErrorMessage = mActivity.getResources().getString( R.string.ssl_certificate_error_message );
											final String certificateErrorConnect = mActivity.getResources().getString( R.string.ssl_certificate_error_connect );
											final String certificateErrorCancel = mActivity.getResources().getString( R.string.ssl_certificate_error_cancel );
											
											WebAccessApplication.loadSettings( mActivity );
											AlertDialog.Builder builder;
											if( WebAccessApplication.getAppSetting().getBackground() != 0 )
											{
												builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
											}
											else
											{
												builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
											}

											builder.setTitle( certificateErrorTitle ).setMessage( certificateErrorMessage ).setPositiveButton( certificateErrorConnect,
												new DialogInterface.OnClickListener(){
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
														handler.proceed();
													}}
											)
											.setNegativeButton( certificateErrorCancel, new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
														handler.cancel();
														WebContent.clearSslPreferences();
													}
												});

											try {  
												
											builder.show();
								  			}  
								  			catch (Exception e)  
								  			{  
								  				e.printStackTrace();
								  			}
										}
									}
							);
							// ズーム機能をオンにする
							WebContent.getSettings().setBuiltInZoomControls(true);
							// Zoom controls and JavaScript are turned on for the loaded page.
							WebContent.getSettings().setJavaScriptEnabled(true);
							
						}
						else
						{
							showNetworkErrorDialog(result);
						}
					}

					@Override
					protected void cancel(){
						// Cancelling the load runs the current back handler, which onPreExecute
						// set to the thumbnail handler, so the viewer closes.
						super.cancel();

						mOnBackKey.onMenuItemClick(null);
					}
				}.execute();
				
				// Returns true at once, even though loading is still running, so the flipper moves
				// to the viewer and the placeholder page shows.
				result = true;
				break;
			}
			default:
			{
				// Every type not matched above is downloaded and opened in an outside app.
				openWithDownload();
				result =  false;
				break;
			}
		}
		
		return result;
	}
	
	/* 「開く」ボタンの処理 */
	private void openWithDownload()
	{
		// Opens the tapped file in another app. It needs the storage permission and mounted
		// external storage, downloads the whole file into a fixed Open folder, then sends an
		// ACTION_VIEW intent. Without the permission it shows the explanation dialog.
		Log.d(TAG, "openWithDownload : index = " + mAllListItemIdx);
		
		// 外部ストレージアクセス許可状態確認
		if( RuntimePermissionUtility.hasPermissions( mActivity.getBaseContext(), RuntimePermissionUtility.PERMISSION_STORAGE ) )
		{
			String externalStorageState = Environment.getExternalStorageState();
			
			if( externalStorageState.equals( Environment.MEDIA_MOUNTED ) == false )
			{
				mSimpleErrorDialog.setTitle( mActivity.getString( R.string.sd_card_not_available ) );
				mSimpleErrorDialog.setMessage( mActivity.getString( R.string.sd_card_not_available_msg ) );

				try
				{	
					mSimpleErrorDialog.show();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

				return;
			}
			
			new NasProtocolTask(mActivity,true){
				ContentInfo contentInfo;
				CommandCancelMonitor mCancelMonitor;
				String filePath;
				Protocol protocol;

				@Override
				protected void onPreExecute()
				{
					contentInfo = mContentProvider.getContentInfo(mAllListItemIdx);
					// Every file left in the Open folder by an earlier open is deleted first, so
					// the folder holds only the file being opened.
					String dirPath = Environment.getExternalStorageDirectory() + "/Buffalo/WebAccess/Open/";
					Log.d(TAG, "dirPath:" + dirPath);
					File file = new File(dirPath);
					String[] tempFiles = file.list();
					if(tempFiles != null){
						for(int i=0; i<tempFiles.length; i++){
							File f = new File(dirPath + tempFiles[i]);
							f.delete();
						}
					}

					filePath = dirPath + contentInfo.getName();
					// A name whose canonical path leaves the Open folder clears filePath.
					// doInBackground then returns 0, and the user sees the file_get_error dialog.
					if( !isInsideDirectory( file, new File(filePath) ) )
					{
						Log.w(TAG, "file name leaves the open directory : " + contentInfo.getName());
						filePath = null;
					}
					mMessage = mActivity.getString(R.string.now_loading);
					protocol = mStorage.getProtocol();
					super.onPreExecute();
				}

				@Override
				protected Integer doInBackground(Void... params){
					mCancelMonitor = new CommandCancelMonitor();
					if( filePath == null )
					{
						return 0;
					}
					// Downloads the full file, from offset 0 for getSize() bytes. The monitor
					// created just before lets cancel() stop the transfer.
					CommandResponse res = protocol.download(mCancelMonitor, contentInfo, filePath, 0L, contentInfo.getSize(), null, mActivity);
					return res != null ? res.mResponseCode : 0;
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					
					if( result == HttpURLConnection.HTTP_OK )
					{
						try
						{
							Intent intent = new Intent();
							Uri uri;
							if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
								uri = Uri.parse("file://" + filePath);
								intent.setDataAndType( uri, contentInfo.getMimeType());
								Log.d(TAG, "uri:" + uri.toString() + "fullFilePath:" + mContentProvider);
							}else{
								File file = new File(filePath);
								uri = FileProvider.getUriForFile(mActivity.getBaseContext(), "jp.co.belviren.WebAccess", file);
								Log.d(TAG, "uri:" + uri);		
								intent.setDataAndType( uri, contentInfo.getMimeType() );
								if(contentInfo.getMimeType() != null){
									// For image MIME types, a URI without the content scheme is
									// swapped for a MediaStore URI; a failed conversion leaves the
									// URI null. FileProvider URIs normally carry the content
									// scheme and keep their value.
									if(contentInfo.getMimeType().toString().indexOf("image") != -1){
										if(uri.toString().indexOf("content:") == -1){
											try{
												intent.setDataAndType( uri, contentInfo.getMimeType());
												uri = convertFileToContentUri(mActivity, file);

											}catch(Exception e){
												e.printStackTrace();
												uri = null;
											}
										}
										intent.setDataAndType( uri, contentInfo.getMimeType());
									}else{
										intent.setDataAndType( uri, contentInfo.getMimeType() );
									}			
								}else{
									intent.setDataAndType( uri, contentInfo.getMimeType() );
								}
							}

							intent.setAction( Intent.ACTION_VIEW );

                            // The read and write grant flags let the receiving app open the
                            // content URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            );

                            try {
                                // RESULT_FIRST_USER serves as the request code.
                                mActivity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);

                            } catch (SecurityException ex) {
                            	ex.printStackTrace();
                            }
						}
						catch( ActivityNotFoundException e )
						{
							 // No app can handle the type, so a short toast replaces the error
							 // dialog.
							 String errorMsg = mActivity.getString(R.string.cannot_find_player);
							 Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						mSimpleErrorDialog.setTitle( mActivity.getString( R.string.error ) );
						mSimpleErrorDialog.setMessage( mActivity.getString( R.string.file_get_error ) );
						try
						{	
							mSimpleErrorDialog.show();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					super.onPostExecute(result, 0);
				}

				protected Uri convertFileToContentUri(Context context, File file) throws Exception {
					// Inserts the file into the MediaStore image table with no title or
					// description and returns the URI the insert produced.
					ContentResolver cr = context.getContentResolver();
					String imagePath = file.getAbsolutePath();
					Log.d(TAG, "imagePath:" + imagePath);
					String imageName = null;
					String imageDescription = null;
					String uriString = MediaStore.Images.Media.insertImage(cr, imagePath, imageName, imageDescription);
					return Uri.parse(uriString);
				}

				@Override
				protected void cancel()
				{
					Log.d( TAG, "cancel" );

					// The monitor exists only once doInBackground has started; before that, only
					// the base class's cancel runs.
					if( mCancelMonitor != null )
					{
						mCancelMonitor.setCommandCancel();
					}

					super.cancel();
				}
			}.execute();
		}else
		{
			permissionStorageAlert(false);
		}
	}
	
	private static boolean isInsideDirectory( File dir, File file )
	{
		try
		{
			// The separator is added before the prefix test. For example, a dir of /x/Open gives
			// the base "/x/Open/": "/x/Open/a.txt" matches, while "/x/OpenB/a.txt" or a name with
			// "../" that resolves to "/x/a.txt" does not. An IOException counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith( base );
		}
		catch( IOException e )
		{
			return false;
		}
	}

	/* 次画面へのアニメーション*/
	public void showNextView()
	{
		mFileViewFlipper.setInAnimation( IN_FROM_RIGHT );
		mFileViewFlipper.setOutAnimation( OUT_TO_LEFT );
		mFileViewFlipper.showNext();
	}

	/* ２つ先の画面へのアニメーション*/
	public void showPostNextView()
	{
		// The viewer is hidden before the flipper jumps two children forward.
		mImageViewer.hide();
		mFileViewFlipper.setInAnimation( IN_FROM_RIGHT );
		mFileViewFlipper.setOutAnimation( OUT_TO_LEFT );
		mFileViewFlipper.showNext();
		mFileViewFlipper.showNext();
	}
	
	/* 前画面へのアニメーション */
	private void showPreviousView()
	{
		mFileViewFlipper.setInAnimation( IN_FROM_LEFT );
		mFileViewFlipper.setOutAnimation( OUT_TO_RIGHT );
		mFileViewFlipper.showPrevious();
	}
	
	/* 2つ前前画面へのアニメーション */
	private void showPrePreviousView()
	{
		// The viewer is hidden before the flipper jumps two children back.
		mImageViewer.hide();
		mFileViewFlipper.setInAnimation( IN_FROM_LEFT );
		mFileViewFlipper.setOutAnimation( OUT_TO_RIGHT );
		mFileViewFlipper.showPrevious();
		mFileViewFlipper.showPrevious();
	}

	public void onConfigurationChanged(int orientation)
	{
		// Uses the same resource choice as init. The list view has no columns and is left alone,
		// while the thumbnail grid, viewer gallery and tile grid are updated and then the heights
		// recalculated.
		int columnNum;
		if( WebAccessApplication.WINDOW_LARGE )
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait_for_large );
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
			}
		}
		else
		{
			if( orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_portrait);
			}
			else
			{
				columnNum = mActivity.getResources().getInteger(R.integer.grid_column_num_landscape);
			}
		}
		
		mThumbGridView.setNumColumns(columnNum);
		mThumbGridViewAdapter.onConfigurationChanged(orientation);

		mImageViewer.setGalleryFrame();
		mImageViewer.onConfigurationChanged( orientation );
		
		mTileGridview.setNumColumns(columnNum);

		setViewHeight();
	}
	
	private void setViewHeight()
	{
		// While the edit menu is open, the grid and list get a fixed height: display height minus
		// mNotiHeadHeight minus the edit menu size minus the action bar height. For example, 1920
		// − 220 − 300 − 150 = 1250. Otherwise both views fill their parent.
		Log.v(TAG,"setViewHeight.");
		LinearLayout.LayoutParams param;
		if( mEditMenu.isOpened() )
		{
			final Display display = mActivity.getWindowManager().getDefaultDisplay();
			final int actionbarHeight = mActivity.getSupportActionBar().getHeight();
			int height = display.getHeight() - mNotiHeadHeight - mEditMenu.getSize() - actionbarHeight;
			Log.v(TAG,"actionbarHeight:"+actionbarHeight);
			Log.v(TAG,"setViewHeight. display.getHeight(): " + display.getHeight());
			Log.v(TAG,"setViewHeight. mNotiHeadHeight: " + mNotiHeadHeight);
			Log.v(TAG,"setViewHeight. mEditMenu.getSize(): " + mEditMenu.getSize());
			Log.v(TAG,"setViewHeight. height: " + height);

			param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height );
		}
		else
		{
			param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		}
		
		mThumbGridView.setLayoutParams(param);
		mThumbListView.setLayoutParams(param);
	}
	
	@Override
	public void onImageDownLoad(ContentInfo contentInfo)
	{
		// Full-size image downloads go straight to the viewer.
		Log.d( TAG, "onImageDownLoad : " + contentInfo.getMediaIndexNumber());
		mImageViewer.onImageDownLoad(contentInfo);
	}

	@Override
	public void onMovieDownLoad(ContentInfo contentInfo)
	{

	}
	
	@Override
	public void onThumbnailDownLoad(ContentInfo contentInfo)
	{
		// Child 0 means a listing is showing. A finished thumbnail or tile whose request count is
		// above zero is re-requested, for the current style only and only if the item is still in
		// the provider, and the method returns without redrawing.
		switch( mFileViewFlipper.getDisplayedChild() )
		{
			case 0:
			{
				if( mNowViewStyleState == ViewStyleState.TILE )
				{
					if( contentInfo.getTileRequestCount() > 0 )
					{
						contentInfo.setTileGet(false);

						if( mContentProvider.contains(contentInfo) )
						{
							mContentProvider.getTileData(contentInfo.getMediaIndexNumber(), this);
						}

						Log.d(TAG, "tile retry");

						return;
					}
				}
				else
				{
					if( contentInfo.getThumbnailRequestCount() > 0 )
					{
						contentInfo.setThumbnailGet(false);

						if( mContentProvider.contains(contentInfo) )
						{
							mContentProvider.getThumbnailData(contentInfo.getMediaIndexNumber(), this);
						}

						Log.d(TAG, "thumb retry");

						return;
					}
				}

				break;
			}

			case 1:
			{
				// Child 1 means the viewer is showing. The image is used only if it is the photo
				// now displayed, so late downloads for photos already paged past are dropped.
				int contentInfoIdx = mContentProvider.getIndexOfPhotoList(contentInfo.getMediaIndexNumber());

				if( contentInfoIdx != mPhotoIdx )
				{
					return;
				}
				mImageViewer.setImage(contentInfo);

				break;
			}
		}

		// Reached after a completed listing download or an image set in the viewer, so the current
		// adapter redraws.
		try
		{
			mCurrentAdpter.notifyDataSetChanged();
		}
		catch( IllegalStateException e )
		{
			e.printStackTrace();
		}
	}
	
	private class ImageViewerListenerImp implements ImageViewer.ImageViewerListener
	{
		private boolean bRebootSlideShow = false;
		@Override
		public void notifyViewerOperation()
		{
			// Viewer activity counts as user activity for the login manager, and the full-screen
			// requests pass through to the view controller.
			notifyOperation();
		}

		@Override
		public void offFullScreen()
		{
			mViewController.offFullScreen();
			
		}

		@Override
		public void onFullScreen()
		{
			mViewController.onFullScreen();
		}
	}
	
	public boolean onBackKeyDown()
	{
		Log.d(TAG, "[onBackKeyDown] Back key event");
		// Handles the back key in priority order: close the login view, close the edit menu, leave
		// a shared view, otherwise run mOnBackKey. Returns false only when the flipper is not
		// visible, so the activity handles the key itself.
		mActivity.invalidateOptionsMenu();
		
		notifyOperation();

		try
		{
			if( mLoginManager.isOpened() )
			{
				mLoginManager.hideLoginView();

				onFinishLoginView(false);

				return true;
			}

			if( mFileViewFlipper.getVisibility() == View.VISIBLE )
			{
				if( mEditMenu.isOpened() == true )
				{
					mEditCompButtonClickListener.onMenuItemClick( null );
				}
				else if( mViewState == FileViewState.SHARE_VIEW )
				{
					// Leaving a shared view resets the flipper, shows the storage list and frees
					// the viewer's image memory.
					mViewState = FileViewState.LOGOUT;
					mFileViewFlipper.setDisplayedChild(0);
					mFileViewFlipper.setVisibility(View.INVISIBLE);
					mViewController.offFullScreen();
					
					mShowNasListListener.showStorageList();
					
					mImageViewer.memoryRecycle();
				}
				else
				{
					
					mOnBackKey.onMenuItemClick(null);

					try
					{
						mCurrentAdpter.notifyDataSetChanged();
					}
					catch( IllegalStateException e )
					{
						e.printStackTrace();
					}
				}
				
				isShowingImageViewer = false;
				
				return true;
			}
		}
		catch( Exception e )
		{
			Log.e(TAG, "onBackKeyDown : Exception");
			e.printStackTrace();

			if( mViewState == FileViewState.LOGIN )
			{
				mLoginManager.logout();
			}

			onLogout();

			return true;
		}

		return false;
	}
	
	@Override
	public void onPrepareOptionsMenu( Menu menu )
	{
		Log.d( TAG, "onprepare menu:" + menu );

		// An open edit menu is closed whenever the menu is prepared, so the menu is never built in
		// edit mode.
		if( mEditMenu.isOpened() )
		{
			Log.d( TAG, "mEditMenu.isOpened" );
			mEditCompButtonClickListener.onMenuItemClick( null );
		}


		// 共有リンクアクセス時はオプションメニューを変更しない
		if( mViewState == FileViewState.SHARE_VIEW )
		{
			return;
		}

		// ログイン中にはメニューを抑制する
		if( mLoginManager.isOpened() )
		{
			Log.d( TAG, "mLoginManager.isOpend" );
			return;
		}
		
		if(mFileViewFlipper.getDisplayedChild() == 0){
			// When paths waiting to be sent into the app are held in streamPath, only the send
			// group is offered. Uploading needs the all-files default, a non-top directory and
			// LOGIN; otherwise only the login entry may show, and other default listings just
			// vibrate.
			if(FileExplorerActivity.streamPath != null){
				if(mStorage.getDefaultListState() == ListState.ALL_FILE  && mContentProvider.isTopDirectory() == 0){
					menu.setGroupVisible(R.id.menu_send_group, true);
					menu.findItem(R.id.menu_send_upload).setVisible(mViewState == FileViewState.LOGIN);
					menu.findItem(R.id.menu_send_login).setVisible(!(mViewState == FileViewState.LOGIN));

				}else if(mStorage.getDefaultListState() == ListState.ALL_FILE  && mContentProvider.isTopDirectory() != 0){
					menu.findItem(R.id.menu_send_login).setVisible(!(mViewState == FileViewState.LOGIN));
				}else{
					KeyBoardUtil.vibrateShort(mActivity);
				}
				mActivity.invalidateOptionsMenu();
			}else{
				
				// The list entry shows while the grid is shown and the icon entry while the list
				// is shown. Play and stop reflect the service's state, and play is hidden when the
				// listing has no audio.
				menu.setGroupVisible(R.id.menu_list_group, true);
				menu.findItem(R.id.menu_list).setVisible(mThumbGridView.isShown());
				menu.findItem(R.id.menu_icon).setVisible(mThumbListView.isShown());
				menu.findItem(R.id.menu_music_play).setVisible(!mService.isPlaying());
				menu.findItem(R.id.menu_music_stop).setVisible(mService.isPlaying());
				
				if( mContentProvider.getAudioCount() == 0 )
				{
					menu.findItem(R.id.menu_music_play).setVisible(false);
				}
				Log.d( TAG, "onPrepareOptionsMenu : " + mViewState );
				Log.d(TAG,"MediaDataManager.isTopDirectory="+mContentProvider.isTopDirectory());
				Log.d(TAG, "mStorage.getDefaultListState():" + mStorage.getDefaultListState());
				Log.d(TAG, "mCurrentThumbAdpter:" + mCurrentThumbAdpter);
				// In a shared list, login, logout, edit, upload, mkdir and search are hidden,
				// while the four filter entries stay.
				if( mViewState == FileViewState.SHARE_LIST )
				{
					menu.findItem(R.id.menu_login).setVisible(false);
					menu.findItem(R.id.menu_logout).setVisible(false);
					menu.findItem(R.id.menu_edit).setVisible(false);
					menu.findItem(R.id.menu_uploadmenu).setVisible(false);
					menu.findItem(R.id.menu_mkdir).setVisible(false);
					menu.findItem(R.id.menu_search).setVisible(false);
					menu.findItem(R.id.menu_music).setVisible(true);
					menu.findItem(R.id.menu_video).setVisible(true);
					menu.findItem(R.id.menu_picture).setVisible(true);
					menu.findItem(R.id.menu_all).setVisible(true);
				}
				else
				{
					menu.findItem(R.id.menu_login).setVisible(mViewState == FileViewState.LOGOUT);
					menu.findItem(R.id.menu_logout).setVisible(mViewState == FileViewState.LOGIN);

					// isTopDirectory returns 1 at the top level, where editing and filters are
					// hidden and purge is offered only when logged in. It returns 0 inside a
					// directory and -1 when the storage-list menu group should show instead.
					switch( mContentProvider.isTopDirectory() )
					{
						case 1:
							{
							menu.findItem(R.id.menu_edit).setVisible(false);
							menu.findItem(R.id.menu_uploadmenu).setVisible(false);
							menu.findItem(R.id.menu_mkdir).setVisible(false);
							menu.findItem(R.id.menu_purge).setVisible(mViewState == FileViewState.LOGIN);
							menu.findItem(R.id.menu_search).setVisible(false);
							menu.findItem(R.id.menu_music_play).setVisible(false);
							menu.findItem(R.id.menu_music).setVisible(false);
							menu.findItem(R.id.menu_video).setVisible(false);
							menu.findItem(R.id.menu_picture).setVisible(false);
							menu.findItem(R.id.menu_all).setVisible(false);
							break;
						}
						case 0:
						{
							// With the all-files default, the full browsing menu shows unless the
							// image viewer is open, which leaves only the list or icon switch.
							// Other default listings hide nearly everything.
							if( mStorage.getDefaultListState() == ContentProvider.ListState.ALL_FILE )
							{
								//「画像閲覧時のメニュー」
								if( !isShowingImageViewer )
								{
									menu.findItem(R.id.menu_edit).setVisible(true);
									menu.findItem(R.id.menu_uploadmenu).setVisible(mViewState == FileViewState.LOGIN);
									menu.findItem(R.id.menu_mkdir).setVisible(mViewState == FileViewState.LOGIN);
									menu.findItem(R.id.menu_purge).setVisible(mViewState == FileViewState.LOGIN);
									menu.findItem(R.id.menu_search).setVisible(true);
									menu.findItem(R.id.menu_music).setVisible(true);
									menu.findItem(R.id.menu_video).setVisible(true);
									menu.findItem(R.id.menu_picture).setVisible(true);
									menu.findItem(R.id.menu_all).setVisible(true);
								}
								else
								{
									Log.d(TAG, "mTilebGridViewAdapter");
									menu.findItem(R.id.menu_login).setVisible(false);
									menu.findItem(R.id.menu_logout).setVisible(false);
									menu.findItem(R.id.menu_edit).setVisible(false);
									menu.findItem(R.id.menu_uploadmenu).setVisible(false);
									menu.findItem(R.id.menu_mkdir).setVisible(false);
									menu.findItem(R.id.menu_search).setVisible(false);
									menu.findItem(R.id.menu_music).setVisible(false);
									menu.findItem(R.id.menu_video).setVisible(false);
									menu.findItem(R.id.menu_picture).setVisible(false);
									menu.findItem(R.id.menu_all).setVisible(false);
									menu.findItem(R.id.menu_reload).setVisible(false);
									menu.findItem(R.id.menu_tool).setVisible(false);
									menu.findItem(R.id.menu_list).setVisible(mTileGridview.isShown());
									menu.findItem(R.id.menu_icon).setVisible(mThumbListView.isShown());
								}
							}
							else
							{
								menu.findItem(R.id.menu_login).setVisible(false);
								menu.findItem(R.id.menu_logout).setVisible(false);
								menu.findItem(R.id.menu_edit).setVisible(false);
								menu.findItem(R.id.menu_uploadmenu).setVisible(false);
								menu.findItem(R.id.menu_mkdir).setVisible(false);
								menu.findItem(R.id.menu_search).setVisible(false);
								menu.findItem(R.id.menu_music).setVisible(false);
								menu.findItem(R.id.menu_video).setVisible(false);
								menu.findItem(R.id.menu_picture).setVisible(false);
								menu.findItem(R.id.menu_all).setVisible(false);
								menu.findItem(R.id.menu_reload).setVisible(false);
							}
							break;
						}
						case -1:
						{
							menu.setGroupVisible(R.id.menu_list_group, false);
							menu.setGroupVisible(R.id.menu_nas_group, true);
							menu.findItem(R.id.menu_editnas).setVisible(true);
							menu.findItem(R.id.menu_editnas_complete).setVisible(false);
							break;
						}
					}
				}
			}

		}else if (mFileViewFlipper.getDisplayedChild() == 1){
			// Child 1 is the viewer, so it builds its own menu.
			mImageViewer.onPrepareOptionsMenu(menu);
		}
	}
	
	public void setCurrentPath( ContentInfo contentInfo )
	{
		mContentProvider.setCurrentDirectory( contentInfo );
	}
	
	public void setMenuClickListener( Menu menu )
	{
		// Each call installs fresh listener instances. These listeners keep no state, so they act
		// like the field instances used for the back key.
		menu.findItem(R.id.menu_login).setOnMenuItemClickListener( new LoginButtonClickListener() );

		menu.findItem(R.id.menu_logout).setOnMenuItemClickListener( new LogoutButtonClickListener() );

		menu.findItem(R.id.menu_edit).setOnMenuItemClickListener( new EditButtonClickListener() );

		menu.findItem(R.id.menu_list).setOnMenuItemClickListener(new ListButtonClickListener());

		menu.findItem(R.id.menu_icon).setOnMenuItemClickListener(new IconButtonClickListener());

		menu.findItem(R.id.menu_thumbs).setOnMenuItemClickListener(new ThumbsButtonClickListener());

		menu.findItem(R.id.menu_tiles).setOnMenuItemClickListener(new TilesButtonClickListener());

		menu.findItem(R.id.menu_music_play).setOnMenuItemClickListener( new MusicPlayButtonClickListener() );

		menu.findItem(R.id.menu_music_stop).setOnMenuItemClickListener( new MusicStopButtonClickListener() );

		menu.findItem(R.id.menu_send_cansel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Cancelling the send flow drops the pending paths, so the next menu build returns
				// to the normal menu.
				FileExplorerActivity.streamPath = null;
				return false;
			}
		});

		menu.findItem(R.id.menu_send_upload).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				// Checks access to the current directory first; only on success is each pending
				// file queued for upload through the service.
				DirAccessCheckTask dirAccessCheckTask = new DirAccessCheckTask(mActivity) {
					@Override
					protected void onPostExecuteOK() {

						if (!mActivity.isFinishing())
							Toast.makeText(mActivity,mActivity.getString(R.string.upload_start), Toast.LENGTH_SHORT).show();
						for(String stringPath: FileExplorerActivity.streamPath) {
							File selectFile = new File(stringPath);
							long fileSize = selectFile.length();
							// renameOverwriteFile checks the name against the current listing, so
							// a name already present there is renamed rather than overwriting the
							// existing file.
							String fileName = FileUtil.renameOverwriteFile(mUploadListener.getMediaDataManager().getNameList(), selectFile.getName());
							ContentInfo contentInfo = mUploadListener.getCurrentDir();
							Log.d(TAG, "ContentInfo:" + contentInfo);
							mService.uploadFile(mStorage, contentInfo, stringPath, fileName, fileSize);

						}

						FileExplorerActivity.streamPath = null;
					}

					@Override
					protected void onPostExecuteNG(int result) {
						// A non-zero failure code ends the session through onError, and 0 opens
						// the re-login dialog. Either way the pending paths are cleared.
						if (result != 0)
							onError();
						else
							onSessionError();
						FileExplorerActivity.streamPath = null;
					}
				};

				dirAccessCheckTask.setPath(mContentProvider.getContentInfoOfCurrentDirectory());
				dirAccessCheckTask.execute((Void) null);

				return false;
			}
		});

		menu.findItem(R.id.menu_send_login).setOnMenuItemClickListener(new LoginButtonClickListener() );

		menu.findItem(R.id.menu_download_files).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(mActivity.getApplication(), LocalFileSelect.class);
				intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Opens the local file picker with request code 7.
				mActivity.startActivityForResult(intent, 7);
				return false;
			}
		});
		
		menu.findItem(R.id.menu_video).setOnMenuItemClickListener(new SearchVideoClickListener() );

		menu.findItem(R.id.menu_picture).setOnMenuItemClickListener( new SearchPictureClickListener() );

		menu.findItem(R.id.menu_music).setOnMenuItemClickListener( new SearchMusicClickListener() );

		menu.findItem(R.id.menu_all).setOnMenuItemClickListener( new SearchAllClickListener() );
		
		mUploadMenu.setMenuClickListener(menu);
		
		mImageViewer.setMenuClickListener(menu);
	}
	
	public void uploadFiles(ArrayList<String> filePaths) {
		// The list is kept in a field because the access-check callback runs later. It uses the
		// same access check, rename and error handling as the send-upload menu item.
		mUploadList = filePaths;

		DirAccessCheckTask dirAccessCheckTask = new DirAccessCheckTask(mActivity) {

			@Override
			protected void onPostExecuteOK()
			{
				for(String stringPath: mUploadList) {
					File selectFile = new File(stringPath);
					long fileSize = selectFile.length();
					String fileName = FileUtil.renameOverwriteFile( mUploadListener.getMediaDataManager().getNameList(), selectFile.getName());
					ContentInfo contentInfo = mUploadListener.getCurrentDir();

					mService.uploadFile(mStorage, contentInfo, stringPath, fileName, fileSize);
				}
			}

			@Override
			protected void onPostExecuteNG(int result)
			{
				if( result != 0 )
				{
					onError();
				}
				else
				{
					onSessionError();
				}
			}
		};

		dirAccessCheckTask.setPath( mContentProvider.getContentInfoOfCurrentDirectory() );
		dirAccessCheckTask.execute((Void)null);
	}
	
	private void startMusicPlay()
	{
		// getFileSize yields (extension, size) pairs. Any "wav" at or above the music_size_limit
		// resource asks for confirmation first. Playback starts at the tapped item's index in the
		// audio list.
		ArrayList fileSize = mContentProvider.getFileSize();
		boolean isLargeWav = false;

		for( int i = 0; i < fileSize.size(); i++ )
		{
			Pair pair = (Pair) fileSize.get(i);
			if( ((String) pair.first).equals("wav") && (Long) pair.second >= mActivity.getResources().getInteger(R.integer.music_size_limit) )
			{
				Log.d(TAG, "music size is " + (String) pair.first + " " + pair.second);
				isLargeWav = true;
			}
		}

		if( isLargeWav )
		{
			WebAccessApplication.loadSettings( mActivity );
			AlertDialog.Builder builder;
			if( WebAccessApplication.getAppSetting().getBackground() != 1 )
			{
				builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
			}
			else
			{
				builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
			}

			builder.setTitle(mActivity.getResources().getString(R.string.alert))
					.setMessage(mActivity.getResources().getString(R.string.music_play_alert))
					.setPositiveButton(mActivity.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									AudioPlayTask audioPlayTask = new AudioPlayTask(mActivity);
									audioPlayTask.setIndex(mContentProvider.getIndexOfAudioList(mAllListItemIdx));
									audioPlayTask.execute();
								}
							})
					.setNegativeButton(mActivity.getResources().getString(R.string.cancel), null)
					.setCancelable(false)
					.create().show();
		}
		else
		{
			AudioPlayTask audioPlayTask = new AudioPlayTask(mActivity);
			audioPlayTask.setIndex(mContentProvider.getIndexOfAudioList(mAllListItemIdx));
			audioPlayTask.execute();
		}
	}

	public void startMusicPlayList()
	{
		// Plays the whole audio list from index 0. The scan stops at the first large wav, since
		// one is enough to ask for confirmation.
		ArrayList fileSize = mContentProvider.getFileSize();
		boolean isLargeWav = false;

		for( int i = 0; i < fileSize.size(); i++ )
		{
			Pair pair = (Pair) fileSize.get(i);
			if( ((String) pair.first).equals("wav") && (Long) pair.second >= mActivity.getResources().getInteger(R.integer.music_size_limit) )
			{
				Log.d(TAG, "music size is " + (String) pair.first + " " + pair.second);
				isLargeWav = true;
				break;
			}
		}

		if( isLargeWav )
		{
			WebAccessApplication.loadSettings( mActivity );
			AlertDialog.Builder builder;
			if( WebAccessApplication.getAppSetting().getBackground() != 0 )
			{
				builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
			}
			else
			{
				builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
			}

			builder.setTitle(mActivity.getResources().getString(R.string.alert))
					.setMessage(mActivity.getResources().getString(R.string.music_play_alert))
					.setPositiveButton(mActivity.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									AudioPlayTask audioPlayTask = new AudioPlayTask(mActivity);
									audioPlayTask.setIndex(0);
									audioPlayTask.execute();
								}
							})
					.setNegativeButton(mActivity.getResources().getString(R.string.cancel), null)
					.setCancelable(false)
					.create().show();
		}
		else
		{
			AudioPlayTask audioPlayTask = new AudioPlayTask(mActivity);
			audioPlayTask.setIndex(0);
			audioPlayTask.execute();
		}
	}
	
	private class SearchAllClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			// Each filter listener sets the provider's list state, redraws now and again after the
			// refresh delay, and records in mIsImageFilter whether pictures are filtered.
			// ThumbsButtonClickListener uses that flag to restore the IMAGE filter when leaving
			// the viewer.
			notifyOperation();
			mContentProvider.setListState(ListState.ALL_FILE);
			try
			{
				mCurrentAdpter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}

			refresh();
			mIsImageFilter = false;
			return false;
		}
	}

	private class SearchPictureClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			mContentProvider.setListState(ListState.IMAGE);
			try
			{
				mCurrentAdpter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
			refresh();
			mIsImageFilter = true;
			return false;
		}
	}

	private class SearchMusicClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			mContentProvider.setListState(ListState.MUSIC);
			try
			{
				mCurrentAdpter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
			refresh();
			mIsImageFilter = false;
			return false;
		}
	}

	private class SearchVideoClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			mContentProvider.setListState(ListState.MOVIE);
			try
			{
				mCurrentAdpter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
			refresh();
			mIsImageFilter = false;
			return false;
		}
	}

	public class LoginButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"LoginButtonClickListener:onClick");
			// Hides the listing while the login view is open; the result comes back through
			// onFinishLoginView.
			mFileViewFlipper.setVisibility(View.INVISIBLE);
			mLoginManager.showLoginView();
			mActivity.invalidateOptionsMenu();
			return false;
		}
	}

	public class LogoutButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"LogoutButtonClickListener:onClick");

			// Logs out in the background without a progress dialog, then onLogout reloads the root
			// listing and shows the logout message.
			new NasProtocolTask(mActivity, true){
				@Override
				protected Integer doInBackground(Void... params)
				{
					mLoginManager.logout();
					return 0;
				}

				@Override
				protected void onPreExecute(){}

				@Override
				protected void onPostExecute(Integer result)
				{
					onLogout();
					
					super.onPostExecute(result, 0);
				}
			}.execute((Void)null);
			return false;
		}
	}
	
	public class EditButtonClickListener implements MenuItem.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			// The menu is shown before setViewHeight, because the height calculation needs
			// isOpened() and the menu size.
			mEditMenu.showMenu();
			setViewHeight();
			return false;
		}
	}
	
	private class ListButtonClickListener implements MenuItem.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			// Switching to list style from the image filter first leaves full screen and rewrites
			// the header. The choice is saved as setting 1, which showFileView reads the next
			// time.
			if( mContentProvider.getListState() == ContentProvider.ListState.IMAGE )
			{
				mViewController.offFullScreen();
				mImageViewer.setFullScreenMode(false);
				setThumbnailsHeader();
			}

			notifyOperation();

			showListStyle();

			WebAccessApplication.getAppSetting().setListViewStyle(1);
			WebAccessApplication.saveSettings(mActivity);

			return false;
		}
	}
	
	private class IconButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			
			// While the image viewer is open, the icon button shows tiles instead. Either way
			// setting 0 (icon) is saved.
			if( !isShowingImageViewer )
				showIconStyle();
			else
				showTileStyle();
			
			WebAccessApplication.getAppSetting().setListViewStyle(0);
			
			WebAccessApplication.saveSettings(mActivity);

			return false;
		}
	}
	
	private class ThumbsButtonClickListener implements MenuItem.OnMenuItemClickListener{

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"ThumbsButtonClickListener");
			notifyOperation();
			
			// Closes the viewer and returns to the listing: end the viewer, leave full screen,
			// restore the list or icon style, restore the filter from mIsImageFilter, then flip
			// back one child and rewrite the header.
			mImageViewer.showEnd();

			mViewController.offFullScreen();
			mImageViewer.setFullScreenMode(false);
			
			resetStyle();
			
			if(mIsImageFilter) {
				mIsImageFilter = false;
				mContentProvider.setListState(ListState.IMAGE);
			} else {
				mContentProvider.setListState(ListState.ALL_FILE);
			}

			try
			{
				mImageViewer.endImageViewer();
				showPreviousView();
				refresh();
				setThumbnailsHeader();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return false;
		}
	}
	
	private class TilesButtonClickListener implements MenuItem.OnMenuItemClickListener{

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"TilesButtonClickListener");
			notifyOperation();

			// Leaves the viewer for a tile grid of images. The back key now goes to
			// TilesBackButtonClickListener, and the filter is IMAGE.
			mImageViewer.showEnd();

			showTileStyle();

			mOnBackKey = mTilesBackButtonClickListener;
			
			mContentProvider.setListState(ListState.IMAGE);
			try
			{
				mCurrentAdpter.notifyDataSetChanged();
			}
			catch( IllegalStateException e )
			{
				e.printStackTrace();
			}
			refresh();
			
			try
			{
				mImageViewer.endImageViewer();
				showPreviousView();
				refresh();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return false;
		}
	}
	
	private class TilesBackButtonClickListener implements MenuItem.OnMenuItemClickListener{

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"TilesBackButtonClickListener:onMenuItemClick");
			notifyOperation();

			// Coming back from tiles under the image filter restores the previous list or icon
			// style. The filter then returns to all files and full screen is turned off.
			if( mContentProvider.getListState() == ContentProvider.ListState.IMAGE )
			{
				resetStyle();
			}

			mContentProvider.setListState(ListState.ALL_FILE);

			mViewController.offFullScreen();
			mImageViewer.setFullScreenMode(false);
			mImageViewer.setGalleryNumber();

			setThumbnailsHeader();

			refresh();

			return false;
		}
	}
	
	private class MusicPlayButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			Log.d(TAG, "item:" + item);
			// Playing the whole list needs the phone-state permission, which is handled as in
			// showPlayerView.
			if (RuntimePermissionUtility.hasPermissions(mActivity.getBaseContext(), RuntimePermissionUtility.PERMISSION_PHONE_STATUS)) {
				startMusicPlayList();
			} else {
				permissionPhoneStatusAlert(true);
			}
			return false;
		}
	}

	private class MusicStopButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();
			mService.pauseMusicPlay();
			return false;
		}
	}

	private class UpDirButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			Log.d(TAG,"UpDirButtonClickListener:onClick");
			// Handles going up. It first undoes a filter (back to all files) or a time-category
			// tile view, then moves up according to isTopDirectory. An exception here ends the
			// session through onError.
			ContentProvider.ListState listState = mContentProvider.getListState();
			try{
				// With the all-files default, leaving any filter is the whole action: the method
				// returns before any directory change.
				if(!(listState == ContentProvider.ListState.ALL_FILE) && mStorage.getDefaultListState() == ListState.ALL_FILE){
					//「すべて」からのサムネイルへの移行
					mContentProvider.setListState(ListState.ALL_FILE);

					mContentProvider.setVisiblePosision( 0, mContentProvider.MEDIA_SIZE );
					return false;
				}else if(mContentProvider.getContentInfoOfCurrentDirectory().getContentType() == ContentType.TIME_CATEGORY && ( mStorage.getDefaultListState() == ListState.IMAGE )){
					//サムネを閉じてタイルに戻る。
					Log.d(TAG,"tile on time_category");

					resetStyle();

					mContentProvider.setListState(ListState.ALL_FILE);
					mViewController.offFullScreen();
					mImageViewer.setFullScreenMode(false);
					mImageViewer.setGalleryNumber();

				}
	        }catch(Exception e){
				onError();
	        	e.printStackTrace();
			}
			notifyOperation();

			Log.d(TAG,"onMenuItemClick");
			switch( mContentProvider.isTopDirectory() ){
	        	case 0:{

	            	// Any open edit menu is closed before the directory changes.
	            	mEditCompButtonClickListener.onMenuItemClick( null );

	            	// With a non-all-files default and a recorded trace, going up is done locally
	            	// from the trace. Otherwise the parent is fetched over the network.
	            	if( mContentProvider.hasDirectoryTrace() == true && mStorage.getDefaultListState() != ListState.ALL_FILE )
					{
	            		mContentProvider.upDirectory();
	            		setThumbnailsHeader();
	            		refresh( true );
					}
					else
					{
	            		new NasProtocolTask(mActivity, true){

	            			DirectoryInfo current;
	        				@Override
	        				protected void onPreExecute()
	        				{
	        					current = mContentProvider.getCurrentDirectory();
	        					mMessage = mActivity.getString(R.string.now_loading);
	        					super.onPreExecute();
	        				}

							@Override
							protected Integer doInBackground(Void... params)
							{
								// On cancel, the listing is rebuilt from the current directory's
								// cached page, so the screen keeps what was shown before.
								int ret = mContentProvider.upDirectoryTraceEmtpy();

								if( isCancelled() )
								{
									Log.d( TAG, "upDirectory cancel" );
									mContentProvider.clearDirectoryTrace();
									mContentProvider.setFileList( current.mContentInfo, current.getPageCache(current.getCurrentPage()) );
								}
								
								return ret;
							}

							@Override
							protected void onPostExecute(Integer result)
							{
								FileExplorerActivity.touchSemaphore.release();

								super.onPostExecute(result, 0);

								if( result == 200 )
								{
									setThumbnailsHeader();
									refresh();
								}
								else
								{
									showNetworkErrorDialog(result);
								}
							}
	            			
	            		}.execute();
					}
	            	break;
	            
	        	}case 1: {
	        		// At the top level going up leaves the storage: the cookie is cleared, a
	        		// logged-in session is logged out in the background, and the host's storage
	        		// list comes back.
	        		NasCommand.clearCookie();
	        		if(mViewState == FileViewState.LOGIN){
	        			mViewState = FileViewState.LOGOUT;
	        			new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params)
							{
								mLoginManager.logout();
								
								return null;
							}
	        				
	        			}.execute();
	        		}
	        		mFileViewFlipper.setVisibility(View.INVISIBLE);
	        		mShowNasListListener.backStorageList();
	        		break;
	        	}
	        	case -1: {
					break;
	        	}
	        }

			return false;
			
		}

	}

	private class EditCompButtonClickListener implements MenuItem.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			notifyOperation();

			// Closes edit mode: clears all check marks, restores full-height views and rebuilds
			// the menu.
			mContentProvider.clearCheck();

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
			mThumbGridView.setLayoutParams(param);
			mThumbListView.setLayoutParams(param);

			mEditMenu.hideMenu();
			mActivity.invalidateOptionsMenu();

			return false;
		}
	}
	
	private class UploadListenerImp implements UploadMenu.UploadListener
	{
		/**
		 * Returns null after a failed lookup, having already ended the session through onError.
		 */
		@Override
		public ContentInfo getCurrentDir(){
			try{
				return mContentProvider.getContentInfoOfCurrentDirectory();
			}catch(Exception e){
				e.printStackTrace();
				onError();
			}
			return null;
		}
	
		@Override
		public void refleshFileView(){
			try{
				mCurrentAdpter.notifyDataSetChanged();
			}catch( IllegalStateException e ){
				e.printStackTrace();
			}
			setThumbnailsHeader();
			refresh();
		}
		@Override
		public void finish(){
			// Only all-file listings are reloaded when an upload menu operation finishes.
			if(mStorage.getDefaultListState() == ListState.ALL_FILE){
				mContentProvider.reload();
			}
			
			notifyOperation();

			refresh();
		}
		
		@Override
		public String getUrl(){
			return ((Nas)mStorage).getNasUrl();
		}
	
		@Override
		public ContentProvider getMediaDataManager(){
			return mContentProvider;
		}
	
		@Override
		public WebAccessService getService(){
			return mService;
		}
	
		@Override
		public void fileViewReflesh(){
			refresh();
		}
	
		@Override
		public void onError(int result){
			// Both listeners map a failure code the same way: non-zero ends the session, and 0
			// opens the re-login dialog.
			if( result != 0 )
			{
				ContentViewController.this.onError();
			}
			else
			{
				onSessionError();
			}
		}
	}
	
	private class EditListenerImp implements EditMenu.EditListener
	{
		@Override
		public String getUrl(){
			return ((Nas)mStorage).getNasUrl();
		}
	
		@Override
		public void finish(){
			// Finishing an edit closes edit mode the same way the back key does.
			mEditCompButtonClickListener.onMenuItemClick(null);
		}
	
		@Override
		public void onRefresh(){
			refresh();
		}
	
		@Override
		public void onError(int result){
			if( result != 0 )
			{
				ContentViewController.this.onError();
			}
			else
			{
				onSessionError();
			}
		}
	
		@Override
		public int getSelectItemIndex(){
			return mAllListItemIdx;
		}
	
		@Override
		public ContentProvider getContentProvider(){
			return mContentProvider;
		}
	
		@Override
		public WebAccessService getService(){
			return mService;
		}
	}
	
	private class LongTapListenerImp implements LongTapMenu.LongTapListener
	{
		@Override
		public void open()
		{
			openWithDownload();
		}
	}
	
	private class SharedFileViewerListenerImp implements SharedFileViewer.SharedFileViewerListener
	{
		@Override
		public void onCompleteAccessCheck( int result )
		{
			Log.d( TAG, "onCompleteAccessCheck : code = " + result );

			// OK, 404 and -4 (SSL) are results the host handles itself. Any other code shows the
			// standard error dialog.
			if( ( result == HttpURLConnection.HTTP_OK ) || ( result == HttpURLConnection.HTTP_NOT_FOUND ) ||
			    ( result == -4 ) )
			{
				mShowNasListListener.onCompleteAccessCheck( result, (Nas)mStorage );
			}
			else
			{
				showNetworkErrorDialog( result );
			}
		}
	}

	private class ThumbItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Taps on images need the storage permission unless edit mode is open; without it only
			// the explanation dialog appears. The menu is rebuilt on taps outside edit mode.
			if(!mEditMenu.isOpened()) {
				mActivity.invalidateOptionsMenu();
			}

			if (RuntimePermissionUtility.hasPermissions(mActivity.getBaseContext(), RuntimePermissionUtility.PERMISSION_STORAGE)
					|| mContentProvider.getMediaType(position) != ContentType.IMAGE
					|| mEditMenu.isOpened()) {
				switch (mFileViewFlipper.getVisibility()) {
					case View.VISIBLE:
						break;
					default:
						Log.w(TAG, "ThumbItemClickListener: mFileViewFlipper is not visible.");
						FileExplorerActivity.touchSemaphore.release();
						return;
				}

				notifyOperation();

				// 編集モード時はタップでチェックを切り替える
				if (mEditMenu.isOpened()) {
					mContentProvider.flipCheck(position);

					mEditMenu.setEditButtonEnable(mViewState);

					refresh();

					FileExplorerActivity.touchSemaphore.release();
					return;
				}

				// The shared touch semaphore lets only one tap at a time start an open or
				// navigation. A tap arriving while it is held is dropped.
				if (!FileExplorerActivity.touchSemaphore.tryAcquire() ){
					Log.w(TAG,"can not get Semaphore");
					return;
				}

				// The list position is converted to the all-file index. The photo index is the
				// position itself under the IMAGE filter, and is mapped through the photo list
				// otherwise.
				mAllListItemIdx = mContentProvider.convertIndexAllFile(position);

				if (mContentProvider.getListState() == ListState.IMAGE) {
					mPhotoIdx = position;
				} else {
					mPhotoIdx = mContentProvider.getIndexOfPhotoList(position);
				}

				if( mContentProvider.isDirectory( mAllListItemIdx ) )
				{
					// Opens a directory in the background and releases the semaphore when the task
					// ends. A time-category directory under an image default switches to the tile
					// grid with the IMAGE filter.
					new NasProtocolTask(mActivity, true) {
						@Override
						protected void onPreExecute() {
							mMessage = mActivity.getString(R.string.now_loading);

							super.onPreExecute();
						}

						@Override
						protected Integer doInBackground(Void... params) {
							CommandResponse res = mContentProvider.downDirectory(mAllListItemIdx);

							if( isCancelled() )
							{
								return res.mResponseCode;
							}

							if( res.isHttpOK() )
							{
								mContentProvider.setFileListDownDirectory(mAllListItemIdx, res.getExtraAsContentListInfo());
							}

							return res.mResponseCode;
						}

						@Override
						protected void onPostExecute(Integer result) {
							FileExplorerActivity.touchSemaphore.release();

							super.onPostExecute(result, 0);

							if (result == HttpURLConnection.HTTP_OK) {
								try
								{
									if (mContentProvider.getContentInfoOfCurrentDirectory().getContentType() == ContentType.TIME_CATEGORY && mStorage.getDefaultListState() == ContentProvider.ListState.IMAGE) {
										showTileStyle();

										mContentProvider.setListState(ListState.IMAGE);
										try {
											mCurrentAdpter.notifyDataSetChanged();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
									}

									refresh();

									mContentProvider.setVisiblePosision(0, mContentProvider.MEDIA_SIZE);

									setThumbnailsHeader();

								} catch (Exception e) {
									showNetworkErrorDialog(result);
								}
							} else {
								showNetworkErrorDialog(result);
							}
						}
					}.execute((Void) null);

				} else {
					// If the item opened in the viewer, the flipper moves forward. Otherwise the
					// semaphore is released here, since nothing else is running.
					if (showPlayerView()) {
						showNextView();
					} else {
						FileExplorerActivity.touchSemaphore.release();
						return;
					}
				}
			}else{
				permissionStorageAlert(true);
			}
		}
	}

	private class ThumbItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			Log.d( TAG, "onLognPress index = " + position );

			// Long presses are consumed but ignored in edit mode. Otherwise the long-tap menu gets
			// the item, login state and storage type.
			if(mEditMenu.isOpened()){
				return true;
			}

			mAllListItemIdx = mContentProvider.convertIndexAllFile(position);
			ContentInfo contentInfo = mContentProvider.getContentInfo(mAllListItemIdx);

			mLongTapMenu.show( mAllListItemIdx, contentInfo, mViewState, mStorage.getStorageType() );

			return true;
		}
	}

	private class TileItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (mFileViewFlipper.getVisibility())
			{
			case View.VISIBLE:
				break;
			default:
				Log.w(TAG, "TileItemClickListener: mFileViewFlipper is not visible.");
				FileExplorerActivity.touchSemaphore.release();
				return;
			}

			// Tiles are positions in the photo list, so the all-file index is looked up from it. A
			// successful open animates the flipper back one child; otherwise the semaphore is
			// released.
			if (!FileExplorerActivity.touchSemaphore.tryAcquire())
					return;

			notifyOperation();

			mAllListItemIdx = mContentProvider.getPhotoIndexOfAllList(position);
			mPhotoIdx = position;

			if (showPlayerView())
				showPreviousView();
			else
				FileExplorerActivity.touchSemaphore.release();
		}
	}

	private class AudioPlayTask extends NasProtocolTask
    {
    	/**
    	 * Plays audio in two stages. The task shares and starts the chosen track alone, then a
    	 * worker thread checks which other tracks can play and fills in the service's playlist.
    	 */
    	FileViewState mCurrState;
    	int startIndex = 0;
    	int mIndex;
    	
    	/**
    	 * One permit: the worker takes it before each playlist update and gives it back from the
    	 * UI-thread runnable, so one update finishes before the next track is shared.
    	 */
    	Semaphore mSemaphore = new Semaphore(1); 
    	
    	/**
    	 * The audio list is captured when the task is built, so tracks are indexed by their
    	 * position at that moment.
    	 */
    	ArrayList<ContentInfo> audioContentList = mContentProvider.getAudioList();
    	
    	String startPath; 
    	
    	ArrayList<PlayMediaInfo> mInfoList = new ArrayList<PlayMediaInfo>();
    	
    	ArrayList<PlayMediaInfo> mLoadingInfoList = new ArrayList<PlayMediaInfo>();
       	
    	/**
    	 * The login state is recorded at creation so the worker can notice a logout that happens
    	 * during playback.
    	 */
    	public AudioPlayTask( Activity activity )
		{
			super(activity, true);
			
			mCurrState = mViewState;
		}
    	
    	public void setIndex( int index )
		{
			mIndex = index;
		}
    	
    	@Override
    	protected void onPreExecute()
    	{
			mMessage = mActivity.getString(R.string.now_loading);
			
			// Every audio item gets a PlayMediaInfo with the storage protocol; only the chosen one
			// is shared before playback starts.
			for( ContentInfo contentInfo: audioContentList )
			{
				PlayMediaInfo playableInfo = new PlayMediaInfo();
				playableInfo.mProtocol = mStorage.getProtocol();
				playableInfo.mContentInfo = contentInfo;
				
				mInfoList.add(playableInfo);
			}
			
			super.onPreExecute();
    	}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// setIndex must be called before execute, since mIndex picks the first track.
			PlayMediaInfo pmi = mInfoList.get(mIndex);
			
			startPath = pmi.mContentInfo.getPath();
			Log.d(TAG, "startPath = " + startPath);
			CommandResponse res = mStorage.getProtocol().shareTemp(pmi.mContentInfo, false);
			
			if( isCancelled() )
			{
				Log.w(TAG, "cancelled");
				return -6;
			}

			if( res.mResponseCode == HttpURLConnection.HTTP_OK )
			{
				Log.d(TAG, "Share OK : url : " + res.mResponseMessage );
				pmi.mSharedUrl = res.mResponseMessage;
				pmi.mGet = true;
				mInfoList.set(mIndex, pmi);
				
				mLoadingInfoList = new ArrayList<PlayMediaInfo>();
				mLoadingInfoList.add(pmi);
				
				// The service starts on a one-item list. If it refuses, the code is set to 1,
				// which onPostExecute reports as a playback error.
				if( !mService.startMusicPlay( mLoadingInfoList, 0 ) )
				{
					res.mResponseCode = 1;
				}
			}
			else
			{
				Log.d(TAG, "Share NG");
			}
			
			return res.mResponseCode;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result, 0);
			
			if( result == HttpURLConnection.HTTP_OK )
			{
				startPlayListSettingThread();
			}
			else
			{
				// On failure the service's playback is ended. 404 is a file error, -1 to -3 are
				// socket errors that also end the session, 0 opens the re-login dialog, and any
				// other code is a playback error.
				mService.finishMusicPlay();
				
				String title = mActivity.getString( R.string.error );
				String message ="";

				switch (result) {
					case HttpURLConnection.HTTP_NOT_FOUND: {
						message = mActivity.getString(R.string.file_get_error);
						break;
					}
					case -1:
					case -2:
					case -3: {
						message = mActivity.getString(R.string.command_socket_error);
						onError();
						break;
					}
					case 0: {
						onSessionError();
						break;
					}
					default: {
						message = mActivity.getString(R.string.music_play_error);
						break;
					}
				}
				
				if( !message.equals("") )
				{
					mSimpleErrorDialog.setTitle(title);
					mSimpleErrorDialog.setMessage(message);
			
					try
					{	
						mSimpleErrorDialog.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		@Override
    	protected void onCancelled()
    	{
    		Log.d( TAG, "AudioPlayTask: onCancelled() is called." );

    		// A cancelled task also ends any playback it may have started.
    		mService.finishMusicPlay();

    		super.onCancelled();
    	}
		
		private void startPlayListSettingThread()
		{
			Thread thread = new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					CommandResponse res = null;

					Log.d(TAG, "initial InfoList");
					for(int i=0; i<mInfoList.size(); i++){
						Log.d(TAG, mInfoList.get(i).mContentInfo.getPath());
					}

					PlayMediaInfo pmi = mInfoList.get(mIndex);
					
					ArrayList<String> playableTypeList		= new ArrayList<String>();
					ArrayList<String> notPlayableTypeList	= new ArrayList<String>();
					
					int i = 0;
					// The first track's extension and every extension in the playable-download
					// resource list are treated as playable without a check.
					String exe = FileUtil.getExtension(pmi.mContentInfo.getName());
					playableTypeList.add(exe);
					
					Log.d(TAG, "first exe = " + exe);

					final String list[] = mActivity.getResources().getStringArray(R.array.mediatype_list_audio_playable_download);

					for( i = 0; i < list.length; i++ )
					{
						playableTypeList.add( list[i] );
					}

					for( i = 0; i < mInfoList.size(); i++ )
					{
						// The scan stops once the service's playlist no longer equals the one-item
						// list started here, meaning another playback has replaced it.
						if( mService.equalsPlayList( mLoadingInfoList ) == false )
						{
							break;
						}

						PlayMediaInfo playMediaInfo = mInfoList.get(i);
						exe = FileUtil.getExtension(playMediaInfo.mContentInfo.getName());
						
						if( notPlayableTypeList.contains(exe) )
						{
							Log.d(TAG, "not playable : " + playMediaInfo.mContentInfo.getName() );
							continue;
						}
						else
						{
							if( playableTypeList.contains(exe) )
							{
								Log.d(TAG, "playable : " + playMediaInfo.mContentInfo.getName() );
								continue;
							}
							else
							{
								// An unknown extension is checked once by sharing its track and
								// asking the service. The result is remembered by extension, so
								// later tracks of that type skip the check.
								Log.d(TAG, "check : " + playMediaInfo.mContentInfo.getName() );
								
								res = mStorage.getProtocol().shareTemp(playMediaInfo.mContentInfo, false);
								playMediaInfo.mGet = true;
								if( res.mResponseCode == HttpURLConnection.HTTP_OK )
								{
									playMediaInfo.mSharedUrl = res.mResponseMessage;
									mInfoList.set(i, playMediaInfo);
									
									if( mService.checkPlayable(playMediaInfo) )
									{
										Log.d(TAG, "play check OK" );
										playableTypeList.add(exe);
									}
									else
									{
										Log.d(TAG, "play check NG" );
										notPlayableTypeList.add(exe);
								
										// Removing a track and stepping i back one keeps the next
										// item from being skipped.
										mInfoList.remove(i--);
									}
								}
								else
								{
									mInfoList.remove(i--);
								}
							}
						}
					}
					
					Log.d(TAG, "playableTypeList");
					for(i=0; i<playableTypeList.size(); i++){
						Log.d(TAG, playableTypeList.get(i));
					}

					Log.d(TAG, "notPlayableTypeList");
					for(i=0; i<notPlayableTypeList.size(); i++){
						Log.d(TAG, notPlayableTypeList.get(i));
					}

					Log.d(TAG, "mPlayableInfoList");
					for(i=0; i<mInfoList.size(); i++){
						Log.d(TAG, mInfoList.get(i).mContentInfo.getPath());
					}

					// The removals may have moved the first track, so its new position is found by
					// path.
					for( i = 0; i < mInfoList.size(); i++ )
					{
						if( mInfoList.get(i).mContentInfo.getPath().equals(startPath) )
						{
							startIndex = i;
						}
					}

					try
					{
						mSemaphore.acquire();
					}
					catch( InterruptedException e )
					{
						e.printStackTrace();
					}
					
					// The full list is handed to the service with the first track as current; the
					// runnable frees the permit afterwards.
					if( mService.equalsPlayList(mLoadingInfoList) )
					{
						mActivity.runOnUiThread( new Runnable()
						  {
							@Override
							public void run()
							{
								mService.refreshPlayList( mInfoList, startIndex );
								mSemaphore.release();
							}
						  }
						);

						for( i = 1; i < mInfoList.size(); i++ )
						{

							// Shares the remaining tracks in play order after the first, wrapping
							// with the modulo. For example, with 5 tracks and startIndex 3, i = 1
							// to 4 visits 4, 0, 1, 2.
							PlayMediaInfo playMediaInfo = mInfoList.get( (startIndex + i) % mInfoList.size() );
							
							try
							{
								mSemaphore.acquire();
							}
							catch( InterruptedException e )
							{
								e.printStackTrace();
							}

							// If the session went from LOGIN to LOGOUT since the task began,
							// tracks are marked as fetched without sharing.
							if( ( mCurrState == FileViewState.LOGIN ) && ( mViewState == FileViewState.LOGOUT ) )
							{
								playMediaInfo.mGet = true;
								mSemaphore.release();
							}
							else
							{
								if( playMediaInfo.mGet == false )
								{
									res = mStorage.getProtocol().shareTemp(playMediaInfo.mContentInfo, false);
									playMediaInfo.mSharedUrl = res.mResponseMessage;
									playMediaInfo.mGet = true;
								}
								
								// The worker exits once the service holds a different playlist,
								// giving the permit back first.
								if( mService.equalsPlayList(mInfoList) == false )
								{
									mSemaphore.release();
									return;
								}

								if( res.mResponseCode == HttpURLConnection.HTTP_OK )
								{
									mInfoList.set( (startIndex + i) % mInfoList.size(), playMediaInfo );

									mActivity.runOnUiThread( new Runnable()
										  {
											@Override
											public void run()
											{
												// Each newly shared track updates the playlist
												// without changing the current track. Playback moves
												// to the next track if the player is not active.
												mService.refreshPlayList( mInfoList, -1 );
												
												if( mService.isMusicPlayerActivated() == false )
												{
													mService.nextMusicPlay();
												}
											}
										  }
									);
								}
								
								mSemaphore.release();
							}
						}
					}
					else
					{
						mSemaphore.release();
					}
				}
			}
			);
			
			thread.start();
		}
    }
	
	private class MoviePlayTask extends NasProtocolTask
    {
		private ContentInfo contentInfo = null;
		private String mUri = "";
		public MoviePlayTask(Activity activity, boolean showProgress){
			super(activity, showProgress);
		}

		@Override
		protected void onPreExecute()
		{
			contentInfo = mContentProvider.getContentInfo(mAllListItemIdx);

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Shares the item with true as the second argument. The returned URL goes to an
			// outside player, and any music playing in the service is paused first.
			CommandResponse res = mStorage.getProtocol().shareTemp(contentInfo, true);
			mUri = res.mResponseMessage;
			Log.d(TAG,"share result message = " + res.mResponseMessage);
			return res.mResponseCode;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result, 0);
			
			if( result == HttpURLConnection.HTTP_OK )
			{
				try{
					if(mService.isPlaying()) {
						mService.pauseMusicPlay();
					}
				}catch (Exception e){
					Log.d(TAG,"pause music play error");
				}

				try
				{
					Uri uri = Uri.parse(mUri);

					Intent i = new Intent( );
					i.setDataAndType( uri, contentInfo.getMimeType());

					i.setAction( Intent.ACTION_VIEW );

                    mActivity.startActivityForResult(i, Activity.RESULT_FIRST_USER);
				}
				catch( ActivityNotFoundException e )
				{
					mActivity.runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							 Toast.makeText(mActivity, mActivity.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			else
			{
				showNetworkErrorDialog(result);
			}
		}
    }

	public void refreshErrorDialog()
	{
		// Only an error dialog already showing is hidden and shown again; otherwise nothing
		// happens.
		if( ( mSimpleErrorDialog != null ) && mSimpleErrorDialog.isShowing() )
		{
			Log.d( TAG, "refreshErrorDialog: Refresh dialog." );
			mSimpleErrorDialog.hide();

			try{
				mSimpleErrorDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private boolean showNowAutoUploadingDialog()
	{
		// The positive button turns auto backup off: it clears the run flag, reloads the backup
		// storage and stops the backup service.
		final boolean[] positiveButtonPush = {false};

		WebAccessApplication.loadSettings( mActivity );
		AlertDialog.Builder builder;
		if( WebAccessApplication.getAppSetting().getBackground() != 1 )
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Dialog );
		}
		else
		{
			builder = new AlertDialog.Builder( mActivity, R.style.Theme_AppCompat_Light_Dialog );
		}

		builder.setTitle(mActivity.getString(R.string.now_autouploading_alert_title));
		builder.setMessage(mActivity.getString(R.string.now_autouploading_alert_message));
		builder.setPositiveButton(mActivity.getString(R.string.now_autouploading_alert_positive_button),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						WebAccessApplication.setBackupRun(false);
						WebAccessApplication.loadBackupStorage( mActivity );
						WebAccessApplication.stopAutoBackup( mActivity );
						positiveButtonPush[0] = true;
					}
				});
		builder.setNegativeButton(mActivity.getString(R.string.now_autouploading_alert_negative_button),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						positiveButtonPush[0] = false;
					}
				});
		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();
		try
		{
			alertDialog.show();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return positiveButtonPush[0];
	}

	@Override
	public void onSoundDownLoad(ContentInfo contentInfo) {
		
	}

	private class MediasCountListener implements ContentProvider.MediasCountListener {

		private String mTopDirectory = "";
		private String mNotTopDirectory = "";
		private String mFiltering = "";

		public MediasCountListener( String topDirectory, String notTopDirectory, String filtering )
		{
			mTopDirectory = topDirectory;
			mNotTopDirectory = notTopDirectory;
			mFiltering = filtering;
		}

		/**
		 * Any found media clears the empty-listing text.
		 */
		@Override
		public void onFound(int topDirectory, ListState state) {

			mThumbTextView.setText("");
		}

		@Override
		public void onNotFound(int rootLevel, ListState state) {
			Log.d(TAG,"MediasCountListener onNotFound");
			// A filtered listing with no matches shows the filtering message. An all-file listing
			// shows the top-directory message at root level 1 and the subdirectory message at
			// level 0; other levels leave the text as it is.
			if(state != ListState.ALL_FILE){
				mThumbTextView.setText(mFiltering);
			}else{
				if(rootLevel == 1){
					mThumbTextView.setText(mTopDirectory);
				}else if(rootLevel == 0){
					mThumbTextView.setText(mNotTopDirectory);
				}
			}
		}
		
	}
}
