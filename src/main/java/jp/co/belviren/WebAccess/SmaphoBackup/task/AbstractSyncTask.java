/*
 * Runs one backup or sync job as an AsyncTask and reports its outcome. onPreExecute marks the run
 * as active, shows a spinner for MANUAL runs, starts the notification and logs the start. Subclass
 * work can then call init, login, initcheck and the get_/set_ list builders to collect the
 * phone-side tree into sp_ContentList and the storage-side tree into nas_ContentList. Each loop
 * polls isCancel, which for backups reads the application-wide run flag that changeRun and the
 * dialog's cancel button clear. onPostExecute logs out and chooses cancel, mass-deletion, success,
 * error or stop from that flag, isBreak, the Boolean result and the two message buffers.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.DefinePreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.SmaphoSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.AppNotificationManager;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Status.StatusManager;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * 同期タスク
 *
 */
public abstract class AbstractSyncTask extends AsyncTask<Void, Integer, Boolean> {
    /** ログ用TAG */
    private static final String TAG = "AbstractSyncTask";

    /** ログイン管理 */
    protected LoginManager mLoginManager;

    // 本体設定
    /** 表示メッセージ */
    protected String mMsgExecute;
    /**
     * Shown in a toast after a successful run, when the progress dialog is still showing; like
     * mMsgExecute, it is not assigned anywhere in this class.
     */
    protected String mMsgEnd;
    /**
     * Shown in a toast on the failure paths of onPostExecute.
     */
    protected String mMsgBreak;
    /** コンテキスト */
    protected Context mContext;
    /** ProgressDialog */
    protected ProgressDialog mProgressDialog;
    /** 通知領域管理 */
    protected AppNotificationManager notifiManager;
    /** 処理種別 */
    protected int mRunKind;//実行種別
    /** 種別 (MANUAL=マニュアル実行) */
    protected String mRunType;
    protected AbstractSyncTask mTask;

    // 前処理情報
    /** スマホフォルダリスト */
    protected ArrayList<String> sp_setdirs;

    // 設定フォルダストレージ情報コンテンツリスト
    protected ArrayList<StorageSideInfo> nas_setDirContentList;

    // 処理前左側情報
    /** スマホ側処理前情報 */
    protected SmaphoSideTaskData sp_ContentList;

    // 処理前右側情報
    /** ストレージ側処理データソース */
    protected StorageSideTaskData nas_ContentList;

    // 新規作成コンテンツリスト
    protected SmaphoSideTaskData sp_NewCreatedContentList;
    /**
     * Validation messages from the folder checks; a failed run with this buffer non-empty is
     * logged as a stop with its text as detail, not as an error.
     */
    protected StringBuffer checkmsgbuffer = new StringBuffer();
    /**
     * Login failure text goes here; onPostExecute checks this buffer before checkmsgbuffer, so an
     * error here decides the logged outcome.
     */
    protected StringBuffer errormsgbuffer = new StringBuffer();
    /**
     * When true and the run is not cancelled, onPostExecute takes the mass-deletion path instead
     * of the normal result handling.
     */
    protected boolean isBreak = false;

    /** プロトコル取得情報 */
    protected final StorageAccessProtocolFactory mFactory = new StorageAccessProtocolFactory();


    /**
     * runKind 1 selects backup behaviour (login, the global run flag, saving the result to
     * preferences); runType "MANUAL" enables the progress dialog, toasts and the confirmation
     * dialog.
     */
    public AbstractSyncTask(Context context, int runKind, String runType) {
        mContext = context;
        mRunKind = runKind;
        mRunType = runType;
    }

