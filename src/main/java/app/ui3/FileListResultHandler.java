/*
 * Carries results from activity and permission launchers, and from another fragment, back into a
 * file list fragment. The request code given at construction decides how the untyped result is
 * cast (ActivityResult, Boolean, Uri or a list of paths) and which fragment method runs next, so
 * each instance must be paired with a launcher whose result type matches its code. Permission
 * branches either resume the interrupted action or explain a refusal. Capture branches store their
 * result on the fragment and start an upload only when its view model is ready.
 */
package app.ui3;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.filebrowser.ContentViewModel;
import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.R;

public final class FileListResultHandler implements ActivityResultCallback<Object>, androidx.fragment.app.FragmentResultListener {
    public final FileListFragment fragment;
    /**
     * Codes 0 to 7 each have a branch; any other value is treated as a notification permission
     * result that leads into the upload action.
     */
    public final int requestCode;
    public FileListResultHandler(FileListFragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragment = fragment;
    }
    @Override
    public void onActivityResult(Object result) {
        switch (requestCode) {
            case 0: {
                // result is ActivityResult
                ActivityResult activityResult = (ActivityResult) result;
                Log.v("FileListFragment", "back to manage permission");
                // Returning from the manage-permission screen brings no grant flag, so the storage
                // permissions are checked again and the upload action resumes only if they are now
                // held.
                if (PermissionUtils.hasPermissions(fragment.requireActivity(), PermissionUtils.storagePermissions)) {
                    fragment.onMenuUploadButtonClick();
                }
                break;
            }
            case 1: {
                // result is boolean
                boolean isGranted  = (boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                // Set before the grant is checked, so the static flag changes whether the answer
                // was yes or no.
                FileViewActivity.checkNotification = true;
                if (!isGranted) {
                    // A toast appears only when a rationale should be shown; otherwise the denial
                    // passes silently and the take action still runs.
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.notificationPermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_notification_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                // continue whether or not the permission was granted
                fragment.onMenuTakeButtonClick();
                break;
            }
            case 2: {
                // result is boolean
                boolean isGranted  = (boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                if (isGranted) {
                    fragment.onMenuTakeButtonClick();
                } else {
                    // On denial the user gets a toast when a rationale should be shown, and
                    // otherwise a dialog that points to the application settings.
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.storagePermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_storage_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(), fragment.getString(R.string.runtime_permission_dialog_type_storage));
                    }
                }
                break;
            }
            case 3: {
                // result is ActivityResult
                ActivityResult activityResult = (ActivityResult) result;
                Log.v("FileListFragment", "back to manage permission");
                // Uses the same re-check as code 0, but resumes the pending files instead of
                // reopening the upload action.
                if (PermissionUtils.hasPermissions(fragment.requireActivity(), PermissionUtils.storagePermissions)) {
                    fragment.uploadPendingFiles();
                }
                break;
            }
            case 4: {
                // result is Uri
                Uri uri = (Uri) result;
                Log.e("FileListFragment", "takeVideoLauncher: " + uri);
                // A null Uri means nothing was captured, so the fragment is left unchanged.
                if (uri != null) {
                    // Mode 3 and pickupUri are stored even when the view model or its shared
                    // content is missing, but no upload starts in that case.
                    fragment.uploadMode = 3;
                    fragment.pickupUri = uri;
                    if (fragment.viewModel != null && fragment.viewModel.sharedContent != null) {
                        fragment.startUpload();
                    }
                }
                break;
            }
            case 5: {
                // result is List<String>
                List<String> filePaths = (List<String>) result;
                // A null or empty list is ignored; otherwise mode 4 keeps the paths, and the
                // upload starts under the same view model check as code 4.
                if (filePaths != null && filePaths.size() > 0) {
                    fragment.uploadMode = 4;
                    fragment.filePathList = filePaths;
                    if (fragment.viewModel != null && fragment.viewModel.sharedContent != null) {
                        fragment.startUpload();
                    }
                }
                break;
            }
            case 6: {
                // result is boolean
                boolean isGranted  = (boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                if (isGranted) {
                    fragment.launchCamera(activity);
                } else {
                    // The camera denial follows the same toast-or-settings choice as the storage
                    // case.
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.cameraPermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_camera_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(), fragment.getString(R.string.runtime_permission_dialog_type_camera));
                    }
                }
                break;
            }
            case 7: {
                // result is boolean
                boolean isGranted  = (boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                FileViewActivity.checkNotification = true;
                if (!isGranted) {
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.notificationPermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_notification_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                // Handles notifications the same way as code 1, then resumes playback with the
                // request the fragment kept pending.
                fragment.startAudioPlayback(activity, fragment.pendingRequest);
                break;
            }
            // An unknown code handles the notification answer like code 1, then reopens the upload
            // action.
            default: {
                // result is boolean
                boolean isGranted  = (boolean) result;
                FragmentActivity activity = fragment.requireActivity();
                FileViewActivity.checkNotification = true;
                if (!isGranted) {
                    if (PermissionUtils.shouldShowRationale(activity, PermissionUtils.notificationPermissions[0])) {
                        Toast.makeText(activity, R.string.runtime_permission_no_notification_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                fragment.onMenuUploadButtonClick();
                break;
            }
        }
    }
    /**
     * Does nothing when the fragment has no live activity. Otherwise a true changeFileListMode
     * switches the shared view state to LOGIN and reloads the list through a new FileListTask, and
     * in both cases the header title and options menu are refreshed.
     */
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // result delivered by another fragment
        Log.v("FileListFragment", "getFragmentResult: show all");
        // A missing key reads as false, so only the header and menu refresh.
        boolean changeFileListMode = result.getBoolean("changeFileListMode", false);
        FragmentActivity activity = fragment.getAliveActivity();
        if (null != activity) {
            if (changeFileListMode) {
                fragment.sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGIN);
                Log.d("FileListFragment", "onFinishLoginView");
                FileListTask task = new FileListTask(fragment, activity);
                task.execute((Void) null);
            }
            fragment.updateHeaderTitle();
            fragment.refreshOptionsMenu();
        }
    }
}
