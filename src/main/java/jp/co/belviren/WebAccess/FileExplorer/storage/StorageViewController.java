/*
 * Runs the storage screen: it loads the registered and shared storage lists from
 * WebAccessApplication into two sortable list views, builds the edit and delete dialogs once in
 * init, and responds to taps, long presses, drags, menu items and a floating action button menu.
 * Two fields link the handlers: mViewState (NORMAL or EDIT) decides what a tap does, and
 * mEditStorageIndex holds the row that a pending dialog will act on, so every handler sets it
 * before showing a dialog. init must run before show, refresh or any listener, because it creates
 * the adapters and dialogs that they use. Each list change goes through WebAccessApplication and
 * is followed by refresh, which reloads both lists and updates the header, the empty-list message
 * and the shared section. New registrations are written to the first free numbered preference XML
 * file, and a nested step dialog registers a storage by name, with a connection check and an
 * optional login.
 */
package jp.co.belviren.WebAccess.FileExplorer.storage;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerActivity;
import jp.co.belviren.WebAccess.FileExplorer.OptionsMenuListener;
import jp.co.belviren.WebAccess.FileExplorer.RegisterDialog;
import jp.co.belviren.WebAccess.FileExplorer.fileview.LoginManager;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasPreferenceActivity;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.ValidationUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.AppSettings;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the two storage list views. It is registered as the listener for settings-view
 * closing, options-menu preparation and both adapters' delete callbacks, so those adapters and the
 * hosting activity call back into it.
 */