    /**
     * Runs on the UI thread before doInBackground, so the run flag is already set when background
     * loops first call isCancel.
     */
    @Override
    protected void onPreExecute() {

        LogUtil.d(TAG, "onPreExecute");

        // タスクの起動
        changeRun(true);

        // ProgressDialog表示
        if (mRunType != null && mRunType.equals("MANUAL")) {
            // Only MANUAL runs get a dialog, so mProgressDialog stays null for other run types;
            // later dismiss calls on those paths are guarded or sit inside MANUAL checks.
            mProgressDialog = makeDefaultProgressDialog(mContext, mMsgExecute);
            // Cancel does not stop the task directly: it clears the run flag, background loops see
            // isCancel() become true and return false, and the dialog keeps the cancel message
            // until onPostExecute dismisses it.
            mProgressDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mProgressDialog.setMessage(mContext.getString(R.string.process_cancel));
                    changeRun(false);
                }
            });
            mProgressDialog.show();
        }
        // notifiManager is created here and used later by set_Naspathlist_* and onPostExecute,
        // which relies on AsyncTask running this method first.
        notifiManager = new AppNotificationManager(mContext, mRunKind);
        notifiManager.setNotificationLoadOnStart(0);
        // ログ（同期処理開始）
        String kind = mContext.getString(R.string.log_start);
        // Every history append in this class is preceded by LoadFromFile on the same context.
        HistoryManager.LoadFromFile(mContext);
        HistoryManager.getInstance().addHistory(
                mContext,
                kind,
                mRunKind,
                mRunType,
                "",
                "information",
                3);

    }

    /**
     * Back key and outside taps cannot close this dialog because it is not cancelable; only code
     * calls dismiss.
     */
    protected ProgressDialog makeDefaultProgressDialog(Context c, String message) {
        ProgressDialog p = new ProgressDialog(c);
        p.setTitle(c.getString(R.string.prosess_execute));
        p.setMessage(message);
        p.setIndeterminate(false);
        p.setCancelable(false);
        p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return p;
    }

    /**
     * The base version returns true without doing any work; an override in a subclass supplies the
     * Boolean that onPostExecute receives.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return true;
        } catch (Exception _e) {
            return false;
        }
    }

    /**
     * Outcomes are checked in a fixed order: cancellation first, then isBreak, then the result and
     * message buffers.
     */
    @Override
    protected void onPostExecute(final Boolean isSuccess) {

        LogUtil.d(TAG, "onPostExecute");

        // ログアウトを透過的に行う
        new AsyncTask<Void, Void, Void>() {
            // The logout task is started and not awaited, so the logging and notification below
            // proceed while it runs.
            @Override
            protected Void doInBackground(Void... params) {
                // The logout runs on its own task so the network call stays off the UI thread. It
                // runs only if login() assigned mLoginManager, which only happens for run kind
                // 1.
                if (mLoginManager != null) {
                    mLoginManager.logout();
                }
                return null;
            }
        }.execute();

        // msg and detail are filled by whichever branch runs and are written to history at the end
        // of the result path.
        String msg = null;
        String detail = "";

        // For run kinds other than 1 isCancel() is always true, so those runs always end here
        // whatever isSuccess is; a backup ends here once its run flag has been cleared.
        if (isCancel() == true) {
            if (mRunType.equals("MANUAL")) {
                // ProgressDialog閉じる
                try {
                    // dismiss is wrapped because it can throw if the dialog's window is no longer
                    // attached; the exception is only printed.
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.process_canceled),
                        Toast.LENGTH_LONG
                ).show();
            }
            // Cancellation is logged at warning level 2 and reported to the notification as code
            // -2.
            msg = mContext.getString(R.string.log_cancel);
            // ログ（同期処理中断）
            HistoryManager.LoadFromFile(mContext);
            HistoryManager.getInstance().addHistory(
                    mContext,
                    msg,
                    mRunKind,
                    mRunType,
                    "",
                    "warning",
                    2);

            // タスクの潰し込み
            changeRun(false);

            //通知領域処理
            notifiManager.setNotificationLoadComplete(-2);
        } else if (isBreak == true) {
            //大量削除メッセージ表示対応
            if (!mRunType.equals("MANUAL")) {
                // For runs other than MANUAL a mass-deletion break is only logged as a stop with
                // the phone-side delete-check detail, and the notification gets code -3.
                msg = mContext.getString(R.string.log_stop);
                detail = mContext.getString(R.string.log_stop_delete_check_sp);
                HistoryManager.LoadFromFile(mContext);
                HistoryManager.getInstance().addHistory(
                        mContext,
                        msg, mRunKind,
                        mRunType,
                        detail,
                        "warning",
                        2);
                // タスクの潰し込み
                changeRun(false);
                //通知領域処理
                notifiManager.setNotificationLoadComplete(-3);
            } else {
                // For a MANUAL run the user is asked to confirm; the dialog theme follows the
                // app's background setting, a non-zero value giving the light theme.
                AlertDialog.Builder builder;
                WebAccessApplication.loadSettings(mContext);
                if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                }
                builder.setTitle(R.string.confirm);
                builder.setMessage(getAlertMessageOfMassDeletion());
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.restart,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
                builder.setNegativeButton(
                        R.string.halt,
                        new DialogInterface.OnClickListener() {
                            // On Halt the stop is logged, the run flag cleared and notification
                            // code -3 sent; in this branch this handler is the only place that
                            // calls changeRun(false).
                            public void onClick(DialogInterface dialog, int which) {
                                // ログ（同期処理停止）
                                String kind = mContext.getString(R.string.log_stop);
                                HistoryManager.LoadFromFile(mContext);
                                HistoryManager.getInstance().addHistory(
                                        mContext,
                                        kind,
                                        mRunKind,
                                        mRunType,
                                        "",
                                        "warning",
                                        2);

                                // タスクの潰し込み
                                changeRun(false);
                                //通知領域処理
                                notifiManager.setNotificationLoadComplete(-3);
                            }
                        }
                );
                // The confirmation is shown before the progress dialog is dismissed.
                builder.show();

                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {
            // 実行結果保管
            if (mRunKind == 1) {
                // For backups the result and a timestamp are written to the storage's preference
                // XML; any exception is swallowed so the logging and notification below still run.
                try {
                    StorageCommonPreferenceAccessor.StorageCommonPreference p = StorageCommonPreferenceAccessor.loadPrefFile(
                            mContext,
                            WebAccessApplication.getBackupStorage().getXMLPath(),
                            WebAccessApplication.getBackupStorage().getStorageType()
                    );
                    p.mResult = isSuccess;
                    // The pattern gives month/day then 24-hour hours:minutes with no year;
                    // Locale.US fixes the digit format regardless of device locale.
                    p.mBeforeBackup = new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date());
                    DefinePreferenceAccessor.outputPrefFile(
                            WebAccessApplication.getBackupStorage().getXMLPath(),
                            p
                    );

                } catch (Exception e) {
                    // do nothing.
                }
            }
            // The toast is shown only when the dialog is up, which happens only for MANUAL runs.
            if (isSuccess == true) {
                // ProgressDialog表示されていれば閉じる
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Toast.makeText(mContext, mMsgEnd, Toast.LENGTH_SHORT).show();
                }
                msg = mContext.getString(R.string.log_end);

                //通知領域処理
                notifiManager.setNotificationLoadComplete(0);
            } else {
                // Example: a login failure leaves errormsgbuffer non-empty, so the history gets
                // log_error with the login failure text as detail and the notification gets -1,
                // even if checkmsgbuffer also holds text.
                if (errormsgbuffer.length() > 0) {
                    // ProgressDialog表示されていれば閉じる
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Toast.makeText(mContext, mMsgBreak, Toast.LENGTH_SHORT).show();
                    }
                    msg = mContext.getString(R.string.log_error);
                    detail = errormsgbuffer.toString();

                    //通知領域処理
                    notifiManager.setNotificationLoadComplete(-1);
                } else if (checkmsgbuffer.length() > 0) {
                    // Folder-check failures are logged as a stop, with the collected check
                    // messages as detail.
                    if (mRunType.equals("MANUAL")) {
                        // ProgressDialog閉じる
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Toast.makeText(mContext, mMsgBreak, Toast.LENGTH_SHORT).show();
                    }
                    msg = mContext.getString(R.string.log_stop);
                    detail = checkmsgbuffer.toString();
                    //通知領域処理
                    notifiManager.setNotificationLoadComplete(-1);
                } else {
                    // A failure with neither buffer filled is logged as an error with an empty
                    // detail.
                    if (mRunType.equals("MANUAL")) {
                        // ProgressDialog閉じる
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Toast.makeText(mContext, mMsgBreak, Toast.LENGTH_SHORT).show();
                    }
                    msg = mContext.getString(R.string.log_error);
                    notifiManager.setNotificationLoadComplete(-1);
                }
            }
            // Every outcome on this path, failures included, is written with level "information"
            // and 3.
            HistoryManager.LoadFromFile(mContext);
            // ログ追加
            HistoryManager.getInstance().addHistory(
                    mContext,
                    msg,
                    mRunKind,
                    mRunType,
                    detail,
                    "information",
                    3);

            // タスクの潰し込み
            changeRun(false);

        }
    }

    /**
     * 大量削除メッセージ取得
     */
    protected abstract String getAlertMessageOfMassDeletion();

    /**
     * タスク処理を本体の停止と共通で稼動させる為の措置
     */
    public void changeRun(boolean isRunningTask) {

        // Only backups (run kind 1) touch the application-wide flag; for other kinds this method
        // only logs.
        LogUtil.d(TAG, "changeRun");

        if (mRunKind == 1) { //バックアップ処理
            WebAccessApplication.setBackupRun(isRunningTask);
        }
    }

    /**
     * キャンセル状態を返す（バックアップ以外は常にキャンセル扱い）
     */
    public boolean isCancel() {

        if (mRunKind == 1) { //バックアップ処理

            // A backup counts as cancelled whenever the global run flag is false.
            return !WebAccessApplication.getBackupRun();
        } else {
            return true;
        }
    }

    /**
     * ログイン
     */
    public boolean login(Protocol _protocol) {
        // バックアップ処理以外はログイン不要
        if (mRunKind != 1) {
            // Non-backup runs skip login and leave mLoginManager null, so the logout task in
            // onPostExecute does nothing for them.
            return true;
        }
        // Nasログイン
        mLoginManager = new LoginManager(
                mContext,
                WebAccessApplication.getBackupStorage(),
                _protocol
        );
        // A failed login adds its message to errormsgbuffer, which makes onPostExecute report an
        // error with that text.
        if (mLoginManager.login() == false) {
            LogUtil.w(TAG, "ログイン失敗");
            errormsgbuffer.append(mContext.getString(R.string.login_msg_fail));
            return false;
        }
        return true;
    }

    /**
     * 初期化処理
     */
    protected Boolean init(Protocol _protocol) {

        // The protocol argument is not used here; both sides' lists are replaced with new empty
        // ones, so this must run before initSetUpSelectedFoldersInfoWhenBackup, which adds to
        // nas_setDirContentList.
        LogUtil.d(TAG, "init");

        initSetUpSmaphoInfo();
        initSetUpStorageInfo();

        return true;
    }

    /**
     * スマートフォン側情報初期化処理
     */
    protected void initSetUpSmaphoInfo() {
        sp_ContentList = new SmaphoSideTaskData();
    }

    /**
     * ストレージ側情報初期化処理
     */
    protected void initSetUpStorageInfo() {
        nas_ContentList = new StorageSideTaskData();
        nas_setDirContentList = new ArrayList<>();
    }

    /**
     * バックアップ時選択フォルダ情報初期化処理
     */
    protected void initSetUpSelectedFoldersInfoWhenBackup() {
        // sp_setdirs is created only here; initcheck and get_SmartPhonepathList read it and need
        // this method to have run first.
        sp_setdirs = new ArrayList<>();
        for (FolderInfo info : WebAccessApplication.getBackupStorage().getBackupTargetFolderList()) {
            sp_setdirs.add(info.getPath());
        }

        //ストレージ側バックアップ先フォルダ情報をセット
        StorageSideInfo sio =
                new StorageSideInfo(
                        WebAccessApplication.getBackupStorage().getBackup(),
                        0L,
                        true,
                        WebAccessApplication.getBackupStorage().getBackupFolderFileId(),
                        WebAccessApplication.getBackupStorage().getBackupFolderDeviceId(),
                        WebAccessApplication.getBackupStorage().getBackupFolderServiceId(),
                        WebAccessApplication.getBackupStorage().getStorageType());
        // The storage-side root is a single directory entry of size 0 built from the backup
        // storage's destination ids; the device and service names are set separately because the
        // constructor does not take them.
        sio.setDeviceName(WebAccessApplication.getBackupStorage().getBackupFolderDeviceName());
        sio.setServiceName(WebAccessApplication.getBackupStorage().getBackupFolderServiceName());
        nas_setDirContentList.add(sio);
    }

    /**
     * 入力情報check 処理
     */
    protected Boolean initcheck(Protocol _protocol, boolean isBackup, boolean isSync) {
        // The phone side is checked first; the storage check, which may create a folder, runs only
        // when every phone folder passes.
        LogUtil.d(TAG, "initcheck");
        if (initCheckSlctedFolderOfSmapho(isBackup, isSync) == false) {
            return false;
        }
        if (initCheckSlctedFolderOfStorage(_protocol, isSync) == false) {
            return false;
        }
        return true;
    }

    /**
     * スマートフォン指定フォルダのチェック処理
     */
    protected boolean initCheckSlctedFolderOfSmapho(boolean isBackup, boolean isSync) {
        // An empty folder list fails only when isBackup is false; with isBackup true an empty list
        // passes and the loop below is skipped.
        if (sp_setdirs.size() == 0) {
            if (isBackup == false) {
                checkmsgbuffer.append(mContext.getString(R.string.process_check_restore_folder));
                Log.d(TAG, "initCheckSlctedFolderOfSmapho: Status = BackupError");
                StatusManager.getInstance().noticeAutoUploadError(mContext);
                return false;
            }
        } else {
            // The first missing folder stops the check, and its path is appended in brackets; when
            // isSync and isBackup are both true the sync message is the one used.
            for (int cnt = 0; cnt < sp_setdirs.size(); cnt++) {
                try {
                    //cancel処理
                    if (isCancel()) {
                        Log.d(TAG, "initCheckSlctedFolderOfSmapho: Status = BackupCancel");
                        StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                        return false;
                    }
                    File file = new File(sp_setdirs.get(cnt));
                    if (!file.exists()) {
                        if (isSync) {
                            checkmsgbuffer.append(mContext.getString(R.string.process_check_sync_sp_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                        } else if (isBackup) {
                            checkmsgbuffer.append(mContext.getString(R.string.process_check_backup_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                        } else {
                            checkmsgbuffer.append(mContext.getString(R.string.process_check_restore_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                        }

                        Log.d(TAG, "initCheckSlctedFolderOfSmapho: Status = BackupError");
                        StatusManager.getInstance().noticeAutoUploadError(mContext);
                        return false;
                    }
                } catch (Exception _eE) {
                    // Any exception while checking a folder is reported exactly like a missing
                    // folder.
                    if (isSync) {
                        checkmsgbuffer.append(mContext.getString(R.string.process_check_sync_sp_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                    } else if (isBackup) {
                        checkmsgbuffer.append(mContext.getString(R.string.process_check_backup_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                    } else {
                        checkmsgbuffer.append(mContext.getString(R.string.process_check_restore_folder_not_found) + "[" + sp_setdirs.get(cnt) + "]");
                    }

                    Log.d(TAG, "initCheckSlctedFolderOfSmapho: Status = BackupError");
                    StatusManager.getInstance().noticeAutoUploadError(mContext);
                    return false;
                }

            }

        }
        return true;

    }

    /**
     * ストレージ指定フォルダチェック処理
     */
    protected boolean initCheckSlctedFolderOfStorage(Protocol _protocol, boolean isSync) {

        // For each storage root a listing request tests the folder; any non-OK listing leads to a
        // mkdir attempt with an empty name at that id, and only a failed mkdir fails the check.
        StorageCommon store = WebAccessApplication.getBackupStorage();

        StorageAccessFacade storageAccessFacade
                = new StorageAccessFacade(_protocol, store);
        for (int cnt = 0; cnt < nas_setDirContentList.size(); cnt++) {
            //cancel処理
            if (isCancel()) {
                Log.d(TAG, "initCheckSlctedFolderOfStorage: Status = BackupCancel");
                StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                return false;
            }
            CommandResponse result = new CommandResponse(0);
            // ストレージ側の指定フォルダ存在確認
            result = storageAccessFacade.getContentInfoListOnStorage(
                    nas_setDirContentList.get(cnt).getContentsId(),
                    store.getStorageType(),
                    nas_setDirContentList.get(cnt).getDeviceId(),
                    nas_setDirContentList.get(cnt).getServiceId()
            );
            if (result.isHttpOK() == false) {
                // フォルダが存在しない場合、NAS側に新規作成
                if (storageAccessFacade.mkdirOnStorage(
                        nas_setDirContentList.get(cnt).getContentsId(),
                        "",
                        store.getStorageType(),
                        nas_setDirContentList.get(cnt).getDeviceId(),
                        nas_setDirContentList.get(cnt).getServiceId()).isHttpOK() == false) {
                    // The root's path is put in brackets after the message, matching the
                    // phone-side check format.
                    checkmsgbuffer.append(mContext.getString(R.string.process_check_sync_nas_folder_not_found) + "[" + nas_setDirContentList.get(cnt).getContentsPath() + "]");

                    Log.d(TAG, "initCheckSlctedFolderOfStorage: Status = BackupError");
                    StatusManager.getInstance().noticeAutoUploadError(mContext);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * SmartPhonepathList取得処理
     */
    protected Boolean get_SmartPhonepathList(boolean isOwnAdd) {
        // Returns false only when a cancel is seen at the top of a root's iteration; a cancel
        // inside readFolder just ends that walk, and the next iteration's check then returns
        // false.
        for (int cnt = 0; cnt < sp_setdirs.size(); cnt++) {
            //cancel処理
            if (isCancel()) {
                Log.d(TAG, "get_SmartPhonepathList: Status = BackupCancel");
                StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                return false;
            }
            if (isOwnAdd) {
                LogUtil.d(TAG, "get_SmartPhonepathList:スマホ側指定フォルダ追加[" + sp_setdirs.get(cnt) + "]");
                // With isOwnAdd each selected root itself is recorded as a directory of size 0
                // before its contents.
                sp_ContentList.addIntoContentsMapIfNotStillAdded(sp_setdirs.get(cnt), 0L, true);//インナーフォルダ追加
            }
            File folder = new File(sp_setdirs.get(cnt));
            readFolder(folder);
        }
        // Logs how many records the phone-side list holds after all roots are walked.
        LogUtil.d(TAG, "スマートフォン側ファイルリスト取得[" + sp_ContentList.getContentsRecordLength() + "]");
        return true;
    }

    /**
     * フォルダ読み取り再帰処理
     */
    private void readFolder(File _folder) {
        // listFiles returns null for a path that is not a readable directory, which ends this
        // branch of the walk without error.
        File[] files = _folder.listFiles();

        if (files == null) {
            return;
        }

        for (File fff : files) {
            //cancel処理
            if (isCancel()) {
                Log.d(TAG, "readFolder: Status = BackupCancel");
                StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                return;
            }
            // Entries that vanish between listing and this check are skipped.
            if (fff.exists() == false) {
                continue;
            }
            // Depth-first: each directory is recorded before its contents, so parents precede
            // children in insertion order.
            if (fff.isDirectory()) {
                try {
                    // If the canonical path cannot be resolved the directory entry is not
                    // recorded, but readFolder still descends into it.
                    sp_ContentList.addIntoContentsMapIfNotStillAdded(fff.getCanonicalPath(), 0L, true);//サブフォルダ追加
                    LogUtil.d(TAG, "readFolder:スマホ側指定フォルダ追加[" + fff.getCanonicalPath() + "]");
                } catch (IOException exx) {
                }
                readFolder(fff);
            } else if (fff.isFile()) {
                try {
                    // Files are recorded with their byte length; directories always use 0.
                    sp_ContentList.addIntoContentsMapIfNotStillAdded(fff.getCanonicalPath(), fff.length(), false);//サブファイル追加
                    LogUtil.d(TAG, "readFolder:スマホ側指定フォルダ追加[" + fff.getCanonicalPath() + "]");
                } catch (IOException exx) {
                }
            }
        }
    }

    /**
     * Nas側バックアップ情報追加用
     */
    protected Boolean get_Naspathlist_backup(Protocol _protocol, boolean isOwnAdd, boolean isParentAdd) {

        // Builds the storage-side list for a backup: for each root, optionally record the root,
        // list its children, record each child, recurse into subdirectories and optionally record
        // the root's ancestors.
        try {
            StorageCommon store = null;

            store = WebAccessApplication.getBackupStorage();
            StorageAccessFacade storageAccessFacade
                    = new StorageAccessFacade(_protocol, store);

            for (int cnt = 0; cnt < nas_setDirContentList.size(); cnt++) {
                //cancel処理
                if (isCancel()) {
                    Log.d(TAG, "get_Naspathlist_backup: Status = BackupCancel");
                    StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                    return false;
                }
                // The root is recorded as a new StorageSideInfo with the same fields, tagged with
                // the backup storage's type.
                if (isOwnAdd) {
                    StorageSideInfo oyaInfo = nas_setDirContentList.get(cnt);

                    StorageSideInfo plusInfo = new StorageSideInfo(
                            oyaInfo.getContentsPath(),
                            oyaInfo.getContentsSize(),
                            oyaInfo.isDir(),
                            oyaInfo.getContentsId(),
                            oyaInfo.getDeviceId(),//デバイスID
                            oyaInfo.getServiceId(),//サービスID
                            store.getStorageType()
                    );
                    plusInfo.setDeviceName(oyaInfo.getDeviceName());
                    plusInfo.setServiceName(oyaInfo.getServiceName());


                    LogUtil.d(TAG, "isOwnAdd:sp_ContentListに[追加][" + oyaInfo.getContentsPath() + "]");
                    addStorageInfoForTaskIfNotStillAdded(
                            plusInfo,//追加
                            WebAccessApplication.getBackupStorage().getStorageType()
                    );
                }
                // A cancel is checked again after this network call, since the listing can take
                // long.
                CommandResponse result = storageAccessFacade.getContentInfoListOnStorage(
                        nas_setDirContentList.get(cnt).getContentsId(),
                        store.getStorageType(),
                        nas_setDirContentList.get(cnt).getDeviceId(),
                        nas_setDirContentList.get(cnt).getServiceId()
                );
                //cancel処理
                if (isCancel()) {
                    Log.d(TAG, "get_Naspathlist_backup: Status = BackupCancel");
                    StatusManager.getInstance().noticeAutoUploadCancel(mContext);
                    return false;
                }
                // A failed listing ends the whole build with an error notice; nothing is added to
                // the message buffers here.
                if (result.isHttpOK() == false) {
                    Log.d(TAG, "get_Naspathlist_backup: Status = BackupError");
                    StatusManager.getInstance().noticeAutoUploadError(mContext);
                    return false;
                }

                // Children and ancestors are added only when the root has at least one child.
                if (result.getExtraAsContentListInfo().size() > 0) {
                    for (ContentInfo info : result.getExtraAsContentListInfo().contentList) {

                        addStorageInfoForTaskIfNotStillAdded(//サブからの子フォルダ追加
                                nas_setDirContentList.get(cnt).getContentsPath(),
                                info,
                                WebAccessApplication.getBackupStorage().getStorageType()
                        );

                        // Subdirectories are recursed through set_Naspathlist_backup, and the
                        // first failing branch aborts the whole build.
                        if (info.isDirectory()) {
                            if (set_Naspathlist_backup(
                                    nas_setDirContentList.get(cnt).getContentsPath(),
                                    info,
                                    storageAccessFacade,
                                    store
                            ) == false) {
                                return false;
                            }
                        }

                    }

                    //上位の親フォルダを追加
                    if (isParentAdd) {
                        // Ancestor directories are recorded with empty ids, so they carry only a
                        // path and the storage type.
                        addUpperParentDirsStorageInfoForTaskIfNotStillAdded(
                                nas_setDirContentList.get(cnt).getContentsPath(),
                                nas_setDirContentList.get(cnt).getDeviceId(),//デバイスID
                                nas_setDirContentList.get(cnt).getServiceId(),//サービスID
                                storageAccessFacade,
                                store

                        );
                    }


                }//if  サブが存在するとき
            }//for nas_setDirContentList
        } catch (Exception _exx) {
            // Any exception during the build reports an error notice and returns false.
            LogUtil.e(TAG, _exx.toString());
            Log.d(TAG, "get_Naspathlist_backup: Status = BackupCancel");
            StatusManager.getInstance().noticeAutoUploadError(mContext);
            return false;
        }

        return true;
    }

    /**
     * NAS側ファイルリスト取得処理
     */
    protected boolean set_Naspathlist_sync(
            String oyaPath, ContentInfo info,
            StorageAccessFacade storageAccessFacade,
            StorageCommon store) {
        // Same walk as set_Naspathlist_backup but without status notices, and each child is tagged
        // with the sync storage's type instead of the backup storage's.
        if (isCancel()) {
            return false;
        }
        // The child's ContentInfo is wrapped with its parent path so its own children can be
        // listed by its id.
        StorageSideInfo setInfo = new StorageSideInfo(oyaPath, info, store.getStorageType());

        CommandResponse result2 = storageAccessFacade.getContentInfoListOnStorage(
                setInfo.getContentsId(),
                store.getStorageType(),
                setInfo.getDeviceId(),
                setInfo.getServiceId()
        );

        //cancel処理
        if (isCancel()) {
            return false;
        }
        // A failed listing of any subfolder aborts the whole recursive walk.
        if (result2.isHttpOK() == false) {
            return false;
        }


        for (ContentInfo info2 : result2.getExtraAsContentListInfo().contentList) {
            addStorageInfoForTaskIfNotStillAdded(
                    setInfo.getContentsPath(),
                    info2,
                    WebAccessApplication.getSyncStorage().getStorageType()
            );

            if (info2.isDirectory()) {
                //フォルダの場合再帰処理
                if (set_Naspathlist_sync(setInfo.getContentsPath(), info2, storageAccessFacade, store) == false) {
                    return false;
                }
            }
        }

        //ローディング処理
        int percent = nas_list_percent(nas_ContentList.getContentsRecordLength());

        // After each folder's children are recorded, the notification shows 15 plus a 0 to 10 step
        // from nas_list_percent, so the progress stays within 15 to 25.
        notifiManager.setNotificationLoad(15 + percent);

        return true;
    }

    /**
     * NAS側ファイルリスト取得処理（バックアップ用）
     */

    protected boolean set_Naspathlist_backup(
            String oyaPath, ContentInfo info,
            StorageAccessFacade storageAccessFacade,
            StorageCommon store) {
        //cancel処理
        if (isCancel()) {
            Log.d(TAG, "set_Naspathlist_backup: Status = BackupCancel");
            StatusManager.getInstance().noticeAutoUploadCancel(mContext);
            return false;
        }
        // Each call issues one listing request for this folder, then recurses depth-first into
        // child directories.
        StorageSideInfo setInfo = new StorageSideInfo(oyaPath, info, store.getStorageType());

        CommandResponse result2 = storageAccessFacade.getContentInfoListOnStorage(
                setInfo.getContentsId(),
                store.getStorageType(),
                setInfo.getDeviceId(),
                setInfo.getServiceId()
        );
        //cancel処理
        if (isCancel()) {
            Log.d(TAG, "set_Naspathlist_backup: Status = BackupCancel");
            StatusManager.getInstance().noticeAutoUploadCancel(mContext);
            return false;
        }
        if (result2.isHttpOK() == false) {
            Log.d(TAG, "set_Naspathlist_backup: Status = BackupError");
            StatusManager.getInstance().noticeAutoUploadError(mContext);
            return false;
        }


        // Children are recorded before recursing, so a folder's entries precede its subfolders'
        // entries.
        for (ContentInfo info2 : result2.getExtraAsContentListInfo().contentList) {
            addStorageInfoForTaskIfNotStillAdded(
                    setInfo.getContentsPath(),
                    info2,
                    WebAccessApplication.getBackupStorage().getStorageType()
            );

            if (info2.isDirectory()) {
                //フォルダの場合再帰処理
                if (set_Naspathlist_backup(setInfo.getContentsPath(), info2, storageAccessFacade, store) == false) {
                    return false;
                }
            }
        }

        //ローディング処理
        int percent = nas_list_percent(nas_ContentList.getContentsRecordLength());

        // Progress rises with the total number of storage-side records collected so far, not with
        // the share of folders done.
        notifiManager.setNotificationLoad(15 + percent);


        return true;
    }

    /**
     * NAS側ファイルリスト取得%
     */
    private int nas_list_percent(int len) {

        // Thresholds roughly double from 10 up to 10000 records and map to 0 to 100 in steps of
        // 10.
        final int len1 = 10;
        final int len2 = 50;
        final int len3 = 100;
        final int len4 = 200;
        final int len5 = 400;
        final int len6 = 800;
        final int len7 = 1600;
        final int len8 = 3200;
        final int len9 = 6400;
        final int len10 = 10000;
        final int per0 = 00;
        final int per1 = 10;
        final int per2 = 20;
        final int per3 = 30;
        final int per4 = 40;
        final int per5 = 50;
        final int per6 = 60;
        final int per7 = 70;
        final int per8 = 80;
        final int per9 = 90;
        final int per10 = 100;//最大値

        // Example: 250 records fail len < 200 but pass len < 400, giving 40; a negative count
        // falls under len1 and gives 0.
        int retper = per0;
        if (len < len1) {
            retper = per0;
        } else {
            if (len < len2) {
                retper = per1;
            } else {
                if (len < len3) {
                    retper = per2;
                } else {
                    if (len < len4) {
                        retper = per3;
                    } else {
                        if (len < len5) {
                            retper = per4;
                        } else {
                            if (len < len6) {
                                retper = per5;
                            } else {
                                if (len < len7) {
                                    retper = per6;
                                } else {
                                    if (len < len8) {
                                        retper = per7;
                                    } else {
                                        if (len < len9) {
                                            retper = per8;
                                        } else {
                                            if (len < len10) {
                                                retper = per9;
                                            } else {
                                                retper = per10;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is therefore 0 to 10; 250 records return 4, and the caller shows 15 + 4 = 19.
        return (retper / 10);
    }

    /**
     * Records each directory path that StringUtil.getDirs puts into list as a directory entry of
     * size 0 with empty ids; the ids and facade passed in are not used, and it always returns
     * true.
     */
    private boolean addUpperParentDirsStorageInfoForTaskIfNotStillAdded(
            String contentPath,
            String deviceId,//デバイスID
            String serviceId,//サービスID
            StorageAccessFacade storageAccessFacade,
            StorageCommon store) {
        Storage.StorageType storageType = store.getStorageType();//ストレージタイプ

        ArrayList<String> list = new ArrayList<>();

        StringUtil.getDirs(contentPath, list);

        for (int cnt = 0; cnt < list.size(); cnt++) {
            StorageSideInfo plusSubInfo = new StorageSideInfo(
                    list.get(cnt),
                    0L,
                    true,
                    "",
                    "",
                    "",
                    storageType
            );

            addStorageInfoForTaskIfNotStillAdded(plusSubInfo, storageType);

        }

        return true;

    }

    /**
     * 処理結果用ファイル情報追加var2
     */
    protected void addStorageInfoForTaskIfNotStillAdded(
            String contentPath, ContentInfo info,
            Storage.StorageType _storageype
    ) {
        // Combines the parent path with the ContentInfo to build the entry, then delegates to the
        // single-entry overload.
        StorageSideInfo addInfo = new StorageSideInfo(contentPath, info, _storageype);
        _storageype.ordinal();
        addStorageInfoForTaskIfNotStillAdded(addInfo, _storageype);
    }


    /**
     * 処理結果用ファイル情報追加var1
     */
    protected void addStorageInfoForTaskIfNotStillAdded(
            StorageSideInfo addInfo, Storage.StorageType _storageype
    ) {
        // Every storage-side entry in this class, from backup or sync walks, goes into
        // nas_ContentList through this call.
        nas_ContentList.addIntoContentsMapIfNotStillAdded(addInfo, _storageype);
    }

    /**
     * プロトコルタイプを選択してファイル作成処理
     */
    protected abstract Boolean update_to_NAS(Protocol _protocol, String oyaPath, boolean ismanual);


}
