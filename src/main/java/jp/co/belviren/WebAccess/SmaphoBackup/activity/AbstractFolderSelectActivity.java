/*
 * Lets the user browse folders and pick one, either on remote storage reached through a protocol
 * or under the external storage directory, with subclasses supplying the layout and the list view
 * id. onCreate reads the mode flags from the intent extras. In NAS mode a background task logs in
 * and out once, then lists "/" asynchronously and resultListener rebuilds the list. In local mode
 * setFolderListSD lists subdirectories synchronously. Tapping a row descends and the back key
 * climbs, and both keep mFolderStack holding the ancestors of mCurrentFolder, so an empty stack
 * means the top folder.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.adapter.FolderSelectListAdapter;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderDataItem;
import jp.co.belviren.WebAccess.SmaphoBackup.listener.FolderSeekListener;
import jp.co.belviren.WebAccess.SmaphoBackup.listener.NasProtcolTaskListener;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.task.NasProtocolTask;
import jp.co.belviren.WebAccess.SmaphoBackup.task.list.NasProtocolLsTask;
import jp.co.belviren.WebAccess.SmaphoBackup.task.list.StorageContentsListTask;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * フォルダー選択用Activity
 */
public abstract class AbstractFolderSelectActivity extends BaseActivity
        implements FolderSeekListener, NasProtcolTaskListener
        , LoginManager.LoginManagerListener, FolderSelectListAdapter.OnSelecetdListener {
    private static String TAG = "AbstractFolderSelectActivity";

    /**
     * Intent extra keys; onCreate reads the KEY_IS_* flags and, in NAS mode, the storage data
     * under KEY_NAS.
     */
    public static final String SELECT_NAME = "SELECT_NAME";
    public static final String SELECT_PATH = "SELECT_PATH";
    public static final String SELECT_ID = "SELECT_ID";
    public static final String KEY_IS_TOP = "isTop";
    public static final String KEY_IS_SETTING = "isSetting";
    public static final String KEY_IS_NAS = "isNas";
    public static final String KEY_NAS = "nas";
    public static final String SELECT_DEVICE_ID = "SELECT_DEVICE_ID";
    public static final String SELECT_DEVICE_NAME = "SELECT_DEVICE_NAME";
    public static final String SELECT_SERVICE_ID = "SELECT_SERVICE_ID";
    public static final String SELECT_SERVICE_NAME = "SELECT_SERVICE_NAME";
    public static final String KEY_IS_BACKUP = "isBackup";


    public static final int BACKUP_REQ_CODE = 1;
    public static final int RESTORE_REQ_CODE = 2;
    /**
     * Rows of the current listing, rebuilt for every listing; OnListClick indexes it by tapped
     * position, so it must match the data given to the adapter.
     */
    protected ArrayList<FolderDataItem> mListFolder;
    /**
     * True until the first successful NAS listing. That listing is the root, so resultListener
     * leaves the stack alone once and then clears this.
     */
    protected boolean mNasStart = true;
    protected boolean mIsTop;
    protected boolean mIsSetting;
    protected boolean mIsNas;
    protected boolean mIsBuckup;
    /**
     * Connection data from the KEY_NAS extra; assigned here only in NAS mode, which is why the
     * storage-type switches sit behind mIsNas checks.
     */
    protected StorageCommon mStorageCommon;
    protected int mLayoutResId;
    /**
     * View id of the ListView that every listing is bound to through findViewById; this class
     * reads it but never assigns it.
     */
    protected int mListResId;
    protected StorageContentsListTask mLsTask;
    /**
     * Direction of the pending NAS move: true for back (pop on success), false for descend (push
     * on success). It is set before the Ls task starts because resultListener reads it when the
     * result arrives.
     */
    protected boolean mIsMoveParent;
    /**
     * Folder being listed; it becomes mCurrentFolder only after its listing succeeds, so a failed
     * listing leaves the current folder unchanged.
     */
    protected String mTargetFolder;
    protected String mCurrentFolder;
    /**
     * Ancestors of mCurrentFolder, nearest on top; e.g. after descending from /sd into /sd/DCIM
     * the stack holds /sd.
     */
    protected Stack<String> mFolderStack;
    /**
     * Selected row index, or -1 when nothing is selected.
     */
    protected int mSelectedPos = -1;
    protected HashMap<String, String> mFileIdMap;
    /**
     * Task result codes; the login task returns isOK or isERROR.
     */
    public static final int isOK = 0;
    public static final int isEXC = 1;
    public static final int isERROR = -1;
    /**
     * While mIsTop is set, taps are ignored unless this is true; OnListClick clears it after
     * letting one tap through.
     */
    protected boolean mShouldBeDeviceListDisplayed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before anything below looks up the list view or the select
        // button.
        this.setContentViewOfFolderSelectionList();
        // Assumes the intent carries extras; with none, b is null and the getBoolean calls below
        // throw.
        Bundle b = getIntent().getExtras();

        // フォルダスタック
        mFolderStack = new Stack<String>();
        mFileIdMap = new HashMap<String, String>();
        mIsTop = b.getBoolean(KEY_IS_TOP);
        mIsSetting = b.getBoolean(KEY_IS_SETTING);
        mIsNas = b.getBoolean(KEY_IS_NAS);
        mIsBuckup = b.getBoolean(KEY_IS_BACKUP);
        if (mIsNas) {
            mStorageCommon = (StorageCommon) b.get(KEY_NAS);
            // The login check runs off the UI thread; the first listing waits for it in
            // onPostExecute.
            new NasProtocolTask<Void>(this, false) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(Void... args) {
                    StorageAccessProtocolFactory factory = new StorageAccessProtocolFactory();
                    Protocol protocol = factory.createProtocol(mStorageCommon.getStorageType(),
                            mStorageCommon);

                    // ログイン
                    LoginManager loginManager = new LoginManager(AbstractFolderSelectActivity.this, mStorageCommon, protocol);

                    // Logs in only to check the connection and logs out again at once; the listing
                    // tasks are given only mStorageCommon and the folder.
                    if (!loginManager.login()) {
                        LogUtil.w(TAG, "ログイン失敗");
                        // Dialogs must be shown on the UI thread, so the error dialog is posted
                        // from the background method.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showErrorDialig();
                            }
                        });
                        return AbstractFolderSelectActivity.isERROR;
                    } else {
                        Log.d(TAG, "login ok");
                    }
                    // ログアウト
                    loginManager.logout();
                    return AbstractFolderSelectActivity.isOK;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // The root listing starts here whatever doInBackground returned; only the NAS
                    // storage type lists anything.
                    switch (mStorageCommon.getStorageType()) {
                        case NAS:
                            // ルートフォルダのLsをコール
                            mTargetFolder = "/";
                            LogUtil.v(TAG, "[Nas]Lsタスク発行(ルート)");
                            // mNasStart makes resultListener skip the stack update for this first
                            // root listing.
                            mLsTask = new NasProtocolLsTask(AbstractFolderSelectActivity.this, mStorageCommon, mTargetFolder);
                            mLsTask.execute();
                            break;
                        default:
                            break;
                    }

                    super.onPostExecute(result);
                }
            }.execute((Void) null);
        } else {
            // Local mode lists the external storage root synchronously; the stack starts empty, so
            // this root is the top folder.
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            mTargetFolder = sdCardPath;
            if (mTargetFolder == null) {
                LogUtil.w(TAG, "SDカード無し");
                showErrorDialig();
                return;
            }
            try {
                this.setFolderListSD(sdCardPath);
                // mCurrentFolder is set only once the listing has not thrown.
                mCurrentFolder = mTargetFolder;
            } catch (FileNotFoundException e) {
                LogUtil.w(TAG, "File無し" + e.toString());
                showErrorDialig();
                return;
            }
        }
    }

    /**
     * SDカード利用時
     *
     * @param path
     * @throws FileNotFoundException
     */
    protected void setFolderListSD(String path) throws FileNotFoundException {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; turning that into
        // FileNotFoundException lets callers keep their folder state unchanged.
        if (files == null) {
            throw new FileNotFoundException();
        }
        // UIの作成
        mListFolder = new ArrayList<FolderDataItem>();
        // Only subdirectories are listed, and hidden ones are kept, unlike the NAS listing, which
        // drops names starting with ".".
        for (File file : files) {
            if (file.isDirectory()) {
                mListFolder.add(new FolderDataItem(file.getName(), true));
            }
        }
        // A fresh list has no selection, so the select button is disabled and mSelectedPos reset
        // before the adapter is replaced.
        this.initSelectedState();
        ListView list = (ListView) findViewById(mListResId);
        // The adapter gets this activity as its selection listener, which drives onSelected.
        list.setAdapter(new FolderSelectListAdapter(this, mListFolder, this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long index) {
                AbstractFolderSelectActivity.this.OnListClick(pos);
            }
        });
    }

    /**
     * Descends into the tapped folder. In NAS mode the stack and mCurrentFolder change later in
     * resultListener; in local mode they change here, right after the synchronous listing
     * succeeds.
     */
    protected void OnListClick(int pos) {
        LogUtil.d(TAG, "onListClick is called");
        if (mIsTop && !mShouldBeDeviceListDisplayed) return;
        mShouldBeDeviceListDisplayed = false;
        // 選択されたフォルダーの処理
        FolderDataItem data = mListFolder.get(pos);
        if (mIsNas) {
            mIsMoveParent = false;
            switch (mStorageCommon.getStorageType()) {
                case NAS:
                    // Joining with "/" doubles the slash at the root; e.g. current "/" and name
                    // "Music" give "//Music", which the next line turns into "/Music".
                    mTargetFolder = mCurrentFolder + "/" + data.getName();
                    mTargetFolder = mTargetFolder.replaceAll("//", "/");
                    LogUtil.v(TAG, "[Nas]Lsタスク発行");
                    mLsTask = new NasProtocolLsTask(this, mStorageCommon, mTargetFolder);
                    mLsTask.execute();
                    break;
                default:
                    break;
            }
        } else {
            try {
                mTargetFolder = mCurrentFolder + "/" + data.getName();
                // The listing runs first; the push and the folder switch happen only if it did not
                // throw, so a failed descent leaves the position unchanged.
                this.setFolderListSD(mTargetFolder);
                mIsMoveParent = false;
                mFolderStack.push(mCurrentFolder);
                mCurrentFolder = mTargetFolder;
            } catch (Exception e) {
                showErrorDialig();
            }
        }
    }

    /** Listのコンテンツ タップ時のイベント 描画
     * @param isSuccess isSuccess
     * @param errCode errCode
     * @param errMsg errMsg
     * @param contentList contentList
     */
    @Override
    public void resultListener(boolean isSuccess, int errCode, String errMsg,
                               ArrayList<ContentInfo> contentList) {
        LogUtil.v(TAG, "resultListener(boolean, int, String, ArrayList<ContentInfo>) is called.");
        // Handles a finished NAS listing. Example: current /a, tap b, target /a/b; on success /a
        // is pushed and current becomes /a/b. Back then targets peek() = /a, and on success that
        // entry is popped.
        if (isSuccess) {
            // ニアスによるスタックの配列作成
            if (mNasStart) {
                mNasStart = false;
            } else {
                if (mIsMoveParent) {
                    mFolderStack.pop();
                } else {
                    mFolderStack.push(mCurrentFolder);
                }
            }
            mCurrentFolder = mTargetFolder;
            // UIの作成
            mListFolder = new ArrayList<FolderDataItem>();
            switch (mStorageCommon.getStorageType()) {
                case NAS:
                    for (ContentInfo content : contentList) {
                        // フォルダだけ追加（"."で始まるものは除外）
                        if (content.isDirectory() == true && !content.getName().startsWith(".")) {
                            mListFolder.add(new FolderDataItem(content.getName(), true));
                        }
                    }
                    break;
                default:
                    break;
            }
            // For the POGOPLUG storage type, a listing of "/" re-applies the subclass layout
            // before the list is bound.
            switch (mStorageCommon.getStorageType()) {
                case POGOPLUG:
                    if (TextUtils.equals("/", mTargetFolder)) {
                        setContentViewOfFolderSelectionList();
                    }
                    break;
                default:
                    break;
            }

            initSelectedState();
            // The list view is looked up again because the layout may just have been replaced
            // above.
            ListView list = (ListView) findViewById(mListResId);
            list.setAdapter(new FolderSelectListAdapter(this, mListFolder, this));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int pos, long index) {
                    AbstractFolderSelectActivity.this.OnListClick(pos);
                }
            });
        } else {
            // 失敗
            showHttpErrorDialog(errCode);
        }
    }

    /**
     * タップするフォルダ一覧のレイアウトをセットする。
     */
    protected abstract void setContentViewOfFolderSelectionList();


    /**
     * Settings are reloaded so the dialog theme follows the current background value: non-zero
     * uses the light dialog theme, zero the dark one. OK only closes the dialog.
     */
    protected void showErrorDialig() {
        WebAccessApplication.loadSettings(this);

        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.error))
                    .setMessage(R.string.folder_get_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.error))
                    .setMessage(R.string.folder_get_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * @param errCode エラー番号
     */
    protected void showHttpErrorDialog(int errCode) {
        // Error code -6 returns without showing any dialog.
        if (errCode == -6) return;
        String msg;

        // -1, -2, -3 and -5 show the network error text; every other code, including 404 and 0,
        // shows the folder error text.
        switch (errCode) {
            case -1:
            case -2:
            case -3:
            case -5:
                msg = getString(R.string.network_error);
                break;
            case 404:
                msg = getString(R.string.folder_get_error);
            case 0:
                msg = getString(R.string.folder_get_error);
                break;
            default:
                msg = getString(R.string.folder_get_error);
                break;
        }
        WebAccessApplication.loadSettings(this);

        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.error))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.error))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one folder, or finishes the activity when the stack is empty. Every key,
        // back or not, returns true, so none reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFolderStack.isEmpty()) {
                this.finish();
                return false;
            }
            if (mIsNas) {
                mIsMoveParent = true;
                switch (mStorageCommon.getStorageType()) {
                    case NAS:
                        // NAS uses peek rather than pop because resultListener pops only once the
                        // parent listing succeeds.
                        mTargetFolder = mFolderStack.peek();
                        LogUtil.v(TAG, "[Nas]Lsタスク発行(BACK key)");
                        mLsTask = new NasProtocolLsTask(this, mStorageCommon, mTargetFolder);
                        mLsTask.execute();
                        break;
                    default:
                        break;
                }
            } else {
                try {
                    // Local mode lists the parent first and pops it into mCurrentFolder only if
                    // that did not throw.
                    this.setFolderListSD(mFolderStack.peek());
                    mIsMoveParent = true;
                    mCurrentFolder = mFolderStack.pop();
                } catch (Exception e) {
                    showErrorDialig();
                }
            }
        }
        return true;
    }

    /**
     * Logout needs no handling here.
     */
    @Override
    public void onLogout() {
    }

    @Override
    public void onSelected(int selectedPos) {
        // Called by the adapter; -1 means no selection and disables the select button.
        Button select_button = (Button) findViewById(R.id.select_button);
        if (selectedPos == -1) select_button.setEnabled(false);
        else select_button.setEnabled(true);
        this.mSelectedPos = selectedPos;
    }

    protected void initSelectedState() {
        Button select_button = (Button) findViewById(R.id.select_button);
        select_button.setEnabled(false);
        mSelectedPos = -1;
    }

    /**
     * Returns this activity for the listener interfaces it implements.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
