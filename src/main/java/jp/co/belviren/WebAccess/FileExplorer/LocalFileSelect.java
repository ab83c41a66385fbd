/*
 * Lets the user browse device storage and either pick files, only view the download folder, or
 * pick a directory, depending on the integer mode in the launching Intent. onCreate resolves the
 * storage roots into static fields, then initView asks for storage permission if it is missing,
 * builds a LocalFileAdapter and wires the list and footer buttons for that mode. List clicks, the
 * folder-up menu item and the back key move the adapter between directories and keep the folder-up
 * item and the complete button in step with where it is. When the adapter reports that SD card
 * access is needed, a swipe-through dialog leads the user to grant a tree Uri, which
 * grantSdCardAccess checks and saves before reloading the root list.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

import listeners.ActivityResultHandler;

import results.LauncherResultCallback;

import app.ui3.LocalFileAdapter;
import app.ui3.DialogClickListener;
import app.ui3.ActivityKeyListener;
import app.ui3.DialogDismissListener;
import app.ui3.FinishClickListener;
import app.ui3.OpenTreeClickListener;
import app.ui3.SelectedNameList;

import app.media.FileUtil;
import app.util.PermissionUtils;
import retry.PermissionRetryRunnable;

/**
 * 端末ファイル選択画面
 */
public class LocalFileSelect extends AppCompatActivity implements FileUtil.FileSelectCallback {

    /**
     * Primary external storage path; folder-up treats it as a top level and never loads its
     * parent.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Static, so these paths are shared by every instance and are overwritten each time onCreate
     * runs.
     */
    public static String sdCardRootPath = null;
    public static String removableStoragePath = null;
    public static String secondaryRootPath = null;
    /**
     * SD card folder passed to showRoots next to the app download folder; grantSdCardAccess and
     * onFileSelected replace it once a new root has been granted.
     */
    public static String currentPath = null;

    /**
     * Counts back presses while the root list is shown: the first press goes back to the root list
     * and the second closes the screen. Each list item click resets it to 0.
     */
    public int backPressCount;
    public ExclusiveButton completeButton;
    public ExclusiveButton cancelButton;
    public ListView fileListView;
    /**
     * Starts true and is read by onCreateOptionsMenu; change it only through setFolderUpEnabled so
     * that the menu is rebuilt.
     */
    public boolean folderUpEnabled;
    /**
     * Refers to the button in the most recently built SD card dialog; FlickTouchListener enables
     * it only while the second info panel is shown.
     */
    public Button permissionButton;
    public AppCompatDialog permissionDialog;

    /**
     * App folder under the external storage root, with a trailing slash; every mode opens here, or
     * lists it as one of the roots when removable storage is present.
     */
    public static final String appDownloadDirectory = Environment.getExternalStorageDirectory().getPath() + "/Acme/WebAccess/";

    public final ActivityResultLauncher<Intent> manageStorageLauncher;

    public final ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * Read from the Intent in onCreate: 1 returns selected names, 2 only shows the download folder
     * with no footer, 3 returns the current directory path, and -1 means the extra was absent.
     */
    public int selectMode;

    public LocalFileAdapter fileAdapter;

