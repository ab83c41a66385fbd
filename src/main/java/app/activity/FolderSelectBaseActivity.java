/*
 * Lets the user browse and pick a folder, either in local external storage or on a NAS account
 * passed in the launching intent. Subclasses provide the views through initLayout, which onCreate
 * calls first. listFolders reads local folders at once and rebuilds the folder list and its
 * adapter. When storageType is NAS, folders are requested by starting a NasListLoadTask for
 * selectedPath, and the first one runs after a login check. In local mode a row tap pushes the old
 * path onto pathStack and the back key pops it, while currentPath, selectedPath and goingBack
 * carry the position between these steps.
 */
package app.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import androidx.appcompat.app.AlertDialog;

import app.folder.select.FolderAdapter;
import app.backup.BackupController;
import app.folder.FolderItem;
import app.folder.browse.FolderBrowseHost;
import folders.FolderEntry;
import app.nas.NasProtocol;
import app.elbenix.NasListLoadTask;
import app.sync.ProgressDialogTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

import storage.BackupConfig;
import storage.BackupTarget;

public abstract class FolderSelectBaseActivity extends BaseActivity implements FolderBrowseHost, FolderAdapter.SelectionListener {

    /**
     * When true, onListClick ignores every row tap, so no folder can be entered.
     */
    public boolean isTop;
    /**
     * NAS account from the "nas" extra; the code casts it to Nas wherever storageType is read, so
     * it must be a Nas.
     */
    public BackupConfig nasAccount;
    public boolean isSetting;
    /**
     * Chooses NAS listing over local files in onCreate, onListClick and onKeyDown.
     */
    public boolean isNas;
    /**
     * Directories only, from the last local listing; onListClick indexes it by row position.
     */
    public ArrayList<FolderItem> folders;
    /**
     * Folder shown now; in local mode it changes only after a listing succeeds.
     */
    public String currentPath;
    public boolean canSelect = true;
    public int listViewId;

    // index of the selected list row, -1 while nothing is selected
    public int selectedIndex = -1;
    /**
     * Parent paths pushed on each local descent and popped by the back key.
     */
    public Stack<String> pathStack;
    /**
     * Path of the folder being opened, or of the NAS folder requested last.
     */
    public String selectedPath;
    public boolean goingBack;
    /**
     * True until the first NAS listing has arrived; that listing leaves the back stack as it is.
     */
    public boolean skipHistory = true;

    public FolderSelectBaseActivity() {
    }

    /**
     * Needs the layout from initLayout, since the select button is looked up by id.
     */
    public final void resetSelectButton() {
        Button selectButton = (Button)this.findViewById(R.id.select_button);
        selectButton.setEnabled(false);
        this.selectedIndex = -1;
    }

    public final void listFolders(String path) throws FileNotFoundException {
        // listFiles returns null when the path is not a directory or cannot be read; that becomes
        // the FileNotFoundException below and leaves the shown list as it was.
        File[] fileFolders = (new File(path)).listFiles();
        if (fileFolders != null) {
            this.folders = new ArrayList();

            for (File folder : fileFolders) {
                // Plain files are skipped, so only subfolders become rows.
                if (folder.isDirectory()) {
                    FolderItem scriptWrapper = new FolderItem(folder.getName());
                    this.folders.add(scriptWrapper);
                }
            }

            // The selection is cleared before the new adapter is set, because row positions from
            // the old list no longer match.
            this.resetSelectButton();
            ListView listView = (ListView)this.findViewById(this.listViewId);
            FolderAdapter itemsAdapter = new FolderAdapter(this, this.folders, this);
            listView.setAdapter(itemsAdapter);
            listView.setOnItemClickListener(new FolderItemClickListener(this));
        }
        else {
            throw new FileNotFoundException();
        }
    }

