/*
 * Shows the main screen for the selected storage: two tabs list the folders picked for backup and
 * for sync, each headed by its target folder on the storage, and an options menu starts backup,
 * restore or sync tasks, adds or removes folders and opens other screens. onCreate loads the
 * storage models from WebAccessApplication, the preference file and the folder lists held by
 * FolderListManager, then builds the tabs. onResume refetches the storages and calls
 * resetListView, which rebuilds every list and status text, so the lists are first filled there
 * and not in onCreate. Removing a folder edits FolderListManager, saves it with SaveToFile and
 * redraws through resetListView. Each task start goes through startSyncTask, which checks the
 * device state, asks for confirmation and refuses to start while a matching run flag in
 * WebAccessApplication is set; restore first picks a folder in FolderSelectActivity and continues
 * in onActivityResult under request code 2.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.DefinePreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.adapter.FolderListAdapter;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderDataItem;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.SmaphoBackupPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.ExclusiveControlFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.FolderListManager;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.AppPreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.task.backup.SyncTaskBackUp;
import jp.co.belviren.WebAccess.SmaphoBackup.task.restore.SyncTaskRestore;
import jp.co.belviren.WebAccess.SmaphoBackup.task.sync.SyncTaskSpFromNas;
import jp.co.belviren.WebAccess.SmaphoBackup.task.sync.SyncTaskSpToNas;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor.StorageCommonPreference;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * mIsRemoveMode switches the folder lists between a tap that shows the path and a tap that opens
 * the removal dialog; the remove menu item toggles it and the back key turns it off.
 */
public class MainActivity extends TabActivity {
    /** タグ */
    private static String TAG = "MainActivity";
	/** バックアップ先ストレージ */
    private StorageCommon mBackupNas;
    /** 同期先ストレージ */
    private StorageCommon mSyncNas;
    /** 環境設定 */
    private SmaphoBackupPreference mPreference;
    /** コンテキスト */
    private Context mContext;
    /** 除外フラグ */
    private boolean mIsRemoveMode = false;
    /** フォルダ管理 */
    FolderListManager mFolderListManager;
    
    /**
     * Row lists rebuilt from FolderListManager on every resetListView call; checkSyncFolder tests
     * the size of mListSync, so it reflects the state at the last redraw.
     */
    ArrayList<FolderDataItem> mListBackup;
    ArrayList<FolderDataItem> mListSync;
    /**
     * listViewBackup and listViewSync show the folder lists of tab 0 and tab 1; viewBackup and
     * viewSync each hold a single row with the target folder on the storage.
     */
    ListView listViewBackup;
    ListView listViewSync;
    ListView viewSync;
    ListView viewBackup;
    /**
     * Set in resetListView; its click handler flips the sync direction and swaps this icon.
     */
    ImageView syncIcon;
    /** 選択ポジション */
    private int mPosition;
    
