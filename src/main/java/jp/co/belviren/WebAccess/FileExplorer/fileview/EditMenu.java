/*
 * Runs the edit drawer of the file explorer. It enables the share, copy, move, rename, delete,
 * download and paste buttons from the current selection, and runs each remote action as a
 * NasProtocolTask against the storage protocol. Listeners read the selection from the
 * EditListener's ContentProvider: the checked items, or the item at getSelectItemIndex() when none
 * are checked. Copy and move only record the source list, the source directory and the mode; the
 * paste listener later settles name clashes through confirm dialogs and then starts the paste
 * task. The delete, rename, share and paste tasks report through showCommandDialog and then call
 * finish(). setFileViewListener, init and setupForStorage must run before any button or task is
 * used.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.ExclusiveButton;
import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.KeyBoardUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * One instance holds the drawer views, the dialogs and the edit state that its inner listeners and
 * tasks share. They read and write the outer fields directly, so the order of calls below matters.
 */
public class EditMenu {
    private static final String TAG = "EditMenu";

    private Activity mActivity;
    public StringListPreference mStringListPreference;

    /**
     * Drawer holding every edit button. showMenu and hideMenu animate it, and getSize reports its
     * height.
     */
    SlidingDrawer mEditSlidingDrawer;
    EditSharedButtonClickListener mShareListener;
    /**
     * Copied from the Storage given to setupForStorage and handed to the share executor with each
     * result.
     */
    private Storage.StorageType mCurrentStorageType;
    EditDownloadButtonClickListener mDownloadListener;
    EditRenameButtonClickListener mRenameListener;
    EditDeleteButtonClickListener mDeleteListener;
    /**
     * Button fields are looked up by id in init. setEditButtonEnable decides which of them are
     * enabled.
     */
    ExclusiveButton mEditSharedButton;
    ExclusiveButton mEditCopyButton;
    ExclusiveButton mEditMoveButton;
    ExclusiveButton mEditRenameButton;
    ExclusiveButton mEditDeleteButton;
    ExclusiveButton mEditDownloadButton;
    ExclusiveButton mEditPasteButton;
    TextView mEditCountTextView;
    /**
     * Built by setupForStorage, not init, so the share button needs setupForStorage to have run
     * first.
     */
    AlertDialog mShareDialog;
    /**
     * Reused for every result and error message. Callers set its title and message before each
     * show().
     */
    AlertDialog mSimpleMessageDialog;
    AlertDialog mRenameDialog;
    /**
     * Lives inside mRenameDialog. NasProtocolRenameTask reads the target name from it when the
     * task is constructed.
     */
    EditText mEditRenameText;
    TextView mEditAlertText;
    private Storage mStorage;
    /**
     * Set by the share executor when no mail activity could be started. showCommandDialog reads it
     * and clears it on the next share success.
     */
    private boolean mSharedLinkNoMailer;

    EditListener mEditListener;
    /**
     * Created eagerly so both share dialogs and the share task read one shared expiry choice.
     */
    AvailableDateClickListener mAvailableDate = new AvailableDateClickListener();
    /**
     * Directory that was current when copy or move was pressed. Paste compares it with the current
     * path, and the paste task reloads it.
     */
    ContentInfo mSelectDir;
    /**
     * Items captured by copy or move. Paste is offered only while this is non-null and non-empty.
     */
    ArrayList<ContentInfo> mSelectList;
    /**
     * Copy of mSelectList taken at paste time, minus every item whose overwrite the user declined.
     */
    ArrayList<ContentInfo> mPasteList;
    /**
     * Existing destination items the user agreed to overwrite. The paste task removes each of them
     * before copying or moving.
     */
    ArrayList<ContentInfo> mOverWriteList;
    AlertDialog mRemoveDialog;
    RenameTextWatcher mEditRenameTextWatcher;
    /**
     * true after copy, false after move. It picks both the protocol call and the command name used
     * in paste messages.
     */
    boolean mCopying;
    /**
     * Set when any overwrite is declined. finish() then keeps the lists so the paste button stays
     * available.
     */
    boolean mOverWriteCancel;
    /**
     * Last view state passed to setEditButtonEnable. Only LOGIN enables copy, move, delete, rename
     * and paste.
     */
    ContentViewController.FileViewState mViewState;

    /**
     * Callback run by NasProtocolShareTask on a 200 result, with the URL and completion text.
     */
    public interface ShareTaskPostExecutor {
        void exec(Integer result, String url, String message, Storage.StorageType type);
    }

    /**
     * Host callbacks. They supply the content provider, service, selection index and refresh,
     * error and finish hooks that every action depends on.
     */
    public interface EditListener {
        public ContentProvider getContentProvider();
        public WebAccessService getService();
        public String getUrl();
        public int getSelectItemIndex();
        public void onRefresh();
        public void onError(int result);
        public void finish();
    }

    /**
     * Tracks the drawer as opened by showMenu and closed by hideMenu. isOpened returns it instead
     * of asking the drawer.
     */
    boolean mOpenState = false;
    /**
     * The share button overwrites this with mShareTaskPostExecutorEdit on each click, replacing
     * any executor set through setShareTaskPostExecutor.
     */
    ShareTaskPostExecutor mShareTaskPostExecutor;
    ShareTaskPostExecutorEdit mShareTaskPostExecutorEdit = new ShareTaskPostExecutorEdit();

    /**
     * Must be called before init's buttons are used, because every listener and task dereferences
     * mEditListener.
     */
    public void setFileViewListener(EditListener listener) {
        this.mEditListener = listener;
    }

