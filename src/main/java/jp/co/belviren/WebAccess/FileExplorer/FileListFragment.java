/*
 * Shows one directory of a NAS storage inside the host activity's navigation graph and handles
 * what the user does from it: browsing, opening files, long-tap menus, edit-mode selection, folder
 * creation, uploads, downloads and the permission prompts these need. The listing lives in a
 * fragment-scoped FileListViewModel that three adapters (grid, list, tile) read. An
 * activity-scoped ContentViewModel carries the login/share view state and the LoginManager shared
 * with other screens. onCreateView checks the layout and fetches the shared model; onViewCreated
 * then builds dialogs, adapters and the back callback, and either reuses the loaded listing or
 * starts a load task chosen from the navigation arguments. Every ActivityResultLauncher is
 * registered in the constructor, and thumbnail and tile taps take a permit from the static
 * FileViewActivity.fileLock semaphore before opening an item.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.navigation.fragment.NavHostFragment;

import api.ApiResponse;
import app.task.CancelMonitor;
import nas.command.NasCommandBase;
import image.download.DownloadListener;
import image.download.DownloadManager;
import image.download.ThumbnailLoader;
import app.model.file.FileItem;
import app.model.file.FileItemBase;
import app.model.file.FileListing;
import app.model.file.NasContentList;
import app.model.file.NasFileInfo;
import app.filebrowser.ContentViewModel;
import app.filebrowser.FileListViewModel;
import app.filebrowser.FileNameList;
import app.ui3.ActionFileListToLogin;
import app.ui3.ActionPopupTopDirectory;
import app.ui3.ActionToNextFileList;
import app.ui3.ConfirmClickListener;
import app.ui3.DialogDismissListener;
import app.ui3.FileListAction;
import app.ui3.FileListContract;
import app.ui3.FileListActionListener;
import app.ui3.FileListFragmentArgs;
import app.ui3.FileListInfoRunnable;
import app.ui3.FileListLoadTask;
import app.ui3.FileListMenuProvider;
import app.ui3.PermissionDialogClickListener;
import app.ui3.FileListResultCallback;
import app.ui3.FileListResultHandler;
import app.ui3.FileListTaskClickListener;
import app.ui3.FileListToFileViewArgs;
import app.ui3.FileViewLoadTask;
import app.ui3.FileViewState;
import app.ui3.LoadFileListTask;
import app.ui3.MultiActionClickListener;
import app.ui3.PermissionRequestClickListener;
import app.ui3.SharedListLoadTask;
import app.ui3.TaskRunnable;
import app.media.FileUtil;
import app.media.InputHelper;
import app.util.PermissionUtils;
import nas.protocol.NasCommand;
import nas.protocol.MakeDirRequest;
import nas.protocol.ProgressTask;
import storage.BackupTarget;
import app.fileexplorer.ui.BaseThumbAdapter;
import app.fileexplorer.ui.ConfirmDialogActionListener;
import app.fileexplorer.ui.DialogActionListener;
import app.fileexplorer.ui.DialogClickListener;
import app.fileexplorer.ui.DirAccessCheckTask;
import app.fileexplorer.ui.DownloadTask;
import app.fileexplorer.ui.EditMenu;
import app.fileexplorer.ui.LoginManager;
import app.fileexplorer.ui.LongTapDialog;
import app.fileexplorer.ui.ThumbGridAdapter;
import app.fileexplorer.ui.ThumbListAdapter;
import app.fileexplorer.ui.ThumbTileAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Acts as the DownloadListener for all three adapters, through onStart(FileItem) and onEnd, and as
 * the LoginManager's logout listener, so an automatic logout arrives in onAutoLogout.
 */
public class FileListFragment extends Fragment implements DownloadListener, LoginManager.LogoutListener {
    public static final int DEFAULT_CODE = 0;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; changing one side without the other
     * loses the saved capture path, queued download list or logout flag after recreation.
     */
    private static final String FLF_CAPTURE_PATH = "flfCapturePath";
    private static final String FLF_DOWNLOAD_FILES = "flfDownloadFiles";
    private static final String FLF_LOGOUT = "flfDoLogout";
    private static final String TAG = "FileListFragment";
    /**
     * Index of the tapped item in the view model's source list. The click listeners set it through
     * toSourceIndex or resolveIndex, and openSelectedItem, openWithDownload and ShareTask read it.
     */
    public int selectedIndex;
    /**
     * Path of the photo file handed to the camera by launchCamera and uploaded by startUpload in
     * mode 2. It is saved in the bundle so it survives the fragment being recreated while the
     * camera is in front.
     */
    public String capturePath;
    /**
     * The LoginManager taken from sharedViewModel.loader in onViewCreated; it is used for logout
     * calls and for its auto-logout timer in cancelPendingLoad.
     */
    public LoginManager protocolHolder;
    public EditMenu editMenu;
    public LongTapDialog longTapDialog;
    public GridView thumbGrid;
    public ThumbGridAdapter thumbGridAdapter;
    public ListView listView;
    public ThumbListAdapter listAdapter;
    public TextView thumbViewText;
    /**
     * The show*View methods set both fields to the chosen adapter; notifyAdapterChanged and
     * onStart(FileItem) redraw activeAdapter, which setCurrentAdapter assigns.
     */
    public BaseThumbAdapter currentAdapter;
    public BaseThumbAdapter activeAdapter;
    public GridView tileGrid;
    public ThumbTileAdapter tileAdapter;
    /**
     * View state recorded at the last full load; onViewCreated reuses the existing listing only
     * while sharedViewModel.viewState still equals it.
     */
    public ContentViewModel.ViewState previousMode;
    /**
     * These dialogs are built once per view in onViewCreated and shown many times.
     * showCommandDialog also replaces alertDialog for protocol errors.
     */
    public AlertDialog takeMenuDialog;
    public AlertDialog uploadSourceDialog;
    public AlertDialog folderNameDialog;
    /**
     * Input and red error label of folderNameDialog; FolderNameWatcher validates the input on each
     * change and CreateFolderTask reads it.
     */
    public TextView folderErrorText;
    public EditText folderNameEdit;
    public AlertDialog alertDialog;
    public EditText renameEdit;
    /**
     * Items behind a list dialog; ListItemDialogClickListener indexes this list with the clicked
     * position.
     */
    public ArrayList<FileItem> dialogItems;
    public FileListViewModel viewModel;
    /**
     * Activity-scoped model that holds viewState, the LoginManager and the paths of directories
     * that need reloading.
     */
    public ContentViewModel sharedViewModel;
    /**
     * Storage backend in use; onViewCreated sets it from the navigation arguments, and it is cast
     * to Nas wherever navigation arguments are built.
     */
    public BackupTarget protocol;
    /**
     * Pending-upload selector read by startUpload: 1 means nothing pending, 2 uploads capturePath,
     * 3 uploads pickupUri and 4 uploads filePathList. startUpload resets it to 1 before uploading,
     * and onViewCreated passes downloadAuto as true only while it is 1.
     */
    public int uploadMode = 1;
    /**
     * Source URI for upload mode 3; filePathList below is the list for mode 4.
     */
    public Uri pickupUri = null;
    public List<String> filePathList = null;
    /**
     * The launchers are final and created in the constructor because registerForActivityResult
     * must be called before the fragment is created. Each is paired with a FileListResultCallback
     * or FileListResultHandler that carries a number of its own.
     */
    public final ActivityResultLauncher captureLauncher;
    public final ActivityResultLauncher videoCaptureLauncher;
    public final ActivityResultLauncher pickMediaLauncher;
    public final ActivityResultLauncher pickFileLauncher;
    /**
     * Destination of a queued download. A non-null value lets startDownload or
     * startDownloadCurrent start it, and startDownload sets it back to null.
     */
    public String downloadDestPath;
    /**
     * Items of the queued download; onCreate restores them from the saved NasContentList.
     */
    public ArrayList<FileItem> downloadFiles;
    public final ActivityResultLauncher permissionsLauncher;
    public final ActivityResultLauncher cameraPermissionRequest;
    public final ActivityResultLauncher videoCameraPermissionRequest;
    public int pendingRequest;
    public final ActivityResultLauncher audioPermissionLauncher;
    public final ActivityResultLauncher musicPermissionLauncher;
    public final ActivityResultLauncher notificationPermissionLauncher;
    public final ActivityResultLauncher uploadManageStorageLauncher;
    public final ActivityResultLauncher uploadStoragePermissionLauncher;
    public final ActivityResultLauncher storagePermissionLauncher;
    public final ActivityResultLauncher takeManageStorageLauncher;
    public final ActivityResultLauncher takeStoragePermissionLauncher;
    public final ActivityResultLauncher mediaPermissionLauncher;
    public final ActivityResultLauncher filesManageStorageLauncher;
    public final ActivityResultLauncher filesStoragePermissionLauncher;
    /**
     * Position passed to the image viewer as targetImageIdx. A thumbnail tap sets it to the index
     * within imageIndices, and a tile tap sets it to the raw adapter position.
     */
    public int selectedPosition;
    /**
     * Back handling for this screen. onViewCreated registers it disabled, and updateEditMenu turns
     * it on or off.
     */
    public OnBackPressedCallback backCallback;
    /**
     * The visible view: showListView sets 1, showGridView 2 and showTileView 3. It is separate
     * from viewModel.viewMode.
     */
    public int viewMode;
    /**
     * The constructor sets it to true. While it is true, onAutoLogout marks its top-directory
     * navigation with onLogout, and onViewCreated passes it to FileListLoadTask.
     */
    public final boolean allowLogoutPopup;
    /**
     * Set once the logout-time top-directory load has started, and saved in the bundle, so a
     * recreated view does not start that load again.
     */
    public boolean logoutPending;

    /**
     * Runs a DirAccessCheckTask on the target directory and starts the upload thread only from its
     * onSuccess. onResult handles failures: 0 shows the session-error dialog and any other value
     * logs out. Returns at once, with a log line, when the fragment has no activity.
     */
    public static void uploadFile(FileListFragment fileListFragment, WebAccessService webAccessService,
            BackupTarget backupTarget, FileListViewModel viewModel, FileItem fileItem, String path) {
        FragmentActivity activity = fileListFragment.getActivity();
        if (activity == null) {
            Log.e(TAG, "[upload] activity is null");
            return;
        }
        // The result callback reaches the fragment only through this reference and does nothing
        // once it has been cleared.
        WeakReference<FileListFragment> fileListFragmentWeakReference = new WeakReference<>(fileListFragment);
        Log.d(TAG, "uploadFileData");
        Log.d(TAG, "[upload] path = " + path);
        // imageSize is a Pair logged as first x second.
        Log.d(TAG, "[upload] image setting = " + WebAccessApplication.settings.imageSize.first + "x"
                + WebAccessApplication.settings.imageSize.second);
        DirAccessCheckTask task = new DirAccessCheckTask(activity, fileListFragment, backupTarget, null) {
            @Override
            public final void onSuccess() {
                // TaskRunnable receives the local path, target directory, view model, service and
                // backend, and runs on a new thread rather than on the callback's thread.
                new Thread(new TaskRunnable(path, viewModel, fileItem, webAccessService, backupTarget)).start();
            }

            @Override
            public final void onResult(int result) {
                FileListFragment fragment = fileListFragmentWeakReference.get();
                if (fragment == null) {
                    return;
                }
                if (result == 0) {
                    fragment.showSessionError();
                } else {
                    fragment.handleLogout();
                }
            }
        };
        task.targetDir = fileItem;
        task.execute(new Void[]{null});
    }

    /**
     * Opens the item at selectedIndex according to its media type, computed as getMediaType()
     * minus one. Every branch returns, so at most one action runs per call. Nothing happens when
     * the activity is gone or destroyed.
     */
    public static void openSelectedItem(FileListFragment fileListFragment) {
        FragmentActivity activity = fileListFragment.getAliveActivity();
        if (activity == null) {
            return;
        }
        FileListViewModel viewModel = fileListFragment.viewModel;
        int index = fileListFragment.selectedIndex;
        Log.e("FileListViewModel", "getMediaType : index = " + index);
        // files is indexed by the position within a page, so the source index is reduced modulo
        // pageSize: with pageSize 100, index 250 reads files.get(50).
        int mediaType = viewModel.files.get(index % viewModel.pageSize).getMediaType() - 1;
        // Type 1 only vibrates, and no file is opened.
        if (mediaType == 1) {
            InputHelper.vibrate(activity);
            return;
        }
        // Types 2, 7 and 8 go through ShareTask, which asks the backend for a share URL and opens
        // it with a VIEW intent.
        if (mediaType == 2 || mediaType == 7 || mediaType == 8) {
            Log.d(TAG, "movie is NAS content.");
            fileListFragment.new ShareTask(activity).execute(new Void[0]);
            return;
        }
        // Type 3 starts playback at the item's position within musicIndices; indexOf gives -1 when
        // selectedIndex is not in that list.
        if (mediaType == 3) {
            Log.d(TAG, "AUDIO ICON Pushed");
            int selected = fileListFragment.selectedIndex;
            fileListFragment.startAudioPlayback(activity, fileListFragment.viewModel.musicIndices.indexOf(selected));
            return;
        }
        // Types 6 and 12 open the file view with this item's content info. This happens only for a
        // NasFileInfo on a Nas backend, and only while this fragment is still the current
        // navigation destination, because navigating an action from another destination throws.
        if (mediaType == 6 || mediaType == 12) {
            int sourceIndex = fileListFragment.viewModel.toSourceIndex(fileListFragment.selectedIndex);
            FileItem item = fileListFragment.viewModel.loadItem(sourceIndex);
            if (item instanceof NasFileInfo && fileListFragment.protocol instanceof Nas
                    && fileListFragment.isFileListShown()) {
                NasFileInfo nasFileInfo = (NasFileInfo) item;
                Nas nas = (Nas) fileListFragment.protocol;
                NasContentInfoSerializable contentInfo = nasFileInfo.toContentInfo();
                FileListToFileViewArgs fileListToFileViewArgs = new FileListToFileViewArgs(nas, contentInfo);
                NavHostFragment.findNavController(fileListFragment).navigate(fileListToFileViewArgs);
            }
            return;
        }
        // Every other type except 13 is downloaded to local storage and handed to an external app.
        if (mediaType != 13) {
            fileListFragment.openWithDownload();
            return;
        }
        // Type 13 opens the viewer without content info. The view model goes through the
        // application-level sdCardMigrator field, which onViewCreated sets back to null when a
        // list is shown again, and the image position goes through targetImageIdx.
        Log.d(TAG, "showPlayerView : index = " + fileListFragment.selectedPosition);
        if (fileListFragment.protocol instanceof Nas && fileListFragment.isFileListShown()) {
            WebAccessApplication.instance.sdCardMigrator = fileListFragment.viewModel;
            Nas nas = (Nas) fileListFragment.protocol;
            FileListToFileViewArgs fileListToFileViewArgs = new FileListToFileViewArgs(nas, null);
            int position = fileListFragment.selectedPosition;
            fileListToFileViewArgs.values.put("targetImageIdx", position);
            NavHostFragment.findNavController(fileListFragment).navigate(fileListToFileViewArgs);
        }
    }

