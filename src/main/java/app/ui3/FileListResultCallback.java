/*
 * Receives a launched request's result, which is a Boolean grant flag, a list of Uris or a path
 * string, and turns it into the next step on the owning FileListFragment. The requestCode given at
 * construction fixes which branch of onActivityResult runs, so each launcher needs its own
 * instance with the matching code. Branches write fragment fields (uploadMode, filePathList,
 * downloadDestPath) and the static FileViewActivity.checkNotification before calling the
 * fragment's upload, download or permission steps. onFragmentResult ignores requestCode and
 * handles only the tile-mode switch.
 */
package app.ui3;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import java.util.ArrayList;
import java.util.List;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.R;

/**
 * FileListFragment 的 Activity Result 回调与 Fragment Result 回调，按 requestCode 分派处理。
 */
public final class FileListResultCallback implements ActivityResultCallback, FragmentResultListener {

    /**
     * Every branch acts on this fragment at result time, so it must still be attached when
     * requireActivity is called, or that call throws IllegalStateException.
     */
    public final FileListFragment fragment;
    public final int requestCode;

    public FileListResultCallback(FileListFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(Object result) {
        // The result's type depends on the branch: Boolean for 0, 1, 3, 4, 7 and the default, a
        // List of Uri for 5, a String for 6, and unused for 2. A mismatched type throws
        // ClassCastException, and a null Boolean throws NullPointerException when unboxed in the
        // if.
        switch (requestCode) {
            case 0: { // 拍照结果
                Boolean isGranted = (Boolean) result;
                Log.d("FileListFragment", "takePicture: " + isGranted);
                if (isGranted) {
                    // uploadMode is set even when the upload cannot start. startUpload runs only
                    // if viewModel and its sharedContent both exist; otherwise nothing more
                    // happens.
                    fragment.uploadMode = 2;
                    if (fragment.viewModel != null
                        && fragment.viewModel.sharedContent != null) {
                        fragment.startUpload();
                    }
                }
                return;
            }
            case 1: { // 存储权限请求结果
                Boolean isGranted = (Boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                if (isGranted) {
                    fragment.onMenuUploadButtonClick();
                } else if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.storagePermissions[0])) {
                    Toast.makeText(activity, R.string.runtime_permission_no_storage_toast,
                        Toast.LENGTH_SHORT).show();
                } else {
                    String title = fragment.getString(R.string.runtime_permission_dialog_type_storage);
                    PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(), title);
                }
                return;
            }
            case 2: { // 从权限设置画面返回
                Log.v("FileListFragment", "back to manage permission");
                FragmentActivity activity = fragment.requireActivity();
                // The result object is not read. Permissions are checked again through
                // PermissionUtils, and nothing happens when that check fails.
                if (PermissionUtils.hasPermissions(activity, PermissionUtils.storagePermissions)) {
                    // 已获得存储权限时继续处理
                    fragment.onMenuTakeButtonClick();
                }
                return;
            }
            case 3: { // 通知权限请求结果
                Boolean isGranted = (Boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                // The flag is set before the grant is examined, so it ends true whatever the
                // answer.
                FileViewActivity.checkNotification = true;
                if (!isGranted) {
                    if (PermissionUtils.shouldShowRationale(activity,
                            PermissionUtils.notificationPermissions[0])) {
                        Toast.makeText(activity,
                            R.string.runtime_permission_no_notification_toast,
                            Toast.LENGTH_SHORT).show();
                    }
                }
                // 继续处理上传：无论通知权限结果如何，上传仍可继续
                fragment.uploadPendingFiles();
                return;
            }
            case 4: { // 存储权限请求结果（上传）
                Boolean isGranted = (Boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                // Mirrors branch 1, but a grant resumes uploadPendingFiles instead of the upload
                // menu action.
                if (isGranted) {
                    fragment.uploadPendingFiles();
                } else {
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.storagePermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_storage_toast,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String title = fragment.getString(R.string.runtime_permission_dialog_type_storage);
                        PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(), title);
                    }
                }
                return;
            }
            case 5: { // 多文件选择结果
                List<Uri> uris = (List<Uri>) result;
                // A null or empty selection leaves uploadMode and filePathList unchanged.
                if (uris != null && uris.size() > 0) {
                    fragment.uploadMode = 4;
                    ArrayList<String> inputFiles = new ArrayList<>();
                    for (Uri uri : uris) {
                        // Entries are stored as file paths, which the upload reads: a content Uri
                        // is resolved through its "_data" column, as the single-file upload does.
                        String path = uri.toString();
                        Cursor cursor = fragment.requireActivity().getContentResolver()
                                .query(uri, new String[]{"_data"}, null, null, null);
                        // When the query returns a cursor with no row or a null column, the Uri
                        // string stays as the path. Example: two Uris where only the first
                        // resolves give the first one's column value and the second one's Uri
                        // string, in selection order.
                        if (cursor != null) {
                            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                                path = cursor.getString(0);
                            }
                            cursor.close();
                        }
                        inputFiles.add(path);
                    }
                    // The new list replaces any earlier one rather than appending to it.
                    fragment.filePathList = inputFiles;

                    if (fragment.viewModel != null
                            && fragment.viewModel.sharedContent != null) {
                        fragment.startUpload();
                    }
                }
                return;
            }
            case 6: { // 保存目录选择结果
                String storagePath = (String) result;
                // A null path leaves everything unchanged. A non-null path is stored even if the
                // download does not start, since starting it needs editMenu, viewModel and
                // sharedContent all non-null.
                if (storagePath != null) {
                    fragment.downloadDestPath = storagePath;
                    if (fragment.editMenu != null) {
                        if (fragment.viewModel != null
                                && fragment.viewModel.sharedContent != null) {
                            fragment.startDownloadCurrent(false);
                        }
                    }
                }
                return;
            }
            case 7: { // 相机权限请求结果
                Boolean isGranted = (Boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                if (isGranted) {
                    // On grant, the video capture is launched with null input.
                    fragment.videoCaptureLauncher.launch(null);
                } else {
                    // Denial follows branch 1's pattern with the camera strings: a toast when the
                    // rationale check holds, the settings dialog otherwise.
                    if (PermissionUtils.shouldShowRationale(activity,
                            PermissionUtils.cameraPermissions[0])) {
                        Toast.makeText(activity,
                                R.string.runtime_permission_no_video_toast,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String title = fragment.getString(
                                R.string.runtime_permission_dialog_type_camera);
                        PermissionUtils.showApplicationSettingsDialog(
                                activity.getSupportFragmentManager(), title);
                    }
                }
                return;
            }
            // Any requestCode other than 0 to 7 lands here. After handling the notification result
            // it opens the download-folder picker, so notification is always asked first.
            default: { // 通知权限请求结果
                Boolean isGranted = (Boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                // As in branch 3, checkNotification is set regardless of the answer.
                FileViewActivity.checkNotification = true;
                if (!isGranted) {
                    if (PermissionUtils.shouldShowRationale(activity,
                            PermissionUtils.notificationPermissions[0])) {
                        Toast.makeText(activity,
                            R.string.runtime_permission_no_notification_toast,
                            Toast.LENGTH_SHORT).show();
                    }
                }
                // 无论通知权限结果如何，都继续后续处理
                fragment.permissionsLauncher.launch(null);
                return;
            }
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        Log.v("FileListFragment", "getFragmentResult: show all");
        // Bundle.getString returns null for a missing key, which fails the equals test. requestKey
        // is not read, so any key this listener is registered for gets the same handling.
        String changeFileListMode = result.getString("changeFileListMode");
        if ("showTileMode".equals(changeFileListMode)) {
            // viewModel is dereferenced here without the null check the activity-result branches
            // make, so it must exist when this result arrives. The pending load is cancelled
            // before the view mode changes and the tile view is shown, and refreshOptionsMenu runs
            // last.
            fragment.cancelPendingLoad();
            fragment.viewModel.viewMode = 4;
            fragment.showTileView();
            fragment.refreshOptionsMenu();
        }
    }
}