public class StorageViewController implements AppSettings.OnHidenSettingView,
        OptionsMenuListener, StorageListViewAdapter.StorageListViewListener,
        SharedStorageListViewAdapter.NasShareListViewListener {

    /**
     * Screen modes. In this class only NORMAL and EDIT are ever assigned. EDIT turns a row tap
     * into "open the editor" or "cannot edit" instead of "open the storage", and it swaps the
     * header title and menu items.
     */
    public enum StorageViewState {
        NORMAL,
        EDIT,
        POGOPLUG,
        MUSIC_CATEGORY
    }
    
    private static final String TAG = "StorageViewController";
    private Activity mActivity;
    private StorageListViewAdapter mStorageListViewAdapter;
    private StorageListView mStorageListView;
    private SharedStorageListViewAdapter mSharedStorageListViewAdapter;
    private StorageListView mSharedStorageListView;
    private AlertDialog mDialogEditMenu;
    private AlertDialog mDialogEditMenuForNasShare;
    private AlertDialog mDeleteDialog;
    private AlertDialog mSharedStorageDialog;
    private AlertDialog mShareDeleteDialog;
    private AlertDialog mShareNotAccessDialog;
    private Dialog mOpenDialog;
    /**
     * Row index shared by all dialogs. Click, long-click and delete handlers set it, and the
     * dialog buttons read it only when pressed. It must therefore index the list that the shown
     * dialog acts on: the main list for mDialogEditMenu and mDeleteDialog, the shared list for the
     * three share dialogs.
     */
    private int mEditStorageIndex ;
    private FloatingActionButton mFAB_Button, mAddNAS_FAB_Button, mLinkNAS_FAB_Button;
    /**
     * True while the floating action sub-menu is expanded. Only showFABMenu and closeFABMenu
     * change it. onBackKeyDown reads it so that Back first collapses the menu.
     */
    private boolean isFABOpen = false;
    private FrameLayout mFabFrameLayout;
    private LinearLayout mAddNAS_FAB_Layout, mLinkNAS_FAB_Layout;
    private TextView mAddNAS_FAB_title_text, mLinkNAS_FAB_title_text;
    /**
     * Input field of the shared-storage link dialog. It is recreated every time that dialog is
     * built, so the retry path reads the old field's text before replacing it.
     */
    private EditText mEditNasShare;
    private RegisterDialog mNasOpenDialog;
    private TextView mSharedStorageText;
    private TextView mErrormsgView;
    private TextView mHeaderText;
    private TextView mRegistMsgText;
    private ImageView mSharedStorageBoundUpLine;
    private ImageView mSharedStorageBoundDownLine;
    /**
     * Current screen mode. Every path that deletes the last row or leaves editing resets it to
     * NORMAL and then calls setHeader, so the header title follows the mode.
     */
    private StorageViewState mViewState;
    /**
     * Name typed in the nested registration dialog with spaces removed. The user-step refresh
     * passes it back into showUserDialog.
     */
    private String mNasName;
    /**
     * Storage object built from mNasName in the name step. The login task in the user step
     * authenticates against this object.
     */
    private Nas mNas;

    public StorageViewController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Order matters here. The lists are loaded before the adapters receive them, the views are
     * looked up before colours are applied, and the pending shared URL is registered before the
     * dialogs are built. The error dialog for a failed shared URL is shown only at the end.
     */
    public void init() {
        mViewState = StorageViewState.NORMAL;

        // Both lists are read from storage first, because the adapters below are handed the
        // application's list objects directly.
        WebAccessApplication.loadStorageList(mActivity);
        WebAccessApplication.loadShareStorageList(mActivity);

        mStorageListViewAdapter = new StorageListViewAdapter(mActivity);
        mStorageListViewAdapter.init(mActivity);
        mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
        mStorageListViewAdapter.setListener(this);
        mStorageListView = (StorageListView) mActivity.findViewById(R.id.NasListView);
        mStorageListView.setAdapter(mStorageListViewAdapter);
        mStorageListView.setOnScrollListener(mStorageListViewAdapter);
        mStorageListView.setOnItemClickListener(new StorageItemClickListener());
        // The main list gets DragListener(false) and the shared list gets DragListener(true). The
        // flag decides which list a drag reorders and which list is saved afterwards.
        mStorageListView.setDragListener(new DragListener(false), new StorageItemLongClickListener(), this);
        mStorageListView.setSortable(true);

        mSharedStorageListViewAdapter = new SharedStorageListViewAdapter(mActivity);
        mSharedStorageListViewAdapter.init();
        mSharedStorageListViewAdapter.setSharedStorageList(WebAccessApplication.getShareStorageList());
        mSharedStorageListViewAdapter.setListener(this);
        mSharedStorageListView = (StorageListView) mActivity.findViewById(R.id.NasShareListView);
        mSharedStorageListView.setAdapter(mSharedStorageListViewAdapter);
        mSharedStorageListView.setOnScrollListener(mSharedStorageListViewAdapter);
        mSharedStorageListView.setOnItemClickListener(new SharedStorageItemClickListener());
        mSharedStorageListView.setDragListener(new DragListener(true), new StorageShareItemLongClickListener(), this);
        mSharedStorageListView.setSortable(true);
        mSharedStorageText = (TextView)mActivity.findViewById(R.id.NasShareList);
        mSharedStorageBoundUpLine = (ImageView) mActivity.findViewById(R.id.nas_share_bound_line1);
        mSharedStorageBoundDownLine = (ImageView) mActivity.findViewById(R.id.nas_share_bound_line2);

        isFABOpen = false;
        mFAB_Button = (FloatingActionButton) mActivity.findViewById(R.id.fab_button);
        mAddNAS_FAB_Layout = (LinearLayout) mActivity.findViewById(R.id.addNAS_fab_layout);
        mAddNAS_FAB_title_text = (TextView) mActivity.findViewById(R.id.addNAS_fab_title);
        mAddNAS_FAB_Button = (FloatingActionButton) mActivity.findViewById(R.id.addNAS_fab_button);
        mLinkNAS_FAB_Layout = (LinearLayout) mActivity.findViewById(R.id.linkNAS_fab_layout);
        mLinkNAS_FAB_title_text = (TextView) mActivity.findViewById(R.id.linkNAS_fab_title);
        mLinkNAS_FAB_Button = (FloatingActionButton) mActivity.findViewById(R.id.linkNAS_fab);
        mFabFrameLayout = (FrameLayout) mActivity.findViewById(R.id.fab_framelayout);

        mRegistMsgText = (TextView) mActivity.findViewById(R.id.NasListMsg);
        // At this point only the main list is checked. show and refresh later require both lists
        // to be empty before they show the registration hint.
        if (0 == WebAccessApplication.getStorageList().size()) {
            mRegistMsgText.setVisibility(View.VISIBLE);
        }else{
            mRegistMsgText.setVisibility(View.INVISIBLE);
        }

        //　背景の明るさで表示を変える
        WebAccessApplication.loadSettings(mActivity);
        // Any nonzero background setting selects the light text colour. The two floating-button
        // labels get the same colours in both branches, so only the hint text and the
        // shared-section title differ.
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            mRegistMsgText.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));

            mAddNAS_FAB_title_text.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
            mAddNAS_FAB_title_text.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            mLinkNAS_FAB_title_text.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
            mLinkNAS_FAB_title_text.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

            mSharedStorageText.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));

        }else{
            mRegistMsgText.setTextColor(mActivity.getResources().getColor(R.color.background_dark_main_text_color));
            mAddNAS_FAB_title_text.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
            mAddNAS_FAB_title_text.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            mLinkNAS_FAB_title_text.setTextColor(mActivity.getResources().getColor(R.color.background_light_main_text_color));
            mLinkNAS_FAB_title_text.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

            mSharedStorageText.setTextColor(mActivity.getResources().getColor(R.color.background_dark_main_text_color));
        }

        // インテントで渡された共有NASを追加する
        boolean result = true;
        // FileExplorerActivity.sharedStorageUrl is a static field filled from the launching
        // intent. If it is null, result stays true and no registration or error dialog happens.
        if (FileExplorerActivity.sharedStorageUrl != null) {
            result = addSharedStorageFromIntent();
        }

        final String okStringForEditMenu = mActivity.getString(R.string.ok);
        final String editStringForEditMenu = mActivity.getString(R.string.edit);
        final String deleteStringForEditMenu = mActivity.getString(R.string.delete);
        final String cancelStringForEditMenu = mActivity.getString(R.string.cancel);

        AlertDialog.Builder dialogBuilder;

        // NAS編集メニューダイアログ
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            // 背景明るい
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            // 背景暗い
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        // mDialogEditMenu is opened by a long press on a main-list row. Its positive button edits
        // the row at mEditStorageIndex, its neutral button deletes it, and its negative button
        // only closes the dialog.
        dialogBuilder.setTitle(editStringForEditMenu);
        dialogBuilder.setPositiveButton(editStringForEditMenu, new DialogInterface.OnClickListener() {

            // Three paths are possible. If a backup is running, a confirmation dialog appears
            // whose Yes stops the backup and opens the editor with request code 10. If the row's
            // backup status equals 2 (the case the existing comment calls backup-configured), the
            // backup is stopped and the editor opens with code 10. Otherwise the editor opens with
            // code 6, so the activity can tell the cases apart.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //バックアップ実行中の編集処理
                if (WebAccessApplication.getBackupRun() == true) {
                    //編集中にバックアップ開始するため、キャンセル確認ダイアログを表示する
                    AlertDialog.Builder builder;
                    if(WebAccessApplication.getAppSetting().getBackground() != 0){
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                    }else{
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                    }
                    builder.setMessage(mActivity.getString(R.string.autoup_config_change_cancel_dialog));
                    builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            LogUtil.d("DialogUtil","キャンセル実行");

                            // The running flag is cleared first. The backup storage is then loaded
                            // so that disableBackupStorage and stopAutoBackup act on the current
                            // target.
                            WebAccessApplication.setBackupRun(false);
                            WebAccessApplication.loadBackupStorage(mActivity);
                            //バックアップをする先の設定を解除
                            WebAccessApplication.disableBackupStorage(mActivity);
                            //autoBackupのリスナの解除
                            WebAccessApplication.stopAutoBackup(mActivity);

                            // 編集画面に遷移
                            Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                            // The row's XML path goes into the FILE_NAME extra, so the editor
                            // opens that existing file. The add path from the floating button
                            // sends no extra.
                            intent.putExtra(
                                    "FILE_NAME",
                                    WebAccessApplication.getStorageList()
                                            .get(mEditStorageIndex).getXMLPath());
                            mActivity.startActivityForResult(intent, 10);
                        }
                    });
                    // No has no listener and only closes the dialog. With cancellation off, Back
                    // and outside taps cannot close it, so the user must pick Yes or No.
                    builder.setNegativeButton(mActivity.getString(R.string.no), null);
                    builder.setCancelable(false);
                    AlertDialog dialog_iclode = builder.create();
                    // Any exception from show is printed and dropped, so a failed dialog leaves
                    // the screen as it was instead of crashing the handler.
                    try{
                        dialog_iclode.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                //バックアップ設定時の編集処理
                if (WebAccessApplication.getStorageList().get(mEditStorageIndex).getStorageCommon().getBackupStatus() == 2) {
                    //バックアップをする先の設定を解除
                    WebAccessApplication.loadBackupStorage(mActivity);
                    WebAccessApplication.disableBackupStorage(mActivity);
                    //autoBackupのリスナの解除
                    WebAccessApplication.stopAutoBackup(mActivity);
                    Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                    intent.putExtra(
                            "FILE_NAME",
                            WebAccessApplication.getStorageList()
                                    .get(mEditStorageIndex).getXMLPath());
                    mActivity.startActivityForResult(intent, 10);
                } else {
                //通常の編集画面
                Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                intent.putExtra(
                        "FILE_NAME",
                        WebAccessApplication.getStorageList()
                                .get(mEditStorageIndex).getXMLPath());
                mActivity.startActivityForResult(intent, 6);
                }
                }
            }
        });
        // Delete follows the same three branches as edit: running backup with confirmation, backup
        // status 2, or a plain delete. After each deletion the list is rechecked and the screen
        // refreshed.
        dialogBuilder.setNeutralButton(deleteStringForEditMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //バックアップ実行中の削除処理
                if (WebAccessApplication.getBackupRun() == true) {
                    //編集中にバックアップ開始するため、キャンセル確認ダイアログを表示する
                    AlertDialog.Builder builder;
                    if(WebAccessApplication.getAppSetting().getBackground() != 0){
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                    }else{
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                    }
                    builder.setMessage(mActivity.getString(R.string.autoup_config_change_cancel_dialog));
                    builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            LogUtil.d("DialogUtil","キャンセル実行");

                            WebAccessApplication.setBackupRun(false);
                            WebAccessApplication.loadBackupStorage(mActivity);
                            //バックアップをする先の設定を解除
                            WebAccessApplication.disableBackupStorage(mActivity);
                            //autoBackupのリスナの解除
                            WebAccessApplication.stopAutoBackup(mActivity);

                            //選択行のNASを削除する
                            WebAccessApplication.deleteStorage(mEditStorageIndex);
                            // When the last row has been deleted, edit mode is ended so the header
                            // drops the edit title. refresh then shows the registration hint and
                            // the floating button again.
                            if (WebAccessApplication.getStorageList().size() == 0 ) {
                                mViewState = StorageViewState.NORMAL;
                                setHeader();
                            }
                            refresh();
                        }
                    });
                    builder.setNegativeButton(mActivity.getString(R.string.no), null);
                    builder.setCancelable(false);
                    AlertDialog dialog_iclode = builder.create();
                    try{
                        dialog_iclode.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                if (WebAccessApplication.getStorageList().get(mEditStorageIndex).getStorageCommon().getBackupStatus() == 2) {
                    //バックアップをする先の設定を解除
                    WebAccessApplication.loadBackupStorage(mActivity);
                    WebAccessApplication.disableBackupStorage(mActivity);
                    //autoBackupのリスナの解除
                    WebAccessApplication.stopAutoBackup(mActivity);

                    //選択行のNASを削除する
                    WebAccessApplication.deleteStorage(mEditStorageIndex);
                    if (WebAccessApplication.getStorageList().size() == 0 ) {
                        mViewState = StorageViewState.NORMAL;
                        setHeader();
                    }
                    refresh();
                } else {
                //選択行のNASを削除する
                WebAccessApplication.deleteStorage(mEditStorageIndex);
                if (WebAccessApplication.getStorageList().size() == 0 ) {
                    mViewState = StorageViewState.NORMAL;
                    setHeader();
                }
                refresh();
                }

                }
            }
        });
        dialogBuilder.setNegativeButton(cancelStringForEditMenu, null);
        dialogBuilder.setCancelable(true);
        mDialogEditMenu = dialogBuilder.create();

        // NAS編集メニューダイアログ（共有NAS用）
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            // 背景明るい
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            // 背景暗い
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        // The shared-row menu has only a neutral OK, which deletes the shared entry at
        // mEditStorageIndex, and a Cancel. Shared entries cannot be edited.
        dialogBuilder.setTitle(deleteStringForEditMenu);
        dialogBuilder.setNeutralButton(okStringForEditMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //選択行のNASを削除する
                WebAccessApplication.deleteShareStorage(mEditStorageIndex);
                if (WebAccessApplication.getShareStorageList().size() == 0 ) {
                    mViewState = StorageViewState.NORMAL;
                    setHeader();
                }
                refresh();
            }
        });
        dialogBuilder.setNegativeButton(cancelStringForEditMenu, null);
        dialogBuilder.setCancelable(true);
        mDialogEditMenuForNasShare = dialogBuilder.create();

        // NAS削除ダイアログ
        if(WebAccessApplication.getAppSetting().getBackground() != 1){
            // 背景暗い
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }else{
            // 背景明るい
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }
        // This theme test uses != 1, while most others in this class use != 0. A background value
        // other than 0 or 1 therefore gives this dialog the dark theme and the edit menus the
        // light one.
        dialogBuilder.setTitle(deleteStringForEditMenu);
        // OK deletes the main-list row at mEditStorageIndex. showDeleteDialog sets that index and
        // the message with the row's name before it shows this dialog.
        dialogBuilder.setPositiveButton(okStringForEditMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebAccessApplication.deleteStorage(mEditStorageIndex);
                if (WebAccessApplication.getStorageList().size() == 0) {
                    mViewState = StorageViewState.NORMAL;
                    setHeader();
                }
                refresh();
            }
        });
        dialogBuilder.setNegativeButton(cancelStringForEditMenu, null);
        dialogBuilder.setCancelable(true);
        mDeleteDialog = dialogBuilder.create();

        // NAS共有削除ダイアログ
        if(WebAccessApplication.getAppSetting().getBackground() != 1){
            // 背景暗い
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }else{
            // 背景明るい
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }
        dialogBuilder.setTitle(deleteStringForEditMenu);
        // Confirmation used by showNASShareDeleteDialog when an adapter's delete control is
        // pressed on a shared row. It removes the shared entry at mEditStorageIndex.
        dialogBuilder.setPositiveButton(okStringForEditMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebAccessApplication.deleteShareStorage(mEditStorageIndex);
                if (WebAccessApplication.getShareStorageList().size() == 0) {
                    mViewState = StorageViewState.NORMAL;
                    setHeader();
                }
                refresh();
            }
        });
        dialogBuilder.setNegativeButton(cancelStringForEditMenu, null);
        dialogBuilder.setCancelable(true);
        mShareDeleteDialog = dialogBuilder.create();

        // NAS未接続ダイアログ
        String msg = mActivity.getString(R.string.confirm_delete_shared_nas_message);
        // mShareNotAccessDialog is shown by onErrorSharedAccess. Its OK deletes the shared entry
        // at mEditStorageIndex, which SharedStorageItemClickListener set before it opened that
        // entry.
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            // 背景明るい
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            // 背景暗い
            dialogBuilder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }
        dialogBuilder.setTitle(deleteStringForEditMenu);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(okStringForEditMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebAccessApplication.deleteShareStorage(mEditStorageIndex);
                if (WebAccessApplication.getShareStorageList().size() == 0 ) {
                    mViewState = StorageViewState.NORMAL;
                    setHeader();
                }
                refresh();
            }
        });
        dialogBuilder.setNegativeButton(cancelStringForEditMenu, null);
        dialogBuilder.setCancelable(true);
        mShareNotAccessDialog = dialogBuilder.create();

        // result is false only when the shared URL from the intent could not be registered. In
        // that case the registration wizard is not offered, even if both lists are empty.
        if (result == false) {
            // 共有NAS登録のエラーダイアログを表示する
            showSharedStorageRegisterError(FileExplorerActivity.sharedStorageUrl);
        }
        else {
            // Show NAS Name Display Dialog
            // No NASs are registered
            if (WebAccessApplication.getStorageList().size() == 0 && WebAccessApplication.getShareStorageList().size() == 0 && WebAccessApplication.importNas == null) {
                // NAS未登録時

                mNasOpenDialog = new RegisterDialog(mActivity, mOpenDialog, false, false, new RegisterDialog.onRegisterListener() {
                    // Runs when the first-registration dialog finishes. Both lists are reloaded
                    // and the main adapter gets the new list, then the hint is hidden and
                    // showStorageList restores the floating button and the shared section.
                    public void onRegisterFinish() {
                        WebAccessApplication.loadShareStorageList(mActivity);
                        WebAccessApplication.loadStorageList(mActivity);
                        mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
                        mRegistMsgText.setVisibility(View.INVISIBLE);

                        showStorageList(); // NAS一覧を表示
                    }
                });

                try {
                    // The wizard is offered only when both lists are empty and
                    // WebAccessApplication.importNas is null. Any exception while it is shown is
                    // printed and dropped.
                    mNasOpenDialog.showNasNameDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The static URL is cleared, so a later init does not register the same shared link again.
        FileExplorerActivity.sharedStorageUrl = null;
    }

    /**
     * Makes the list visible, resets the mode to NORMAL and installs fresh click listeners on the
     * floating button and its two sub-items each time it runs. closeFABMenu is called so the menu
     * always starts collapsed.
     */
    public void showStorageList() {
        mActivity.invalidateOptionsMenu();
        mViewState = StorageViewState.NORMAL;

        if (WebAccessApplication.getShareStorageList().size() > 0) {
            showSharedStorageList();
        }
        else {
            hideSharedStorageList();
        }

        mStorageListView.setVisibility(View.VISIBLE);

        mActivity.findViewById(R.id.LinearNasList).setVisibility(View.VISIBLE);
        showFAB();
        closeFABMenu();
        // Each tap on the main floating button toggles the sub-menu, based on isFABOpen.
        mFAB_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });

        mAddNAS_FAB_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No FILE_NAME extra is sent, so the editor starts a new registration. Request
                // code 6 matches the plain edit path.
                Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                mActivity.startActivityForResult(intent, 6);
                closeFABMenu();
            }
        });

        mLinkNAS_FAB_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link item opens the shared-link input dialog, then leaves edit mode and
                // redraws both adapters so the rows drop their edit controls.
                showSharedStorageInputDialog(false);

                mViewState = StorageViewState.NORMAL;
                // An IllegalStateException from notifyDataSetChanged is printed and dropped. The
                // same guard appears at every notify call in this class.
                try{
                mStorageListViewAdapter.notifyDataSetChanged();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
                if (mSharedStorageListViewAdapter != null) {
                    try{
                    mSharedStorageListViewAdapter.notifyDataSetChanged();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
                setHeader();
                closeFABMenu();
            }
        });
    }

    /**
     * Opens the sub-menu. The layouts are made visible and shifted upward by two different
     * dimensions so they stack above the main button, the icon changes to close, and the frame
     * gets a tinted background and becomes clickable, so it takes touches while the menu is open.
     */
    private void showFABMenu(){
        if(mAddNAS_FAB_Layout != null){
            mAddNAS_FAB_Layout.setVisibility(View.VISIBLE);
        }
        if(mAddNAS_FAB_Button != null){
            mAddNAS_FAB_Button.show();
        }
        if(mLinkNAS_FAB_Layout != null){
            mLinkNAS_FAB_Layout.setVisibility(View.VISIBLE);
        }
        if(mLinkNAS_FAB_Button != null){
            mLinkNAS_FAB_Button.show();
        }

        isFABOpen = true;
        mAddNAS_FAB_title_text.setVisibility(View.VISIBLE);
        // A negative translationY moves the view up. The add item moves by the fab_standard_60
        // dimension and the link item by the larger fab_standard_115 dimension, so the two items
        // do not overlap.
        mAddNAS_FAB_Layout.animate().translationY(-mActivity.getResources().getDimension(R.dimen.fab_standard_60));
        mAddNAS_FAB_Button.show();
        mAddNAS_FAB_Layout.setEnabled(true);
        mLinkNAS_FAB_title_text.setVisibility(View.VISIBLE);
        mLinkNAS_FAB_Layout.animate().translationY(-mActivity.getResources().getDimension(R.dimen.fab_standard_115));
        mLinkNAS_FAB_Button.show();
        mLinkNAS_FAB_Layout.setEnabled(true);
        mFAB_Button.setImageResource(R.drawable.ic_close);
        mFabFrameLayout.setBackgroundColor(Color.parseColor("#96BABABA"));
        mFabFrameLayout.setClickable(true);
    }

    /**
     * Reverses showFABMenu. The translations go back to 0, the sub-buttons are hidden and
     * disabled, the open icon returns, and the frame becomes transparent and non-clickable again.
     * It is public so callers outside this class can collapse the menu.
     */
    public void closeFABMenu(){
        isFABOpen=false;
        mAddNAS_FAB_title_text.setVisibility(View.INVISIBLE);
        mAddNAS_FAB_Layout.animate().translationY(0);
        mAddNAS_FAB_Button.hide();
        mAddNAS_FAB_Layout.setEnabled(false);
        mLinkNAS_FAB_title_text.setVisibility(View.INVISIBLE);
        mLinkNAS_FAB_Layout.animate().translationY(0);
        mLinkNAS_FAB_Button.hide();
        mLinkNAS_FAB_Layout.setEnabled(false);
        mFAB_Button.setImageResource(R.drawable.ic_open);
        mFabFrameLayout.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
        mFabFrameLayout.setClickable(false);
    }

    /**
     * Shows only the main button. The sub-items stay as closeFABMenu or hideFAB left them.
     */
    private void showFAB() {
        if (mFAB_Button != null) {
            mFAB_Button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole floating group: the main button becomes INVISIBLE and the sub-items become
     * GONE. The null checks let it run even when a view was not found in the layout.
     */
    private void hideFAB() {
        if (mFAB_Button != null) {
            mFAB_Button.setVisibility(View.INVISIBLE);
        }

        if (mAddNAS_FAB_Layout != null) {
            mAddNAS_FAB_Layout.setVisibility(View.GONE);
        }

        if (mAddNAS_FAB_Button != null) {
            mAddNAS_FAB_Button.hide();
        }

        if (mAddNAS_FAB_title_text != null) {
            mAddNAS_FAB_title_text.setVisibility(View.GONE);
        }

        if (mLinkNAS_FAB_Layout != null) {
            mLinkNAS_FAB_Layout.setVisibility(View.GONE);
        }

        if (mLinkNAS_FAB_Button != null) {
            mLinkNAS_FAB_Button.hide();
        }

        if (mLinkNAS_FAB_title_text != null) {
            mLinkNAS_FAB_title_text.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the container that holds both lists, while their own visibility is left as it is.
     */
    public void hideStorageList() {
        mActivity.findViewById(R.id.LinearNasList).setVisibility(View.GONE);
    }

    /**
     * Called from init for the intent URL. The shared section is shown even when registration
     * fails, and the boolean result goes back to init.
     */
    private boolean addSharedStorageFromIntent() {
        Log.d(TAG, "addSharedStorageFromIntent");
        boolean result = registerSharedStorageXML(FileExplorerActivity.sharedStorageUrl);
        showSharedStorageList();
        return result;
    }

    /**
     * Called from the link input dialog. refresh afterwards reloads both lists and shows the
     * shared section if it now has entries.
     */
    private boolean addSharedStorage(String url) {
        Log.d(TAG, "addSharedStorage");
        boolean result = registerSharedStorageXML(url);
        refresh();
        return result;
    }

    /**
     * Resizes the lists before the shared title, divider lines and list are made visible, and
     * invalidates the options menu so the edit item's visibility is recomputed.
     */
    private void showSharedStorageList() {
        mActivity.invalidateOptionsMenu();
        setStorageListLayout();
        mSharedStorageText.setVisibility(View.VISIBLE);
        mSharedStorageBoundUpLine.setVisibility(View.VISIBLE);
        mSharedStorageBoundDownLine.setVisibility(View.VISIBLE);
        mSharedStorageListView.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the screen between the lists. For example, with a display height of 1920, header 144
     * and shared header 96: (1920 - 144 - 96) / 2 = 840, so the main list gets 840 - 72 = 768
     * pixels. The shared list uses MATCH_PARENT and takes the remaining space. The shared adapter
     * is also given the current application list.
     */
    private void setStorageListLayout() {
        Log.d(TAG, "setStorageListLayout");
        WindowManager windowManager = ((WindowManager) (mActivity.getSystemService(mActivity.WINDOW_SERVICE)));
        int height = windowManager.getDefaultDisplay().getHeight();
        int headerHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.header_height);
        int sharedListHeaderHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.nas_share_header_height);
        int storageListHeight = (height - headerHeight - sharedListHeaderHeight) / 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, storageListHeight - (headerHeight / 2));
        mStorageListView.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mSharedStorageListView.setLayoutParams(params);

        mSharedStorageListViewAdapter.setSharedStorageList(WebAccessApplication.getShareStorageList());
        mSharedStorageListViewAdapter.notifyDataSetInvalidated();
        try{
        mSharedStorageListViewAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Gives the main list the full height and makes the shared title, lines and list GONE, so they
     * take no space.
     */
    private void hideSharedStorageList() {
        Log.v(TAG, "hideSharedStorageList");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mStorageListView.setLayoutParams(params);

        mSharedStorageListView.setVisibility(View.GONE);

        mSharedStorageText.setVisibility(View.GONE);
        mSharedStorageBoundUpLine.setVisibility(View.GONE);
        mSharedStorageBoundDownLine.setVisibility(View.GONE);
    }

    private boolean registerSharedStorageXML(String nasShareUrl) {
        String nasName = "";
        String dnsName = "";
        boolean result = false;
        nasShareUrl.substring(nasShareUrl.indexOf("://") + 3);
        String[] ck = nasShareUrl.split("/");
        Log.d(TAG, "registerSharedStorageXML case nas : " + nasShareUrl);
        // The URL needs at least five segments and must not equal the help_url string resource.
        // Otherwise nothing is written, but the list is still reloaded below.
        if (ck.length >= 5 && !nasShareUrl.equals(mActivity.getString(R.string.help_url))) {
            if (ck[4].equals("axs")) {
                nasName = ck[3];
            } else {
                dnsName = ck[2];
            }
            int idx = 0;
            File nasPrefFile = null;
            // Finds the first free slot. If nasshare_preference0.xml and nasshare_preference1.xml
            // exist, the new entry is written to nasshare_preference2.xml. The loop ends at the
            // first missing file.
            while (true) {
                nasPrefFile = new File(PreferencesAccessor.getPrefDir(mActivity) + "nasshare_preference" + Integer.toString(idx) + ".xml");
                if (!nasPrefFile.exists()) {
                    String file = nasPrefFile.getPath();
                    NasPreferenceAccessor.NasPreference pref = new NasPreferenceAccessor.NasPreference(mActivity);
                    pref.mIcon = -1;
                    pref.mFile = nasPrefFile;
                    pref.mName = nasName;
                    pref.mNasName = nasName;
                    pref.mDnsName = dnsName;

                    // The DNS flag is set exactly when dnsName is non-empty, so an entry found by
                    // name has the flag off and an entry found by host has it on.
                    if (dnsName.equals("")) {
                        pref.mDnsCheck = false;
                    } else {
                        pref.mDnsCheck = true;
                    }

                    pref.mNasShareFullPath = nasShareUrl;

                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH starts at zero, so 1 is added. No field is zero-padded, so
                    // five minutes past the hour is written as ":5:" and not ":05:".
                    pref.mRegisteredDate = String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                            + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));

                    NasPreferenceAccessor.outputPrefFile(file, pref);
                    result = true;
                    break;
                }
                idx++;
            }

        }
        // The shared list is reloaded whether or not a file was written, and the shared adapter is
        // told its data changed.
        WebAccessApplication.loadShareStorageList(mActivity);

        mSharedStorageListViewAdapter.notifyDataSetInvalidated();

        try{
        mSharedStorageListViewAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only the header text view is kept. leftButton is not used. setHeader dereferences
     * mHeaderText, so this must be called before any path that calls setHeader.
     */
    public void setButtons(Button leftButton, TextView headerText) {
        mHeaderText = headerText;
    }

    // 一覧表示状態にする。
    public void show() {
        // Returns to the list after another view. The mode is reset, the main adapter gets the
        // current list, the hint appears only when both lists are empty, and the shared section
        // follows its list's size.
        Log.v(TAG, "show");

        mViewState = StorageViewState.NORMAL;
        setHeader();

        mStorageListView.setVisibility(View.VISIBLE);

        mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
        mStorageListViewAdapter.notifyDataSetInvalidated();
        try{
        mStorageListViewAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        if ((0 == WebAccessApplication.getStorageList().size()) && (0 == WebAccessApplication.getShareStorageList().size())) {
            mRegistMsgText.setVisibility(View.VISIBLE);
        }else{
            mRegistMsgText.setVisibility(View.INVISIBLE);
        }

        if (WebAccessApplication.getShareStorageList().size() > 0) {
            showSharedStorageList();
        }
        else {
            hideSharedStorageList();
        }

        // Clears any pending import, so the wizard check in init does not see an old value.
        WebAccessApplication.importNas = null;

        // A different raw system-UI flag value is passed on API 19 and above than below it. The
        // values are passed through unchanged.
        if(Build.VERSION.SDK_INT>=19)
        {
            mStorageListView.setSystemUiVisibility(-5639);
        }else{
            mStorageListView.setSystemUiVisibility(-1543);
        }



    }

    /**
     * Reloads both lists from storage. The main adapter is given the new list object. The shared
     * adapter is only notified here, and it gets the new list through setStorageListLayout when
     * the shared list is not empty.
     */
    public void refresh() {
        setHeader();

        WebAccessApplication.loadStorageList(mActivity);

        mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
        mStorageListViewAdapter.notifyDataSetInvalidated();

        try{
        mStorageListViewAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        WebAccessApplication.loadShareStorageList(mActivity);


        mSharedStorageListViewAdapter.notifyDataSetInvalidated();

        try{
            mSharedStorageListViewAdapter.notifyDataSetChanged();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        Log.d(TAG, "mNasList.size() = " + WebAccessApplication.getStorageList().size());
        Log.d(TAG, "mNasShareList.size() = " + WebAccessApplication.getShareStorageList().size());

        // When both lists are empty, the hint and the main floating button are shown, which leaves
        // the user a way to add a storage.
        if ((0 == WebAccessApplication.getStorageList().size()) && (0 == WebAccessApplication.getShareStorageList().size())) {
            mRegistMsgText.setVisibility(View.VISIBLE);
            showFAB();
        }else{
            mRegistMsgText.setVisibility(View.INVISIBLE);
        }

        if (WebAccessApplication.getShareStorageList().size() > 0) {
            showSharedStorageList();
        }
        else {
            hideSharedStorageList();
        }

        // Causes onPrepareOptionsMenu to run again, so the edit item hides or shows based on the
        // new row counts.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Hides both lists and the whole floating group when another view takes over. The null check
     * protects the shared views in case the layout did not provide them.
     */
    public void hidden() {
        mStorageListView.setVisibility(View.GONE);
        // 共有NASのリストも非表示にする
        if (mSharedStorageText != null && mSharedStorageBoundUpLine != null &&
                mSharedStorageBoundDownLine != null && mSharedStorageListView != null) {
            mSharedStorageText.setVisibility(View.GONE);
            mSharedStorageBoundUpLine.setVisibility(View.GONE);
            mSharedStorageBoundDownLine.setVisibility(View.GONE);
            mSharedStorageListView.setVisibility(View.GONE);
        }

        hideFAB();
    }

    // 戻るボタンが押された。
    public boolean onBackKeyDown() {
        // Returns true when Back was handled here. In EDIT it leaves edit mode and redraws both
        // lists. Otherwise it collapses an open floating menu. It returns false only when neither
        // applies, so the activity handles Back.
        Log.d(TAG, "onBackKeyDown : " + mViewState);
        switch (mViewState) {
            case EDIT:
                mViewState = StorageViewState.NORMAL;
                showFAB();
                setHeader();
                try{
                mStorageListViewAdapter.notifyDataSetChanged();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

                if (mSharedStorageListViewAdapter != null) {
                    try{
                    mSharedStorageListViewAdapter.notifyDataSetChanged();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
                return true;
            default:
                if (isFABOpen) {
                    closeFABMenu();
                    return true;
                } else
                    return false;
        }
    }

    // 設定画面が閉じられた。
    public void onHidenSettingView() {
        // Called when the settings view closes. show reloads the adapter and visibility from the
        // application's current lists.
        show();
    }

    // ヘッダを設定
    public void setHeader() {
        // 編集ヘッダ
        if (mViewState == StorageViewState.EDIT) {
            String editTitle = mActivity.getString(R.string.nas_list_edit_title);
            mHeaderText.setText(editTitle);
        }else {
            // 通常ヘッダ
            String headerTitle = mActivity.getString(R.string.nas_list_title);
            // Only the normal title sets its text size from the header_text_size dimension. The
            // edit title keeps whatever size the header already has.
            mHeaderText.setText(headerTitle);
            mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.header_text_size));
        }
    }

    // 共有NASに接続できなかった。
    public void onErrorSharedAccess() {
        // Shows the pre-built dialog that offers to delete the shared entry at mEditStorageIndex.
        // Any error while showing it is printed and dropped.
        Log.w(TAG, "onErrorSharedAccess");
        try{
        mShareNotAccessDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a new storage to the first free nas_preference slot, then copies the same values into
     * nas. Credentials and the DNS name are always written to the file, but they are set on nas
     * only when loginCheck, passCheck or dnsCheck is true. Finally nas becomes the global command
     * target and is linked to its preference file.
     */
    public void registerNasXML(Nas nas, String nasName, String nasDefaultName, int icon, String iconName,
                           String user, String pass, boolean loginCheck, boolean passCheck, boolean autologinCheck,
                           String nasShareFullPath, boolean dnsCheck, String dnsName, String registeredDate)
    {
        int idx = 0;
        File nasPrefFile = null;
        while(true) {
            nasPrefFile = new File( PreferencesAccessor.getPrefDir(mActivity) + "nas_preference" + Integer.toString(idx) + ".xml");
            if( !nasPrefFile.exists() ) {
                String file = nasPrefFile.getPath();
                NasPreferenceAccessor.NasPreference pref = new NasPreferenceAccessor.NasPreference(mActivity);
                pref.mFile = nasPrefFile;
                pref.mName = nasName;
                pref.mNasName = nasDefaultName;
                pref.mIcon = icon;
                pref.mIconName = iconName;
                pref.mUser = user;
                pref.mPass = pass;
                pref.mLoginFlg = loginCheck;
                pref.mPassFlg = passCheck;
                pref.mAutoFlg = autologinCheck;
                pref.mNasShareFullPath = nasShareFullPath;
                pref.mDnsCheck = dnsCheck;
                pref.mDnsName = dnsName;
                pref.mRegisteredDate = registeredDate;

                NasPreferenceAccessor.outputPrefFile(file, pref);

                nas.setXMLPath(file);
                nas.setName(nasName);
                nas.setNasName(nasDefaultName);
                nas.setIcon(icon);
                nas.setIconName(iconName);

                // With loginCheck false, the user name is left unset on nas even though the file
                // holds it. The password and DNS name follow the same pattern.
                if (loginCheck) {
                    nas.setUser(user);
                }

                if (passCheck) {
                    nas.setPassword(pass);
                }

                nas.setAutoLogin(autologinCheck);
                nas.setNasSharedStoragePath(nasShareFullPath);
                nas.setNasSharedStoragePathForDisplay(nasShareFullPath);

                if (dnsCheck) {
                    nas.setDnsName(dnsName);
                }

                nas.setRegisteredDate(registeredDate);

                // The application list is reloaded so it includes the new file. The main adapter
                // is notified but is not handed the reloaded list here.
                WebAccessApplication.loadStorageList(mActivity);

                try{
                mStorageListViewAdapter.notifyDataSetChanged();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

                NasCommand.setNas(nas);
                nas.setPref(nasPrefFile);
                break;
            }
            idx++;
        }
    }

    /**
     * orientation is not read. When shared entries exist, the split is recomputed because the
     * display height has changed, and an open step dialog is dismissed.
     */
    public void onConfigurationChanged(int orientation) {
        if (WebAccessApplication.getShareStorageList().size() > 0) {
            setStorageListLayout();
        }

        if (mOpenDialog != null && mOpenDialog.isShowing()) {
            try{
            mOpenDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Runs after each invalidateOptionsMenu call in this class. Besides setting menu items, it
        // hides the floating group in EDIT and shows the main button otherwise.
        Log.d(TAG, "onPrepareOptionsMenu");
        if (mViewState == StorageViewState.EDIT) {
            menu.setGroupVisible(R.id.menu_nas_group, true);
            menu.findItem(R.id.menu_editnas).setVisible(false);
            menu.findItem(R.id.menu_editnas_complete).setVisible(true);

            hideFAB();

        } else {
            menu.setGroupVisible(R.id.menu_nas_group, true);
            // The Edit item is shown only when at least one list has rows. For example, 0 main and
            // 0 shared rows give 0, which hides it, while 0 and 1 show it.
            menu.findItem(R.id.menu_editnas).setVisible((mStorageListViewAdapter.getCount() + mSharedStorageListViewAdapter.getCount() == 0) ? false : true);
            menu.findItem(R.id.menu_editnas_complete).setVisible(false);

            showFAB();

        }
    }

    /**
     * Attaches the Edit and Done handlers. Both switch the mode, redraw both adapters, update the
     * header and toggle the floating button, then return false so the menu's normal handling
     * continues.
     */
    public void setMenuClickListener(Menu menu) {

        menu.findItem(R.id.menu_editnas).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 「編集」押下時の処理
                mViewState = StorageViewState.EDIT;
                try{
                    mStorageListViewAdapter.notifyDataSetChanged();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

                if (mSharedStorageListViewAdapter != null) {
                    try{
                        mSharedStorageListViewAdapter.notifyDataSetChanged();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
                setHeader();

                hideFAB();

                return false;
            }
        });

        menu.findItem(R.id.menu_editnas_complete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 「完了」押下時の処理
                mViewState = StorageViewState.NORMAL;
                try{
                    mStorageListViewAdapter.notifyDataSetChanged();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

                if (mSharedStorageListViewAdapter != null) {
                    try{
                        mSharedStorageListViewAdapter.notifyDataSetChanged();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
                setHeader();

                showFAB();

                return false;
            }
        });

    }

    /**
     * Builds the shared-link input dialog. On a retry, the red error line is visible and the
     * previous text is copied into the new field. Any other text is rejected by checkEditText and
     * the dialog reopens with isRetry true.
     */
    private void showSharedStorageInputDialog(boolean isRetry) {
        Log.d(TAG, "showSharedStorageDialog");
        final String okString = mActivity.getString(R.string.ok);
        final String cancelString = mActivity.getString(R.string.cancel);
        String titleString = mActivity.getString(R.string.regist_shared_nas);
        String messageString = mActivity.getString(R.string.regist_shared_nas_message);
        String errorMessage = mActivity.getString(R.string.regist_shared_nas_error_message);

        WebAccessApplication.loadSettings(mActivity);

        AlertDialog.Builder builder;
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nasShareName = mEditNasShare.getText().toString();

                // Only text that passes checkEditText is registered. Success shows a completion
                // dialog and failure shows the error dialog with the input. An
                // ArrayIndexOutOfBoundsException from parsing is only logged.
                if (checkEditText(nasShareName)) {
                    try {
                        Log.d(TAG, "nasShareName = " + nasShareName);
                        if (addSharedStorage(nasShareName)) {
                            // 完了メッセージ
                            String okString = mActivity.getString(R.string.ok);
                            String completeString = mActivity.getString(R.string.complete);
                            String message = mActivity.getString(R.string.complete_shared_nas_message);

                            AlertDialog.Builder builder;
                            if(WebAccessApplication.getAppSetting().getBackground() != 1){
                                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                            }else{
                                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                            }
                            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.setTitle(completeString);
                            alert.setMessage(message);
                            try {
                                alert.show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            showSharedStorageRegisterError(nasShareName);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // NAS共有パスが不正
                        Log.e(TAG, "ArrayIndexOutOfBoundsException | enter msg=" + nasShareName);
                    }
                } else {
                    // The dialog reopens in retry mode, and the text still in the old field is
                    // read when the new one is built.
                    showSharedStorageInputDialog(true);
                }
            }
        });

        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);

        mErrormsgView = new TextView(mActivity);
        mErrormsgView.setText(errorMessage);
        mErrormsgView.setTextColor(Color.RED);

        if (isRetry) {
            mErrormsgView.setVisibility(View.VISIBLE);
        } else {
            mErrormsgView.setVisibility(View.INVISIBLE);
        }

        String inputText = "";
        if (isRetry) {
            // This must run before mEditNasShare is replaced on the next line, because it reads
            // the old field's text.
            inputText = mEditNasShare.getText().toString();
        }

        mEditNasShare = new EditText(mActivity);
        mEditNasShare.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditNasShare.setText(inputText);

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mErrormsgView);
        layout.addView(mEditNasShare);

        int padding16 = mActivity.getResources().getDimensionPixelSize(R.dimen.alert_dialog_padding_16dp);
        layout.setPadding(padding16, 0, padding16, 0);

        // Title, message and custom view are set on the built dialog. The error line is placed
        // above the input inside a vertical layout with 16dp side padding.
        mSharedStorageDialog = builder.create();

        mSharedStorageDialog.setTitle(titleString);
        mSharedStorageDialog.setMessage(messageString);
        mSharedStorageDialog.setView(layout);
        try {
            mSharedStorageDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Error dialog for a failed shared-link registration. The input is appended on its own line
     * after the error text, so the user sees what was rejected.
     */
    private void showSharedStorageRegisterError(String inEnterMsg) {
        String title = mActivity.getString(R.string.regist_shared_nas);
        String msg = mActivity.getString(R.string.regist_shared_nas_error_message);

        msg += "\n" + inEnterMsg;

        WebAccessApplication.loadSettings(mActivity);
        AlertDialog.Builder builder;
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        }

        builder.setTitle(title);

        builder.setPositiveButton(mActivity.getString(R.string.ok), null);
        builder.setMessage(msg);
        try {
            builder.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean checkEditText(String inEnterMsg) {
        String ck[];
        boolean bRet = false;
        ck = inEnterMsg.split("/");
        Log.d(TAG, "[checkEditText] ck.length=" + ck.length);
        if (ck.length < 5) {
            bRet = false;
        } else {
            Log.d(TAG, "case NAS : ck[0]=" + ck[0] +
                    "|ck[3]=" + ck[3] +
                    "|ck[4]=" + ck[4]);
            if (ck[0].equals("http:") &&
                    (ck[3].equals("axs") || ck[4].equals("axs"))) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Every path ends by showing mDeleteDialog with the row's display name. If a backup is
     * running, the index and message are set only after Yes, so No leaves mEditStorageIndex
     * unchanged. If backup status is 2, the backup target is released before the confirmation,
     * even if the user then cancels.
     */
    public void showDeleteDialog(int idx) {
        // バックアップ実行中の削除処理
        if (WebAccessApplication.getBackupRun() == true) {
            // 編集中にバックアップ開始するため、キャンセル確認ダイアログを表示する
            WebAccessApplication.loadSettings(mActivity);
            AlertDialog.Builder builder;
            if (WebAccessApplication.getAppSetting().getBackground() != 1) {
                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
            } else {
                builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
            }
            builder.setMessage(mActivity.getString(R.string.autoup_config_change_cancel_dialog));
            builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){

                    LogUtil.d("DialogUtil","キャンセル実行");

                    WebAccessApplication.setBackupRun(false);
                    WebAccessApplication.loadBackupStorage(mActivity);
                    //バックアップをする先の設定を解除
                    WebAccessApplication.disableBackupStorage(mActivity);
                    //autoBackupのリスナの解除
                    WebAccessApplication.stopAutoBackup(mActivity);

                    // 保存NASの削除確認
                    mEditStorageIndex = idx;
                    // The message is built at show time with the row's display name inserted into
                    // the nas_delete_message format string.
                    mDeleteDialog.setMessage(String.format(mActivity.getString(R.string.nas_delete_message), WebAccessApplication.getStorageList().get(idx).getShowName()));
                    try{
                        mDeleteDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(mActivity.getString(R.string.no), null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            try{
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            //バックアップ設定時の処理
            if (WebAccessApplication.getStorageList().get(idx).getStorageCommon().getBackupStatus() == 2) {
                //バックアップをする先の設定を解除
                WebAccessApplication.loadBackupStorage(mActivity);
                WebAccessApplication.disableBackupStorage(mActivity);
                //autoBackupのリスナの解除
                WebAccessApplication.stopAutoBackup(mActivity);
                mEditStorageIndex = idx;
                mDeleteDialog.setMessage(String.format(mActivity.getString(R.string.nas_delete_message), WebAccessApplication.getStorageList().get(idx).getShowName()));
                try{
                    mDeleteDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                // 保存NASの削除確認
                mEditStorageIndex = idx;
                mDeleteDialog.setMessage(String.format(mActivity.getString(R.string.nas_delete_message), WebAccessApplication.getStorageList().get(idx).getShowName()));
                try{
                    mDeleteDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No backup checks apply to shared entries. The index is stored and the fixed share-delete
     * message is shown.
     */
    public void showNASShareDeleteDialog(int idx) {
        // 共有NASの削除確認
        mEditStorageIndex = idx;
        mShareDeleteDialog.setMessage(mActivity.getString(R.string.nas_share_delete_msg));
        try{
        mShareDeleteDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public StorageViewState getViewState() {
        return mViewState;
    }


    /**
     * Adapter callback for a row's delete control. position indexes the main list.
     */
    @Override
    public void onClickDelete(int position) {
        showDeleteDialog(position);
    }

    /**
     * Adapter callback for a shared row's delete control. position indexes the shared list.
     */
    @Override
    public void onClickNasShareDelete(int position) {
        showNASShareDeleteDialog(position);
    }

    /**
     * Handles a tap on a main-list row. In EDIT it opens the editor through the same backup
     * branches as the edit menu and then leaves edit mode. In NORMAL it may first check the
     * privacy-policy version, and then it opens the storage, or asks to stop a running backup
     * before opening it.
     */
    private class StorageItemClickListener implements AdapterView.OnItemClickListener {

        private static final String TAG = "StorageItemClickListener";

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            closeFABMenu();
            Log.d(TAG, "StorageItemClickListener");
            Log.d(TAG, "position = " + position);

            // The index is stored before any dialog, because the Yes handler below reads the row's
            // XML path through mEditStorageIndex when it is pressed.
            mEditStorageIndex = position;
            Storage storage = WebAccessApplication.getStorageList().get(position);
            boolean isLogin = true;
            if (mViewState == StorageViewState.EDIT) {

                //バックアップ実行中の編集処理
                if (WebAccessApplication.getBackupRun() == true) {
                    //編集中にバックアップ開始するため、キャンセル確認ダイアログを表示する
                    WebAccessApplication.loadSettings(mActivity);
                    AlertDialog.Builder builder;
                    if(WebAccessApplication.getAppSetting().getBackground() != 1){
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                    }else{
                        builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                    }
                    builder.setMessage(mActivity.getString(R.string.autoup_config_change_cancel_dialog));
                    builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            LogUtil.d("DialogUtil","キャンセル実行");

                            WebAccessApplication.setBackupRun(false);
                            WebAccessApplication.loadBackupStorage(mActivity);
                            //バックアップをする先の設定を解除
                            WebAccessApplication.disableBackupStorage(mActivity);
                            //autoBackupのリスナの解除
                            WebAccessApplication.stopAutoBackup(mActivity);

                            // 編集画面
                            Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                            intent.putExtra("FILE_NAME", WebAccessApplication.getStorageList().get(mEditStorageIndex).getXMLPath());
                            mActivity.startActivityForResult(intent, 10);

                            mViewState = StorageViewState.NORMAL;
                            setHeader();
                        }
                    });
                    builder.setNegativeButton(mActivity.getString(R.string.no), null);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    try{
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    //バックアップ設定時の処理
                    if (storage.getStorageCommon().getBackupStatus() == 2) {
                        //バックアップをする先の設定を解除
                        WebAccessApplication.loadBackupStorage(mActivity);
                        WebAccessApplication.disableBackupStorage(mActivity);
                        //autoBackupのリスナの解除
                        WebAccessApplication.stopAutoBackup(mActivity);

                        // 編集画面
                        Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                        intent.putExtra("FILE_NAME", WebAccessApplication.getStorageList().get(mEditStorageIndex).getXMLPath());
                        mActivity.startActivityForResult(intent, 10);

                        mViewState = StorageViewState.NORMAL;
                        setHeader();
                    } else {
                        //通常の編集画面
                        Intent intent = new Intent(mActivity, NasPreferenceActivity.class);
                        intent.putExtra("FILE_NAME", WebAccessApplication.getStorageList().get(mEditStorageIndex).getXMLPath());
                        mActivity.startActivityForResult(intent, 6);

                        mViewState = StorageViewState.NORMAL;
                        setHeader();
                    }
                }
            } else {
                // The cast requires every main-list entry to be a Nas. Its DNS flag is used for
                // the privacy check below.
                Nas nas = (Nas) storage;

                Log.d(TAG, "dnscheck:" + nas.getDnsCheck());

                WebAccessApplication.loadSettings(mActivity);
                // プライバシーポリシー未同意かつDNS未使用の場合は定義ファイルを取得して判定する
                if(WebAccessApplication.getAppSetting().getAcceptPrivacyPolicyVersion()==0.0 && !nas.getDnsCheck())
                {
                    // When the accepted policy version is 0.0 and DNS is off, this tap does not
                    // open the storage. It only starts the asynchronous policy fetch, so the user
                    // taps again once that finishes.
                    isLogin = false;
                    try{
                         getNewPrivacyPolicyDefinitionFileAndJudgmentProcessing(mActivity.getString(R.string.privacy_policy_version_definition_file_url));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


                if (isLogin) {
                    if (!WebAccessApplication.getBackupRun()) {
                        // The storage opens through the activity's view controller.
                        // FileExplorerActivity must be the host, or the cast fails.
                        storage.onSelect(((FileExplorerActivity) mActivity).getViewController());
                    }else {
                        WebAccessApplication.loadSettings(mActivity);
                        AlertDialog.Builder builder;
                        if(WebAccessApplication.getAppSetting().getBackground() != 0){
                            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                        }else{
                            builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                        }
                        builder.setTitle(mActivity.getString(R.string.now_autouploading_alert_title));
                        builder.setMessage(mActivity.getString(R.string.now_autouploading_alert_message));
                        builder.setPositiveButton(mActivity.getString(R.string.now_autouploading_alert_positive_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Unlike the edit paths, this prompt stops the auto backup without
                                // calling disableBackupStorage, so the backup target setting stays
                                // as it was.
                                WebAccessApplication.setBackupRun(false);
                                WebAccessApplication.loadBackupStorage(mActivity);
                                WebAccessApplication.stopAutoBackup(mActivity);

                                storage.onSelect(((FileExplorerActivity) mActivity).getViewController());
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.now_autouploading_alert_negative_button), null);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        try{
                            dialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }


            }
        }
    }

    /**
     * Step dialogs for registering a storage by name: name entry, a connection check, an optional
     * user and password step, then writing the preference file. mState records the current step,
     * so refresh and the Back key know which dialog to rebuild or return to. The dialogs are
     * stored in the outer mOpenDialog.
     */
    public class NasOpenDialog extends Activity {
        /**
         * Step codes kept in mState. STATE_FIRST means no step is open, so both refresh and Back
         * do nothing.
         */
        private static final int STATE_FIRST = 0;
        private static final int STATE_NAS_NAME = 1;
        private static final int STATE_NAS_USER = 2;
        private static final int STATE_CLOUDSTOR = 3;

        private EditText mEditNasName;
        private Context mContext;
        private int mState = STATE_FIRST;
        private EditText mEditUserName;
        private EditText mEditPassword;
        private CheckBox mEditPasswordCheck;
        private CheckBox mNoDialogShowCheck;
        private CheckBox mMemoryPassword;


        protected int mCloudStorType;

        /**
         * Rebuilds the open step dialog and copies its entered text, and on the user step the
         * show-password state, into the new views. This keeps input when the dialog has to be
         * recreated.
         */
        public void refresh() {
            switch (mState) {
                case STATE_NAS_NAME:
                    String nasNameEditText = mEditNasName.getText().toString();
                    showNasNameDialog(mContext);
                    mEditNasName.setText(nasNameEditText);
                    break;
                case STATE_NAS_USER:
                    String userNameEditText = mEditUserName.getText().toString();
                    String passWordEditText = mEditPassword.getText().toString();
                    boolean checkStatus = mEditPasswordCheck.isChecked();
                    showUserDialog(mContext, mNasName, mNas);

                    mEditUserName.setText(userNameEditText);
                    mEditPassword.setText(passWordEditText);
                    mEditPasswordCheck.setChecked(checkStatus);
                    break;
                default:
                    break;
            }
        }

        /**
         * NAS名ダイアログ
         */
        public void showNasNameDialog(Context context) {
            // The step is recorded before the dialog is built, so the Back listener sees
            // STATE_NAS_NAME.
            mState = STATE_NAS_NAME;
            mContext = context;
            // Storing the dialog in the outer field lets onConfigurationChanged dismiss it.
            mOpenDialog = new Dialog(context, R.style.Theme_OpenDialog);

            if(WebAccessApplication.getAppSetting().getBackground() != 0){
                // 背景明るい
                mOpenDialog.setContentView(R.layout.open_dialog_nas_name_light);
            }else{
                mOpenDialog.setContentView(R.layout.open_dialog_nas_name_dark);
            }

            mOpenDialog.setTitle(R.string.nas_regist_title);

            TextView text1 = (TextView) mOpenDialog.findViewById(R.id.text1);
            text1.setText(R.string.open_dialog_nas_name);
            TextView text2 = (TextView) mOpenDialog.findViewById(R.id.text2);
            text2.setText(R.string.nas_name);
            mEditNasName = (EditText) mOpenDialog.findViewById(R.id.NasNameEditText);

            Button btn = (Button) mOpenDialog.findViewById(R.id.btnBack);
            btn.setText(R.string.back);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mOpenDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            btn = (Button) mOpenDialog.findViewById(R.id.btnNext);
            btn.setText(R.string.next);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    (new NasProtocolTask((Activity) mContext, true) {

                        // Closes the name dialog and sets mMessage before super.onPreExecute runs.
                        @Override
                        protected void onPreExecute() {
                            try{
                            mOpenDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            mMessage = mActivity.getString(R.string.open_dialog_now_processing);
                            super.onPreExecute();
                        }

                        @Override
                        protected Integer doInBackground(Void... params) {
                            // The background step only waits 5000 ms and returns null. The real
                            // name handling runs in onPostExecute after that wait.
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "[showNasNameDialog] InterruptedException");
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result, 0);
                            // All spaces are removed from the name, so "My Nas" becomes "MyNas",
                            // before it is validated and used.
                            mNasName = mEditNasName.getText().toString();
                            mNasName = removeNasNameSpace(mNasName);

                            Log.d(TAG, "NAS name = [" + mNasName + "]");
                            // A Nas is created from the name and the BUFFALO_NAS_URL constant, and
                            // it becomes the global command target before the connection check
                            // runs.
                            mNas = new Nas(mNasName, WebAccessApplication.BUFFALO_NAS_URL);
                            NasCommand.setNas(mNas);

                            nasNameConnectionCheck(mNas, mNasName, mOpenDialog);

                        }

                    }).execute((Void) null);
                    
                }
            });

            // The shared key listener maps Back to closing the dialog or stepping back. With
            // cancellation off, only that listener and the buttons can close it.
            mOpenDialog.setOnKeyListener(listener);
            mOpenDialog.setCancelable(false);
            try {
                mOpenDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Second step, shown when the storage requires a login. Back returns to the name step.
         * Next logs in in the background and either registers the storage or shows a failure
         * message while leaving this dialog open for another attempt.
         */
        public void showUserDialog(Context context, String nasNameTxt, Nas nas) {
            mState = STATE_NAS_USER;
            mContext = context;
            mOpenDialog = new Dialog(context, R.style.Theme_OpenDialog);
            mOpenDialog.setContentView(R.layout.open_dialog_user);
            mOpenDialog.setTitle(R.string.nas_regist_title);

            TextView text1 = (TextView) mOpenDialog.findViewById(R.id.text1);
            text1.setText(R.string.nas_user_name_password_input);
            TextView text2 = (TextView) mOpenDialog.findViewById(R.id.userName);
            text2.setText(R.string.nas_user_name);
            TextView text3 = (TextView) mOpenDialog.findViewById(R.id.password);
            text3.setText(R.string.nas_password);

            mEditUserName = (EditText) mOpenDialog.findViewById(R.id.userNameEditText);
            mEditPassword = (EditText) mOpenDialog.findViewById(R.id.passwordEditText);
            mEditPasswordCheck = (CheckBox) mOpenDialog.findViewById(R.id.password_disp);
            // The checkbox switches the password field between plain text and hidden password
            // input.
            mEditPasswordCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else {
                        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            mMemoryPassword = (CheckBox) mOpenDialog.findViewById(R.id.checkbox_password);
            mMemoryPassword.setText(R.string.open_dialog_password_memory);

            Button btn = (Button) mOpenDialog.findViewById(R.id.btnBack);
            btn.setText(R.string.back);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mOpenDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Going back rebuilds the name step as a new dialog, so the name field starts
                    // empty.
                    showNasNameDialog(mContext);
                }
            });

            btn = (Button) mOpenDialog.findViewById(R.id.btnNext);
            btn.setText(R.string.next);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new NasProtocolTask((Activity) mContext, true) {

                        // The instance initializer reads both fields when the task is created on
                        // the click, before doInBackground runs, so the background step does not
                        // touch any views.
                        String mUser;
                        String mPass;
                        boolean mResult;
                        {
                            mUser = mEditUserName.getText().toString();
                            mPass = mEditPassword.getText().toString();
                        }

                        @Override
                        protected Integer doInBackground(Void... params) {
                            LoginManager lm = new LoginManager(mActivity);
                            lm.setNas(mNas);
                            // The login runs against mNas, the object built in the name step,
                            // while the registration below uses the nas passed to this method.
                            mResult = lm.login(mUser, mPass);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result, 0);
                            if (mResult) {

                                // The single "remember password" box is passed below for all three
                                // flags: login, password and auto-login.
                                boolean passCheckFlag = mMemoryPassword.isChecked();

                                try {
                                    mOpenDialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                Calendar calendar = Calendar.getInstance();
                                String date = String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                                        + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
                                // The typed name is used for both the display name and the storage
                                // name. The icon is -1 with an empty icon name, and there is no
                                // shared path or DNS.
                                registerNasXML(nas, nasNameTxt, nasNameTxt, -1, "", mUser, mPass, passCheckFlag, passCheckFlag, passCheckFlag, "", false, "", date);
                                mRegistMsgText.setVisibility(View.INVISIBLE);
                                nas.onSelect(((FileExplorerActivity) mActivity).getViewController());
                                showFolderDisplayDialog(mContext);
                            } else {
                                // On failure mOpenDialog stays open, so after the error message
                                // the user can correct the credentials.
                                WebAccessApplication.loadSettings(mContext);
                                AlertDialog.Builder builder;
                                if(WebAccessApplication.getAppSetting().getBackground() != 1){
                                    // 背景暗い
                                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                                }else{
                                    // 背景明るい
                                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                                }

                                final String message = mContext.getString(R.string.login_msg_fail);
                                final String ok = mContext.getString(R.string.ok);

                                builder.setMessage(message);
                                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                builder.setCancelable(false);

                                try {
                                    builder.create().show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).execute();
                }
            });

            mOpenDialog.setOnKeyListener(listener);
            mOpenDialog.setCancelable(false);
            try {
                mOpenDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Notice shown after a registration that needed credentials. The builder and the string
         * are taken from this nested object.
         */
        public void showFolderDisplayDialog(Context context) {
            AlertDialog.Builder builder;
            if(WebAccessApplication.getAppSetting().getBackground() != 1){
                // 背景暗い
                builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            }else{
                // 背景明るい
                builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
            }

            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(false);

            AlertDialog alert = builder.create();
            alert.setTitle(null);
            alert.setMessage(getString(R.string.open_dialog_notification));
            try {
                alert.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Closes the current step and reopens the name step.
         */
        private class StorageRegistOnClickListener implements Button.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    mOpenDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                showNasNameDialog(mContext);
            }
        }

        /**
         * Reacts only to the Back key's ACTION_UP. The name step closes and the user step returns
         * to the name step. Any other key or action returns false and gets the default handling.
         */
        private DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    switch (mState) {
                        case STATE_NAS_NAME:
                            try {
                                mOpenDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case STATE_NAS_USER:
                            try {
                                mOpenDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            showNasNameDialog(mContext);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        };

        /**
         * Removes only the space character. Tabs and other whitespace stay.
         */
        public String removeNasNameSpace(String nasName) {
            return nasName.replace(" ", "");
        }

        /**
         * NAS名ダイアログで入力したNAS名のチェック
         */
        public void nasNameConnectionCheck(Nas nas, String nasName, Dialog inDialog) {
            // First the name is checked against ValidationUtil's length and character rules. Then
            // the redirect lookup must return HTTP_OK, and then listing the root must return
            // HTTP_OK. A non-empty listing registers the storage without credentials, and an empty
            // one leads to the login step. Each failure shows a message whose OK shows the name
            // dialog again.
            final Dialog inOpenDialog = inDialog;
            //NAS名チェック
            WebAccessApplication.loadSettings(mContext);
            if (ValidationUtil.isValidForLengthOfNasComName(nasName)
                    && ValidationUtil.isValidateForInputCharPatternOfNasComName(nasName)) {
                String localFileName = "";
                int res = nas.getRedirectURL();
                Log.d(TAG, "[NasNameConnectionCheck1] res = " + res);
                if (res == HttpURLConnection.HTTP_OK) {
                    CommandResponse response = nas.getProtocol().list(nas.getRootContentInfo(), 0);
                    Log.d(TAG, "[NasNameConnectionCheck2] res = " + response.mResponseCode);

                    if (response.mResponseCode == HttpURLConnection.HTTP_OK) {
                        // A non-empty root listing is taken as access without credentials, so the
                        // storage is registered and opened at once. An empty listing leads to the
                        // user and password step.
                        if (response.getExtraAsContentListInfo().size() > 0) {
                            // Login successful and user name and password not required

                            try{
                            inOpenDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            Calendar calendar = Calendar.getInstance();
                            String date = String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                                    + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
                            registerNasXML(nas, nasName, nasName, -1, localFileName, "", "", false, false, false, "", false, "", date);
                            mRegistMsgText.setVisibility(View.INVISIBLE);
                            nas.onSelect(((FileExplorerActivity) mActivity).getViewController());
                        } else {
                            // Login successful and must enter user name and password

                            try{
                            inOpenDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            showUserDialog(mContext, nasName, nas);
                        }
                    } else {
                        // nas接続失敗(接続失敗ダイアログ)
                        String message = "";
                        AlertDialog.Builder builder;
                        if(WebAccessApplication.getAppSetting().getBackground() != 1){
                            // 背景暗い
                            builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                        }else{
                            // 背景明るい
                            builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                        }
                        final String ok = mContext.getString(R.string.ok);
                        message = mContext.getString(R.string.nas_protcol_error);
                        builder.setMessage(message);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    inOpenDialog.show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setCancelable(false);

                        try {
                            builder.create().show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else {
                    // nas接続失敗(接続失敗ダイアログ)
                    String message = "";
                    AlertDialog.Builder builder;
                    if(WebAccessApplication.getAppSetting().getBackground() != 1){
                        builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                    }else{
                        builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                    }
                    final String ok = mContext.getString(R.string.ok);
                    // The two status values -5 and -2 produce the network error text. Any other
                    // status produces the protocol error text.
                    if(res == -5 || res == -2){
                        message = mContext.getString(R.string.network_error);
                    }else{
                        message = mContext.getString(R.string.nas_protcol_error);
                    }

                    builder.setMessage(message);
                    builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                            inOpenDialog.show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setCancelable(false);

                    try {
                        builder.create().show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                // NAS名の文法が不正(不正エラーダイアログ)
                AlertDialog.Builder builder;
                if(WebAccessApplication.getAppSetting().getBackground() != 1){
                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
                }else{
                    builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
                }
                final String ok = mContext.getString(R.string.ok);
                final String message = mContext.getString(R.string.text_setting_buffaloname_alert_fail);

                builder.setMessage(message);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                        inOpenDialog.show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                builder.setCancelable(false);

                try {
                    builder.create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles a tap on a shared row. In NORMAL the shared storage opens. In EDIT a dialog says
     * shared entries cannot be edited.
     */
    private class SharedStorageItemClickListener implements AdapterView.OnItemClickListener {
        private static final String TAG = "SharedStorageItemClickListener";

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "NasShareItemClickListener start");
            Log.d(TAG, "position = " + position);

            // The index is set before opening, so mShareNotAccessDialog deletes this entry if the
            // access error dialog is confirmed.
            mEditStorageIndex = position;
            if (mViewState != StorageViewState.EDIT) {
                Storage storage = WebAccessApplication.getShareStorageList().get(position);

                Log.d(TAG, "storage name = " + storage.getStorageName());

                storage.onSelect(((FileExplorerActivity) mActivity).getViewController());
            } else {
                final String okString = mActivity.getString(R.string.ok);
                String editString = mActivity.getString(R.string.not_edit_shared_nas_message);

                // 編集処理ができないことを表示
                WebAccessApplication.loadSettings(mActivity);
                AlertDialog.Builder builder;
                if(WebAccessApplication.getAppSetting().getBackground() != 1){
                    // 背景暗い
                    builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
                }else{
                    // 背景明るい
                    builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
                }

                builder.setPositiveButton(okString, null);
                AlertDialog dialog = builder.create();

                dialog.setMessage(editString);

                try{
                dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Long press on a main-list row vibrates for the vibrate_length integer resource, stores the
     * row and shows the edit/delete menu. It returns true, so the long press is consumed.
     */
    private class StorageItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(mActivity.getResources().getInteger(R.integer.vibrate_length));
            mEditStorageIndex = position;

            String message = mActivity.getString(R.string.nas_edit_msg);

            mDialogEditMenu.setMessage(message);
            try{
            mDialogEditMenu.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Shared-row counterpart, which opens the delete-only menu built in init.
     */
    private class StorageShareItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(mActivity.getResources().getInteger(R.integer.vibrate_length));
            mEditStorageIndex = position;

            String message = mActivity.getString(R.string.nas_share_delete_msg);

            mDialogEditMenuForNasShare.setMessage(message);

            try{
            mDialogEditMenuForNasShare.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Reorders a list while a row is dragged and saves the new order when the drag ends. The flag
     * given to the constructor fixes which list and view it works on.
     */
    class DragListener extends StorageListView.SimpleDragListener
    {
        StorageListView mDragStorageListView = null;
        ArrayList<Storage>mDragStorageList = null;
        boolean mIsShared;

        public DragListener(boolean isShared)
        {
            mIsShared = isShared;
        }

        /**
         * The list and view are chosen at drag start. The outer mDraggingPosition is set to the
         * starting row before redrawing.
         */
        public int onStartDrag(int startPosition)
        {
            if (mIsShared) {
                mDragStorageListView = mSharedStorageListView;
                mDragStorageList = WebAccessApplication.getShareStorageList();
            } else {
                mDragStorageListView = mStorageListView;
                mDragStorageList = WebAccessApplication.getStorageList();
            }
            mDraggingPosition = startPosition;
            mDragStorageListView.invalidateViews();
            return startPosition;
        }

        /**
         * Moves one element and shifts the ones between. With [A,B,C,D] and a move from 0 to 2, B
         * and C shift left and A lands at 2, giving [B,C,A,D]. A move from 3 to 1 gives [A,D,B,C].
         * Negative or equal positions change nothing and return fromPosition.
         */
        public int onDuringDrag(int fromPosition, int toPosition)
        {
            if(fromPosition < 0 || toPosition < 0 || fromPosition == toPosition)
                return fromPosition;
            int i;
            Storage temp;
            if(fromPosition < toPosition)
            {
                temp = mDragStorageList.get(fromPosition);
                for(i = fromPosition ; i < toPosition ; i++)
                {
                    Storage swapTemp = mDragStorageList.get(i + 1);
                    mDragStorageList.set(i, swapTemp);
                }
                mDragStorageList.set(i, temp);
            }else
            if(fromPosition > toPosition)
            {
                temp = mDragStorageList.get(fromPosition);
                for(i = fromPosition ; i > toPosition ; i--)
                {
                    Storage swapTemp = mDragStorageList.get(i - 1);
                    mDragStorageList.set(i, swapTemp);
                }
                mDragStorageList.set(i, temp);
            }
            mDraggingPosition = toPosition;
            mDragStorageListView.invalidateViews();
            return toPosition;
        }

        /**
         * Clears the drag marker, writes each element's position into its list index (0, 1, 2 …),
         * saves the list the drag used, and then refresh reloads both lists from what was saved.
         */
        public boolean onStopDrag(int from, int to)
        {
            mDraggingPosition = -1;
            mDragStorageListView.invalidateViews();
            int i;
            for (i = 0; i < mDragStorageList.size(); i++) {
                mDragStorageList.get(i).setListIndex(i);
            }
            if (mIsShared) {
                WebAccessApplication.saveShareStorageList(mActivity);
            } else {
                WebAccessApplication.saveStorageList(mActivity);
            }
            refresh();
            return super.onStopDrag(from, to);
        }
    }
    /**
     * Row being dragged, or -1 when no drag is active. DragListener writes it during a drag.
     */
    int mDraggingPosition = -1;

    /**
     * Shows a loading spinner, then fetches the definition file asynchronously with 10-second
     * timeouts. The response's "version" is compared with the accepted version. If they differ,
     * the policy alert is posted to the main thread. Every outcome cancels the spinner and sets
     * mHaveShowPrivacyPolicyAlert.
     */
    public void getNewPrivacyPolicyDefinitionFileAndJudgmentProcessing(final String url) throws IOException{

        Log.d(TAG,"url:"+url);

        View content = mActivity.getLayoutInflater().inflate(R.layout.spinner_dialog, null);
        ((TextView)content.findViewById(R.id.wait_message_text)).setText(R.string.now_loading);
        final Dialog dialog = new Dialog(mActivity, R.style.Theme_SpinnerDialog);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        dialog.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        Log.d(TAG,"request:"+request);

        // The accepted version is read once before the request and compared inside the callback.
        double acceptPrivacyPolicyVersion = WebAccessApplication.getAppSetting().getAcceptPrivacyPolicyVersion();

        client.newCall(request).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d(TAG,"onFailure:"+call);

                // A failed request records that no alert is shown and cancels the spinner, so the
                // user can tap again.
                WebAccessApplication.mHaveShowPrivacyPolicyAlert = false;

                dialog.cancel();

                Log.d(TAG,"?_>");

            }

            // The handler is bound to the main looper, so the Runnable posted below runs on the UI
            // thread whichever thread the callback uses.
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                // The whole body is read as a string and parsed as JSON.
                String jsonStr = response.body().string();

                Log.d(TAG,"jsonStr:"+jsonStr);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // "version", "last_modified" and "notice_period" are required. If any is
                    // missing, a JSONException goes to the catch below, which only cancels the
                    // spinner.
                    double retGetPrivacyPolicyVersion = jsonObject.getDouble("version");
                    String retGetPrivacyPolicyLastModified = jsonObject.getString("last_modified");
                    Log.d(TAG,"last_modified:"+retGetPrivacyPolicyLastModified);

                    String retGetPrivacyPolicyNoticePeriod = jsonObject.getString("notice_period");
                    Log.d(TAG,"notice_period:"+retGetPrivacyPolicyNoticePeriod);

                    WebAccessApplication.mGetPrivacyPolicyVersion = retGetPrivacyPolicyVersion;
                    WebAccessApplication.mGetPrivacyPolicyLastModified = retGetPrivacyPolicyLastModified;
                    WebAccessApplication.mGetPrivacyPolicyNoticePeriod = retGetPrivacyPolicyNoticePeriod;

                    // An exact double comparison. For example, accepted 0.0 against a fetched 1.0
                    // shows the alert, while fetched 0.0 shows none.
                    if(acceptPrivacyPolicyVersion!=retGetPrivacyPolicyVersion){

                        WebAccessApplication.mHaveShowPrivacyPolicyAlert = true;

                        dialog.cancel();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // UIスレッドでアラートを表示する
                                WebAccessApplication.showPrivacyPolicyAlert(mActivity);}
                        });

                    }
                    else{
                        WebAccessApplication.mHaveShowPrivacyPolicyAlert = false;

                        dialog.cancel();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    dialog.cancel();
                    Log.d(TAG,"?_>");
                }

            }

        });

        // ExecutorService.shutdown stops the client's executor from taking new tasks while letting
        // submitted ones finish. A new client is built on each call.
        client.dispatcher().executorService().shutdown();

    }


}