    /**
     * Needs the activity's layout to contain every id looked up here. It wires the listeners,
     * resets the no-mailer flag and ends by building the fixed dialogs.
     */
    public void init(Activity activity){
        this.mActivity = activity;
        mEditSlidingDrawer = (SlidingDrawer)mActivity.findViewById(R.id.editslidingdrawer);
        mEditSharedButton = (ExclusiveButton)mActivity.findViewById(R.id.EditSharedButton);
        mShareListener = new EditSharedButtonClickListener();
        mEditSharedButton.setOnClickListener(mShareListener);
        mEditCopyButton = (ExclusiveButton)mActivity.findViewById(R.id.EditCopyButton);
        mEditCopyButton.setOnClickListener(new EditCopyButtonClickListener());
        mEditMoveButton = (ExclusiveButton)mActivity.findViewById(R.id.EditMoveButton);
        mEditMoveButton.setOnClickListener(new EditMoveButtonClickListener());
        mEditRenameButton = (ExclusiveButton)mActivity.findViewById(R.id.EditRenameButton);
        mRenameListener = new EditRenameButtonClickListener();
        mEditRenameButton.setOnClickListener(mRenameListener);
        mEditDeleteButton = (ExclusiveButton)mActivity.findViewById(R.id.EditDeleteButton);
        mDeleteListener = new EditDeleteButtonClickListener();
        mEditDeleteButton.setOnClickListener(mDeleteListener);
        mEditDownloadButton = (ExclusiveButton)mActivity.findViewById(R.id.EditDownloadButton);
        mDownloadListener = new EditDownloadButtonClickListener();
        mEditDownloadButton.setOnClickListener(mDownloadListener);
        mEditCountTextView = (TextView)mActivity.findViewById(R.id.EditCountText);
        mEditPasteButton = (ExclusiveButton)mActivity.findViewById(R.id.EditPasteButton);
        mEditPasteButton.setOnClickListener(new EditPasteButtonClickListener());
        mSharedLinkNoMailer = false;

        makeDialog();
    }

    /**
     * Drops the three edit lists. With mSelectList null, the next setEditButtonEnable hides the
     * paste button.
     */
    public void listReset(){
        if (mSelectList != null) {
            mSelectList = null;
        }
        if (mPasteList != null) {
            mPasteList = null;
        }
        if (mOverWriteList != null) {
            mOverWriteList = null;
        }
    }

    /**
     * Builds the message, delete and rename dialogs once. Each uses the dark dialog theme unless
     * the background setting equals 1, which selects the light theme.
     */
    public void makeDialog(){
        final String ok = mActivity.getString(R.string.ok);
        final String cancel = mActivity.getString(R.string.cancel);
        final String rename_msg = mActivity.getString(R.string.rename_msg);
        final String delete_title = mActivity.getString(R.string.delete);
        final String delete_msg = mActivity.getString(R.string.delete_confirm);

        // Loaded first so getAppSetting() reflects the saved background choice.
        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder builder = null;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
        }

        //dialog for result of command
        builder.setPositiveButton(ok, null);
        // Not cancelable, so the user has to press OK to leave a result message.
        builder.setCancelable(false);
        mSimpleMessageDialog = builder.create();