    public LocalFileSelect() {
        // The launchers are registered in the constructor because AndroidX only accepts
        // registration before the activity reaches STARTED; registering later throws.
        manageStorageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this));

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherResultCallback(1, this));

        backPressCount = 0;

        folderUpEnabled = true;
    }

    /**
     * Swipe handler for the SD card dialog's flipper: a leftward swipe moves to the second info
     * panel and enables the permission button, a rightward swipe moves back and disables it, so
     * the user must reach the second panel before granting.
     */
    public final class FlickTouchListener implements View.OnTouchListener {

        public float touchDownX = 0.0F;
        public float touchX = 0.0F;

        public ViewFlipper flipper = null;
        public View infoView1 = null;
        public View infoView2 = null;

        /**
         * infoView1 and infoView2 are the first and last panels; the show methods compare against
         * them so the flipper stops at either end instead of wrapping around.
         */
        public FlickTouchListener(ViewFlipper flipper, View infoView1, View infoView2) {
            this.flipper = flipper;
            this.infoView1 = infoView1;
            this.infoView2 = infoView2;
        }

        public final void showNextPanel() {
            if (flipper.getCurrentView() != infoView2) {
                flipper.showNext();
            }
            permissionButton.setEnabled(true);
        }

        public final void showPreviousPanel() {
            if (flipper.getCurrentView() != infoView1) {
                if (flipper.getCurrentView() != infoView1) {
                    flipper.showPrevious();
                }
            }
            permissionButton.setEnabled(false);
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            Log.d("LocalFileSelect", "onTouchFlick");

            // Only the x coordinate is compared, and a release at the same x as the press changes
            // nothing. Every event returns true, so the flipper itself never handles the touch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    touchX = event.getX();

                    // Finger moved right, for example from 300 to 120... no: from 120 to 300, so
                    // go back to the first panel.
                    if (touchDownX < touchX) {
                        showPreviousPanel();
                    }
                    // Finger moved left, for example from 300 to 120, so go on to the second
                    // panel.
                    if (touchDownX > touchX) {
                        showNextPanel();
                    }
                    return true;
                // A cancelled gesture is treated like a release, using the x of the cancel event.
                case MotionEvent.ACTION_CANCEL:
                    touchX = event.getX();

                    if (touchDownX < touchX) {
                        showPreviousPanel();
                    }
                    if (touchDownX > touchX) {
                        showNextPanel();
                    }
                    return true;
            }
            return true;
        }
    }

    /**
     * Rebuilds the whole screen state for selectMode: a new adapter, the permission request if
     * needed, the title, the list contents, the folder-up item and the buttons. It runs from
     * onCreate, again after storage permission is granted, and on the first back press, so it must
     * stay safe to call more than once and any adapter state such as the current folder is lost
     * each time.
     */
    public final void initView() {
        fileAdapter = new LocalFileAdapter(this);
        fileAdapter.mode = selectMode;

        // Without storage permission the request below is made, but the view setup still goes on,
        // so the list is filled even while the request is pending.
        if (!PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
            Log.d("LocalFileSelect", "non permit");

            // Modes 1 and 3 show an explanatory dialog (upload and download wording respectively).
            // Mode 2 uses the same dialog from Android 11 on, and before that the runtime request
            // with code 2, whose grant is handled in onRequestPermissionsResult by calling
            // initView again.
            switch (selectMode) {
                case 1:
                    requestStoragePermission(1);
                    break;
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestStoragePermission(-1);
                    } else {
                        requestPermissions(PermissionUtils.storagePermissions, 2);
                    }
                    break;
                case 3:
                    requestStoragePermission(0);
                    break;
            }
        } else {
            // With permission already held, the app's storage folders are created before the list
            // is loaded.
            PortalActivity.createStorageDirs(this);
        }

        switch (selectMode) {
            case 1:
                // 「選択」ボタン有効化
                completeButton = (ExclusiveButton) findViewById(R.id.local_select_complete);
                // When removable storage exists, the screen opens on a list of roots (the app
                // folder and currentPath) rather than a folder, so there is no parent to go up to
                // and nothing to complete yet.
                if (removableStoragePath != null) {
                    setActionBarTitle(R.string.local_select_device_title);
                    fileAdapter.showRoots(appDownloadDirectory, currentPath);
                    setFolderUpEnabled(false);
                    completeButton.setEnabled(false);
                } else {
                    setActionBarTitle(R.string.local_file_list_title);
                    fileAdapter.loadDirectory(appDownloadDirectory);
                    // 親ディレクトリへ遷移有効化
                    setFolderUpEnabled(true);
                    completeButton.setEnabled(true);
                }
                cancelButton = (ExclusiveButton) findViewById(R.id.local_select_cancel);

                // Mode 1 returns the adapter's selected names, while mode 3 below returns the
                // current folder path.
                completeButton.setOnClickListener(new CompleteWithListListener());
                cancelButton.setOnClickListener(new CancelClickListener());
                break;
            case 2:
                ((LinearLayout) findViewById(R.id.local_file_select_footer)).setVisibility(View.GONE);

                if (removableStoragePath != null) {
                    setActionBarTitle(R.string.local_select_device_title);
                    fileAdapter.showRoots(appDownloadDirectory, currentPath);
                    setFolderUpEnabled(false);
                } else {
                    setActionBarTitle(R.string.download_file_list_title);
                    fileAdapter.loadDirectory(appDownloadDirectory);
                    // 親ディレクトリへ遷移有効化
                    setFolderUpEnabled(true);
                }
                break;
            case 3:
                // 「選択」ボタン有効化
                completeButton = (ExclusiveButton) findViewById(R.id.local_select_complete);
                if (removableStoragePath != null) {
                    setActionBarTitle(R.string.local_select_device_title);
                    Log.d("LocalFileSelect", "SDCARD_PATH:" + currentPath);
                    fileAdapter.showRoots(appDownloadDirectory, currentPath);
                    setFolderUpEnabled(false);
                    completeButton.setEnabled(false);
                } else {
                    setActionBarTitle(R.string.local_directory_list_title);
                    fileAdapter.loadDirectory(appDownloadDirectory);
                    // 親ディレクトリへ遷移有効化
                    setFolderUpEnabled(true);
                    completeButton.setEnabled(true);
                }
                cancelButton = (ExclusiveButton) findViewById(R.id.local_select_cancel);

                completeButton.setOnClickListener(new CompleteWithPathListener());
                cancelButton.setOnClickListener(new CancelClickListener());
                break;
        }

        fileListView = (ListView) findViewById(R.id.local_file_select_list_vsiew);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new ItemClickHandler());
        fileListView.setOnItemLongClickListener(new ItemLongClickHandler());

        // From Android 11 on, with all-files access and removable storage present, the SD card
        // folder in currentPath is created if it is missing or is not a directory; a failed mkdirs
        // is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if ((removableStoragePath != null) && Environment.isExternalStorageManager()) {
                File folder = new File(currentPath);
                if (!folder.exists() || !(folder.isDirectory())) {
                    if (!folder.mkdirs()) {
                        Log.e("LocalFileSelect", "sd card directory cannot not create");
                    } else {
                        Log.v("LocalFileSelect", "sd card download directory create");
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The mode must be known before the content view is set, because an unknown value closes
        // the screen.
        Intent intent = getIntent();
        if (intent == null) {
            selectMode = -1;
        } else {
            selectMode = intent.getIntExtra("LocalFileSelectMode", -1);
        }

        // Modes 0 to 3 are accepted here; any other value, including the -1 default, calls finish.
        // finish only schedules the close, so the setup below still runs.
        if (selectMode != 0 && selectMode != 1 && selectMode != 2 && selectMode != 3) {
            finish();
        }

        super.onCreate(savedInstanceState);

        // These three paths come from the application object and feed currentPath below and the
        // checks in folder-up, back handling and the SD dialogs.
        removableStoragePath = WebAccessApplication.getSecondaryExternalDir(this);
        secondaryRootPath = WebAccessApplication.getStorageRootPath(this);
        sdCardRootPath = WebAccessApplication.getSdCardBackupPath(this);

        // Android 11（API level 30）以降
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later the SD card path is always the backup path; before that a
            // non-empty saved setting takes priority.
            currentPath = sdCardRootPath;
        } else {
            if ((WebAccessApplication.settings.sdCardSavePath == null) || (WebAccessApplication.settings.sdCardSavePath.isEmpty())) {
                currentPath = sdCardRootPath;
            } else {
                currentPath = WebAccessApplication.settings.sdCardSavePath;
                Log.d("LocalFileSelect", "sdcard my files folder(load setting): " + currentPath);
            }
        }

        // SDマウントチェック
        final String state = Environment.getExternalStorageState();
        // If primary storage is not mounted, a dialog that cannot be dismissed by tapping outside
        // is shown, and its only button is handled by FinishClickListener.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
            dialog.setPositiveButton(R.string.ok, new FinishClickListener(this, 0));
            dialog.setCancelable(false);
            dialog.setTitle(R.string.sd_card_not_available);
            dialog.setMessage(R.string.sd_card_not_available_msg);

            dialog.create().show();
        }

        Log.d("LocalFileSelect", "onCreate");

        // The layout must be set before initView, because initView looks up the list, footer and
        // buttons by id.
        setContentView(R.layout.local_file_select);
        setSupportActionBar((Toolbar) findViewById(R.id.local_file_select_toolbar));
        initView();
    }

    /**
     * Does nothing when there is no support action bar, for example if the toolbar was not set.
     */
    public final void setActionBarTitle(int title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    /**
     * A tap first lets the adapter open the item and then updates the title, the SD card
     * permission dialog, the back counter and the complete button from the adapter's new state.
     */
    public final class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 親ディレクトリへ遷移有効化
            setFolderUpEnabled(true);
            fileAdapter.onItemClick(parent, view, position, id);

            switch (selectMode) {
                case 1:
                    setActionBarTitle(R.string.local_file_list_title);
                    break;
                case 2:
                    setActionBarTitle(R.string.download_file_list_title);
                    break;
                case 3:
                    setActionBarTitle(R.string.local_directory_list_title);
                    break;
            }

            // The permission dialog may be shown by either check below. When both hold, it is
            // created once.
            if (fileAdapter.pendingRefresh) {
                showSdCardPermissionDialog();
            }

            if (fileAdapter.rootSelected) {
                // Settings are reloaded here so that the empty check below sees a root directory
                // saved since the screen opened.
                WebAccessApplication.loadAppSettings(getApplicationContext());
                if (WebAccessApplication.settings.sdCardRootDirectory.equals("") && !fileAdapter.pendingRefresh) {
                    showSdCardPermissionDialog();
                }
            }

            // A tap cancels a pending "press back again" state, so the next back press goes back
            // to the root list again instead of closing.
            backPressCount = 0;
            if (completeButton != null) {
                // In mode 1 the complete button is enabled only when at least one name is
                // selected; mode 3 can always return the current folder.
                if (selectMode == 1) {
                    if (new SelectedNameList(fileAdapter).size() != 0) {
                        completeButton.setEnabled(true);
                    } else {
                        completeButton.setEnabled(false);
                    }
                } else {
                    completeButton.setEnabled(true);

                }
            }
        }
    }

    public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

        @Override
        public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            fileAdapter.onItemLongClick(parent, view, position, id);

            // Returning true consumes the long press, so the normal click is not also fired for
            // it.
            return true;
        }
    }

    public final class CompleteWithListListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            Log.d("LocalFileSelect", "onClick");
            // The result is the launching Intent itself, with the selection added under "DATAS".
            getIntent().putExtra("DATAS", new SelectedNameList(fileAdapter));
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    public final class CompleteWithPathListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            String sdcardPath = fileAdapter.currentPath;
            Log.d("LocalFileSelect", "SDpath:" + sdcardPath);

            // The path and the Uri grant flags are added only while storage permission is held;
            // otherwise the screen closes without calling setResult, and the caller receives the
            // default RESULT_CANCELED.
            if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
                getIntent().putExtra("DATAS", sdcardPath);
                getIntent().addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setResult(RESULT_OK, getIntent());
            }
            finish();
        }
    }

    public final class CancelClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Builds a new dialog each time it is called and replaces permissionDialog and
     * permissionButton with the new one's views. The grant button starts disabled until
     * FlickTouchListener shows the second info panel.
     */
    public final void showSdCardPermissionDialog() {
        permissionDialog = new AppCompatDialog(this, R.style.Theme_WebAxs_AlertDialog);
        permissionDialog.setContentView(R.layout.sdcard_permission_dialog);
        permissionDialog.setTitle(getString(R.string.permission_get_sdcard_root_directory_alert_title));

        // Keeps the first two segments of sdCardRootPath without the leading slash, for example
        // "/storage/1234-ABCD/Android/data" gives "storage/1234-ABCD", shown as
        // "/storage/1234-ABCD". The path must have at least two segments or the second index
        // throws.
        String sdRoot = sdCardRootPath.replaceFirst("^/", "").split("/")[0] + "/" + sdCardRootPath.replaceFirst("^/", "").split("/")[1];
        String dialogMessage = getString(R.string.permission_get_sdcard_root_directory_alert_message, "/" + sdRoot);

        TextView message = (TextView) permissionDialog.findViewById(R.id.sdcard_permission_dialog_message);
        message.setText(dialogMessage);

        Button cancelButton = (Button) permissionDialog.findViewById(R.id.sdcard_permission_dialog_no_permission_button);
        cancelButton.setText(getString(R.string.permission_get_sdcard_root_directory_alert_negative_button));
        // Both buttons use OpenTreeClickListener with this activity; only the integer argument
        // differs, 1 for the decline button and 0 for the grant button.
        cancelButton.setOnClickListener(new OpenTreeClickListener(this, 1));

        permissionButton = (Button) permissionDialog.findViewById(R.id.sdcard_permission_dialog_permission_button);
        permissionButton.setText(getString(R.string.permission_get_sdcard_root_directory_alert_positive_button));
        permissionButton.setOnClickListener(new OpenTreeClickListener(this, 0));
        permissionButton.setEnabled(false);

        ImageView info1Image = (ImageView) permissionDialog.findViewById(R.id.sdcard_permission_dialog_info1_image);
        ImageView info2Image = (ImageView) permissionDialog.findViewById(R.id.sdcard_permission_dialog_info2_image);
        // Locale.toString starts with the language code, so any Japanese locale such as ja_JP gets
        // the Japanese instruction images and all others get the English ones.
        if (Locale.getDefault().toString().startsWith("ja")) {
            info1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sd_permission1ja));
            info2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sd_permission2ja));
        } else {
            info1Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sd_permission1en));
            info2Image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sd_permission2en));
        }

        ViewFlipper flipper = (ViewFlipper) permissionDialog.findViewById(R.id.sdcard_permission_dialog_flipper_view);

        View info1 = permissionDialog.findViewById(R.id.sdcard_permission_dialog_info1);
        View info2 = permissionDialog.findViewById(R.id.sdcard_permission_dialog_info2);
        flipper.setOnTouchListener(new FlickTouchListener(flipper, info1, info2));

        // The dialog cannot be cancelled by touching outside, and key presses go to
        // ActivityKeyListener instead.
        permissionDialog.setOnKeyListener(new ActivityKeyListener(1, this));
        permissionDialog.setCancelable(false);

        // An exception from show is only printed, so the screen stays up without the dialog.
        try {
            permissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the granted tree Uri can write to the given root, and if so saves it and, when
     * the root differs from currentPath, rebuilds the root list around it. Otherwise it shows the
     * root error unless the activity is already finishing. The result tells onFilePicked whether
     * to start migration.
     */
    public final boolean grantSdCardAccess(Uri tree, String absSdCardRootPath) {
        // ユーザがSDカードのアクセスを許可しTreeUriの取得に成功した場合
        boolean sdcardAccessGranted = WebAccessApplication.isStorageWritable(tree, absSdCardRootPath);
        if (sdcardAccessGranted) {
            WebAccessApplication.saveSdCardDirectory(tree, absSdCardRootPath);

            // Comparing first avoids reloading the list when the same root is granted again.
            if (!currentPath.equals(absSdCardRootPath)) {
                fileAdapter.showRoots(appDownloadDirectory, absSdCardRootPath);
                currentPath = absSdCardRootPath;
            }
        } else {
            if (!isFinishing()) {
                showSdCardRootError(this);
            }
        }

        return sdcardAccessGranted;
    }

    public final void showSdCardRootError(Context context) {
        Log.d("LocalFileSelect", "sdCardRootError");

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
        dialog.setPositiveButton(R.string.sdcard_root_directory_error_alert_button, new DialogDismissListener(5));
        dialog.setTitle(R.string.sdcard_root_directory_error_alert_title);

        // Same two-segment root as in showSdCardPermissionDialog, for example
        // "/storage/1234-ABCD".
        String sdRoot = sdCardRootPath.replaceFirst("^/", "").split("/")[0] + "/" + sdCardRootPath.replaceFirst("^/", "").split("/")[1];
        String dialogMessage = context.getString(R.string.sdcard_root_directory_error_alert_message, "/" + sdRoot);
        dialog.setMessage(dialogMessage);

        dialog.create().show();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Log.d("LocalFileSelect", "onCreateOptionsMenu");

        getMenuInflater().inflate(R.menu.menu_file_select, menu);
        // Called again after each invalidateOptionsMenu, so the folder-up item follows
        // folderUpEnabled.
        menu.findItem(R.id.menu_folder_up).setVisible(folderUpEnabled);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Goes to the parent folder unless the adapter is already at externalRoot, at
        // secondaryRootPath, or on the root list (an empty path). For example, with externalRoot
        // "/storage/emulated/0", going up from "/storage/emulated/0/Sub" loads the root itself and
        // then hides the item.
        if (item.getItemId() == R.id.menu_folder_up) {
                String folderPath = fileAdapter.currentPath;

                if (!folderPath.equals(externalRoot) && !folderPath.equals(secondaryRootPath) && !folderPath.equals("")) {
                    final File file = new File(folderPath);
                    final String parent = file.getParent();

                    fileAdapter.loadDirectory(parent);
                    if (Objects.equals(parent, externalRoot)
                            || (Objects.equals(parent, secondaryRootPath))) {
                        // The parent is a top level, so there is nothing further up and the item
                        // is hidden.
                        setFolderUpEnabled(false);
                    } else {
                        setFolderUpEnabled(true);
                    }
                } else {
                    setFolderUpEnabled(false);
                }
                if (completeButton != null) {
                    // In mode 1 the complete button is disabled after moving up, and it is enabled
                    // again only by a tap that leaves a selection; mode 3 can return the new
                    // folder at once.
                    if (selectMode == 1) {
                        completeButton.setEnabled(false);
                    } else {
                        completeButton.setEnabled(true);
                    }
                }
                return true;
        }
        return false;
    }

    // 親ディレクトリへ遷移有効化
    public final void setFolderUpEnabled(boolean enabled) {
        Log.v("LocalFileSelect", "set menu status: " + enabled);
        // The menu is rebuilt only when the value actually changes, which avoids needless
        // invalidation on repeated calls.
        if (enabled != folderUpEnabled) {
            folderUpEnabled = enabled;
            invalidateOptionsMenu();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Settings are reloaded on every key press, before the key is checked.
        WebAccessApplication.loadAppSettings(getBaseContext());

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }

        // With removable storage present, the first back press goes back to the root list and the
        // second closes; without it, back always closes at once.
        if (removableStoragePath != null) {
            Log.d("LocalFileSelect", "onKeyDown");
            // 2回以上バックボタン押下でアプリを閉じる
            if (backPressCount <= 0) {
                // initView rebuilds the adapter on the root list, and the folder-up item and
                // complete button are then cleared because there is no folder or selection on that
                // list.
                initView();
                // 親ディレクトリへ遷移無効化
                setFolderUpEnabled(false);
                if (completeButton != null) {
                    completeButton.setEnabled(false);
                }
                backPressCount++;
                return true;
            }
        }

        finish();
        return true;
    }

    /**
     * dialogMode 0 uses the download wording, 1 the upload wording, and any other value the
     * general storage wording. From Android 11 on the manage-storage dialog from PermissionUtils
     * is shown with permissionLauncher; before that a plain dialog with allow and deny buttons is
     * shown.
     */
    public final void requestStoragePermission(int dialogMode) {
        // The default title is kept on Android 11 and later only for the general case, since the 0
        // and 1 branches replace it.
        int titleResId = R.string.runtime_permission_storage_alert_title;
        int messageResId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (dialogMode) {
                case 0:
                    messageResId = R.string.runtime_permission_download_manage_storage_function_alert_message;
                    titleResId = R.string.runtime_permission_download_function_alert_title;
                    break;
                case 1:
                    messageResId = R.string.runtime_permission_upload_manage_storage_function_alert_message;
                    titleResId = R.string.runtime_permission_upload_function_alert_title;
                    break;
                default:
                    messageResId = R.string.runtime_permission_localstorage_manage_storage_function_alert_message;
                    break;
            }

            PermissionUtils.showManageStorageDialog(this, titleResId, messageResId, permissionLauncher, new OpenTreeClickListener(this, 1));
            return;
        }

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        localBuilder.setPositiveButton(getString(R.string.runtime_permission_alert_positive_button),
                new DialogClickListener(3, this));

        localBuilder.setNegativeButton(getString(R.string.runtime_permission_alert_negative_button),
                new FinishClickListener(this, 1));

        // The dialog is created before its title and message are chosen; both are set on the
        // dialog itself before it is shown.
        AlertDialog permissionAlert = localBuilder.create();

        switch (dialogMode) {
            case 0:
                titleResId = R.string.runtime_permission_download_function_alert_title;
                break;
            case 1:
                titleResId = R.string.runtime_permission_upload_function_alert_title;
                break;
            default:
                titleResId = R.string.runtime_permission_storage_alert_title;
                break;
        }

        permissionAlert.setTitle(getString(titleResId));

        switch (dialogMode) {
            case 0:
                messageResId = R.string.runtime_permission_download_function_alert_message;
                break;
            case 1:
                messageResId = R.string.runtime_permission_upload_function_alert_message;
                break;
            default:
                messageResId = R.string.runtime_permission_storage_alert_message;
                break;
        }

        permissionAlert.setMessage(getString(messageResId));
        permissionAlert.show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When a request is refused and the system would still show a rationale for that
        // permission, a toast is shown and the method returns. Refused storage also closes the
        // screen. In every other refused case a PermissionRetryRunnable for the same request code
        // is posted to the main thread.
        if (!PermissionUtils.allGranted(grantResults)) {
            switch (requestCode) {
                case 0:
                    // Request codes 0 and 1 both check the camera permission and differ only in
                    // the toast shown.
                    if (PermissionUtils.shouldShowRationale(this, PermissionUtils.cameraPermissions[0])) {
                        Toast.makeText(this, R.string.runtime_permission_no_camera_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case 1:
                    if (PermissionUtils.shouldShowRationale(this, PermissionUtils.cameraPermissions[0])) {
                        Toast.makeText(this, R.string.runtime_permission_no_video_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case 2:
                    if (PermissionUtils.shouldShowRationale(this, PermissionUtils.storagePermissions[0])) {
                        Toast.makeText(this, R.string.runtime_permission_no_storage_toast, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    break;
                case 3:
                    if (PermissionUtils.shouldShowRationale(this, PermissionUtils.phoneStatePermissions[0])) {
                        Toast.makeText(this, R.string.runtime_permission_no_phone_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                default:
                    break;
            }

            Handler localHandler = new Handler(Looper.getMainLooper());
            PermissionRetryRunnable retryRunnable = new PermissionRetryRunnable(requestCode, 2, this);
            localHandler.post(retryRunnable);
        } else if (requestCode == 2) {
            initView();
        }
    }

    @Override
    public final void onFileSelected(Uri rootUri, String rootPath, String displayName) {
        // On Android 10 and earlier, during a reload, the picked rootPath is saved as is, without
        // the write check; otherwise the pick goes through grantSdCardAccess using displayName as
        // the root path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && WebAccessApplication.reloadRequired) {
            Log.d("migrationSDCard", "change to SD card root path to " + rootPath);

            WebAccessApplication.saveSdCardDirectory(rootUri, rootPath);

            if (!currentPath.equals(rootPath)) {
                fileAdapter.showRoots(appDownloadDirectory, rootPath);
                currentPath = rootPath;
            }
        } else {
            grantSdCardAccess(rootUri, displayName);
        }
    }

    @Override
    public final void onFilePicked(Uri rootUri, String rootPath, String displayName) {
        // Migration starts only after access has been checked and saved, and only if the
        // application returned a thread for it.
        boolean accessGranted = grantSdCardAccess(rootUri, displayName);

        if (accessGranted) {
            Thread thread = WebAccessApplication.instance.startSdCardMigration(rootPath, displayName);

            if (thread != null) {
                thread.start();
            }
        }
    }
}