    /**
     * Permission checks run in order: notification (API 33+, unless already checked), then
     * storage, then the take menu is shown. Storage uses the manage-storage dialog on API 30+ and
     * a runtime request below that. When getActivity() is null, the checks are skipped and the menu is shown
     * directly.
     */
    public final void onMenuTakeButtonClick() {
        ContextWrapper wrapper = getActivity();
        if (wrapper != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU && !FileViewActivity.checkNotification
                    && !PermissionUtils.hasPermissions(wrapper.getBaseContext(), PermissionUtils.notificationPermissions)) {
                FragmentActivity activity = getAliveActivity();
                if (activity != null) {
                    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                R.style.Theme_WebAxs_AlertDialog);
                        // The notification dialog for the take flow gives code 0 to both buttons,
                        // where the upload flow uses 2 and the pending-files flow uses 1.
                        builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button,
                                new PermissionDialogClickListener(this, 0));
                        builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                                new FileListActionListener(this, 0));
                        builder.setTitle(R.string.runtime_permission_upload_notification_function_alert_title);
                        builder.setMessage(R.string.runtime_permission_upload_notification_function_alert_message);
                        builder.create().show();
                    } else {
                        onMenuTakeButtonClick();
                    }
                }
                return;
            }
            // The take-specific launchers are used so the results arrive at FileListResultCallback
            // 2 (manage storage) or FileListResultHandler 2 (runtime request), not at the upload
            // ones.
            if (!PermissionUtils.hasPermissions(wrapper.getBaseContext(), PermissionUtils.storagePermissions)) {
                if (sdkInt >= Build.VERSION_CODES.R) {
                    showManageStoragePermissionDialog(takeManageStorageLauncher);
                } else {
                    showStoragePermissionDialog(takeStoragePermissionLauncher);
                }
                return;
            }
        }
        // show() can throw once the window is no longer valid; the failure is only logged.
        try {
            takeMenuDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, "onMenuTakeButtonClick exception", ex);
        }
    }

    /**
     * Asks the user to log in again after a session error. OK hands over to
     * FileListReloginClickListener, and Cancel logs out in the background and then leaves through
     * onAutoLogout. Does nothing without a live activity.
     */
    public final void showSessionError() {
        FragmentActivity activity = getAliveActivity();
        if (activity == null) {
            return;
        }
        Log.w(TAG, "onSessionError");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(activity.getString(R.string.ok), new FileListReloginClickListener(this, activity));
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // logout runs in doInBackground, off the UI thread. onPostExecute then navigates
                // through onAutoLogout, and finishTask(0) closes the progress task.
                new ProgressTask(activity, true) {
                    @Override
                    public final Object doInBackground(Object[] params) {
                        FileListFragment.this.protocolHolder.logout();
                        return 0;
                    }

                    @Override
                    public final void onPostExecute(Object result) {
                        FileListFragment.this.onAutoLogout();
                        finishTask(0);
                    }

                    @Override
                    public final void onPreExecute() {}
                }.execute(new Void[]{null});
            }
        });
        // Back or an outside tap only closes the dialog, with neither re-login nor logout.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setTitle(activity.getString(R.string.session_error));
        dialog.setMessage(activity.getString(R.string.re_login_message));
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the item at selectedIndex into a scratch folder on external storage and opens it
     * with a VIEW intent. Without storage permission only a permission dialog is shown, and with
     * storage not mounted only an error, so the user must tap the item again afterwards.
     */
    public final void openWithDownload() {
        FragmentActivity activity = getAliveActivity();
        if (activity == null) {
            return;
        }
        Log.d(TAG, "openWithDownload : index = " + selectedIndex);
        if (!PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.storagePermissions)) {
            FragmentActivity activity2 = getAliveActivity();
            if (activity2 != null) {
                // On API 30 and above, PermissionUtils shows its manage-storage dialog with null
                // launcher and callback. Below that, a runtime-permission dialog is built whose OK
                // goes to PermissionDialogClickListener 3 and whose Cancel goes to
                // DialogDismissListener 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PermissionUtils.showManageStorageDialog(activity2,
                            R.string.runtime_permission_imageview_alert_title,
                            R.string.runtime_permission_fileview_manage_storage_function_alert_message,
                            null,
                            null
                    );
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity2,
                            R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(activity2.getString(R.string.runtime_permission_alert_positive_button),
                            new PermissionDialogClickListener(this, 3));
                    builder.setNegativeButton(activity2.getString(R.string.runtime_permission_alert_negative_button),
                            new DialogDismissListener(1));
                    AlertDialog dialog = builder.create();
                    dialog.setTitle(activity2.getString(R.string.runtime_permission_fileview_alert_title));
                    dialog.setMessage(activity2.getString(R.string.runtime_permission_fileview_alert_message));
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return;
        }
        // The literal equals Environment.MEDIA_MOUNTED, so any other state, including read-only,
        // stops here with an error dialog.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            try {
                showAlertDialog(
                        activity.getString(R.string.sd_card_not_available),
                        activity.getString(R.string.sd_card_not_available_msg));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        new ProgressTask(activity, null, true, R.string.now_loading) {
            // Per-run state that onPreExecute fills on the UI thread and doInBackground reads. A
            // null localPath marks a rejected file name.
            public String localPath;
            public FileItem item;
            public NasCommandBase command;
            public CancelMonitor monitor;

            // Copies the downloaded image into the media store and parses the URI string the store
            // reports. The caller catches any failure here and continues with a null URI.
            private Uri insertImage(Activity activity2, File imageFile) throws FileNotFoundException {
                ContentResolver contentResolver = activity2.getContentResolver();
                String absolutePath = imageFile.getAbsolutePath();
                Log.d(TAG, "imagePath:" + absolutePath);
                return Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, absolutePath, null, null));
            }

            @Override
            public final Object doInBackground(Object[] params) {
                // -1 is not 200, so for a rejected name onPostExecute shows the file_get_error
                // dialog and no transfer takes place.
                if (this.localPath == null) {
                    return -1;
                }
                // Kept in a field so cancelTask can signal the running download.
                CancelMonitor cancelMonitor = this.monitor = new CancelMonitor(0);
                FileItem fileItem = this.item;
                // The item's known size is passed with the destination path. Only the response
                // code is returned, and onPostExecute treats 200 as success.
                return this.command.download(cancelMonitor, fileItem, this.localPath, fileItem.getSize(), activity).code;
            }

            @Override
            public final void onPostExecute(Object result) {
                Integer boxedCode = (Integer) result;
                // If the activity was released during the download, nothing is shown and
                // finishTask is not reached.
                Activity activity2 = this.activityRef.get();
                if (activity2 == null) {
                    return;
                }
                int resultCode = boxedCode;
                FileListFragment fileListFragment = FileListFragment.this;
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    try {
                        Intent intent = new Intent();
                        File file = new File(this.localPath);
                        // The file is exposed through the app's FileProvider authority, so the
                        // receiving app reads it under the URI grants set below.
                        Uri uri = FileProvider.getUriForFile(activity2.getBaseContext(), "jp.co.belviren.WebAccess", file);
                        Log.d(TAG, "uri:" + uri);
                        intent.setDataAndType(uri, this.item.getMimeType());
                        // For image MIME types whose URI is not already a content: URI, the file
                        // is also inserted into the media store and that URI is used instead; a
                        // failed insert leaves uri null.
                        if (this.item.getMimeType() != null && this.item.getMimeType().contains("image")
                                && !uri.toString().contains("content:")) {
                            // Image viewers get a content: URI from the media store
                            try {
                                intent.setDataAndType(uri, this.item.getMimeType());
                                uri = insertImage(activity2, file);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                uri = null;
                            }
                        }
                        // Set again after the branch so the intent carries whichever URI was
                        // finally chosen.
                        intent.setDataAndType(uri, this.item.getMimeType());
                        intent.setAction("android.intent.action.VIEW");
                        // NEW_TASK and RESET_TASK_IF_NEEDED start the viewer in its own task, and
                        // the two GRANT flags give it read and write access to the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // A SecurityException from the launch is only logged.
                        // ActivityNotFoundException reaches the outer catch and shows the
                        // cannot_find_player toast.
                        try {
                            fileListFragment.startActivity(intent);
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity2, activity2.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any code other than 200, including the -1 for a rejected name, shows the
                    // generic file-get error.
                    try {
                        fileListFragment.showAlertDialog(activity2.getString(R.string.error),
                                activity2.getString(R.string.file_get_error));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                finishTask(0);
            }

            // Runs on the UI thread before doInBackground. It picks the item, empties the scratch
            // folder, checks the target path and takes the protocol command object.
            @Override
            public final void onPreExecute() {
                FileListFragment fileListFragment = FileListFragment.this;
                this.item = fileListFragment.viewModel.loadItem(fileListFragment.selectedIndex);
                String dirPath = Environment.getExternalStorageDirectory() + "/Acme/WebAccess/Open/";
                Log.d(TAG, "dirPath:" + dirPath);
                // Every file in the folder is deleted before each download, so the folder holds at
                // most the file opened last. list() returns null when the folder does not exist
                // yet.
                String[] children = new File(dirPath).list();
                if (children != null) {
                    for (String child : children) {
                        new File(dirPath + child).delete();
                    }
                }
                // The item name is appended to the folder path and must still resolve inside it.
                // For a name such as ../x.txt the canonical path leaves the folder,
                // isWithinDirectory returns false and localPath stays null.
                String targetPath = new StringBuilder(dirPath).append(this.item.getName()).toString();
                if (isWithinDirectory(dirPath, targetPath)) {
                    this.localPath = targetPath;
                } else {
                    Log.e(TAG, "invalid file name for local path");
                    this.localPath = null;
                }
                this.command = fileListFragment.protocol.getProtocol();
                super.onPreExecute();
            }

            // Cancels the monitor before the base cancellation; monitor is still null if
            // doInBackground has not begun.
            @Override
            public final void cancelTask() {
                Log.d(TAG, "cancel");
                CancelMonitor cancelMonitor = this.monitor;
                if (cancelMonitor != null) {
                    cancelMonitor.cancel();
                }
                super.cancelTask();
            }
        }.execute(new Void[0]);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
     * required after the base so that a sibling such as Open2 does not match a base of Open. A
     * path equal to the directory itself also fails, and an IOException counts as outside.
     */
    private static boolean isWithinDirectory(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Copies the active adapter's firstVisibleItem and visibleItemCount into its view model's
     * visible range before redrawing. An IllegalStateException from the redraw is logged and
     * skipped.
     */
    public final void notifyAdapterChanged() {
        BaseThumbAdapter baseThumbAdapter = activeAdapter;
        baseThumbAdapter.viewModel.setVisibleRange(baseThumbAdapter.firstVisibleItem, baseThumbAdapter.visibleItemCount);
        try {
            activeAdapter.notifyDataSetChanged();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the host activity rebuild its options menu, which calls the registered menu providers
     * again, including FileListMenuProvider.
     */
    public final void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Updates only whether the back callback is enabled. It is enabled when a current directory
     * exists, except in viewModel.viewMode 1 outside edit mode with list or grid showing. Example:
     * viewMode 1, editMode false and fragment viewMode 2 give false, so back falls through to the
     * other registered handlers.
     */
    public final void updateEditMenu() {
        if (backCallback != null) {
            FileItem fileItem = viewModel.getCurrentItem();
            int mode = viewModel.viewMode;
            boolean canGoBack;
            if (fileItem != null) {
                canGoBack = true;
                if (mode == 1 && !editMenu.editMode && viewMode != 3) {
                    canGoBack = false;
                }
            } else {
                canGoBack = false;
            }
            backCallback.setEnabled(canGoBack);
        }
    }

    /**
     * Returns the view model's current directory or, before any listing has loaded, a NasFileInfo
     * built from the targetDirectoryInfo argument. It returns null when neither exists, and the
     * upload paths then show an error and log out.
     */
    public final FileItem getCurrentDirItem() {
        FileItem item = viewModel.getCurrentItem();
        if (item == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                NasContentInfoSerializable contentInfo = FileListFragmentArgs.fromBundle(bundle).getTargetDirectoryInfo();
                if (contentInfo != null) {
                    item = new NasFileInfo(contentInfo);
                }
            }
        }
        return item;
    }

    /**
     * Title order: the title navigation argument whenever arguments exist; then the backend's
     * display name for the shared list with state code 1; then the current directory's name, or
     * the storage's display name when that name is null; otherwise an empty title.
     */
    public final void updateHeaderTitle() {
        String title;
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = FileListFragmentArgs.fromBundle(bundle).getTitle();
        } else if (sharedViewModel.viewState == ContentViewModel.ViewState.SHARE_LIST
                && this.viewModel.getStateCode() == 1) {
            title = protocol.getDisplayName();
        } else {
            FileListViewModel viewModel = this.viewModel;
            if (viewModel.getCurrentItem() != null) {
                Log.d("FileListViewModel", "getCurrentDirNameStorageName : " + viewModel.getCurrentItem().getPath());
                title = viewModel.getCurrentItem().getName();
                if (title == null) {
                    title = viewModel.storage.getDisplayName();
                }
                Log.d("FileListViewModel", "getCurrentDirName : " + title);
            } else {
                title = "";
            }
        }
        // ツールバーのセット
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity has a support action bar; with any other host the previous
        // title stays.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
        Log.d(TAG, "[setThumbnailsHeader] dirCurrent=" + title);
    }

    /**
     * Returns true only for 200. Any other code picks a message, may log out or reload, and shows
     * the shared alertDialog when the message is not empty. Code 0 gives an empty message, so only
     * the session-error dialog from handleErrorCode appears.
     */
    public final boolean showCommandDialog(Activity activity, Integer result, String title) {
        Log.d(TAG, "showCommandDialog: result" + result);
        if (result.intValue() == HttpURLConnection.HTTP_OK) {
            return true;
        }
        int code = result;
        String message;
        // -6 is the code CreateFolderTask.cancelTask passes; it gives the process_cancelled
        // message without logging out.
        if (code == -6) {
            message = activity.getString(R.string.process_cancelled);
        } else if (code == -2) {
            message = activity.getString(R.string.command_socket_error);
            // handleErrorCode logs out for any nonzero code, so -2 and 404 also leave the list.
            handleErrorCode(result);
        } else if (code == 0) {
            handleErrorCode(result);
            message = "";
        } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            message = activity.getString(R.string.forbidden_error);
        } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            message = activity.getString(R.string.folder_get_error);
            handleErrorCode(result);
        } else if (code == -10 || code == -3 || code == -1) {
            message = activity.getString(R.string.command_protocol_error);
            Context context = getAliveActivity();
            if (context != null) {
                String ok = context.getString(R.string.ok);
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        R.style.Theme_WebAxs_AlertDialog);
                builder.setPositiveButton(ok, new DialogDismissListener(2));
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                try {
                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            int messageId;
            // The message is chosen by comparing the title with known resource strings.
            // CreateFolderTask passes upload_folder, so a 500 there shows folder_msg_fail. The
            // listing is then reloaded.
            if (title.equals(activity.getString(R.string.upload_folder))) {
                messageId = R.string.folder_msg_fail;
            } else if (title.equals(activity.getString(R.string.search_result_file))) {
                messageId = R.string.search_file_fail;
            } else if (title.equals(activity.getString(R.string.upload_remake_thumbnail))) {
                messageId = R.string.upload_remake_thumbnail_fail;
            } else {
                messageId = R.string.command_error;
            }
            message = activity.getString(messageId);
            refreshDirectory();
        }
        // An empty message means another dialog already covers this code.
        if (!message.equals("")) {
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            try {
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Restores what onSaveInstanceState stored. This runs before onCreateView and onViewCreated,
     * so a restored logoutPending already affects which load onViewCreated picks.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            capturePath = bundle.getString(FLF_CAPTURE_PATH);
            if (bundle.containsKey(FLF_DOWNLOAD_FILES)) {
                // The typed getSerializable overload exists from API 33; older versions use the
                // untyped call and a cast.
                NasContentList nasContentList = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        ? bundle.getSerializable(FLF_DOWNLOAD_FILES, NasContentList.class)
                        : (NasContentList) bundle.getSerializable(FLF_DOWNLOAD_FILES);
                ArrayList<NasContentInfoSerializable> savedItems = nasContentList.items;
                // Only a non-empty saved list is restored, rewrapped as NasFileInfo items;
                // otherwise downloadFiles keeps its value.
                if (savedItems != null && savedItems.size() >= 1) {
                    ArrayList<FileItem> list = new ArrayList<>();
                    for (NasContentInfoSerializable nasContentInfoSerializable : savedItems) {
                        list.add(new NasFileInfo(nasContentInfoSerializable));
                    }
                    downloadFiles = list;
                }
            }
            logoutPending = bundle.getBoolean(FLF_LOGOUT, false);
        }
    }

    /**
     * Shows the grid and hides the other two views. If changing visibility throws, the fragment
     * logs out when logged in and leaves through onAutoLogout. The grid adapter becomes current
     * either way.
     */
    public final void showGridView() {
        try {
            listView.setVisibility(View.GONE);
            thumbGrid.setVisibility(View.VISIBLE);
            tileGrid.setVisibility(View.GONE);
            viewMode = 2;
        } catch (Exception ex) {
            if (sharedViewModel.viewState == ContentViewModel.ViewState.LOGIN) {
                protocolHolder.logout();
            }
            onAutoLogout();
        }
        BaseThumbAdapter baseThumbAdapter = thumbGridAdapter;
        currentAdapter = baseThumbAdapter;
        setCurrentAdapter(baseThumbAdapter);
    }

    /**
     * Inflates the layout and checks each required child in turn. missingId is updated before each
     * lookup, so the thrown message names the first child that is missing. Only when all exist
     * does it fetch the activity-scoped ContentViewModel and return the root.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.v(TAG, "onCreateView");
        View root = layoutInflater.inflate(R.layout.fragment_nas_file_list, viewGroup, false);
        int missingId = R.id.ContentViewer;
        if (root.findViewById(R.id.ContentViewer) != null) {
            missingId = R.id.EditCopyButton;
            if (root.findViewById(R.id.EditCopyButton) != null) {
                missingId = R.id.EditCountText;
                if (root.findViewById(R.id.EditCountText) != null) {
                    missingId = R.id.EditDeleteButton;
                    if (root.findViewById(R.id.EditDeleteButton) != null) {
                        missingId = R.id.EditDownloadButton;
                        if (root.findViewById(R.id.EditDownloadButton) != null) {
                            missingId = R.id.EditMoveButton;
                            if (root.findViewById(R.id.EditMoveButton) != null) {
                                missingId = R.id.EditPasteButton;
                                if (root.findViewById(R.id.EditPasteButton) != null) {
                                    missingId = R.id.EditRenameButton;
                                    if (root.findViewById(R.id.EditRenameButton) != null) {
                                        missingId = R.id.EditSharedButton;
                                        if (root.findViewById(R.id.EditSharedButton) != null) {
                                            missingId = R.id.ThumbViewText;
                                            if (root.findViewById(R.id.ThumbViewText) != null) {
                                                missingId = R.id.edit_content;
                                                if (root.findViewById(R.id.edit_content) != null) {
                                                    missingId = R.id.nas_file_list_toolbar;
                                                    if (root.findViewById(R.id.nas_file_list_toolbar) != null) {
                                                        ConstraintLayout constraintLayout = (ConstraintLayout) root;
                                                        // Scoped to the activity, so every fragment of that
                                                        // activity gets the same instance and state.
                                                        sharedViewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
                                                        return constraintLayout;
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
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Does the same as showGridView for the list view and also redraws the list; setCurrentAdapter
     * then redraws it again through notifyAdapterChanged.
     */
    public final void showListView() {
        try {
            thumbGrid.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tileGrid.setVisibility(View.GONE);
            viewMode = 1;
            try {
                listAdapter.notifyDataSetChanged();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            if (sharedViewModel.viewState == ContentViewModel.ViewState.LOGIN) {
                protocolHolder.logout();
            }
            onAutoLogout();
        }
        BaseThumbAdapter baseThumbAdapter = listAdapter;
        currentAdapter = baseThumbAdapter;
        setCurrentAdapter(baseThumbAdapter);
    }

    /**
     * Navigates to a child list for the given directory and passes on whether the shared list is
     * showing, so the child opens in the same mode. Skipped when this fragment is no longer the
     * current destination.
     */
    public final void openNasDirectory(NasContentInfoSerializable nasContentInfoSerializable) {
        Nas nas = (Nas) this.protocol;
        ActionToNextFileList actionToNextFileList = new ActionToNextFileList(nas, nasContentInfoSerializable,
                nasContentInfoSerializable.name);
        ContentViewModel.ViewState viewState = sharedViewModel.viewState;
        boolean isShared = ContentViewModel.ViewState.SHARE_LIST.equals(viewState);
        actionToNextFileList.arguments.put("isShowSharedFileList", isShared);
        if (isFileListShown()) {
            NavHostFragment.findNavController(this).navigate(actionToNextFileList);
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call; OK has no listener and only dismisses it.
     * Skipped without a live activity.
     */
    public final void showAlertDialog(String title, String message) {
        Context context = getAliveActivity();
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * The listViewStyle setting picks the starting view: 0 gives the grid, any other value the
     * list. Tile is not chosen here.
     */
    public final void showDefaultView() {
        if (WebAccessApplication.settings.listViewStyle == 0) {
            showGridView();
        } else {
            showListView();
        }
    }

    /**
     * Like showListView but for the tile grid, with viewMode 3 set after the redraw. The back
     * callback is updated as well, because updateEditMenu enables back in tile mode whenever a
     * current directory exists.
     */
    public final void showTileView() {
        try {
            thumbGrid.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            tileGrid.setVisibility(View.VISIBLE);
            try {
                tileAdapter.notifyDataSetChanged();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            viewMode = 3;
        } catch (Exception ex) {
            if (sharedViewModel.viewState == ContentViewModel.ViewState.LOGIN) {
                protocolHolder.logout();
            }
            onAutoLogout();
        }
        BaseThumbAdapter baseThumbAdapter = tileAdapter;
        currentAdapter = baseThumbAdapter;
        setCurrentAdapter(baseThumbAdapter);
        updateEditMenu();
    }

    /**
     * Starts the queued download into target and does nothing unless downloadDestPath is set. The
     * total size is the sum of item sizes: items of 100 and 250 bytes give 350. DownloadTask uses
     * EditMenu's connection. The queued destination is cleared even when the menu's activity is
     * gone, so that request is dropped.
     */
    public final void startDownload(FileItem target, boolean navigateBack) {
        if (this.downloadDestPath != null) {
            editMenu.setProtocol(protocol);
            EditMenu editMenu2 = editMenu;
            ArrayList<FileItem> files = downloadFiles;
            String destPath = this.downloadDestPath;
            Activity activity = editMenu2.activityRef.get();
            if (activity == null) {
                Log.e("EditMenu", "activity == null on startDownloading");
            } else {
                long totalSize = 0L;
                if (files.size() > 0) {
                    for (FileItem fileItem : files) {
                        totalSize += fileItem.getSize();
                    }
                }
                DownloadTask downloadTask = new DownloadTask(editMenu2, activity, editMenu2.connection, destPath,
                        totalSize, files, navigateBack);
                downloadTask.targetDir = target;
                downloadTask.execute(new Void[]{null});
            }
            this.downloadDestPath = null;
        }
    }

    /**
     * Lifecycle start, which only logs; the DownloadListener callback onStart(FileItem) is a
     * separate overload.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
    }

    /**
     * Plays audio starting at index in the music list. After the API 33 notification check, any
     * .wav entry at or above the music_size_limit resource asks for confirmation first, and the
     * dialog's OK listener gets the same index. Otherwise AudioPlayTask starts right away.
     */
    public final void startAudioPlayback(FragmentActivity activity, int index) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU && !FileViewActivity.checkNotification
                && !PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.notificationPermissions)) {
            FragmentActivity activity2 = getAliveActivity();
            if (activity2 != null) {
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity2,
                            R.style.Theme_WebAxs_AlertDialog);
                    // Both notification-dialog buttons receive the start index along with code 0.
                    builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button,
                            new PermissionRequestClickListener(index, 0, this));
                    builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                            new ConfirmClickListener(index, 0, this));
                    builder.setTitle(R.string.runtime_permission_notification_music_alert_title);
                    builder.setMessage(R.string.runtime_permission_notification_music_alert_message);
                    builder.create().show();
                } else {
                    startAudioPlayback(activity2, index);
                }
            }
            return;
        }
        FileListViewModel viewModel = this.viewModel;
        ArrayList items = viewModel.sharedContent.getItems();
        ArrayList<Pair<String, Long>> musicFiles = new ArrayList<>();
        // Builds one (extension, size) pair per music entry from the shared content items.
        for (int i = 0; i < viewModel.musicIndices.size(); i++) {
            String name = ((FileItem) items.get(viewModel.musicIndices.get(i).intValue())).getName();
            // The extension is the lowercased text after the last dot: Song.WAV gives wav. Without
            // a dot, lastIndexOf returns -1 and the whole name is used.
            int dot = name.lastIndexOf(".");
            musicFiles.add(new Pair<>(name.toLowerCase(Locale.ROOT).substring(dot + 1),
                    Long.valueOf(((FileItem) items.get(viewModel.musicIndices.get(i).intValue())).getSize())));
        }
        // 楽曲サイズ制限
        int sizeLimit = activity.getResources().getInteger(R.integer.music_size_limit);
        boolean tooLarge = false;
        Iterator<Pair<String, Long>> iterator = musicFiles.iterator();
        while (iterator.hasNext()) {
            Pair<String, Long> pair = iterator.next();
            // Only wav files are limited, and the first one at or over the limit ends the scan.
            if ("wav".equals(pair.first) && pair.second >= sizeLimit) {
                tooLarge = true;
                Log.d(TAG, "music size is " + pair.first + " " + pair.second);
                break;
            }
        }
        if (tooLarge) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity,
                    R.style.Theme_WebAxs_AlertDialog);
            String title = activity.getResources().getString(R.string.alert);
            builder2.setTitle(title);
            builder2.setMessage(activity.getResources().getString(R.string.music_play_alert));
            builder2.setPositiveButton(activity.getResources().getString(R.string.ok), new FileListTaskClickListener(this, activity, index));
            builder2.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
            builder2.setCancelable(false);
            builder2.create().show();
        } else {
            AudioPlayTask audioPlayTask = new AudioPlayTask(activity);
            audioPlayTask.startIndex = index;
            audioPlayTask.execute(new Void[0]);
        }
    }

    /**
     * Builds everything that belongs to this view: toolbar, view model wiring, dialogs, edit menu,
     * three adapters, long-tap menus and back handling. It then either reuses the listing or loads
     * afresh from the navigation arguments. It runs again each time the fragment's view is
     * recreated after the back stack, so dialogs and adapters are rebuilt while the view model
     * survives.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Log.v(TAG, "onViewCreated");
        // ナビバーのセット
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.nas_file_list_toolbar);
        NavController navController = NavHostFragment.findNavController(this);
        NavGraph navGraph = navController.getGraph();
        // Only the graph's start destination is top level, so the toolbar shows an up arrow on
        // every other list.
        HashSet<Integer> topLevelIds = new HashSet<>();
        topLevelIds.add(NavGraph.findStartDestination(navGraph).getId());
        NavigationUI.setupWithNavController(toolbar, navController, new AppBarConfiguration.Builder(topLevelIds).build());
        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof AppCompatActivity) {
            ((AppCompatActivity) hostActivity).setSupportActionBar(toolbar);
        }
        EmptyMessages emptyMessages = new EmptyMessages(getString(R.string.thumbnailview_content_notfound_topdirectory),
                getString(R.string.thumbnailview_content_notfound),
                getString(R.string.thumbnailview_content_notfound_filtering));
        // The field keeps the view model across view recreation, so only its empty-listing texts
        // are refreshed. On first creation it is obtained fragment-scoped and given a
        // DownloadManager, a ThumbnailLoader and a page size of 180 on large screens or 100
        // otherwise.
        FileListViewModel currentModel = this.viewModel;
        if (currentModel == null) {
            FileListViewModel createdModel = new ViewModelProvider(this).get(FileListViewModel.class);
            this.viewModel = createdModel;
            FragmentActivity owner = requireActivity();
            createdModel.imageLoader = new DownloadManager(owner, createdModel);
            createdModel.imageCache = new ThumbnailLoader(owner);
            createdModel.contentViewModel = emptyMessages;
            createdModel.pageSize = WebAccessApplication.largeScreen ? 180 : 100;
        } else {
            currentModel.contentViewModel = emptyMessages;
        }
        // Clears the view model that openSelectedItem handed to the viewer.
        WebAccessApplication.instance.sdCardMigrator = null;
        FragmentActivity ct = requireActivity();
        editMenu = new EditMenu(this.sharedViewModel, ct);
        String yes = ct.getString(R.string.ok);
        String no = ct.getString(R.string.cancel);
        String name = ct.getString(R.string.folder_name_msg);
        // Folder-name input. FolderNameWatcher validates each change, OK goes to
        // MultiActionClickListener with code 0, and Cancel goes to FileListActionListener with
        // code 4.
        folderNameEdit = new EditText(ct);
        folderNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        folderNameEdit.addTextChangedListener(new FolderNameWatcher());
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int fontPadding = ct.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp);
        lp.setMargins(fontPadding, fontPadding, fontPadding, fontPadding);
        folderNameEdit.setLayoutParams(lp);
        folderErrorText = new TextView(ct);
        folderErrorText.setTextColor(Color.RED);
        LinearLayout layout = new LinearLayout(ct);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(folderNameEdit);
        layout.addView(folderErrorText);
        AlertDialog.Builder builder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setPositiveButton(yes, new MultiActionClickListener(this, 0, ct));
        builder.setNegativeButton(no, new FileListActionListener(this, 4));
        folderNameDialog = builder.create();

        // Generic message dialog reused by showCommandDialog, which sets its title and message
        // just before each show.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        alertBuilder.setPositiveButton(yes, new DialogDismissListener(3));
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();

        // TakeSourceClickListener maps entry 0 of this array to launchCamera and entry 1 to the
        // video capture launcher, so the array order must match.
        String[] takeOptions = ct.getResources().getStringArray(R.array.upload_select_take_list);
        String takeTitle = ct.getString(R.string.upload_take_pic_video);
        AlertDialog.Builder takeBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        takeBuilder.setTitle(takeTitle);
        takeBuilder.setCancelable(true);
        takeBuilder.setItems(takeOptions, new TakeSourceClickListener());
        takeMenuDialog = takeBuilder.create();

        // UploadSourceClickListener maps entries 0, 1 and 2 to image picking, video picking and
        // the file picker.
        String[] fileOptions = ct.getResources().getStringArray(R.array.upload_select_file_list);
        String fileTitle = ct.getString(R.string.upload_select_file);
        AlertDialog.Builder fileBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        fileBuilder.setTitle(fileTitle);
        fileBuilder.setCancelable(true);
        fileBuilder.setItems(fileOptions, new UploadSourceClickListener());
        uploadSourceDialog = fileBuilder.create();

        Log.d(TAG, "setupMenu");
        FragmentActivity componentActivity = getActivity();
        // There is no options menu in SHARE_VIEW state. In other states the provider is tied to
        // the view lifecycle, so it is removed when this view is destroyed and added again when
        // the view is rebuilt.
        if (componentActivity != null && this.sharedViewModel.viewState != ContentViewModel.ViewState.SHARE_VIEW) {
            FileListMenuProvider fileListMenuProvider = new FileListMenuProvider(this);
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            componentActivity.addMenuProvider(fileListMenuProvider, viewLifecycleOwner);
        }

        // Connects EditMenu to the edit-bar buttons of this layout. Each button gets a listener
        // inner to EditMenu, and the menu also keeps the share, rename, delete and download
        // listeners.
        EditMenu menu = editMenu;
        menu.container = (LinearLayout) view.findViewById(R.id.edit_content);
        menu.sharedButton = (ExclusiveButton) view.findViewById(R.id.EditSharedButton);
        menu.shareDialogOpener = menu.new ShareClickListener();
        menu.sharedButton.setOnClickListener(menu.shareDialogOpener);
        menu.copyButton = (ExclusiveButton) view.findViewById(R.id.EditCopyButton);
        menu.copyButton.setOnClickListener(menu.new CopyClickListener());
        menu.moveButton = (ExclusiveButton) view.findViewById(R.id.EditMoveButton);
        menu.moveButton.setOnClickListener(menu.new MoveClickListener());
        menu.renameButton = (ExclusiveButton) view.findViewById(R.id.EditRenameButton);
        menu.renameOpener = menu.new RenameClickListener();
        menu.renameButton.setOnClickListener(menu.renameOpener);
        menu.deleteButton = (ExclusiveButton) view.findViewById(R.id.EditDeleteButton);
        menu.deleteOpener = menu.new DeleteClickListener();
        menu.deleteButton.setOnClickListener(menu.deleteOpener);
        menu.downloadButton = (ExclusiveButton) view.findViewById(R.id.EditDownloadButton);
        menu.downloadListener = menu.new DownloadClickListener();
        menu.downloadButton.setOnClickListener(menu.downloadListener);
        menu.selectLabel = (TextView) view.findViewById(R.id.EditCountText);
        menu.pasteButton = (ExclusiveButton) view.findViewById(R.id.EditPasteButton);
        menu.pasteButton.setOnClickListener(menu.new PasteClickListener());
        menu.mailerMissing = false;
        String yesEdit = ct.getString(R.string.ok);
        String noEdit = ct.getString(R.string.cancel);
        String editTitle = ct.getString(R.string.rename_msg);
        String deleteTitle = ct.getString(R.string.delete);
        String deleteMsg = ct.getString(R.string.delete_confirm);
        // EditMenu's error, delete-confirmation and rename dialogs are built here with this
        // activity. Delete's OK goes to DialogActionListener 1, rename's OK to
        // ConfirmDialogActionListener 1 and rename's Cancel to DialogActionListener 2.
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        errorBuilder.setPositiveButton(yesEdit, null);
        errorBuilder.setCancelable(false);
        menu.errorDialog = errorBuilder.create();
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        deleteBuilder.setTitle(deleteTitle);
        deleteBuilder.setMessage(deleteMsg);
        deleteBuilder.setPositiveButton(yesEdit, new DialogActionListener(menu, 1));
        deleteBuilder.setNegativeButton(noEdit, null);
        deleteBuilder.setCancelable(false);
        menu.deleteDialog = deleteBuilder.create();
        menu.nameInput = new EditText(ct);
        menu.nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup.MarginLayoutParams renameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources res = ct.getResources();
        renameParams.setMargins(res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp),
                res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp));
        menu.nameInput.setLayoutParams(renameParams);
        // RenameTextWatcher is attached to the rename input, which sits above a red error label in
        // the rename dialog.
        EditMenu.RenameTextWatcher watcher = menu.new RenameTextWatcher();
        menu.nameInput.addTextChangedListener(watcher);
        menu.errorText = new TextView(ct);
        menu.errorText.setTextColor(Color.RED);
        menu.errorText.setPadding(res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp), 0,
                res.getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp), 0);
        LinearLayout renameLayout = new LinearLayout(ct);
        renameLayout.setOrientation(LinearLayout.VERTICAL);
        renameLayout.addView(menu.nameInput);
        renameLayout.addView(menu.errorText);
        AlertDialog.Builder renameBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        renameBuilder.setView(renameLayout);
        renameBuilder.setCancelable(true);
        renameBuilder.setTitle(editTitle);
        renameBuilder.setPositiveButton(yesEdit, new ConfirmDialogActionListener(menu, 1));
        renameBuilder.setNegativeButton(noEdit, new DialogActionListener(menu, 2));
        menu.renameDialog = renameBuilder.create();
        // EditMenu gets a FileListHost to reload this list and to reach this fragment, which
        // exitEditMode relies on.
        FileListHost host = new FileListHost();
        editMenu.host = host;

        int orientation = ct.getResources().getConfiguration().orientation;
        // リストのセットアップ
        thumbViewText = (TextView) view.findViewById(R.id.ThumbViewText);
        // The grid adapter starts as both active and current before any show*View call. Every
        // adapter gets this fragment as DownloadListener and the same view model, so switching
        // views keeps one listing.
        ThumbGridAdapter gridAdapter = new ThumbGridAdapter(ct);
        thumbGridAdapter = gridAdapter;
        activeAdapter = gridAdapter;
        currentAdapter = gridAdapter;
        gridAdapter.downloadListener = this;
        gridAdapter.viewModel = this.viewModel;
        // Inflated with no parent; the three views are added to ContentViewer further down, and
        // only their visibility changes after that.
        thumbGrid = (GridView) ct.getLayoutInflater().inflate(R.layout.thumb_grid_view, null);
        thumbGrid.setAdapter(thumbGridAdapter);
        thumbGrid.setOnScrollListener(thumbGridAdapter);
        thumbGrid.setOnItemClickListener(new ThumbItemClickListener());
        thumbGrid.setOnItemLongClickListener(new ItemLongClickListener());
        // Column count depends on screen class and orientation; onConfigurationChanged makes the
        // same choice again after rotation.
        int columnNum1;
        if (WebAccessApplication.largeScreen) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnNum1 = ct.getResources().getInteger(R.integer.grid_column_num_portrait_for_large);
            } else {
                columnNum1 = ct.getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnNum1 = ct.getResources().getInteger(R.integer.grid_column_num_portrait);
            } else {
                columnNum1 = ct.getResources().getInteger(R.integer.grid_column_num_landscape);
            }
        }
        Log.v(TAG, "[init] columnNum = " + columnNum1 + "| orientation = " + orientation);
        thumbGrid.setNumColumns(columnNum1);
        ThumbListAdapter thumbListAdapter = new ThumbListAdapter(ct);
        listAdapter = thumbListAdapter;
        thumbListAdapter.downloadListener = this;
        thumbListAdapter.viewModel = this.viewModel;
        listView = (ListView) ct.getLayoutInflater().inflate(R.layout.thumb_list_view, null);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(listAdapter);
        listView.setOnItemClickListener(new ThumbItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        ThumbTileAdapter thumbTileAdapter = new ThumbTileAdapter(ct);
        tileAdapter = thumbTileAdapter;
        thumbTileAdapter.downloadListener = this;
        thumbTileAdapter.viewModel = this.viewModel;
        tileGrid = (GridView) ct.getLayoutInflater().inflate(R.layout.tile_grid_view, null);
        tileGrid.setAdapter(tileAdapter);
        tileGrid.setOnScrollListener(tileAdapter);
        // The tile grid has its own click listener and no long-click listener, so long-tap menus
        // exist only in list and grid views.
        tileGrid.setOnItemClickListener(new TileItemClickListener());
        int columnNum2;
        if (WebAccessApplication.largeScreen) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnNum2 = ct.getResources().getInteger(R.integer.grid_column_num_portrait_for_large);
            } else {
                columnNum2 = ct.getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnNum2 = ct.getResources().getInteger(R.integer.grid_column_num_portrait);
            } else {
                columnNum2 = ct.getResources().getInteger(R.integer.grid_column_num_landscape);
            }
        }
        tileGrid.setNumColumns(columnNum2);

        // The LoginManager lives in the activity-scoped model and outlives this view. Each time
        // the view is built, its activity reference and listener are pointed at the current
        // activity and this fragment.
        LoginManager loginManager = this.sharedViewModel.loader;
        protocolHolder = loginManager;
        loginManager.activityRef = new WeakReference<>(ct);
        loginManager.logoutListener = this;
        // Three menus are prebuilt for the long-tap dialog: files while logged in, files while
        // logged out, and directories; ItemLongClickListener chooses among them. Their Cancel
        // buttons carry DialogClickListener codes 0, 6 and 1.
        LongTapDialog dialog = new LongTapDialog(ct, editMenu);
        longTapDialog = dialog;
        String cancel = ct.getString(R.string.cancel);
        // ログイン時
        String[] loginOptions = ct.getResources().getStringArray(R.array.long_tap_menu_login_list_open);
        AlertDialog.Builder loginBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        loginBuilder.setCancelable(true);
        loginBuilder.setItems(loginOptions, dialog.new MenuItemListener());
        loginBuilder.setNegativeButton(cancel, new DialogClickListener(dialog, 0));
        dialog.menuDialog = loginBuilder.create();
        // ログアウト時
        String[] logoutOptions = ct.getResources().getStringArray(R.array.long_tap_menu_logout_list_open);
        AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        logoutBuilder.setCancelable(true);
        logoutBuilder.setItems(logoutOptions, dialog.new MenuItemListener());
        logoutBuilder.setNegativeButton(cancel, new DialogClickListener(dialog, 6));
        dialog.logoutMenuDialog = logoutBuilder.create();
        String[] dirOptions = ct.getResources().getStringArray(R.array.long_tap_menu_login_dir);
        AlertDialog.Builder dirBuilder = new AlertDialog.Builder(ct, R.style.Theme_WebAxs_AlertDialog);
        dirBuilder.setCancelable(true);
        dirBuilder.setItems(dirOptions, dialog.new MenuItemListener());
        dirBuilder.setNegativeButton(cancel, new DialogClickListener(dialog, 1));
        dialog.dirMenuDialog = dirBuilder.create();
        longTapDialog.menuListener = new LongTapMenuCallback();

        ViewGroup contentViewer = (LinearLayout) view.findViewById(R.id.ContentViewer);
        contentViewer.addView(listView);
        contentViewer.addView(thumbGrid);
        contentViewer.addView(tileGrid);
        // Replaces the service's transfer callback with one bound to this fragment instance.
        WebAccessApplication.getWebAccessService().transferCallback = new ServiceCallback();
        // Back order: edit mode is left first; tile view then returns to the default view;
        // otherwise a viewModel.viewMode other than 1 is reset to 1 with the first page visible.
        // The enabled state is recomputed at the end in every case, and a failure while resetting
        // logs out.
        backCallback = new OnBackPressedCallback(false) {
            @Override
            public final void handleOnBackPressed() {
                Log.v(TAG, "onBackButton");
                FileListFragment fileListFragment = FileListFragment.this;
                Log.d(TAG, "UpDirButtonClickListener:onClick");
                if (fileListFragment.editMenu.editMode) {
                    Log.v(TAG, "edit mode change onBackButtonPressed");
                    fileListFragment.exitEditMode();
                } else if (fileListFragment.viewMode == 3) {
                    fileListFragment.resetMode();
                } else {
                    FileListViewModel fileListViewModel = fileListFragment.viewModel;
                    int mode = fileListViewModel.viewMode;
                    FileItem currentItem = fileListViewModel.getCurrentItem();
                    try {
                        if (mode != 1) {
                            FileListViewModel fileListViewModel2 = fileListFragment.viewModel;
                            fileListViewModel2.viewMode = 1;
                            fileListViewModel2.setVisibleRange(0, fileListViewModel2.pageSize);
                            fileListFragment.notifyAdapterChanged();
                            fileListFragment.refreshOptionsMenu();
                        } else {
                            fileListFragment.updateEditMenu();
                        }
                    } catch (Exception ex) {
                        fileListFragment.handleLogout();
                        ex.printStackTrace();
                    }
                }
                fileListFragment.updateEditMenu();
            }
        };
        ComponentActivity backActivity = requireActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        OnBackPressedCallback callback = backCallback;
        // Registered with the view lifecycle owner, so the callback is removed with the view and a
        // rebuilt view does not add a second one.
        backActivity.getOnBackPressedDispatcher().addCallback(lifecycleOwner, callback);
        FragmentActivity barActivity = getActivity();
        if (barActivity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) barActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // fromBundle reads the navigation arguments; a null targetDirectoryInfo means the top
        // level of the storage.
        FileListFragmentArgs fileListFragmentArgs = FileListFragmentArgs.fromBundle(getArguments());
        NasContentInfoSerializable contentInfo = fileListFragmentArgs.getTargetDirectoryInfo();
        boolean needReload = false;
        if (contentInfo != null) {
            // A directory whose path appears in needUpdateDirNames is loaded again even when a
            // listing is cached.
            for (String dirName : this.sharedViewModel.needUpdateDirNames) {
                if (contentInfo.path.equals(dirName)) {
                    needReload = true;
                    break;
                }
            }
            if (needReload) {
                Log.v(TAG, "need to reload directory");
            }
        }
        // Reuse path: a listing exists, the view state is unchanged and no reload was requested.
        // The view is restored from the model, the first page is made visible, and an upload or
        // download queued while this list was hidden is started.
        if (this.viewModel.sharedContent != null && previousMode == this.sharedViewModel.viewState && !needReload) {
            FileItem currentItem = getCurrentDirItem();
            if (currentItem != null) {
                FileItemBase.resetImageCache(currentItem, false);
            }
            showDefaultView();
            FileListViewModel model = this.viewModel;
            model.setVisibleRange(0, model.pageSize);
            // MoreActionsRunnable with code 7 is posted to the main thread after 500 ms, the same
            // call that exitEditMode makes.
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MoreActionsRunnable(7, this), 500L);
            refreshOptionsMenu();
            if (uploadMode != 1) {
                startUpload();
            }
            if (downloadDestPath != null) {
                startDownloadCurrent(false);
            }
        } else {
            // Fresh load: the view state is recorded for the reuse check above, then a load task
            // is chosen for the shared list, the top directory after logout, the plain top
            // directory or the given subdirectory.
            previousMode = this.sharedViewModel.viewState;
            Nas nas = fileListFragmentArgs.getTargetNas();
            if (contentInfo == null) {
                if (fileListFragmentArgs.isShowSharedFileList()) {
                    protocol = nas;
                    this.sharedViewModel.setFileViewState(ContentViewModel.ViewState.SHARE_LIST);
                    FragmentActivity activity = getAliveActivity();
                    if (activity != null) {
                        Log.d(TAG, "[showSharedFileView] Name = " + nas.name);
                        Log.d(TAG, "getNasSharePath=" + nas.axsPath);
                        new SharedListLoadTask(this, activity).execute(new Void[]{null});
                    }
                } else if (fileListFragmentArgs.isOnLogout() && !logoutPending) {
                    // Only the first view after a logout takes this branch. logoutPending is set
                    // even without an activity, so a recreated view goes on to the plain
                    // top-directory load.
                    FragmentActivity activity = getAliveActivity();
                    if (activity != null) {
                        Boolean allowPopup = allowLogoutPopup;
                        refreshOptionsMenu();
                        Log.d(TAG, "[showTopDirFileListViewOnLogout] Name = " + nas.name);
                        protocol = nas;
                        editMenu.setProtocol(nas);
                        new FileListLoadTask(this, activity, allowPopup).execute(new Void[]{null});
                    }
                    logoutPending = true;
                } else {
                    FragmentActivity activity = getAliveActivity();
                    if (activity != null) {
                        refreshOptionsMenu();
                        Log.d(TAG, "[showTopDirFileListView] Name = " + nas.name);
                        protocol = nas;
                        editMenu.setProtocol(nas);
                        new LoadFileListTask(this, activity, nas, activity).execute(new Void[]{null});
                    }
                }
            } else {
                NasFileInfo fileInfo = new NasFileInfo(contentInfo);
                FragmentActivity activity = getAliveActivity();
                if (activity != null) {
                    protocol = nas;
                    editMenu.setProtocol(nas);
                    // downloadAuto is true only while no upload is pending (uploadMode 1).
                    boolean downloadAuto = uploadMode == 1;
                    new FileViewLoadTask(this, activity, downloadAuto, nas, fileInfo).execute(new Void[]{null});
                }
                // Every matching entry is removed once this reload has started, so the next return
                // to this directory can reuse the listing.
                if (needReload) {
                    ContentViewModel cvm = this.sharedViewModel;
                    String dirPath = fileInfo.path;
                    ArrayList<String> needUpdateDirName = cvm.needUpdateDirNames;
                    Iterator<String> iterator = needUpdateDirName.iterator();
                    while (iterator.hasNext()) {
                        String entry = iterator.next();
                        if (dirPath.equals(entry)) {
                            iterator.remove();
                            Log.v("ContentViewModel", "remove need update dir: ".concat(dirPath));
                        }
                    }
                }
            }
        }
        // Results from the file view and login screens arrive under these keys, and both handlers
        // carry code 9. The listeners are tied to this fragment's lifecycle.
        getParentFragmentManager().setFragmentResultListener("FileViewFragmentKey", this, new FileListResultCallback(this, 9));
        getParentFragmentManager().setFragmentResultListener("NasLoginFragmentKey", this, new FileListResultHandler(this, 9));
    }

    /**
     * Runs the pending upload that uploadMode selects, resetting the mode to 1 first so it runs
     * once even if the upload fails. When the current directory is lost, an error is shown and the
     * user is logged out instead.
     */
    public final void startUpload() {
        Log.v(TAG, "[upload] start upload");
        int mode = uploadMode;
        if (mode == 2) {
            uploadMode = 1;
            Log.d(TAG, "[upload] uploadCaptureImageFile path: " + capturePath);
            String imagePath = capturePath;
            Log.d(TAG, "[upload] uploadCaptureImageFile path: " + imagePath);
            WebAccessService transfer = getWebAccessService();
            FileItem fileItem = getCurrentDirItem();
            if (fileItem == null) {
                Log.e(TAG, "upload dir not found");
                FragmentActivity activity = getAliveActivity();
                if (activity != null) {
                    showExceptionAndLogout(activity);
                }
            } else {
                uploadFile(this, transfer, protocol, viewModel, fileItem, imagePath);
            }
        } else if (mode == 3) {
            uploadMode = 1;
            FragmentActivity activity = requireActivity();
            Uri uri = pickupUri;
            Log.d(TAG, "[upload] uploadFileData");
            Log.d(TAG, "[upload] uri = " + uri);
            // content: URIs are resolved to a file path through the _data column, falling back to
            // the URI text when that column yields nothing. file: URIs give their path. Any other
            // scheme, or an empty cursor, leaves an empty path.
            String scheme = uri.getScheme();
            String localFile = "";
            if (scheme.equals("content")) {
                Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            String data = cursor.getColumnCount() != 0 ? cursor.getString(0) : null;
                            localFile = data != null ? new File(data).getPath() : uri.toString();
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else if (scheme.equals("file")) {
                localFile = uri.getPath();
            }
            Log.d(TAG, "[upload] local_file = " + localFile);
            // The resolved path goes through FileUtil.decodePath before the upload.
            String decodedPath = FileUtil.decodePath(localFile);
            WebAccessService transfer = getWebAccessService();
            FileItem fileItem = getCurrentDirItem();
            if (fileItem == null) {
                Log.e(TAG, "upload dir not found");
                showExceptionAndLogout(activity);
            } else {
                uploadFile(this, transfer, protocol, viewModel, fileItem, decodedPath);
            }
        } else if (mode == 4) {
            uploadMode = 1;
            uploadFiles(requireActivity(), filePathList);
        }
    }

    /**
     * Points the camera at a new file under CapturedImage in external storage, named by the
     * current time with pattern yyyyMMddHHmmss in the US locale. The path is stored in
     * capturePath, and the TakePicture contract is launched with a FileProvider URI for it; the
     * result arrives at FileListResultCallback 0.
     */
    public final void launchCamera(FragmentActivity activity) {
        String capturedImageDir = Environment.getExternalStorageDirectory() + "/Acme/WebAccess/CapturedImage/";
        Date date = new Date();
        capturePath = capturedImageDir
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date) + ".jpg";
        Log.d(TAG, "save_path = " + capturePath);
        new Intent("android.media.action.IMAGE_CAPTURE");
        File cpFile = new File(capturePath);
        Uri uri = FileProvider.getUriForFile(activity.getBaseContext(), "jp.co.belviren.WebAccess", cpFile);
        Log.d(TAG, "uri:" + uri);
        Log.d(TAG, "path = " + capturePath);
        Log.d(TAG, "uri = " + uri);
        captureLauncher.launch(uri);
    }

    /**
     * With no current directory, the user is told and logged out. The start toast is shown even
     * when getActivity() is null and no upload task ran.
     */
    public final void uploadFiles(FragmentActivity activity, List filePaths) {
        WebAccessService transfer = getWebAccessService();
        FileItem fileItem = getCurrentDirItem();
        if (fileItem == null) {
            Log.e(TAG, "upload dir not found");
            showExceptionAndLogout(activity);
            return;
        }
        BackupTarget backupTarget = protocol;
        FileListViewModel fileListViewModel = viewModel;
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            Log.e(TAG, "[upload] activity is null");
        } else {
            // The upload action gets this fragment only through a weak reference.
            WeakReference<FileListFragment> reference = new WeakReference<>(this);
            FileListAction action = new FileListAction(activity2, backupTarget, filePaths, fileListViewModel, fileItem,
                    transfer, backupTarget, reference);
            action.targetDir = fileItem;
            action.execute(new Void[]{null});
        }
        Toast.makeText(activity, activity.getString(R.string.upload_start), Toast.LENGTH_SHORT).show();
    }

    /**
     * DownloadListener callback for an item whose image load is starting. In tile view, an item
     * with a nonzero icon size is marked as not loading and its original is fetched again. In
     * other views, an item with a nonzero display mode is deselected and its thumbnail fetched
     * again. Both refetches happen only while the item is still in viewModel.files; otherwise the
     * active adapter is redrawn.
     */
    @Override
    public final void onStart(FileItem item) {
        if (viewMode == 3) {
            if (item.getIconSize() > 0) {
                item.setLoading(false);
                if (viewModel.files.contains(item)) {
                    viewModel.fetchOriginal(item.getIndex(), this);
                }
                Log.d(TAG, "tile retry");
                return;
            }
        } else if (item.getDisplayMode() > 0) {
            item.setSelected(false);
            if (viewModel.files.contains(item)) {
                viewModel.fetchItem(item.getIndex(), this);
            }
            Log.d(TAG, "thumb retry");
            return;
        }
        try {
            activeAdapter.notifyDataSetChanged();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * LoginManager's logout callback, which the session-error dialog and the view toggles also
     * call. It clears the shared cookie, sets the state to LOGOUT and pops to this Nas's top
     * directory, flagged onLogout while allowLogoutPopup is true. Navigation failures are only
     * logged.
     */
    @Override
    public final void onAutoLogout() {
        Log.e(TAG, "onLogout");
        NasCommand.cookie = "";
        sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
        try {
            Log.v(TAG, "popup to top directory");
            if (isFileListShown()) {
                Nas nas = (Nas) protocol;
                ActionPopupTopDirectory action = new ActionPopupTopDirectory(nas, nas.name);
                if (allowLogoutPopup) {
                    action.arguments.put("onLogout", Boolean.TRUE);
                }
                NavHostFragment.findNavController(this).navigate(action);
            }
        } catch (Exception ex) {
            Log.v(TAG, "onLogout error: ", ex);
        }
    }

    /**
     * Pops back to the storage list, but only while this list is the current destination.
     */
    public final void popupToStorageList() {
        if (isFileListShown()) {
            ActionOnlyNavDirections action = new ActionOnlyNavDirections(R.id.action_popup_storage_list);
            NavHostFragment.findNavController(this).navigate(action);
        }
    }

    /**
     * findNavController throws IllegalStateException when the fragment is not inside a navigation
     * host; that also counts as not shown.
     */
    public final boolean isFileListShown() {
        try {
            NavDestination destination = NavHostFragment.findNavController(this).getCurrentDestination();
            if (destination == null) {
                return false;
            }
            return destination.getId() == R.id.navi_file_list;
        } catch (IllegalStateException ex) {
            Log.e(TAG, "cannot found navController", ex);
            return false;
        }
    }

    /**
     * Recomputes grid and tile columns for the new orientation and resizes grid items and
     * thumbnails from dimension resources. It also resets the grid adapter's window to the first
     * pageSize items. The list view is left unchanged.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;
        int numColumns;
        int thumbSize;
        if (WebAccessApplication.largeScreen) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = getResources().getInteger(R.integer.grid_column_num_portrait_for_large);
            } else {
                numColumns = getResources().getInteger(R.integer.grid_column_num_landscape_for_large);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = getResources().getInteger(R.integer.grid_column_num_portrait);
            } else {
                numColumns = getResources().getInteger(R.integer.grid_column_num_landscape);
            }
        }
        thumbGrid.setNumColumns(numColumns);
        ThumbGridAdapter adapter = thumbGridAdapter;
        Context context = adapter.context;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adapter.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_item_size_portrait);
            thumbSize = context.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_portrait);
        } else {
            adapter.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_item_size_landscape);
            thumbSize = context.getResources().getDimensionPixelSize(R.dimen.grid_thumb_size_landscape);
        }
        adapter.thumbSize = thumbSize;
        adapter.firstVisibleItem = 0;
        adapter.visibleItemCount = adapter.viewModel.pageSize;
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        tileGrid.setNumColumns(numColumns);
    }

    /**
     * Only FileViewActivity carries the service; with any other host this returns null, and
     * callers pass that on unchanged.
     */
    public final WebAccessService getWebAccessService() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FileViewActivity) {
            return ((FileViewActivity) activity).webAccessService;
        }
        return null;
    }

    /**
     * Offers 1 to the auto-logout timer's queue when a timer exists. It is called before opening
     * items, when entering or leaving edit or tile mode, and after reloads.
     */
    public final void cancelPendingLoad() {
        LoginManager.AutoLogoutTimer timer = protocolHolder.timer;
        if (timer != null) {
            timer.queue.offer(Integer.valueOf(1));
        }
    }

    /**
     * Sets LOGOUT, clears the shared cookie and then pops to the storage list. Unlike
     * onAutoLogout, it leaves the storage rather than returning to its top directory.
     */
    public final void handleLogout() {
        sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
        NasCommand.cookie = "";
        popupToStorageList();
    }

    /**
     * Leaves edit mode. It clears the selected indices, hides the edit bar and clears editMode
     * only if the bar was showing, posts the delayed runnable through the host's fragment and
     * recomputes the back callback.
     */
    public final void exitEditMode() {
        cancelPendingLoad();
        ArrayList<Integer> selected = viewModel.localIndices;
        if (selected != null) {
            selected.clear();
        }
        EditMenu menu = editMenu;
        if (menu.container.getVisibility() == View.VISIBLE) {
            menu.container.setVisibility(View.GONE);
            menu.editMode = false;
        }
        FileListFragment fragment = ((FileListHost) menu.host).getFragment();
        new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MoreActionsRunnable(7, fragment), 500L);
        updateEditMenu();
    }

    /**
     * Opens the login screen for this Nas and refreshes the menu, but only while this list is the
     * current destination.
     */
    public final void onLoginClick() {
        Log.d(TAG, "LoginButtonClickListener:onClick");
        if (isFileListShown()) {
            Nas nas = (Nas) protocol;
            ActionFileListToLogin actionFileListToLogin = new ActionFileListToLogin(nas);
            NavHostFragment.findNavController(this).navigate(actionFileListToLogin);
            refreshOptionsMenu();
        }
    }

    /**
     * Sets viewModel.viewMode back to 1. From tile view it also switches to the default view;
     * otherwise only the active adapter is redrawn.
     */
    public final void resetMode() {
        cancelPendingLoad();
        viewModel.viewMode = 1;
        if (viewMode == 3) {
            showDefaultView();
        } else {
            notifyAdapterChanged();
        }
        updateEditMenu();
        refreshOptionsMenu();
    }

    /**
     * Same permission order as onMenuTakeButtonClick, with code 2 on the notification dialog and
     * the upload launchers, ending at the upload-source dialog.
     */
    public final void onMenuUploadButtonClick() {
        ContextWrapper wrapper = getActivity();
        if (wrapper != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU && !FileViewActivity.checkNotification
                    && !PermissionUtils.hasPermissions(wrapper.getBaseContext(), PermissionUtils.notificationPermissions)) {
                FragmentActivity activity = getAliveActivity();
                if (activity != null) {
                    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                R.style.Theme_WebAxs_AlertDialog);
                        builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button,
                                new PermissionDialogClickListener(this, 2));
                        builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                                new FileListActionListener(this, 2));
                        builder.setTitle(R.string.runtime_permission_upload_notification_function_alert_title);
                        builder.setMessage(R.string.runtime_permission_upload_notification_function_alert_message);
                        builder.create().show();
                    } else {
                        onMenuUploadButtonClick();
                    }
                }
                return;
            }
            if (!PermissionUtils.hasPermissions(wrapper.getBaseContext(), PermissionUtils.storagePermissions)) {
                if (sdkInt >= Build.VERSION_CODES.R) {
                    showManageStoragePermissionDialog(uploadManageStorageLauncher);
                } else {
                    showStoragePermissionDialog(uploadStoragePermissionLauncher);
                }
                return;
            }
        }
        try {
            uploadSourceDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when getActivity() is null, and true even while waiting on a permission dialog. The
     * pending list is cleared once handed to uploadFiles, so it is uploaded once.
     */
    public final boolean uploadPendingFiles() {
        // The list uploaded here is the static FileViewActivity.pendingPaths.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU && !FileViewActivity.checkNotification
                && !PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.notificationPermissions)) {
            FragmentActivity activity2 = getAliveActivity();
            if (activity2 != null) {
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity2,
                            R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button,
                            new PermissionDialogClickListener(this, 1));
                    builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                            new FileListActionListener(this, 1));
                    builder.setTitle(R.string.runtime_permission_upload_notification_function_alert_title);
                    builder.setMessage(R.string.runtime_permission_upload_notification_function_alert_message);
                    builder.create().show();
                } else {
                    uploadPendingFiles();
                }
            }
            return true;
        }
        if (!PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.storagePermissions)) {
            if (sdkInt >= Build.VERSION_CODES.R) {
                showManageStoragePermissionDialog(filesManageStorageLauncher);
            } else {
                showStoragePermissionDialog(filesStoragePermissionLauncher);
            }
            return true;
        }
        // The static list is cleared only after it has been handed over. If a permission dialog
        // returned earlier, the list stays for the next call.
        uploadFiles(activity, FileViewActivity.pendingPaths);
        FileViewActivity.pendingPaths = null;
        return true;
    }

    /**
     * Registers every launcher during construction. The contracts are TakePicture,
     * GetMultipleContents, StartActivityForResult for the manage-storage settings,
     * RequestPermission for single permissions, and FileListContract with 0, 1 and 2. Each
     * callback carries a number of its own.
     */
    public FileListFragment() {
        ActivityResultContract takePictureContract = new ActivityResultContracts.TakePicture();
        captureLauncher = registerForActivityResult(takePictureContract, new FileListResultCallback(this, 0));
        ActivityResultContract videoContract = new FileListContract(0);
        videoCaptureLauncher = registerForActivityResult(videoContract, new FileListResultHandler(this, 4));
        ActivityResultContract contentContract = new ActivityResultContracts.GetMultipleContents();
        pickMediaLauncher = registerForActivityResult(contentContract, new FileListResultCallback(this, 5));
        ActivityResultContract fileContract = new FileListContract(1);
        pickFileLauncher = registerForActivityResult(fileContract, new FileListResultHandler(this, 5));
        downloadDestPath = null;
        downloadFiles = null;
        ActivityResultContract permissionsContract = new FileListContract(2);
        permissionsLauncher = registerForActivityResult(permissionsContract, new FileListResultCallback(this, 6));
        ActivityResultContract cameraContract = new ActivityResultContracts.RequestPermission();
        cameraPermissionRequest = registerForActivityResult(cameraContract, new FileListResultHandler(this, 6));
        ActivityResultContract videoCameraContract = new ActivityResultContracts.RequestPermission();
        videoCameraPermissionRequest = registerForActivityResult(videoCameraContract, new FileListResultCallback(this, 7));
        pendingRequest = 0;
        ActivityResultContract audioContract = new ActivityResultContracts.RequestPermission();
        audioPermissionLauncher = registerForActivityResult(audioContract, new FileListResultHandler(this, 7));
        ActivityResultContract musicContract = new ActivityResultContracts.RequestPermission();
        musicPermissionLauncher = registerForActivityResult(musicContract, new FileListResultCallback(this, 8));
        ActivityResultContract notificationContract = new ActivityResultContracts.RequestPermission();
        notificationPermissionLauncher = registerForActivityResult(notificationContract, new FileListResultHandler(this, 8));
        ActivityResultContract uploadManageContract = new ActivityResultContracts.StartActivityForResult();
        uploadManageStorageLauncher = registerForActivityResult(uploadManageContract, new FileListResultHandler(this, 0));
        ActivityResultContract uploadStorageContract = new ActivityResultContracts.RequestPermission();
        uploadStoragePermissionLauncher = registerForActivityResult(uploadStorageContract, new FileListResultCallback(this, 1));
        ActivityResultContract storageContract = new ActivityResultContracts.RequestPermission();
        storagePermissionLauncher = registerForActivityResult(storageContract, new FileListResultHandler(this, 1));
        ActivityResultContract takeManageContract = new ActivityResultContracts.StartActivityForResult();
        takeManageStorageLauncher = registerForActivityResult(takeManageContract, new FileListResultCallback(this, 2));
        ActivityResultContract takeStorageContract = new ActivityResultContracts.RequestPermission();
        takeStoragePermissionLauncher = registerForActivityResult(takeStorageContract, new FileListResultHandler(this, 2));
        ActivityResultContract mediaContract = new ActivityResultContracts.RequestPermission();
        mediaPermissionLauncher = registerForActivityResult(mediaContract, new FileListResultCallback(this, 3));
        ActivityResultContract filesManageContract = new ActivityResultContracts.StartActivityForResult();
        filesManageStorageLauncher = registerForActivityResult(filesManageContract, new FileListResultHandler(this, 3));
        ActivityResultContract filesStorageContract = new ActivityResultContracts.RequestPermission();
        filesStoragePermissionLauncher = registerForActivityResult(filesStorageContract, new FileListResultCallback(this, 4));
        selectedPosition = 0;
        backCallback = null;
        // Grid is the initial view mode until onViewCreated picks the default view.
        viewMode = 2;
        allowLogoutPopup = true;
        logoutPending = false;
    }

    /**
     * Shows PermissionUtils' manage-storage dialog with the upload title and message and the given
     * launcher; does nothing without a live activity.
     */
    public final void showManageStoragePermissionDialog(ActivityResultLauncher<Intent> launcher) {
        FragmentActivity activity = getAliveActivity();
        if (activity == null) {
            return;
        }
        PermissionUtils.showManageStorageDialog(activity, R.string.runtime_permission_upload_function_alert_title,
                R.string.runtime_permission_upload_manage_storage_function_alert_message, launcher,
                null);
    }

    /**
     * Explains the runtime storage permission. OK passes the launcher to
     * app.ui3.DialogClickListener with code 1, and Cancel uses DialogDismissListener 0.
     */
    public final void showStoragePermissionDialog(ActivityResultLauncher<String> launcher) {
        FragmentActivity activity = getAliveActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(R.string.runtime_permission_alert_positive_button, new app.ui3.DialogClickListener(1, launcher));
        builder.setNegativeButton(R.string.runtime_permission_alert_negative_button, new DialogDismissListener(0));
        builder.setTitle(R.string.runtime_permission_upload_function_alert_title);
        builder.setMessage(R.string.runtime_permission_upload_function_alert_message);
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes adapter the one notifyAdapterChanged redraws, then redraws it.
     */
    public final void setCurrentAdapter(BaseThumbAdapter adapter) {
        activeAdapter = adapter;
        Log.d(TAG, "[setCurrentAdpter] mCurrentAdpter = " + activeAdapter);
        notifyAdapterChanged();
    }

    /**
     * Shows the generic exception error and logs out. handleLogout navigates straight away, so the
     * dialog belongs to the activity while the list closes.
     */
    public final void showExceptionAndLogout(FragmentActivity activity) {
        showAlertDialog(activity.getString(R.string.error),
                activity.getString(R.string.exception_error_message));
        handleLogout();
    }

    /**
     * Maps a failed response code to a message. Every nonzero code logs out; 0 opens the
     * session-error dialog instead and suppresses the generic one. For example, 403 gives
     * auth_error, 404 gives cd_error and 500 gives protcol_error.
     */
    public final void showNetworkError(Integer result) {
        Context context = getAliveActivity();
        if (context == null) {
            return;
        }
        Log.d(TAG, "showNetworkErrorDialog: result" + result);
        int code = result;
        String message;
        if (code == -10) {
            message = context.getString(R.string.command_protocol_error);
            handleLogout();
        } else if (code == -2) {
            message = context.getString(R.string.network_error);
            handleLogout();
        } else if (code == 0) {
            showSessionError();
            message = "";
        } else {
            if (code == -5) {
                message = context.getString(R.string.network_error);
            } else if (code == -4) {
                message = context.getString(R.string.ssl_protcol_error);
                Log.e(TAG, "SSL ERRROR!!");
            } else {
                int messageId = code != HttpURLConnection.HTTP_FORBIDDEN
                        ? code != HttpURLConnection.HTTP_NOT_FOUND ? R.string.protcol_error : R.string.cd_error
                        : R.string.auth_error;
                message = context.getString(messageId);
            }
            handleLogout();
        }
        if (!message.equals("")) {
            showAlertDialog(context.getString(R.string.error), message);
        }
    }

    public final void silentReload() {
        Log.v(TAG, "do silentReload");
        // Reloads the shared content without a progress dialog. doInBackground returns the
        // response code, or -1 when there is no pair or no response. onPostExecute shows the new
        // listing only on 200 and ignores every other code.
        new AsyncTask() {
            public Pair<FileItem, ApiResponse> result;

            @Override
            public final Object doInBackground(Object[] params) {
                Pair<FileItem, ApiResponse> pair = FileListFragment.this.viewModel.getShareContent();
                result = pair;
                ApiResponse response;
                int code;
                if (pair != null && (response = pair.second) != null) {
                    code = response.code;
                } else {
                    code = -1;
                }
                return code;
            }

            @Override
            public final void onPostExecute(Object code) {
                if (((Integer) code).intValue() == HttpURLConnection.HTTP_OK) {
                    Pair<FileItem, ApiResponse> loaded = result;
                    if (loaded != null) {
                        FileItem directory = loaded.first;
                        FileListing listing = (FileListing) loaded.second.data;
                        FileListFragment fileListFragment = FileListFragment.this;
                        fileListFragment.viewModel.showShareContent(directory, listing);
                        fileListFragment.notifyAdapterChanged();
                    }
                }
            }
        }.execute(new Void[]{null});
    }

    /**
     * Only NasFileInfo download items can be saved, as content info; if none qualify, the key is
     * left out and onCreate skips it. capturePath may be null, and logoutPending is always
     * written.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putString(FLF_CAPTURE_PATH, capturePath);
        ArrayList<FileItem> files = downloadFiles;
        if (files != null && files.size() >= 1) {
            ArrayList<NasContentInfoSerializable> list = new ArrayList<>();
            for (FileItem fileItem : downloadFiles) {
                if (fileItem instanceof NasFileInfo) {
                    list.add(((NasFileInfo) fileItem).toContentInfo());
                }
            }
            if (list.size() >= 1) {
                bundle.putSerializable(FLF_DOWNLOAD_FILES, new NasContentList(list));
            }
        }
        bundle.putBoolean(FLF_LOGOUT, logoutPending);
    }

    /**
     * Starts a queued download into the current directory, or logs when there is no current
     * directory.
     */
    public final void startDownloadCurrent(boolean navigateBack) {
        if (downloadDestPath != null) {
            FileItem currentItem = viewModel.getCurrentItem();
            if (currentItem != null) {
                startDownload(currentItem, navigateBack);
            } else {
                Log.e(TAG, "current directory null");
            }
        }
    }

    /**
     * End of an item's image load; it is only logged.
     */
    @Override
    public final void onEnd(FileItem item) {
        Log.d(TAG, "onImageDownLoad : " + item.getIndex());
    }

    /**
     * Reloads the listing, then cancels any pending timed load.
     */
    public final void refreshDirectory() {
        silentReload();
        cancelPendingLoad();
    }

    /**
     * Returns null for a missing or destroyed activity, so callers can skip building dialogs on a
     * destroyed window.
     */
    public final FragmentActivity getAliveActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isDestroyed()) {
            return activity;
        }
        return null;
    }

    /**
     * 0 means an expired session and shows the re-login dialog; any other code logs out.
     */
    public final void handleErrorCode(int code) {
        if (code != 0) {
            handleLogout();
        } else {
            showSessionError();
        }
    }

    /**
     * For the clicked entry of dialogItems, opens the entry itself if it is a directory, or its
     * parent otherwise. Navigation is skipped when that path is already the current directory or
     * the item is not a NasFileInfo.
     */
    public final class ListItemDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            FileListFragment fragment = FileListFragment.this;
            FileItem fileItem;
            if (fragment.dialogItems.get(which).isDirectory()) {
                fileItem = fragment.dialogItems.get(which);
            } else {
                FileItem item = fragment.dialogItems.get(which);
                fragment.protocol.getProtocol();
                fileItem = item.getParent();
            }
            Log.d(TAG, " click file path : " + fileItem.getPath());
            String path = fileItem.getPath();
            FileListViewModel fileListViewModel = fragment.viewModel;
            if (!path.equals(fileListViewModel.getCurrentItem() != null ? fileListViewModel.getCurrentItem().getPath() : "")
                    && fileItem instanceof NasFileInfo) {
                fragment.openNasDirectory(((NasFileInfo) fileItem).toContentInfo());
            }
        }
    }

    /**
     * Validates the new-folder name on each change while the dialog is showing. OK is enabled only
     * when the name is non-empty, contains no forbidden character and is not already in the
     * listing.
     */
    public final class FolderNameWatcher implements TextWatcher {
        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d(TAG, "LoginTextWatcher:onTextChanged");
            FileListFragment fragment = FileListFragment.this;
            if (fragment.folderNameDialog.isShowing()) {
                Context context = fragment.getAliveActivity();
                if (context == null) {
                    return;
                }
                String folderName = fragment.folderNameEdit.getText().toString();
                if (folderName.length() > 0) {
                    int messageId;
                    // The pattern rejects tab, backslash, double quote, slash, colon, angle
                    // brackets, asterisk, question mark and vertical bar anywhere in the name, so
                    // a/b fails with format_error_regex.
                    if (!Pattern.matches("([^\\t\\\\\\\"/:<>\\*\\?\\|])+", folderName)) {
                        messageId = R.string.format_error_regex;
                    } else {
                        FileListViewModel fileListViewModel = fragment.viewModel;
                        // FileNameList is built over the view model; a name it already contains
                        // shows format_error_exist.
                        if (!new FileNameList(fileListViewModel).contains(folderName)) {
                            fragment.folderErrorText.setText("");
                            fragment.folderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            return;
                        }
                        messageId = R.string.format_error_exist;
                    }
                    fragment.folderErrorText.setText(context.getString(messageId));
                } else {
                    fragment.folderErrorText.setText("");
                }
                // Empty, malformed and duplicate names all end here with OK disabled; for an empty
                // name the error text is blank.
                fragment.folderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }

        @Override
        public final void afterTextChanged(Editable editable) {}

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
    }

    public final class UploadSourceClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            FileListFragment fragment = FileListFragment.this;
            ActivityResultLauncher launcher;
            String mime;
            if (which == 0) {
                launcher = fragment.pickMediaLauncher;
                mime = "image/*";
            } else if (which == 1) {
                launcher = fragment.pickMediaLauncher;
                mime = "video/*";
            } else if (which == 2) {
                launcher = fragment.pickFileLauncher;
                mime = null;
            } else {
                return;
            }
            launcher.launch(mime);
        }
    }

    /**
     * With camera permission, it requires mounted external storage and then starts photo capture
     * (entry 0) or video capture (entry 1). Without the permission, it requests it through a
     * separate launcher per entry, whose callbacks carry 6 and 7.
     */
    public final class TakeSourceClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            FileListFragment fragment = FileListFragment.this;
            FragmentActivity activity = fragment.getAliveActivity();
            if (activity == null) {
                return;
            }
            if (PermissionUtils.hasPermissions(activity.getBaseContext(), "android.permission.CAMERA")) {
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    String ok = activity.getString(R.string.ok);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                            R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(ok, null);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.sd_card_not_available);
                    builder.setMessage(R.string.sd_card_not_available_msg);
                    Dialog dialog = builder.create();
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                if (which != 0) {
                    if (which == 1) {
                        fragment.videoCaptureLauncher.launch(null);
                    }
                } else {
                    fragment.launchCamera(activity);
                }
            } else {
                ActivityResultLauncher permissionRequest;
                if (which != 0) {
                    if (which != 1) {
                        return;
                    }
                    permissionRequest = fragment.videoCameraPermissionRequest;
                } else {
                    permissionRequest = fragment.cameraPermissionRequest;
                }
                permissionRequest.launch("android.permission.CAMERA");
            }
        }
    }

    /**
     * Creates a subfolder of the current directory, named from folderNameEdit, by posting a mkdir
     * request. It reports through showCommandDialog and reloads after success or cancellation.
     */
    public final class CreateFolderTask extends ProgressTask {
        /**
         * Captured when the task is constructed, so later edits to the input do not change the
         * folder that gets created.
         */
        public final String folderName = FileListFragment.this.folderNameEdit.getText().toString();

        public CreateFolderTask(Activity activity) {
            super(activity, null, true, R.string.now_processing);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            FileListFragment fragment = FileListFragment.this;
            FileItem currentItem;
            try {
                // A failure while reading the current directory logs out, and currentItem is then
                // null for the path built below.
                currentItem = fragment.viewModel.getCurrentItem();
            } catch (Exception ex) {
                ex.printStackTrace();
                fragment.handleLogout();
                currentItem = null;
            }
            FileListFragment.this.protocol.getProtocol();
            String name = folderName;
            MakeDirRequest mkdir;
            // The request is constructed while synchronized on its class and is then held only in
            // this local variable.
            synchronized (MakeDirRequest.class) {
                mkdir = new MakeDirRequest();
            }
            // The path is the encoded current path, a slash and the name. The URL is /rpc, then
            // rootPath when set, then that path, and the form body is dummy=0. Example: with
            // rootPath null and encoded path /a/new, the URL is /rpc/a/new.
            mkdir.path = FileUtil.encodePath(currentItem.getPath() + "/" + name);
            String url = "/rpc";
            if (mkdir.rootPath != null) {
                url = "/rpc" + mkdir.rootPath;
            }
            if (mkdir.path != null) {
                url = new StringBuilder(url).append(mkdir.path).toString();
            }
            Log.v("MakeDirRequest", url);
            Log.e("MakeDirRequest", "dummy=0");
            return mkdir.postFormRetry(url, "dummy=0").code;
        }

        /**
         * A cancelled create still reloads the listing.
         */
        @Override
        public final void onCancelled() {
            FileListFragment.this.refreshDirectory();
            super.onCancelled();
        }

        /**
         * On 200 it shows the success toast and reloads. Other codes go to showCommandDialog with
         * the upload_folder title, which picks folder_msg_fail for generic failures. finishTask
         * runs only with a live activity.
         */
        @Override
        public final void onPostExecute(Object result) {
            Integer code = (Integer) result;
            Activity activity = this.activityRef.get();
            if (activity != null) {
                String title = activity.getString(R.string.upload_folder);
                FileListFragment fragment = FileListFragment.this;
                if (fragment.showCommandDialog(activity, code, title)) {
                    Toast.makeText(activity, activity.getString(R.string.folder_msg_success), Toast.LENGTH_LONG).show();
                    fragment.refreshDirectory();
                }
                finishTask(0);
            }
        }

        /**
         * Reports the cancellation through showCommandDialog with -6, which gives
         * process_cancelled, before the base cancel.
         */
        @Override
        public final void cancelTask() {
            Activity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            Integer code = -6;
            String title = activity.getString(R.string.upload_folder);
            FileListFragment.this.showCommandDialog(activity, code, title);
            super.cancelTask();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * A tile tap opens the item directly: selectedIndex comes from resolveIndex and
     * selectedPosition is the raw position. The tap is dropped when the shared fileLock permit is
     * taken, and the permit is held while openSelectedItem runs.
     */
    public final class TileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            FileListFragment fragment = FileListFragment.this;
            if (!fragment.isVisible()) {
                Log.w(TAG, "TileItemClickListener: mFileViewFlipper is not visible.");
                FileViewActivity.fileLock.release();
                return;
            }
            Semaphore semaphore = FileViewActivity.fileLock;
            // tryAcquire does not wait, so a second tap while an item is opening is dropped.
            if (!semaphore.tryAcquire()) {
                return;
            }
            fragment.cancelPendingLoad();
            fragment.selectedIndex = fragment.viewModel.resolveIndex(position);
            fragment.selectedPosition = position;
            FileListFragment.openSelectedItem(fragment);
            semaphore.release();
        }
    }

    /**
     * Shows a long-tap menu for the pressed item unless edit mode is on, and always returns true,
     * so the press is consumed and no click follows.
     */
    public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d(TAG, "onLognPress index = " + position);
            FileListFragment fragment = FileListFragment.this;
            if (!fragment.editMenu.editMode) {
                fragment.selectedIndex = fragment.viewModel.toSourceIndex(position);
                FileItem item = fragment.viewModel.loadItem(fragment.selectedIndex);
                fragment.editMenu.setProtocol(fragment.protocol);
                LongTapDialog dialog = fragment.longTapDialog;
                ContentViewModel.ViewState mode = fragment.sharedViewModel.viewState;
                Log.d("LongTapDialog", "show");
                boolean isDirectory = item.isDirectory();
                ContentViewModel.ViewState login = ContentViewModel.ViewState.LOGIN;
                Context context = dialog.context;
                if (isDirectory) {
                    // split drops trailing empty strings: /share/dir gives three parts and a menu,
                    // while /share gives two parts and nothing happens, so top-level folders get
                    // no menu.
                    if (item.getPath().split("/", 0).length > 2) {
                        dialog.item = item;
                        if (mode == login) {
                            dialog.items = context.getResources().getStringArray(R.array.long_tap_menu_login_dir);
                            dialog.dirMenuDialog.setTitle(item.getName());
                            try {
                                dialog.dirMenuDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // When logged out, a deeper directory asks the dialog's owner to show
                            // the login dialog instead of a menu.
                            dialog.menuOwner.showLoginDialog();
                        }
                    }
                } else {
                    // Files vibrate and get the logged-in or logged-out menu titled with the file
                    // name; the matching string array is stored on the dialog for its item
                    // listener.
                    InputHelper.vibrate(context);
                    dialog.item = item;
                    Resources resources = context.getResources();
                    Dialog menuDialog;
                    if (mode == login) {
                        dialog.items = resources.getStringArray(R.array.long_tap_menu_login_list_open);
                        dialog.menuDialog.setTitle(item.getName());
                        menuDialog = dialog.menuDialog;
                    } else {
                        dialog.items = resources.getStringArray(R.array.long_tap_menu_logout_list_open);
                        dialog.logoutMenuDialog.setTitle(item.getName());
                        menuDialog = dialog.logoutMenuDialog;
                    }
                    menuDialog.show();
                }
            }
            return true;
        }
    }

    /**
     * Handles thumbnail and list taps. In edit mode a tap toggles the item's selection; otherwise,
     * under the fileLock permit, directories navigate and other items go to openSelectedItem.
     */
    public final class ThumbItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            FileListFragment fragment = FileListFragment.this;
            if (fragment.getAliveActivity() == null) {
                return;
            }
            if (!fragment.isVisible()) {
                Log.w(TAG, "ThumbItemClickListener: mFileViewFlipper is not visible.");
                FileViewActivity.fileLock.release();
                return;
            }
            fragment.cancelPendingLoad();
            if (fragment.editMenu.editMode) {
                FileListViewModel fileListViewModel = fragment.viewModel;
                // Selection uses resolveIndex, while opening an item uses toSourceIndex.
                int selectionIndex = fileListViewModel.resolveIndex(position);
                boolean contains = fileListViewModel.localIndices.contains(selectionIndex);
                ArrayList<Integer> selected = fileListViewModel.localIndices;
                Integer value = selectionIndex;
                if (contains) {
                    // remove is given an Integer, so the value is removed rather than the element
                    // at that index: with selection [5, 0], removing 0 leaves [5].
                    selected.remove(value);
                } else {
                    selected.add(value);
                }
                fragment.editMenu.updateButtons(fragment.sharedViewModel.viewState);
                fragment.notifyAdapterChanged();
                FileViewActivity.fileLock.release();
                return;
            }
            Semaphore semaphore = FileViewActivity.fileLock;
            if (!semaphore.tryAcquire()) {
                Log.w(TAG, "can not get Semaphore");
                return;
            }
            fragment.selectedIndex = fragment.viewModel.toSourceIndex(position);
            FileListViewModel fileListViewModel = fragment.viewModel;
            // Outside viewModel.viewMode 4, the viewer position is the tap's index in
            // imageIndices, or -1 for a non-image. In mode 4 it is the raw position.
            fragment.selectedPosition = fileListViewModel.viewMode != 4
                    ? fileListViewModel.imageIndices.indexOf(Integer.valueOf(position))
                    : position;
            // Directories navigate to a child list and return here without calling
            // openSelectedItem.
            if (fragment.viewModel.loadItem(fragment.selectedIndex).isDirectory()) {
                FileItem fileItem = fragment.viewModel.loadItem(fragment.selectedIndex);
                if (fileItem instanceof NasFileInfo) {
                    fragment.openNasDirectory(((NasFileInfo) fileItem).toContentInfo());
                }
                return;
            }
            FileListFragment.openSelectedItem(fragment);
            semaphore.release();
        }
    }

    /**
     * LongTapDialog handler that holds this fragment.
     */
    public final class LongTapMenuCallback implements LongTapDialog.LongTapHandler {
        public final FileListFragment fragment = FileListFragment.this;
    }

    /**
     * EditMenu.Host that EditMenu uses to reload this list and to reach this fragment.
     */
    public final class FileListHost implements EditMenu.Host {
        public final void reload() {
            FileListFragment.this.silentReload();
        }

        public final FileListFragment getFragment() {
            return FileListFragment.this;
        }
    }

    /**
     * TransferCallback with no members of its own, installed on the service in onViewCreated.
     */
    public final class ServiceCallback implements WebAccessService.TransferCallback {}

    /**
     * Shares the chosen track, gives its URL to the service for playback and, on success,
     * continues on a FileListInfoRunnable thread. The track list is fixed at construction from
     * musicIndices and wrapped in FileViewStates in the same order in onPreExecute, so startIndex
     * indexes both lists the same way.
     */
    public final class AudioPlayTask extends ProgressTask {
        public final FileListFragment fragment = FileListFragment.this;
        public int startIndex;
        public String currentPath;
        public WebAccessService service;
        public final Semaphore semaphore = new Semaphore(1);
        public final ArrayList<FileItem> audioItems;
        public final ArrayList<FileViewState> shareItems;
        public ArrayList<FileViewState> shareResults;
        public final ContentViewModel.ViewState playMode;
        public int playedCount;

        public AudioPlayTask(Activity activity) {
            super(activity, null, true, R.string.now_loading);
            FileListViewModel fileListViewModel = FileListFragment.this.viewModel;
            Log.d("FileListViewModel", "getAudioList");
            ArrayList<FileItem> list = new ArrayList<>();
            // Each music index points into sharedContent's items, and the list keeps musicIndices
            // order.
            for (Integer index : fileListViewModel.musicIndices) {
                int value = index;
                list.add(fileListViewModel.sharedContent.getItems().get(value));
            }
            audioItems = list;
            shareItems = new ArrayList<>();
            shareResults = new ArrayList<>();
            // View state as it was when the task was constructed.
            playMode = FileListFragment.this.sharedViewModel.viewState;
            playedCount = 0;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            ArrayList<FileViewState> items = shareItems;
            // Only the start track is shared here; the other entries carry no URL at this point.
            FileViewState fileViewState = items.get(startIndex);
            currentPath = fileViewState.item.getPath();
            Log.d(TAG, "startPath = " + currentPath);
            ApiResponse response = FileListFragment.this.protocol.getProtocol().share(fileViewState.item, false);
            int responseCode;
            // Cancellation or a missing service skips sharing results and returns -6.
            if (!isCancelled() && service != null) {
                if (response.code == HttpURLConnection.HTTP_OK) {
                    StringBuilder builder = new StringBuilder("Share OK : url : ");
                    String shareUrl = response.message;
                    Log.d(TAG, builder.append(shareUrl).toString());
                    fileViewState.url = shareUrl;
                    fileViewState.shared = true;
                    items.set(startIndex, fileViewState);
                    shareResults = new ArrayList<>();
                    shareResults.add(fileViewState);
                    // startPlay gets a one-item list starting at 0. A false return changes the
                    // result to 1, which is not 200 and so is reported as an error.
                    if (!service.startPlay(shareResults, 0)) {
                        response.code = 1;
                    }
                } else {
                    Log.d(TAG, "Share NG");
                }
                responseCode = response.code;
            } else {
                Log.w(TAG, "cancelled");
                responseCode = -6;
            }
            return responseCode;
        }

        @Override
        public final void onPostExecute(Object result) {
            Integer boxedCode = (Integer) result;
            // finishTask runs first, before any dialog or thread.
            finishTask(0);
            Context context = this.activityRef.get();
            if (context != null && service != null) {
                // Errors stop the service and show a message only while both the context and the
                // service remain.
                if (boxedCode.intValue() != HttpURLConnection.HTTP_OK) {
                    service.stop();
                    String title = context.getString(R.string.error);
                    int code = boxedCode;
                    FileListFragment fragment = FileListFragment.this;
                    String message;
                    // -3, -2 and -1 show the socket error and log out; 0 shows only the
                    // session-error dialog; 404 shows file_get_error. Any other code, including
                    // the 1 from a refused start, shows music_play_error.
                    if (code != -3 && code != -2 && code != -1) {
                        if (code != 0) {
                            message = context.getString(code != HttpURLConnection.HTTP_NOT_FOUND
                                    ? R.string.music_play_error
                                    : R.string.file_get_error);
                        } else {
                            fragment.showSessionError();
                            message = "";
                        }
                    } else {
                        message = context.getString(R.string.command_socket_error);
                        fragment.handleLogout();
                    }
                    if (!message.equals("")) {
                        try {
                            fragment.showAlertDialog(title, message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // On success, FileListInfoRunnable continues on its own thread with code 0.
                    new Thread(new FileListInfoRunnable(this, 0)).start();
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground. It obtains the service and builds one
         * FileViewState per track with the current protocol command object.
         */
        @Override
        public final void onPreExecute() {
            FileListFragment fragment = FileListFragment.this;
            service = fragment.getWebAccessService();
            for (FileItem item : audioItems) {
                FileViewState fileViewState = new FileViewState();
                fileViewState.protocol = fragment.protocol.getProtocol();
                fileViewState.item = item;
                shareItems.add(fileViewState);
            }
            super.onPreExecute();
        }

        /**
         * Stops any playback the service may have started.
         */
        @Override
        public final void onCancelled() {
            Log.d(TAG, "AudioPlayTask: onCancelled() is called.");
            WebAccessService webAccessService = service;
            if (webAccessService != null) {
                webAccessService.stop();
            }
            super.onCancelled();
        }
    }

    /**
     * Requests a share URL for the item at selectedIndex and opens it with a VIEW intent of the
     * item's MIME type; errors go through showNetworkError.
     */
    public final class ShareTask extends ProgressTask {
        public FileItem shareTarget = null;
        public String shareUrl = "";

        public ShareTask(FragmentActivity activity) {
            super(activity, true);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // The response message is taken as the share URL.
            ApiResponse response = FileListFragment.this.protocol.getProtocol().share(shareTarget, true);
            shareUrl = response.message;
            Log.d(TAG, "share result message = " + shareUrl);
            return response.code;
        }

        @Override
        public final void onPostExecute(Object result) {
            Integer code = (Integer) result;
            finishTask(0);
            FileListFragment fileListFragment = FileListFragment.this;
            Activity activity = fileListFragment.getActivity();
            WebAccessService transfer = fileListFragment.getWebAccessService();
            if (code.intValue() == HttpURLConnection.HTTP_OK) {
                try {
                    // Music that is playing is paused before the viewer opens, and a failure to
                    // pause is only logged.
                    if (transfer != null && transfer.isPlaying()) {
                        transfer.pauseMusicPlay();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "pause music play error");
                }
                if (activity != null) {
                    try {
                        Uri shareUri = Uri.parse(shareUrl);
                        Intent shareIntent = new Intent();
                        shareIntent.setDataAndType(shareUri, shareTarget.getMimeType());
                        shareIntent.setAction("android.intent.action.VIEW");
                        fileListFragment.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the URL, ActionRunnable with code 7 runs on the UI
                        // thread with the activity.
                        activity.runOnUiThread(new androidx.activity.ActionRunnable(7, activity));
                    }
                }
            } else {
                // Any code other than 200 goes to showNetworkError, which logs out for every
                // nonzero code.
                fileListFragment.showNetworkError(code);
            }
        }

        /**
         * The target is read on the UI thread before the background call, while selectedIndex
         * still refers to the tapped item.
         */
        @Override
        public final void onPreExecute() {
            FileListFragment fragment = FileListFragment.this;
            shareTarget = fragment.viewModel.loadItem(fragment.selectedIndex);
            super.onPreExecute();
        }
    }

    /**
     * Texts for an empty top directory, an empty ordinary directory and an empty filtered listing.
     * onViewCreated installs them as the view model's contentViewModel each time the view is
     * built.
     */
    public final class EmptyMessages implements FileListViewModel.MediaCountListener {
        public final FileListFragment fragment = FileListFragment.this;
        public final String emptyTopDirText;
        public final String emptyText;
        public final String emptyFilterText;

        public EmptyMessages(String topDirText, String text, String filterText) {
            this.emptyTopDirText = topDirText;
            this.emptyText = text;
            this.emptyFilterText = filterText;
        }
    }
}