        AlertDialog.Builder builder_remove = null;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            builder_remove = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
        } else {
            builder_remove = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
        }

        //Dialog for rm
        builder_remove.setTitle(delete_title);
        builder_remove.setMessage(delete_msg);

        // Confirming the delete starts a fresh delete task. A new task is built on every click.
        builder_remove.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getNasProtocolRmTask().execute();
            }
        });
        builder_remove.setNegativeButton(cancel, null);
        builder_remove.setCancelable(false);
        mRemoveDialog = builder_remove.create();

        // A single EditText is reused across every rename, and it keeps the text watcher attached
        // below.
        mEditRenameText = new EditText(mActivity);
        mEditRenameText.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp));
        mEditRenameText.setLayoutParams(lp);
        mEditRenameTextWatcher = new RenameTextWatcher();
        mEditRenameText.addTextChangedListener(mEditRenameTextWatcher);

        // Red status line under the rename field. RenameTextWatcher fills it with the format or
        // name-exists error.
        mEditAlertText = new TextView(mActivity);
        mEditAlertText.setTextColor(0xFFFF0000); // red
        mEditAlertText.setPadding(
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                0,
                mActivity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                0);

        LinearLayout editlayout = new LinearLayout(mActivity);
        editlayout.setOrientation(LinearLayout.VERTICAL);
        editlayout.addView(mEditRenameText);
        editlayout.addView(mEditAlertText);

        AlertDialog.Builder builder_rename = null;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            builder_rename = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
        } else {
            builder_rename = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
        }

        builder_rename.setView(editlayout);
        builder_rename.setCancelable(true);
        builder_rename.setTitle(rename_msg);
        // The dialog is dismissed before the task is built, and the task reads mEditRenameText
        // when it is constructed, so the name typed at this moment is the one sent.
        builder_rename.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mRenameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNasProtocolRenameTask().execute();
            }
        });
        builder_rename.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mRenameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRenameDialog = builder_rename.create();
    }

    /**
     * Lists 1 to 30 days with index 0 checked. A tap on index i stores i + 1 in mAvailableDate;
     * for example, the fifth entry gives 5 days.
     */
    private AlertDialog createShareDialogForNas() {
        final String share = mActivity.getString(R.string.share_msg_selecte_days);
        final String ok = mActivity.getString(R.string.ok);
        final String cancel = mActivity.getString(R.string.cancel);
        String[] days = new String[30];
        for (int i = 0; i < 30; i++) {
            days[i] = String.valueOf(i + 1);
        }
        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder builder = null;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
        }
        builder.setTitle(share);
        // The listener only records the choice. The OK button starts the share task, which reads
        // the stored value.
        builder.setSingleChoiceItems(days, 0, mAvailableDate);
        builder.setCancelable(true);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mShareDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNasProtocolShareTask().execute();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mShareDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.create();
    }

    /**
     * Alternative share dialog that asks for addresses through a StringListPreference. The list
     * size is capped by the shared_member_max resource. It is the only place mStringListPreference
     * is assigned, so setEmail depends on it having run.
     */
    private AlertDialog createShareDialogForPogo() {
        final String msg = mActivity.getString(R.string.share_msg_input_email);
        final String ok = mActivity.getString(R.string.ok);
        final String cancel = mActivity.getString(R.string.cancel);
        mStringListPreference = new StringListPreference(mActivity);
        mStringListPreference.setMaxListSize(mActivity.getResources().getInteger(R.integer.shared_member_max));
        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder builder = null;
        if (WebAccessApplication.getAppSetting().getBackground() != 1) {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
        } else {
            builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
        }
        builder.setTitle(msg);
        builder.setView(mStringListPreference.onCreateDialogView());
        builder.setCancelable(true);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "share dialog ok cliced.");
                try {
                    mShareDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNasProtocolShareTask().execute();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mShareDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.create();
    }

    /**
     * Returns a new task on each call, because each task instance can be executed once.
     */
    public NasProtocolRmTask getNasProtocolRmTask() {
        return new NasProtocolRmTask(mActivity);
    }

    /**
     * Deletes the checked items, or the selected item when nothing is checked, using the storage
     * given to setupForStorage.
     */
    public class NasProtocolRmTask extends NasProtocolTask {
        ContentProvider mMediaDataManager;

        public NasProtocolRmTask(Activity activity) {
            super(activity,true);
        }

        @Override
        protected void onPreExecute() {
            // Set before super.onPreExecute() so the processing text is in place when the base
            // class runs.
            mMessage = mActivity.getString(R.string.now_processing);
            super.onPreExecute();
        }

        /**
         * Returns 200 only when every remove succeeded. Otherwise it returns the first failing
         * code, with 404 turned into -4 or -5 by fileOrDirectory, or -6 if cancelled between
         * items.
         */
        protected Integer doInBackground(Void... params) {
            mMediaDataManager = mEditListener.getContentProvider();

            CommandResponse cr = null;
            //1つ以上選択されているか
            if (mEditListener.getContentProvider().getCheckList().size() > 0) {
                // Cancellation is checked before each item, so items already removed stay removed
                // and the loop stops at the next one.
                for (ContentInfo c : mEditListener.getContentProvider().getCheckList()) {
                    if(isCancelled()) {
                        return -6;
                    }
                    // Recorded before the call so any error message names the item that failed.
                    mPath = c.getPathForMessage();
                    cr = mStorage.getProtocol().remove(c);
                    if (cr.mResponseCode == 200) {
                        continue;
                    } else if (cr.mResponseCode == 404){
                        cr.mResponseCode = fileOrDirectory(mMediaDataManager);
                        break;
                    } else {
                        break;
                    }
                }
            } else {
                // Nothing is checked, so the long-pressed item at the selection index is removed
                // alone.
                int position = mEditListener.getSelectItemIndex();
                ContentInfo c = mEditListener.getContentProvider().getFileInfo(position);
                mPath = c.getPathForMessage();
                cr = mStorage.getProtocol().remove(c);
                if (cr.mResponseCode == 200) {
                    return cr.mResponseCode;
                } else if (cr.mResponseCode == 404){
                    cr.mResponseCode = fileOrDirectory(mMediaDataManager);
                }
            }
            return cr.mResponseCode;
        }

        /**
         * showCommandDialog returns true only for 200, so a failed delete skips the reload here;
         * its default branch reloads by itself for other codes.
         */
        protected void onPostExecute(Integer result) {
            // Reload happens only on success. finish() always runs.
            if (showCommandDialog(result, mPath, mActivity.getString(R.string.delete))) {
                mEditListener.getContentProvider().reload();
            }
            finish();
            super.onPostExecute(result,0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mEditListener.getContentProvider().reload();
        }

        @Override
        protected void cancel() {
            super.cancel();
            showCommandDialog(-6, mPath, mActivity.getString(R.string.delete));
            finish();
        }
    }

    /**
     * Keeps the rename OK button enabled only for a non-empty name that passes
     * FileUtil.checkRegexFileName and is not in the provider's name list. For example, if "a.txt"
     * is already listed, typing "a.txt" shows the exists error and disables OK.
     */
    private class RenameTextWatcher implements TextWatcher {

        public RenameTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d(TAG, "LoginTextWatcher:onTextChanged");
            // The button is touched only while the dialog is showing, because the dialog's buttons
            // exist only after show().
            if(mRenameDialog.isShowing()){
                String renamestr = mEditRenameText.getText().toString();
                if (renamestr.length() > 0) {
                    if(!FileUtil.checkRegexFileName(renamestr)){
                        mEditAlertText.setText(mActivity.getString(R.string.format_error_regex));
                    }
                    else if(!mEditListener.getContentProvider().getNameList().contains(renamestr)){
                        mEditAlertText.setText("");
                        mRenameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        return;
                    }
                    else{
                        mEditAlertText.setText(mActivity.getString(R.string.format_error_exist));
                    }
                }
                else{
                    // An empty field shows no error but still falls through to disable OK.
                    mEditAlertText.setText("");
                }
                mRenameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    public NasProtocolRenameTask getNasProtocolRenameTask() {
        return new NasProtocolRenameTask(mActivity);
    }

    /**
     * Renames the first checked item, or the selected item, to the text captured in the
     * constructor.
     */
    public class NasProtocolRenameTask extends NasProtocolTask {
        ContentProvider mMediaDataManager;
        String dstName;
        /**
         * Shadows the inherited path field, so cancel() and onPostExecute read this value.
         */
        String mPath = "";

        public NasProtocolRenameTask(Activity activity) {
            super(activity,true);
            // Captured at construction, so later edits to the field do not change this task.
            this.dstName = mEditRenameText.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            mMessage = mActivity.getString(R.string.now_processing);
            super.onPreExecute();
        }

        protected Integer doInBackground(Void... params) {
            CommandResponse cr = null;
            mMediaDataManager = mEditListener.getContentProvider();

            // Only the first checked item is used; setEditButtonEnable disables rename when more
            // than one is checked.
            ArrayList<ContentInfo> contentList = mMediaDataManager.getCheckList();

            //複数選択はrenameできない
            ContentInfo c = null;
            if (contentList.size() > 0) {
                c = contentList.get(0);
            } else {
                int position = mEditListener.getSelectItemIndex();
                c = mEditListener.getContentProvider().getFileInfo(position);
            }
            mPath = c.getPathForMessage();
            // Takes the protocol from the activity's view controller rather than mStorage, so the
            // activity must be a FileExplorerActivity.
            cr = ((FileExplorerActivity) mActivity).getViewController().getStorage().getProtocol().rename(c, dstName);
            if (cr.mResponseCode == 404) {
                // A 404 becomes -4 or -5 based on the first checked item, or -4 when nothing is
                // checked.
                return fileOrDirectory(mMediaDataManager);
            }
            return cr.mResponseCode;
        }

        protected void onPostExecute(Integer result) {
            if (showCommandDialog(result, mPath, mActivity.getString(R.string.rename))) {
                mMediaDataManager.reload();
            }
            finish();
            super.onPostExecute(result,0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mEditListener.getContentProvider().reload();
        }

        @Override
        protected void cancel() {
            super.cancel();
            showCommandDialog(-6, mPath, mActivity.getString(R.string.rename));
            finish();
        }
    }

    /**
     * Downloads the checked items, or the selected one, into downloadDirectory. Their sizes are
     * summed first so free space can be checked before the service is called.
     */
    public void startDownloading(String downloadDirectory) {
        ContentProvider mMediaDataManager = mEditListener.getContentProvider();

        ArrayList<ContentInfo> checkList = mMediaDataManager.getCheckList();
        final ArrayList<ContentInfo> downLoadfiles = new ArrayList<ContentInfo>();

        ContentInfo currentDir = mMediaDataManager.getContentInfoOfCurrentDirectory();

        long total_size = 0;
        if (checkList.size() > 0) {
            for (ContentInfo c : checkList) {
                // Directory sizes are added as reported by getSize().
                total_size = total_size + c.getSize();
                downLoadfiles.add(c);
            }
        } else { //ListView長押しカレント指定
            int position = mEditListener.getSelectItemIndex();
            ContentInfo c = mEditListener.getContentProvider().getFileInfo(position);
            total_size = total_size + c.getSize();
            downLoadfiles.add(c);
        }

        final long mTotalSize = total_size;

        final String downloadPath = downloadDirectory;

        // The access check runs first. Its OK path does the space check and queues the downloads;
        // its NG path passes the code to onError.
        DirAccessCheckTask task = new DirAccessCheckTask(mActivity, downloadPath){
            protected void onPostExecuteOK() {
                // Returns early without calling mEditListener.finish(), so the edit state stays as
                // it was when the card is missing or full.
                if(!checkSdcardState(mTotalSize)){
                    return;
                }

                if(mEditListener.getService() != null){
                    // list() may return null, for example for a missing directory, so the null
                    // check below leaves the name list empty.
                    String[] exsisting_list = new File(mDownloadDirectory).list();

                    //ダウンロードファイルの上書き禁止のため
                    ArrayList<String> exsisting_array = new ArrayList<String>();
                    if(exsisting_list != null){
                        for (int i=0;i< exsisting_list.length;i++){
                            exsisting_array.add(exsisting_list[i]);
                        }
                    }

                    for(ContentInfo info : downLoadfiles){
                        // Each file's name is run through FileUtil.renameOverwriteFile against the
                        // names already present, so downloads are not written over existing files.
                        String filename = FileUtil.renameOverwriteFile(exsisting_array, info.getName());
                        Log.d(TAG, "filename" + filename);
                        mEditListener.getService().download(mStorage, info, mDownloadDirectory, filename, info.getSize());
                    }
                    // The start toast is skipped on SDK level 25 only; the downloads are queued
                    // either way.
                    if(Build.VERSION.SDK_INT != 25){
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                String message = mActivity.getString(R.string.download_start);
                                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                else{
                    Log.e(TAG, "Service is not prepared");
                }

                // Runs whether or not the service was present.
                mEditListener.finish();
            }

            protected void onPostExecuteNG(int result){
                mEditListener.onError(result);
            }
        };
        task.setPath(currentDir);
        task.execute((Void)null);
    }

    /**
     * Returns false after showing a message when external storage is not mounted or is too small.
     * Free space is block size times available blocks of the external storage root; for example,
     * 4096 × 1000 = 4,096,000 bytes.
     */
    private Boolean checkSdcardState(long totalSize){
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            final String title = mActivity.getString(R.string.sd_card_not_available);
            final String msg = mActivity.getString(R.string.sd_card_not_available_msg);
            mSimpleMessageDialog.setTitle(title);
            mSimpleMessageDialog.setMessage(msg);
            try{
                mSimpleMessageDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Measures the external storage root, not the chosen download directory.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs stat = new StatFs(path);
        long block = stat.getBlockSize();
        long free = stat.getAvailableBlocks();
        long availableSize = block * free;
        Log.d(TAG, "total size = " + totalSize);
        Log.d(TAG, "available size = " + availableSize);

        // Equal sizes pass: only a total strictly larger than the free space is rejected.
        if(totalSize > availableSize){
            final String title = mActivity.getString(R.string.sd_card_capacity_shortage);
            final String msg = mActivity.getString(R.string.sd_card_capacity_shortage_msg);
            mSimpleMessageDialog.setTitle(title);
            mSimpleMessageDialog.setMessage(msg);
            try{
                mSimpleMessageDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Maps a result code to feedback and returns true only for 200, except for a share whose mail
     * app could not start. For 200 it toasts the completion text; otherwise it shows
     * mSimpleMessageDialog titled with the command. Unknown codes get a command-specific error
     * naming path and trigger a reload and refresh.
     */
    public boolean showCommandDialog(Integer result, String path, String command){
        Log.d(TAG, "showCommandDialog result : " + result + " path : " + path
                + " command : " + command);
        String msg = "";
        switch (result) {
            case 200:
                // command is compared with the localized strings, so callers must pass the same
                // string resources used here.
                if (command.equals(mActivity.getString(R.string.share))) {
                    msg = mActivity.getString(R.string.command_complete_share);
                    // The executor already ran for this share and found no mailer, so no toast is
                    // shown and false is returned. The flag is cleared here so the next share
                    // behaves normally.
                    if(mSharedLinkNoMailer){
                        mSharedLinkNoMailer = false;
                        return false;
                    }
                }
                else if (command.equals(mActivity.getString(R.string.copy))) {
                    msg = mActivity.getString(R.string.command_complete_copy);
                }
                else if (command.equals(mActivity.getString(R.string.move))) {
                    msg = mActivity.getString(R.string.command_complete_move);
                }
                else if (command.equals(mActivity.getString(R.string.rename))) {
                    msg = mActivity.getString(R.string.command_complete_rename);
                }else if (command.equals(mActivity.getString(R.string.delete))) {
                    msg = mActivity.getString(R.string.command_complete_delete);
                }
                // The success toast is skipped on SDK level 25, but 200 still returns true.
                if(Build.VERSION.SDK_INT != 25) {
                    final String fmsg = msg;
                    (mActivity).runOnUiThread(new Runnable(){
                        public void run(){
                            Toast.makeText(mActivity, fmsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return true;
            // These three codes share the socket error text and are all forwarded to onError.
            case -3:
            case -2:
            case -1:
                msg = mActivity.getString(R.string.command_socket_error);
                mEditListener.onError(result);
                break;
            // A raw 404 and -4 both show the file error text.
            case 404:
            case -4:
                msg = mActivity.getString(R.string.file_get_error);
                mEditListener.onError(result);
                break;
            // 403 only shows a message; onError is not called.
            case 403:
                msg = mActivity.getString(R.string.forbidden_error);
                break;
            case -5:
                msg = mActivity.getString(R.string.folder_get_error);
                mEditListener.onError(result);
                break;
            // Cancellation shows a message without calling onError.
            case -6:
                msg = mActivity.getString(R.string.process_cancelled);
                break;
            // 0 only calls onError. msg stays empty, so no dialog is shown.
            case 0:
                mEditListener.onError(result);
                break;
            default:
                if (command.equals(mActivity.getString(R.string.share))) {
                    msg = String.format(mActivity.getString(R.string.command_error_share),
                            path);
                }
                else if (command.equals(mActivity.getString(R.string.copy))) {
                    msg = String.format(mActivity.getString(R.string.command_error_copy),
                            path);
                }
                else if (command.equals(mActivity.getString(R.string.move))) {
                    msg = String.format(mActivity.getString(R.string.command_error_move),
                            path);
                }
                else if (command.equals(mActivity.getString(R.string.rename))) {
                    msg = String.format(mActivity.getString(R.string.command_error_rename),
                            path);
                }else if (command.equals(mActivity.getString(R.string.delete))) {
                    msg = String.format(mActivity.getString(R.string.command_error_delete),
                            path);
                }
                // After an unexpected code the listing may be partly changed, so it is reloaded
                // and the view refreshed.
                mEditListener.getContentProvider().reload();
                mEditListener.onRefresh();
                break;
        }

        // Skipped only for codes that leave msg empty, such as 0 or an unknown code with an
        // unrecognized command.
        if (!msg.equals("")){
            mSimpleMessageDialog.setTitle(command);
            mSimpleMessageDialog.setMessage(msg);
            try{
                mSimpleMessageDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Holds the chosen expiry in days. It starts at 1 to match the dialog's initially checked
     * index 0.
     */
    private class AvailableDateClickListener implements DialogInterface.OnClickListener {

        private int mDate = 1;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mDate = which + 1;
        }

        public int getDate() {
            return mDate;
        }
    }

    public NasProtocolShareTask getNasProtocolShareTask() {
        return new NasProtocolShareTask(mActivity);
    }

    public void setShareTaskPostExecutor(ShareTaskPostExecutor executor) {
        this.mShareTaskPostExecutor = executor;
    }

    /**
     * Creates a share link for one item with the chosen expiry. On 200 it hands the URL to
     * mShareTaskPostExecutor.
     */
    public class NasProtocolShareTask extends NasProtocolTask {

        String mUrl = null;
        String mPath;
        /**
         * Shadows the base mMessage. The base field holds the progress text and this one the
         * completion text passed to the executor.
         */
        String mMessage = "";
        ContentProvider mMediaDataManager;

        public NasProtocolShareTask(Activity activity) {
            super(activity,true);
        }

        @Override
        protected void onPreExecute(){
            // Written through super because the local mMessage field hides the inherited one.
            super.mMessage = mActivity.getString(R.string.now_processing);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            mMediaDataManager = mEditListener.getContentProvider();

            //リストは1つ選択のみ実行可能
            ArrayList<ContentInfo> contentList = mMediaDataManager.getCheckList();
            ContentInfo c = null;
            if (contentList.size() > 0) {
                c = contentList.get(0);
            } else {
                int position = mEditListener.getSelectItemIndex();
                c = mMediaDataManager.getFileInfo(position);
            }
            mPath = c.getPathForMessage();
            int expire = mAvailableDate.getDate();
            CommandResponse cr = mStorage.getProtocol().share(c, expire, null);
            // The link is read from the response message before the status is checked, so on
            // failure mUrl holds whatever message came back.
            mUrl = cr.mResponseMessage;
            mMessage = mActivity.getString(R.string.share_msg_complete);

            if (cr.mResponseCode == 404) {
                return fileOrDirectory(mMediaDataManager);
            }

            return cr.mResponseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The executor runs before showCommandDialog, so a mail start failure it records
            // already suppresses the success toast.
            if (result == 200){
                mShareTaskPostExecutor.exec(result, mUrl, mMessage, mCurrentStorageType);
            }
            showCommandDialog(result, mPath, mActivity.getString(R.string.share));
            refresh();
            finish();
            super.onPostExecute(result,0);
        }
    }

    /**
     * Keeps the copy and paste lists when an overwrite was declined, so the paste button stays
     * visible. Always forwards to the host's finish().
     */
    void finish(){
        if(!mOverWriteCancel) {
            listReset();
        }
        mEditListener.finish();
    }

    /**
     * Thin wrapper so inner tasks can ask the host to redraw.
     */
    void refresh(){
        mEditListener.onRefresh();
    }


    /**
     * Button states are refreshed before the drawer opens, so it never shows stale counts.
     */
    public void showMenu(){
        setEditButtonEnable();
        mEditSlidingDrawer.animateOpen();
        mEditListener.onRefresh();
        mOpenState = true;
    }

    /**
     * The open flag is cleared only if the drawer is actually open. The host refresh runs either
     * way.
     */
    public void hideMenu(){
        if(mEditSlidingDrawer.isOpened()){
            mEditSlidingDrawer.animateClose();
            mOpenState = false;
        }
        mEditListener.onRefresh();
    }

    public boolean isOpened(){
        return mOpenState;
    }

    /**
     * Height in pixels of the drawer view, 0 before layout.
     */
    public int getSize(){
        return mEditSlidingDrawer.getHeight();
    }

    public class EditSharedButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With a non-null view this reads the first checked item, so at least one item must be
            // checked. Calls with a null view skip it.
            if (v != null) {
                setEmailList(mEditListener.getContentProvider().getCheckList().get(0));
            }

            // Every click through this listener routes results to the mail composer.
            mShareTaskPostExecutor = mShareTaskPostExecutorEdit;
            try {
                mShareDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View.OnClickListener getShareListener() {
        return mShareListener;
    }
    public View.OnClickListener getDownloadListener() {
        return mDownloadListener;
    }
    public View.OnClickListener getRenameListener() {
        return mRenameListener;
    }
    public View.OnClickListener getDeleteListener() {
        return mDeleteListener;
    }

    /**
     * Records the checked items and source directory for a later paste. The button states are
     * recomputed before this button is disabled, since the recompute would turn it back on.
     */
    public class EditCopyButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mSelectList = mEditListener.getContentProvider().getCheckList();
            mSelectDir = mEditListener.getContentProvider().getContentInfoOfCurrentDirectory();
            mCopying = true;

            setEditButtonEnable();
            v.setEnabled(false);
        }
    }

    /**
     * Same as copy except mCopying is false, so the paste task moves instead of copying.
     */
    public class EditMoveButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mSelectList = mEditListener.getContentProvider().getCheckList();
            mSelectDir = mEditListener.getContentProvider().getContentInfoOfCurrentDirectory();
            mCopying = false;
            setEditButtonEnable();
            v.setEnabled(false);
        }
    }

    /**
     * The dialog is shown before the text is set, so the watcher sees it showing and disables OK
     * for the unchanged original name, which is already in the name list.
     */
    public class EditRenameButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                mRenameDialog.show();
                ArrayList<ContentInfo> contentList = mEditListener.getContentProvider().getCheckList();

                ContentInfo c = null;
                String orgName = null;
                if (contentList.size() > 0) {
                    c = contentList.get(0);
                    orgName = c.getName();
                }else {
                    int position = mEditListener.getSelectItemIndex();
                    c = mEditListener.getContentProvider().getFileInfo(position);
                    orgName = c.getName();
                }
                mEditRenameText.setText(orgName);
                KeyBoardUtil.showSoftwareKeyboard(mEditRenameText);
            } catch (Exception e) {
            }
        }
    }

    public class EditDeleteButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                mRemoveDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens LocalFileSelect to pick a local target directory, with request code 8 for the
     * activity's result handler.
     */
    public class EditDownloadButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent localIntent = new Intent(mActivity.getApplication(), LocalFileSelect.class);
            localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(localIntent, 8);
        }
    }

    /**
     * Reapplies the last view state, for example after the check list changes.
     */
    public void setEditButtonEnable(){
        setEditButtonEnable(mViewState);
    }

    /**
     * Updates the count label, paste button and action buttons from the check list and the view
     * state. Copy, move, delete and rename need LOGIN. Share needs exactly one item. Download
     * needs no checked directory.
     */
    public void setEditButtonEnable(ContentViewController.FileViewState state){
        mViewState = state;
        ContentProvider dataMgr = mEditListener.getContentProvider();
        int checked = dataMgr.getCheckCount();

        ArrayList<ContentInfo> contentList = dataMgr.getCheckList();
        long total_size = 0;
        // Any checked directory drops the sum to 0, so no size is shown when a directory is
        // checked.
        for(int i=0; i< contentList.size(); i++){
            total_size = total_size + contentList.get(i).getSize();
            // ディレクトリをチェックしたときはファイルサイズは計算しない
            if(contentList.get(i).isDirectory()){
                total_size = 0;
                break;
            }
        }

        String str = "";

        // Bounds are exclusive and results truncate. 5,242,880 bytes gives "5 MB", and 1500 gives
        // "1 KB". Totals of 1024 bytes or less, or exactly 1048576 or 1073741824, give no size
        // text.
        if(1024 < total_size && total_size < 1048576) {
            str = Long.toString(total_size / 1024) + " KB";
        }else if(1048576 < total_size && total_size < 1073741824) {
            str = Long.toString(total_size / 1048576) + " MB";
        }else if(1073741824 < total_size) {
            str = Long.toString(total_size / 1073741824) + " GB";
        }

        String countStr;
        if(!str.isEmpty()) {
            countStr = mActivity.getString(R.string.edit_button_name_select)
                    + String.format(Locale.ROOT, " (%d)", checked)
                    + String.format("   ")
                    + mActivity.getString(R.string.select_file_sum_size)
                    + String.format(Locale.ROOT, " (%s)", str);
        } else{
            countStr = mActivity.getString(R.string.edit_button_name_select)
                    + String.format(Locale.ROOT, " (%d)", checked);
        }
        mEditCountTextView.setText(countStr);

        //pasteボタンの設定
        if (mSelectList == null || mSelectList.size() == 0) {
            mEditPasteButton.setVisibility(View.INVISIBLE);
        } else {
            // Outside LOGIN the paste button keeps whatever visibility it had.
            if(mViewState == ContentViewController.FileViewState.LOGIN) {
                String pasteStr = mActivity.getString(R.string.edit_button_name_paste)
                        + String.format(Locale.ROOT, " (%d)", mSelectList.size());

                mEditPasteButton.setVisibility(View.VISIBLE);
                mEditPasteButton.setText(pasteStr);
                // Pasting into the same directory the items came from is not allowed.
                mEditPasteButton.setEnabled(!mSelectDir.getPath().equals(dataMgr.getCurrentFullPath()));
            }
        }

        if (checked == 0) {
            mEditCopyButton.setEnabled(false);
            mEditMoveButton.setEnabled(false);
            mEditDeleteButton.setEnabled(false);
            mEditRenameButton.setEnabled(false);
            mEditSharedButton.setEnabled(false);
            mEditDownloadButton.setEnabled(false);
        } else {
            // Rename and share act on one item, so they are enabled only for a single check.
            if(checked == 1) {
                mEditCopyButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditMoveButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditDeleteButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditRenameButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditSharedButton.setEnabled(true); // 共有は1つだけ選択されているときのみ
            } else {
                mEditCopyButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditMoveButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditDeleteButton.setEnabled(mViewState == ContentViewController.FileViewState.LOGIN);
                mEditRenameButton.setEnabled(false);
                mEditSharedButton.setEnabled(false); // 共有は1つだけ選択されているときのみ
            }

            mEditDownloadButton.setEnabled(!dataMgr.isCheckedDirectory());
        }
    }

    /**
     * Returns a separate listener with its own dialog queue, not the one attached to the paste
     * button in init.
     */
    public EditPasteButtonClickListener getEditPasteButtonClickListener() {
        return new EditPasteButtonClickListener();
    }

    /**
     * Pastes the items captured by copy or move into the current directory. Each name clash is
     * queued as a confirm dialog, the dialogs are shown one by one, and the task starts when the
     * queue is empty.
     */
    public class EditPasteButtonClickListener implements View.OnClickListener {

        int mPasteAlert;
        /**
         * Queue of pending clash dialogs. Index 0 is the one showing; its dismiss listener removes
         * it and shows the next.
         */
        ArrayList<PasteConfrimDialog> mDialogs = new ArrayList<PasteConfrimDialog>();

        public EditPasteButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            ContentProvider mdm = mEditListener.getContentProvider();

            // Works on a copy so removals for declined overwrites leave mSelectList intact for
            // another paste.
            mPasteList = (ArrayList<ContentInfo>)mSelectList.clone();
            // Clashes are checked only against the items of the current page, matching on name
            // alone.
            ArrayList<ContentInfo> dirList = mdm.getCurrentDirectory().getContentListInCurrentPage();

            // Reset per click so one paste's answers do not carry into the next.
            mOverWriteCancel = false;
            mOverWriteList = new ArrayList<ContentInfo>();
            mPasteAlert = 0;
            for (ContentInfo copyFile : mPasteList) { //コピーするファイルループ
                String name = copyFile.getName();
                Log.d(TAG, "overwrite check file = " + name);
                for (ContentInfo dirFile : dirList) { //コピー先ファイル(ディレクトリ)ループ
                    if (dirFile.getName().equals(name)) {
                        Log.d(TAG, "overwrite file = " + name);
                        mDialogs.add(new PasteConfrimDialog(dirFile, name));
                        break;
                    }
                }
            }

            endPaste();

        }

        /**
         * Drives the queue. It shows the head dialog if any remain; otherwise it runs the task
         * when items are left, or finishes when every item was declined. For example, two clashes
         * both answered "no" empty mPasteList, so only finish() runs.
         */
        public void endPaste() {
            if (mDialogs.size() > 0) {
                mDialogs.get(0).show();
            } else {
                if (mPasteList.size() > 0) {
                    getNasProtocolPasteTask().execute();
                } else {
                    finish();
                }
            }
        }

        /**
         * Asks whether one existing destination item may be overwritten. Yes queues it for
         * removal; no drops the matching source from mPasteList.
         */
        public class PasteConfrimDialog {
            ContentInfo mSrcFile;
            String mFileName;

            public PasteConfrimDialog(ContentInfo srcFile, String fileName) {
                mSrcFile = srcFile;
                mFileName = fileName;
            }

            /**
             * Removes the first paste item whose name equals the existing destination item's name,
             * which is the name that caused the clash.
             */
            public void remove() {
                for (int i=0; i<mPasteList.size(); i++) {
                    if (mPasteList.get(i).getName().equals(mSrcFile.getName())) {
                        Log.d(TAG, "remove : " + mPasteList.get(i).getName());
                        mPasteList.remove(i);
                        break;
                    }
                }
            }

            public void show() {
                WebAccessApplication.loadSettings(mActivity);
                AlertDialog.Builder builder = null;
                if (WebAccessApplication.getAppSetting().getBackground() != 1) {
                    builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Dialog);
                } else {
                    builder = new AlertDialog.Builder(mActivity,R.style.Theme_AppCompat_Light_Dialog);
                }
                builder.setTitle(mActivity.getString(R.string.paste_confirm_title));
                builder.setMessage(String.format(mActivity
                        .getString(R.string.paste_confirm), mFileName));
                builder.setPositiveButton(mActivity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the destination item, not the source, because the task
                                // removes it before pasting.
                                mOverWriteList.add(mSrcFile);
                            }
                        });
                builder.setNegativeButton(mActivity.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks a decline so finish() keeps the selection lists.
                                mOverWriteCancel = true;
                                remove();
                            }
                        });
                builder.setCancelable(false);
                AlertDialog ad = builder.create();
                // Runs after either button, so the queue always advances and endPaste is reached
                // again.
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mDialogs.remove(0);
                        endPaste();
                    }
                });
                ad.show();
            }
        }
    }

    public NasProtocolPasteTask getNasProtocolPasteTask() {
        return new NasProtocolPasteTask(mActivity);
    }

    /**
     * Removes the approved destination items, then copies or moves each remaining paste item into
     * the current directory. It stops at the first non-200.
     */
    public class NasProtocolPasteTask extends NasProtocolTask {

        ContentProvider mMediaDataManager;
        String mPath = "";

        public NasProtocolPasteTask(Activity activity) {
            super(activity,true);
        }

        @Override
        protected void onPreExecute() {
            mMessage = mActivity.getString(R.string.now_processing);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            CommandResponse cr = null;
            mMediaDataManager = mEditListener.getContentProvider();

            // Clearing the clashing targets first lets the copy or move create them fresh. A
            // failed removal returns its code before anything is pasted.
            for (ContentInfo c : mOverWriteList) { //消すファイルループ
                if(isCancelled()) {
                    Log.w(TAG, "cancelled");
                    return -6;
                }
                cr = mStorage.getProtocol().remove(c);
                if (cr.mResponseCode != 200) {
                    return cr.mResponseCode;
                }
            }

            for (ContentInfo c : mPasteList) { //コピーするファイル
                if(isCancelled()) {
                    Log.w(TAG, "cancelled");
                    return -6;
                }
                mPath = c.getPathForMessage();
                // Read on each pass, so every item targets the directory that is current while the
                // task runs.
                ContentInfo distDir = mMediaDataManager.getContentInfoOfCurrentDirectory();
                // Copy and move stop on any non-200 and return that code. A 404
                // becomes -4 or -5 depending on whether c is a directory.
                if (mCopying) {
                    cr = mStorage.getProtocol().copy(c, distDir);
                    if (cr.mResponseCode == 404) {
                        cr.mResponseCode = fileOrDirectoryPaste(c);
                        break;
                    } else if (cr.mResponseCode != 200) {
                        break;
                    }
                } else {
                    // Move takes its protocol from the activity's view controller, while copy uses
                    // mStorage.
                    cr = ((FileExplorerActivity)mActivity).getViewController().getStorage().getProtocol()
                            .move(c, distDir);
                    if (cr.mResponseCode == 200) {
                    } else if (cr.mResponseCode == 404) {
                        cr.mResponseCode = fileOrDirectoryPaste(c);
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            // endPaste starts this task only with a non-empty mPasteList, so cr is set by the last
            // call made.
            return cr.mResponseCode;
        }

        @Override
        protected void cancel() {
            super.cancel();
            showCommandDialog(-6, mPath,
                    mCopying ? mActivity.getString(R.string.copy) : mActivity.getString(R.string.move));
            finish();
        }

        protected void onPostExecute(Integer result) {

            if (showCommandDialog(result, mPath,
                    mCopying ? mActivity.getString(R.string.copy) : mActivity.getString(R.string.move))) {
                // Both the source directory saved at copy/move time and the current directory are
                // reloaded. The view is then refreshed.
                mMediaDataManager.reload(mSelectDir);
                // Reloading the source directory matters for moves, which remove items there.
                mMediaDataManager.reload();

                refresh();
            }
            finish();
            super.onPostExecute(result,0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mEditListener.getContentProvider().reload();
        }
    }


    /**
     * -4 when nothing is checked or the first checked item is a file, -5 when it is a directory.
     * Only the first checked item is examined.
     */
    public int fileOrDirectory(ContentProvider mdm){
        int checkSize = mdm.getCheckList().size();
        Log.d(TAG, "mMediaDataManager.getCheckList().size="+ checkSize);
        if (checkSize == 0 || mdm.getCheckList().get(0).isDirectory() == false) {
            return -4;
        } else {
            return -5;
        }
    }

    /**
     * Same mapping for one pasted item: file → -4, directory → -5.
     */
    public int fileOrDirectoryPaste(ContentInfo item){
        if (item.isDirectory() == false) {
            return -4;
        } else {
            return -5;
        }
    }


    /**
     * Must run before share or any task using mStorage. The share dialog is rebuilt here as the
     * day picker.
     */
    public void setupForStorage(Storage storage) {
        mStorage = storage;
        mCurrentStorageType = storage.getStorageType();

        mShareDialog = createShareDialogForNas();
    }

    /**
     * Turns a share result into a mail draft holding the item path, the expiry time and the link.
     * It sets mSharedLinkNoMailer when no activity can take the intent.
     */
    private class ShareTaskPostExecutorEdit implements ShareTaskPostExecutor {
        @Override
        public void exec(Integer result, String url, String message, Storage.StorageType type) {
            Log.d(TAG,"ShareTaskPostExecutorEdit.exec()");


            final Calendar cal = Calendar.getInstance();
            // Expiry is now plus the chosen days; for example, 7 days chosen on the 1st gives the
            // 8th at the current time.
            cal.add(Calendar.DATE, mAvailableDate.getDate());
            String path = "";
            ArrayList<ContentInfo> contentList = mEditListener.getContentProvider().getCheckList();
            if(contentList.size() > 0) {
                path = contentList.get(0).getPath();
            }
            else{
                int position = mEditListener.getSelectItemIndex();
                ContentInfo c = mEditListener.getContentProvider().getFileInfo(position);
                path = c.getPath();
            }

            //webaccesscloudのリンク準備
            String type_string = url.split("/")[0];
            if(type_string.equalsIgnoreCase("http:")){
                String path2 = "webaxs:";
                String[] split = url.split("/");
                for(int i = 1; i < split.length; i++ ){
                    path2 = path2 + "/" + split[i];
                }
                url = url + "\n" + path2;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // An ACTION_SENDTO with a mailto: URI limits the chooser to mail apps.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    String.format("%s\n%s (%s:%s %s)\n\n%s\n\n%s",
                            mActivity.getResources().getText(R.string.share_mail_header),
                            URLDecoder.decode(path),
                            mActivity.getResources().getText(R.string.share_mail_period),
                            DateFormat.getDateFormat(mActivity).format(cal.getTime()),
                            DateFormat.getTimeFormat(mActivity).format(cal.getTime()),
                            url,
                            mActivity.getResources().getText(R.string.share_mail_footer)
                    ));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                mSharedLinkNoMailer = true;
                e.printStackTrace();
            } catch(Exception e) {
                mSharedLinkNoMailer = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the address field of the list-input share dialog and reopens it, so
     * createShareDialogForPogo must have created mStringListPreference.
     */
    public void setEmail(String email){
        Log.d(TAG, "setEmail() call.");
        mStringListPreference.setText(email);
        mShareDialog.show();
    }

    public void setEmailList(ContentInfo info){

    }
}