    /**
     * {@inheritDoc}
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		//Model初期化
    	mContext = this;
	    // Both storage models come from the application object and are fetched again in onResume,
	    // so changes made in other screens show up when this one returns.
	    mBackupNas = WebAccessApplication.getBackupStorage();
	    mSyncNas = WebAccessApplication.getSyncStorage();
	    mPreference = AppPreferenceAccessor.loadPrefFileWeb(AppPreferenceAccessor.getPrefFilePathWeb(this), this);
	    // LoadFromFile has to run before getInstance so that the manager returned holds the folder
	    // lists stored for the selected NAS number.
	    FolderListManager.LoadFromFile(this, mPreference.mSelectNasNo);
	    mFolderListManager = FolderListManager.getInstance();


	    //画面部品生成設定
		switch (mPreference.mBackground) {
		// mBackground 0 picks the dark theme, 1 the light one, and any other value falls back to
		// the dark theme.
		case 0:
			setTheme(R.style.Theme_Black_NoTitleBar);
			break;
		case 1:
			setTheme(R.style.Theme_Light_NoTitleBar);
			break;
		default:
			setTheme(R.style.Theme_Black_NoTitleBar);
			break;
		}
		// setTheme is called before super.onCreate and setContentView so that the chosen theme
		// applies to the views inflated from the layout.
		super.onCreate(savedInstanceState);

		//画面部品生成
		Configuration c = getResources().getConfiguration();
		// The layout is chosen once from the orientation at creation; both layouts must provide
		// the same view ids used below.
		if( c.orientation == Configuration.ORIENTATION_PORTRAIT ){
		       setContentView(R.layout.main);
		}else{
			 setContentView(R.layout.main_landscape);
		}
		//NASアイコン変更
		ImageView imageView = (ImageView) findViewById(R.id.callaRel);
		// For NAS the icon tag is an index into the typed array nas_icon_list, and the array is
		// recycled after reading; for POGOPLUG the tag is used directly as a drawable resource id;
		// other types keep the layout's default image.
		switch (mBackupNas.getStorageType()) {
		case NAS:
			TypedArray callaRelList = getResources().obtainTypedArray(R.array.nas_icon_list);
			Drawable draw = callaRelList.getDrawable(mBackupNas.getIconTag());
			callaRelList.recycle();
			imageView.setImageDrawable(draw);
			break;
		case POGOPLUG:
			imageView.setImageDrawable(getResources().getDrawable(mBackupNas.getIconTag()));
			break;
		default:
			break;
		}
		TextView headetText = (TextView) findViewById(R.id.headCenterText);
		// The header shows a fixed label followed by the storage's display name; the remove menu
		// item and the back key rewrite this same text when the mode changes.
		headetText.setText(getString(R.string.main_nas_selected) + mBackupNas.getShowName());
		
		//バックアップフォルダ同期フォルダ表示
	    mListBackup = new ArrayList<FolderDataItem>();
        mListSync = new ArrayList<FolderDataItem>();

        viewBackup = (ListView) findViewById(R.id.backup_folder);
        listViewBackup = (ListView) findViewById(R.id.backup_folder_list);
        viewSync = (ListView) findViewById(R.id.sync_folder);
        listViewSync = (ListView) findViewById(R.id.sync_folder_list);
        
        //除外処理イベント追加
        listViewBackup.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainActivity.this.onItemClick(parent,view,position,id);
			}
		});
        listViewSync.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainActivity.this.onItemClick(parent,view,position,id);
			}
		});
        
        // The sync target row shows a hint on how to change the folder instead of its path.
        viewSync.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tell the user about what we did.
				Toast.makeText(MainActivity.this, getString(R.string.setting_sync_folder_change), Toast.LENGTH_SHORT).show();
			}
		});
        // The backup target row toasts the path of the tapped item, read from the list's own
        // adapter.
        viewBackup.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView)parent;
				FolderDataItem item = (FolderDataItem)listView.getItemAtPosition(position);
				// Tell the user about what we did.
				Toast.makeText(MainActivity.this, item.getPath(), Toast.LENGTH_SHORT).show();
			}
		});
        // Long presses in both folder lists open the removal dialog through onItemLongClick.
        listViewBackup.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return MainActivity.this.onItemLongClick(parent,view,position,id);
			}
		});
        listViewSync.setOnItemLongClickListener(new OnItemLongClickListener(){
			
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return MainActivity.this.onItemLongClick(parent,view,position,id);
			}
		});
	
			
		// Tab order matters: index 0 is the backup tab and index 1 the sync tab, and every
		// getCurrentTab() == 0 test in this class depends on that.
		TabHost tabHost = getTabHost();

        // バックアップフォルダタブ
        TabSpec Tab1 = tabHost.newTabSpec("Tab1")
        	.setIndicator(getString(R.string.backup_folder))
        	.setContent(R.id.first_content);
        tabHost.addTab(Tab1);

        // 同期フォルダタブ
        TabSpec Tab2 = tabHost.newTabSpec("Tab2")
           	.setIndicator(getString(R.string.sync_folder))
           	.setContent(R.id.second_content);
        tabHost.addTab(Tab2);
        
        TabWidget  tab_widget = getTabWidget();
        int tab_count = tab_widget.getChildCount();
        // Each tab indicator's height is set to wrap its content, replacing the height the tab
        // widget assigned.
        for( int i=0; i < tab_count; i++){
            View v = tab_widget.getChildTabViewAt(i);
            v.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        
        //タブ切替
        Bundle bundle = getIntent().getExtras();
        // The extra tabIndex picks the opening tab; Bundle.getInt returns 0 when the key is
        // missing, so the backup tab is shown.
        if( bundle != null ){
        	tabHost.setCurrentTab(bundle.getInt("tabIndex"));
        }
	}
	
	/**
	 * Uses the current tab to decide whether position indexes the backup or the sync folders, then
	 * toasts that folder's path; position must be in range for the chosen list.
	 */
	public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
		FolderInfo info;
		if (getTabHost().getCurrentTab() == 0) {
			info = mFolderListManager.getBackupFolderInfo(position);
		}
		else {
			info = mFolderListManager.getSyncFolderInfo(position);
		}
		// Tell the user about what we did.
		Toast.makeText(MainActivity.this, info.getPath(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Saves position in mPosition because the OK handler runs later, after the dialog closes;
	 * returning true consumes the long press so no normal click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		//除外確認
		this.mPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.confirm));
		builder.setMessage(getString(R.string.folder_delete));
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// While WebAccessApplication.isRun() reports a task in progress, removal is
				// refused and only a message is shown, leaving the lists and the file unchanged.
				if( WebAccessApplication.isRun() ){
					//自動ロックメッセージ
					DialogUtil.okDialog(MainActivity.this, getString(R.string.process_auto_lock_delete));
				}else{
					//バックアップ除外
					if( getTabHost().getCurrentTab() == 0 ){
						// On the backup tab only the list entry is removed.
						mFolderListManager.removeBackupFolder(mPosition);
					}else{
						//同期フォルダの場合
						//排他ファイル削除
						StorageSideInfo bkinfo = new StorageSideInfo(mFolderListManager.getSyncFolderInfo(mPosition).getPath(),
								0L,
								true,
								mFolderListManager.getSyncFolderInfo(mPosition).getFileId(),
								mFolderListManager.getSyncFolderInfo(mPosition).getDeviceId(),
								mFolderListManager.getSyncFolderInfo(mPosition).getServiceId(),
								mBackupNas.getStorageType());
						// For a sync folder, the exclusive control file of that folder is deleted
						// on the storage before the entry is dropped; the StorageSideInfo is built
						// from the folder's path and ids while mPosition still points at it.
						ArrayList<StorageSideInfo> list_bk = new ArrayList<StorageSideInfo>();
						list_bk.add(bkinfo);

							
						// Must run before removeSyncFolder, since the info above is read from the
						// entry at mPosition, which would point at another folder or none once the
						// entry is gone.
						ExclusiveControlFacade.deleteExclusiveControlfile(MainActivity.this, mBackupNas, list_bk , mBackupNas.getSyncExcFlagName());
						
						//同期除外
						mFolderListManager.removeSyncFolder(mPosition);
						
					}
					//フォルダリスト書き込み
					FolderListManager.SaveToFile(MainActivity.this, mPreference.mSelectNasNo);
					
					//リスト再表示
					resetListView();
					
				}
			}
		});
		// Cancel has no listener, so dismissing the dialog leaves the list unchanged.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
		
		
		return true;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// The menu items come from R.layout.menu_main, and onOptionsItemSelected handles them.
    	getMenuInflater().inflate(R.layout.menu_main, menu);
    	return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void onResume() {
		// The storages are refetched before resetListView so that the target folders, sync
		// direction, schedule texts and Wi-Fi labels reflect any change made while this screen was
		// hidden.
		super.onResume();
		//Model再初期化
		mBackupNas = WebAccessApplication.getBackupStorage();
	    mSyncNas = WebAccessApplication.getSyncStorage();
    	resetListView();
	}

    /**
     * タスク開始
     * @param type 1:バックアップ 2:リストア 3:同期(スマホ→NAS) 4:同期(NAS→スマホ)
     */
    private void startSyncTask(final Integer type, String message){
    	//設定チェック
    	if (checkNetworkSetting()) {
    	
        // The dialog is built only when checkNetworkSetting passes; otherwise that method has
        // already shown the reason and nothing starts.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(this.getString(R.string.confirm));
        
        switch (type) {
        // For restore the prompt adds the source folder (the backup folder) and the destination
        // from getRestore, which onActivityResult set just before this call.
        case 2:
        	dialog.setMessage(message + "\n"
        			+ getString(R.string.process_start_confirm_restore_from_folder) + ":" + mBackupNas.getBackup() + "\n"
        			+ getString(R.string.process_start_confirm_restore_to_folder) + ":" + mBackupNas.getRestore());
        	break;
        default:
        	dialog.setMessage(message);
        	break;
        }
        dialog.setCancelable(true);
        dialog.setPositiveButton(
            android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	
                	// The run flags are read when OK is pressed, not when the dialog opens, so a
                	// task that started in the meantime still blocks a new one.
                	switch (type) {
                    case 1:
                    	//バックアップ開始
                    	if( WebAccessApplication.getBackupRun() ){
                    		//自動ロックメッセージ
                    		LogUtil.d(TAG, getString(R.string.process_started_backup));
                    		DialogUtil.okDialog(mContext, getString(R.string.process_started_backup));                	
                    	}else{
	                    	Toast.makeText(MainActivity.this, getString(R.string.process_start_backup), Toast.LENGTH_SHORT).show();
	                        // Each task gets this activity and the label MANUAL and is started
	                        // with execute().
	                        SyncTaskBackUp syncTaskBackUp = new SyncTaskBackUp(MainActivity.this, "MANUAL");
	                        syncTaskBackUp.execute();
                    	}
                    	break;
                    case 2:
                    	//リストア開始
                    	if( WebAccessApplication.getBackupRun() ){
                    		//自動ロックメッセージ
                    		LogUtil.d(TAG, getString(R.string.process_started_backup));
                    		DialogUtil.okDialog(mContext, getString(R.string.process_started_backup));                	
                    	}else{
                    		// Restore is refused while either a backup or a restore is running;
                    		// the backup flag is tested first, so its message wins when both are
                    		// set.
                    		if( WebAccessApplication.getRestoreRun() ){
                    			//自動ロックメッセージ
                        		LogUtil.d(TAG, getString(R.string.process_started_restore));
                        		DialogUtil.okDialog(mContext, getString(R.string.process_started_restore));                	
                        	}else{
		                    	Toast.makeText(MainActivity.this, getString(R.string.process_start_restore), Toast.LENGTH_SHORT).show();
		                        SyncTaskRestore syncTaskRestore = new SyncTaskRestore(MainActivity.this, "MANUAL");
		                        syncTaskRestore.execute();
                        	}
                    	}
                    	break;
                    case 3:
                    	// Both sync directions, types 3 and 4, share the single sync run flag.
                    	if( WebAccessApplication.getSyncRun() ){
                    		//自動ロックメッセージ
                    		LogUtil.d(TAG, getString(R.string.process_started_sync));
                    		DialogUtil.okDialog(mContext, getString(R.string.process_started_sync));                	
                    	}else{
                    		Toast.makeText(MainActivity.this, getString(R.string.process_start_sync_to_nas), Toast.LENGTH_SHORT).show();
                    		SyncTaskSpToNas syncTaskSpToNas = new SyncTaskSpToNas(MainActivity.this, "MANUAL");
                    		syncTaskSpToNas.execute();
                    	}
                    	break;

                    case 4:
                    	//同期開始

                    	if( WebAccessApplication.getSyncRun() ){
                    		//自動ロックメッセージ
                    		LogUtil.d(TAG, getString(R.string.process_started_sync));
                    		DialogUtil.okDialog(mContext, getString(R.string.process_started_sync));                	
                    	}else{
                    		Toast.makeText(MainActivity.this, getString(R.string.process_start_sync_to_sp), Toast.LENGTH_SHORT).show();
                    		SyncTaskSpFromNas syncTaskSpFromNas = new SyncTaskSpFromNas(MainActivity.this, "MANUAL");
	                        syncTaskSpFromNas.execute();
                    	}
                    	break;
                    }
                }
				/**
				 * @param direction 同期方向
				 */
				private void updateSyncInitFlag(int direction) {
					// Clears the init flag and stores the given direction in the sync storage's
					// preference file, then copies both values into the application's sync model
					// and refreshes mSyncNas from it.
					StorageCommonPreference pref  = StorageCommonPreferenceAccessor.loadPrefFile(MainActivity.this.mContext, mSyncNas.getXMLPath(), mSyncNas.getStorageType());
					pref.mSyncInitFlag = false;
					pref.mSyncDirection = direction;
					//記憶ファイルに書き込み
					DefinePreferenceAccessor.outputPrefFile( mSyncNas.getXMLPath(), pref);
					//Modelにも格納
					WebAccessApplication.getSyncStorage().setSyncInitFlag(false);
					WebAccessApplication.getSyncStorage().setSyncDirection(direction);
					mSyncNas = WebAccessApplication.getSyncStorage();
				}
            });
        
        // Cancel has no listener and starts nothing.
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();	
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public boolean onOptionsItemSelected( final MenuItem item){
    	// Each branch returns true, including those that stop early with break after a message.
    	switch(item.getItemId()){
    	case R.id.menu_backup:
    		// Backup needs a backup folder set on the storage and at least one of the photo,
    		// music, movie or other categories enabled, each check showing its own message.
    		if(mBackupNas.getBackup().equals("")) {
				LogUtil.d(TAG, getString(R.string.backup_folder_not_setting));
				DialogUtil.okDialog(mContext, getString(R.string.backup_folder_not_setting));
			}else if( !mBackupNas.isBackupPhoto() &&
					!mBackupNas.isBackupMusic() &&
					!mBackupNas.isBackupMovie() &&
					!mBackupNas.isBackupOther()){
			LogUtil.d(TAG, getString(R.string.backup_not_setting));
			DialogUtil.okDialog(mContext, getString(R.string.backup_not_setting));
			}else{
				//その他ファイルチェック
				if( mBackupNas.isBackupOther() ){
					//未選択チェック
					if( mFolderListManager.getBackupFolderCount() <= 0 ){
						LogUtil.d(TAG, getString(R.string.from_backup_folder_not_selected));
						DialogUtil.okDialog(mContext, getString(R.string.from_backup_folder_not_selected));
						break;
					}
					//不要チェック
					String nonEntity = mFolderListManager.getNonEntityPathInBackupFolderList();
					if( !TextUtils.isEmpty( nonEntity ) ){
						LogUtil.d(TAG, getString(R.string.from_backup_folder_not_found) + "[" + nonEntity + "]");
						DialogUtil.okDialog(mContext, getString(R.string.from_backup_folder_not_found) + "[" + nonEntity + "]");
						break;
					}
				}
				startSyncTask(1, getString(R.string.process_start_confirm_backup));
			}

    		break;
    	case R.id.menu_restore:
    	{
        	// Restore needs a backup folder set; otherwise it stops here with a message.
        	if(mBackupNas.getBackup().equals("")) {
				LogUtil.d(TAG, getString(R.string.backup_folder_not_setting));
				DialogUtil.okDialog(mContext, getString(R.string.backup_folder_not_setting));
				return true;
        	}
    		//Intentオブジェクト作成
           Intent i = new Intent(this,FolderSelectActivity.class);
           
           //フラグ追加
           i.putExtra("isNas", false);
           // The folder chosen in FolderSelectActivity comes back in onActivityResult under
           // request code 2, which starts the restore.
           i.putExtra("isTop", false);
           i.putExtra("isSetting", true);
           i.putExtra("isBackup", false);
           
           //コール
           startActivityForResult(i, 2);
           break;
    	}
    	case R.id.menu_sync:
    		// Requires at least one sync folder; direction 0 starts type 4 and any other value
    		// starts type 3.
    		if(checkSyncFolder()){
	        	if (mSyncNas.getSyncDirection() == 0) {
	        		startSyncTask(4, getString(R.string.process_start_confirm_sync_to_sp));
	        	}else {
	        		startSyncTask(3, getString(R.string.process_start_confirm_sync_to_nas));
	        	}
    		}
        	break;
    	case R.id.menu_add_folder:
    		//Intentオブジェクト作成
    		Intent c = new Intent(this,FolderSelectActivity.class);
    		// The screen picks a backup folder when the backup tab is open and a sync folder
    		// otherwise; the flags passed follow that choice.
    		c.putExtra("nas", mBackupNas);
    		//フラグ追加
    		if( getTabHost().getCurrentTab() == 0 ){
    			c.putExtra("isNas", false);
    			c.putExtra("isBackup", true);
    		}else{
    			c.putExtra("isNas", true);
    			c.putExtra("isBackup", false);
    		}
    	    c.putExtra("isTop", false);
    	    c.putExtra("isSetting", false);
    	    //コール
    		startActivity(c);
    		break;
        case R.id.menu_remove_folder:
            // Leaving remove mode clears the tap listeners on both lists and restores the header;
            // entering it makes a tap open the same removal dialog as a long press and changes the
            // header text.
            if(mIsRemoveMode){
                listViewSync.setOnItemClickListener(null);
                listViewBackup.setOnItemClickListener(null);
                TextView headetText = (TextView) findViewById(R.id.headCenterText);
                headetText.setText(getString(R.string.main_nas_selected) + mBackupNas.getShowName());
            } else{
                listViewSync.setOnItemClickListener(new OnItemClickListener(){
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				onItemLongClick(parent,view,position,id);
        			}
        		});
                listViewBackup.setOnItemClickListener(new OnItemClickListener(){
                    public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                        onItemLongClick(parent,view,position,id);
                    }
                });
        		TextView headetText = (TextView) findViewById(R.id.headCenterText);
        		headetText.setText(getString(R.string.main_nas_selected_cancel_mode) + mBackupNas.getShowName());
            }
        	//切替
        	mIsRemoveMode = mIsRemoveMode ? false : true;
        	break;
    	case R.id.menu_change_nas:
     		// Closes this screen, returning to the one that started it, where another storage can
     		// be chosen.
     		finish();
    		break;
    	case R.id.menu_log_history:
    		Intent i = new Intent(mContext,LogHistoryActivity.class);
        	//ログ履歴画面生成
        	i.setAction("");
            startActivity(i);
    		break;
    	case R.id.menu_preference:
    		Intent i2 = new Intent(mContext,PreferenceMenuActivity.class);
            startActivity(i2);
    		break;
    	case R.id.menu_sync1:
    		
    		// menu_sync1 and menu_sync2 start a fixed direction, 3 or 4, whatever the stored sync
    		// direction is, once a sync folder exists.
    		if(checkSyncFolder()){
    			startSyncTask(3, getString(R.string.process_start_confirm_sync_to_nas));
    		}
    		break;
    	case R.id.menu_sync2:
    		if(checkSyncFolder()) {
    			startSyncTask(4, getString(R.string.process_start_confirm_sync_to_sp));
    		}
    		break;
    	}
    	
    	return true;
    }
    
    /**
     * 同期フォルダチェック
     * @return  true:OK false:NG
     */
    private boolean checkSyncFolder(){
    	//同期フォルダ設定確認
    	boolean result = true;
    	// Reads mListSync, which resetListView fills, so the check uses the sync folders shown at
    	// the last redraw.
    	if( mListSync.size() <= 0 ){
    		LogUtil.d(TAG, getString(R.string.process_check_sync_folder));
    		DialogUtil.okDialog(mContext, getString(R.string.process_check_sync_folder));
    		result = false;
    	}
    	return result;
    }
    
    /**
     * リスト更新
     */
    private void resetListView(){
    	//リスト更新
    	mListSync.clear();
    	
    	int i;

    	// Each redraw empties the row lists and rebuilds them from the manager, then attaches new
    	// adapters, so the screen always matches FolderListManager after an edit.
    	for (i=0;i<mFolderListManager.getSyncFolderCount();i++){
    		mListSync.add(new FolderDataItem(mFolderListManager.getSyncFolderInfo(i)));
    	}
    	FolderListAdapter adapterSync = new FolderListAdapter(this,mListSync,false,false);
        listViewSync.setAdapter(adapterSync);
    	

    	mListBackup.clear();
    	for (i=0;i<mFolderListManager.getBackupFolderCount();i++){
    		mListBackup.add(new FolderDataItem(mFolderListManager.getBackupFolderInfo(i)));
    	}
    	FolderListAdapter adapterBackup = new FolderListAdapter(this,mListBackup,false,true);
        listViewBackup.setAdapter(adapterBackup);
        
        ArrayList <FolderDataItem> mBackupArray = new ArrayList<FolderDataItem>();
        // Each target row uses the folder string for both FolderDataItem arguments; an unset
        // folder gives a row built from that empty or null value.
        mBackupArray.add(new FolderDataItem(mBackupNas.getBackup(),mBackupNas.getBackup()));
        FolderListAdapter adapterBackupFolder = new FolderListAdapter(this,mBackupArray,true,true);
        viewBackup.setAdapter(adapterBackupFolder);
        
        ArrayList <FolderDataItem> mSyncArray = new ArrayList<FolderDataItem>();
        mSyncArray.add(new FolderDataItem(mSyncNas.getSync(),mSyncNas.getSync()));
        FolderListAdapter adapterSyncFolder = new FolderListAdapter(this,mSyncArray,true,false);
        viewSync.setAdapter(adapterSyncFolder);
        //同期内容表示
        TextView syncFolderMsg = (TextView)findViewById(R.id.syncFolderListMsg);
        // The empty-list messages are shown only when their list has no rows, and hidden while it
        // has any.
        if( mListSync.size() > 0 ){
        	syncFolderMsg.setVisibility(View.INVISIBLE);
        }else{
        	syncFolderMsg.setVisibility(View.VISIBLE);
        }
        
        //バックアップ内容表示
        TextView backupFolderMsg = (TextView)findViewById(R.id.backupFolderListMsg);
        if( mListBackup.size() > 0 ){
        	backupFolderMsg.setVisibility(View.INVISIBLE);
        }else{
        	backupFolderMsg.setVisibility(View.VISIBLE);
        }

        
        //同期方向アイコン
        syncIcon = (ImageView)findViewById(R.id.syncIcon);
        // Direction 0 shows the up icon and any other value the down icon, the same rule the click
        // handler below flips.
        if( mSyncNas.getSyncDirection() == 0 ){
        	syncIcon.setImageResource(R.drawable.up);
        }else{
        	syncIcon.setImageResource(R.drawable.down);
        }
        
        // A new click listener replaces the previous one on each redraw.
        syncIcon.setOnClickListener(new  View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				// While a sync is running the direction can't be changed and only a message is
				// shown.
				if( WebAccessApplication.getSyncRun() ){
        			//自動ロックメッセージ
        			DialogUtil.okDialog(MainActivity.this, getString(R.string.process_auto_lock_change));
        		}else{
            			String msg = "";
                        //Preference取得
                        StorageCommonPreference pref  = StorageCommonPreferenceAccessor.loadPrefFile(MainActivity.this, mSyncNas.getXMLPath(), mSyncNas.getStorageType());
            			// Flips between 0 and 1 from the model's current value: 0 becomes 1 with
            			// the down icon, anything else becomes 0 with the up icon.
            			if( mSyncNas.getSyncDirection() == 0 ){
            				pref.mSyncDirection = 1;
            				syncIcon.setImageResource(R.drawable.down);
            				msg = getString(R.string.setting_sync_direction_change_nas);
            			}else{
        					pref.mSyncDirection = 0;
            				syncIcon.setImageResource(R.drawable.up);
            				msg = getString(R.string.setting_sync_direction_change_sp);
            			}
		               	//記憶ファイルに書き込み
		            	DefinePreferenceAccessor.outputPrefFile( mSyncNas.getXMLPath(), pref);
		            	
		            	//Modelにも格納
						WebAccessApplication.getSyncStorage().setSyncDirection(pref.mSyncDirection);
		            	// The new direction is written to the preference file, then to the
		            	// application's sync model and to mSyncNas, so a following menu_sync reads
		            	// the new direction.
		            	mSyncNas.setSyncDirection(pref.mSyncDirection);
		            	//変更メッセージ
		            	Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        		}

			}
        });
        
        //同期日時
    	TextView nextText = (TextView)findViewById(R.id.backup_next);
    	// Next and last times for both backup and sync are read from the backup storage model.
    	nextText.setText(getString(R.string.main_next) + mBackupNas.getAfterBackup());
    	TextView lastText = (TextView)findViewById(R.id.backup_last);	
    	lastText.setText(getString(R.string.main_last) + mBackupNas.getBeforeBackup());
    	TextView syncNextText = (TextView)findViewById(R.id.sync_next);
    	syncNextText.setText(getString(R.string.main_next) + mBackupNas.getAfterSync());
    	TextView syncLastText = (TextView)findViewById(R.id.sync_last);
    	syncLastText.setText(getString(R.string.main_last) + mBackupNas.getBeforeSync());
    	//通信条件表示
    	if( mBackupNas.isBackupWifi() ){
    		((TextView)findViewById( R.id.backup_wifi )).setText(getString(R.string.main_wifi_wait));
    	}else{
    		((TextView)findViewById( R.id.backup_wifi)).setText("");
    	}
    	// The Wi-Fi label is shown for backup and for sync by each storage's own Wi-Fi setting,
    	// and cleared otherwise.
    	if( mSyncNas.isSyncWifi() ){
    		((TextView)findViewById( R.id.sync_wifi)).setText(getString(R.string.main_wifi_wait));
    	}else{
    		((TextView)findViewById( R.id.sync_wifi )).setText("");
    	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; every other key goes to the superclass.
        LogUtil.d(TAG, "onKeyDown | keyCode=" + keyCode);
        boolean result = true;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            // In remove mode, back only leaves the mode and is consumed; otherwise it closes the
            // screen and passes the key on.
            if(mIsRemoveMode){
                listViewSync.setOnItemClickListener(null);
                listViewBackup.setOnItemClickListener(null);
        		TextView headetText = (TextView) findViewById(R.id.headCenterText);
        		headetText.setText(getString(R.string.main_nas_selected) + mBackupNas.getShowName());
                
            	//切替
            	mIsRemoveMode = mIsRemoveMode ? false : true;
            	result = true;
            }else{
            	//設定画面閉じる
                finish();
                result = super.onKeyDown(keyCode, event);
            }
            break;
        default:
        	result = super.onKeyDown(keyCode, event);
        	break;
        }
        return result;
    }
    
    /**
     * ネットワーク設定のチェックを行う
     * @return true:チェックOK false:チェックNG
     */
    private boolean checkNetworkSetting(){
    	// Checks run in order and stop at the first failure, which shows its own dialog: external
    	// SD mounted, data connection up, Wi-Fi rule met, roaming allowed, then the power rule;
    	// true only when all pass.
    	boolean result = false;
    	if( !MobileUtil.isMountExSD() ){
    		//SDカードなしメッセージ
    		LogUtil.d(TAG, "SDカードなし");
    		DialogUtil.okDialog(MainActivity.this, getString(R.string.sd_card_not_mount_msg));
    	}else if( !MobileUtil.isConnected(mContext) ){
    		// データ接続なし
    		LogUtil.d(TAG, "ネットワーク接続なし");
    		DialogUtil.okDialog(MainActivity.this, getString(R.string.network_error));
    	}else if( !MobileUtil.isWifiSettingOK(mContext, mPreference.mNetwork, mPreference.mEssid) ){
    		//ネットワーク設定によりスキップ
    		LogUtil.d(TAG, "WIFI設定により終了");
    		DialogUtil.okDialog(MainActivity.this, getString(R.string.warn_network_setting));
    	}else if( !mPreference.mRoming && MobileUtil.isRoaming(mContext) ){
    		//キャンセル
    		LogUtil.d(TAG, "ローミング設定により終了");
    		DialogUtil.okDialog(MainActivity.this, getString(R.string.roaming_error));	
    	}else if(mPreference.mPowerConnectOnly && !mPreference.mPowerConnect){
    		//電源接続しない場合キャンセル
    		LogUtil.d(TAG, "外部電源設定により終了");
    		DialogUtil.okDialog(MainActivity.this, getString(R.string.power_connect_error));
    	}else{
    		result = true;
    	}
    	
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The remove item's title shows the cancel label in remove mode and the delete label
    	// otherwise, matching what the next tap on it will do.
    	if(mIsRemoveMode){
    		menu.findItem(R.id.menu_remove_folder).setTitle(getString(R.string.folder_cancel));
    	}else{
    		menu.findItem(R.id.menu_remove_folder).setTitle(getString(R.string.delete));
    	}
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */		
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG,"onActivityResult is called.(reqCode=[" + requestCode + "], resCode=[" + resultCode + "])");
		// リクエストコード
		switch (requestCode) {
		// Request code 2 is the restore folder choice started from menu_restore; other codes are
		// ignored.
		case 2:
			// ポップアップで選択された場合
			Bundle extras = null;
			if (resultCode == RESULT_OK) {
				extras = data.getExtras();
			}
			
			// A cancelled choice leaves extras null, which becomes an empty folder, so only a log
			// line is written and no restore starts.
			String restoreFolder = extras == null ? "" : extras.getString("SELECT_PATH");
			if(restoreFolder.equals("")) {
				LogUtil.d(TAG, getString(R.string.restore_folder_not_setting));
			}else{
				// The chosen folder is stored on the backup model before startSyncTask, whose
				// restore prompt reads it back through getRestore.
				mBackupNas.setRestore(restoreFolder);
				startSyncTask(2, getString(R.string.process_start_confirm_restore));
			}
		}
	}	
    

}