    /**
     * Opens the tapped folder. Local mode lists it first and only on success pushes the old path
     * and moves currentPath, so a failed listing shows the error dialog and leaves the position
     * unchanged. NAS mode hands the new path to a NasListLoadTask and does nothing when
     * storageType is not NAS.
     */
    public final void onListClick(int position) {
        LogUtil.v("AbstractFolderSelectActivity", "onListClick is called");
        if (!this.isTop) {
            FolderEntry item = this.folders.get(position);
            if (this.isNas) {
                this.goingBack = false;
                if (((Nas)this.nasAccount).storageType == BackupTarget.ConnectionMode.NAS) {
                    this.selectedPath = this.currentPath + "/" + item.name;
                    // Joining can double a slash, e.g. currentPath "/" and item "Photos" give
                    // "//Photos", which becomes "/Photos".
                    this.selectedPath = this.selectedPath.replaceAll("//", "/");
                    LogUtil.i("AbstractFolderSelectActivity", "[Nas]Ls\u30bf\u30b9\u30af\u767a\u884c");
                    (new NasListLoadTask(this, this.nasAccount, this.selectedPath)).execute(new Void[0]);
                }
            }
            else {
                try {
                    // E.g. currentPath "/sdcard" and item "DCIM" give "/sdcard/DCIM"; on success
                    // "/sdcard" is pushed and currentPath becomes "/sdcard/DCIM".
                    this.selectedPath = this.currentPath + "/" + item.name;
                    this.listFolders(this.selectedPath);
                    this.goingBack = false;
                    this.pathStack.push(this.currentPath);
                    this.currentPath = this.selectedPath;
                }
                catch (Exception e) {
                    this.showErrorDialog();
                    return;
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout();
        // The launching intent must carry extras; a missing boolean extra reads as false.
        Bundle extras = this.getIntent().getExtras();
        this.pathStack = new Stack();
        Map<String, Integer> pathScroll = new HashMap();
        this.isTop = extras.getBoolean("isTop");
        this.isSetting = extras.getBoolean("isSetting");
        this.isNas = extras.getBoolean("isNas");
        boolean isBackup = extras.getBoolean("isBackup");
        if (this.isNas) {
            // From API 33 the typed getSerializable overload is used; older releases cast the
            // untyped result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.nasAccount = extras.getSerializable("nas", BackupConfig.class);
            } else {
                this.nasAccount = (BackupConfig) extras.getSerializable("nas");
            }

            // Checks that the account can log in, then logs out again; doInBackground returns 0 on
            // success and -1 on failure.
            ProgressDialogTask<Void> loginTask = new ProgressDialogTask<Void>(this) {
                @Override
                public final Integer doInBackground(Void... params) {
                    BackupConfig nas = FolderSelectBaseActivity.this.nasAccount;
                    NasProtocol nasProtocol;
                    // Only NAS storage gets a NasProtocol, built after the redirect status is
                    // fetched; other modes pass null to BackupController.
                    if (((Nas)nas).storageType == BackupTarget.ConnectionMode.NAS) {
                        Nas nasInfo = (Nas)nas;
                        nasInfo.serverUrl = nasInfo.serverUrl;
                        nasInfo.getRedirectStatus();
                        nasProtocol = new NasProtocol(nasInfo);
                    }
                    else {
                        nasProtocol = null;
                    }

                    BackupController controller = new BackupController(FolderSelectBaseActivity.this.nasAccount, nasProtocol);
                    if (!controller.login()) {
                        LogUtil.e("AbstractFolderSelectActivity", "\u30ed\u30b0\u30a4\u30f3\u5931\u6557");
                        return -1;
                    }
                    else {
                        Log.d("AbstractFolderSelectActivity", "login ok");
                        controller.logout();
                        return 0;
                    }
                }

                @Override
                public final void onPostExecute(Integer result) {
                    // For NAS storage the listing starts at the root "/"; the progress dialog is
                    // dismissed afterwards in either case.
                    if (((Nas)FolderSelectBaseActivity.this.nasAccount).storageType == BackupTarget.ConnectionMode.NAS) {
                        FolderSelectBaseActivity.this.selectedPath = "/";
                        LogUtil.i("AbstractFolderSelectActivity", "[Nas]Ls\u30bf\u30b9\u30af\u767a\u884c(\u30eb\u30fc\u30c8)");
                        new NasListLoadTask(FolderSelectBaseActivity.this, FolderSelectBaseActivity.this.nasAccount, FolderSelectBaseActivity.this.selectedPath).execute(new Void[0]);
                    }

                    super.dismissDialog();
                }

                @Override
                public final void onPreExecute() {
                    super.onPreExecute();
                }
            };
            loginTask.execute((Void) null);
        }
        else {
            // Local mode starts at the external storage directory; currentPath is set only if that
            // listing succeeds.
            this.selectedPath = Environment.getExternalStorageDirectory().getPath();
            String msg;
            if (this.selectedPath == null) {
                msg = "SD\u30ab\u30fc\u30c9\u7121\u3057";
                LogUtil.e("AbstractFolderSelectActivity", msg);
                this.showErrorDialog();
            }
            else {
                try {
                    this.listFolders(this.selectedPath);
                    this.currentPath = this.selectedPath;
                }
                catch (FileNotFoundException e) {
                    msg = "File\u306a\u3057" + e;
                    LogUtil.e("AbstractFolderSelectActivity", msg);
                    this.showErrorDialog();
                }
            }

        }
    }

    /**
     * Must set a content view holding R.id.select_button and the list named by listViewId, since
     * onCreate calls it before any view lookup.
     */
    public abstract void initLayout();

    /**
     * Shows a single-button alert for a failed folder read; the OK button has no listener, so it
     * only closes the dialog.
     */
    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.folder_get_error);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null);
        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // An empty stack means the start folder, so back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.pathStack.isEmpty()) {
                this.finish();
                return false;
            }

            // In NAS mode the previous path is only peeked, not popped, and goingBack is set
            // before the listing task starts.
            if (this.isNas) {
                this.goingBack = true;
                if (((Nas)this.nasAccount).storageType == BackupTarget.ConnectionMode.NAS) {
                    this.selectedPath = this.pathStack.peek();
                    LogUtil.i("AbstractFolderSelectActivity", "[Nas]Ls\u30bf\u30b9\u30af\u767a\u884c(BACK key)");
                    new NasListLoadTask(this, this.nasAccount, this.selectedPath).execute(new Void[0]);
                }
            }
            else {
                try {
                    // Lists the parent before popping, so a failed listing keeps the stack and
                    // currentPath. E.g. stack ["/sdcard"] with currentPath "/sdcard/DCIM" ends as
                    // an empty stack and "/sdcard", and the next back press finishes.
                    this.listFolders(this.pathStack.peek());
                    this.goingBack = true;
                    this.currentPath = this.pathStack.pop();
                }
                catch (Exception e) {
                    this.showErrorDialog();
                    return true;
                }
            }
            return true;
        }

        // Other keys go to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

}
