/*
 * Dialog confirm handler shared by three screens, with kind choosing the branch and the cast of
 * target. Kind 0 starts audio playback at position in a FileListFragment, kind 1 deletes the file
 * at position in a LocalFileAdapter, and any other kind cancels automatic backup and opens the
 * delete dialog for the storage at position in a NasListFragment. Deletion takes one of two paths:
 * when the adapter's rootSelected is set it walks a DocumentFile tree from the saved SD card root,
 * otherwise it uses java.io.File. Failures show command_error_delete with the file path, except a
 * NullPointerException on the plain-file path, which is only printed.
 */
package app.ui3;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import documentfile.DocumentFile;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import storage.BackupTarget;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and fixes how target is cast; a kind that does not match
     * target's real class fails with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                FileListFragment fileListFragment = (FileListFragment) this.target;
                androidx.fragment.app.FragmentActivity activity = fileListFragment.getActivity();
                if (activity != null) {
                    // The static flag is set right before startAudioPlayback, and only while the
                    // fragment still has an activity.
                    FileViewActivity.checkNotification = true;
                    fileListFragment.startAudioPlayback(activity, this.position);
                }
                return;
            }
            case 1: {
                LocalFileAdapter localFileAdapter = (LocalFileAdapter) this.target;
                LocalFileAdapter.FileEntry fileEntry = localFileAdapter.fileList.get(this.position);
                File file = new File(fileEntry.path);
                Log.d("LocalFileSelectAdapter", "info.mPath:" + Uri.parse(fileEntry.path));
                Context context = localFileAdapter.context;
                // rootSelected picks the deletion mechanism. The app settings are reloaded first
                // so that sdCardRootDirectory holds the saved value passed to fromTreeUri.
                if (localFileAdapter.rootSelected) {
                    Log.d("LocalFileSelectAdapter", "selectSD");
                    WebAccessApplication.loadAppSettings(context);
                    DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(WebAccessApplication.settings.sdCardRootDirectory));
                    try {
                        // Walks the tree by path segments after stripping the leading slash:
                        // segments 0 and 1 are skipped, and each later segment before the file
                        // name is looked up as a child. For /storage/card/Music/a.mp3 the segments
                        // are storage, card, Music and a.mp3, so the loop visits i = 0..2 and
                        // descends only into Music. A missing folder leaves documentFile null, and
                        // the next findFile throws into the outer catch.
                        String[] segments = fileEntry.path.replaceFirst("^/", "").split("/");
                        if (segments != null)
                            for (int i = 0; i < segments.length - 1; i++) {
                                if (i != 0 && i != 1) {
                                    if (i != segments.length - 1)
                                        documentFile = documentFile.findFile(segments[i]);
                                    continue;
                                }
                            }
                        String fileName = file.getName();
                        // findFile is called twice, once to test and once to fetch. After a delete
                        // attempt, whether it succeeds or not, the listing is reloaded from
                        // currentPath.
                        if (documentFile.findFile(fileName) != null) {
                            DocumentFile foundFile = documentFile.findFile(fileName);
                            try {
                                if (!foundFile.delete())
                                    Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                            } catch (Exception exception) {
                                Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                            }
                            localFileAdapter.loadDirectory(localFileAdapter.currentPath);
                            return;
                        }
                        // The file was not found under the saved root. The saved root is cleared
                        // and saved and pendingRefresh is set before the error toast; the listing
                        // is not reloaded on this path.
                        localFileAdapter.pendingRefresh = true;
                        WebAccessApplication.settings.sdCardRootDirectory = "";
                        WebAccessApplication.saveAppSettings();
                        Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // On the plain path, a false return from File.delete is reported, and the listing
                // reloads after either outcome.
                try {
                    if (!file.delete())
                        Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                    localFileAdapter.loadDirectory(localFileAdapter.currentPath);
                    return;
                } catch (NullPointerException nullPointerException) {
                    nullPointerException.printStackTrace();
                    return;
                } catch (Exception exception) {
                    Toast.makeText(context, String.format(context.getString(R.string.command_error_delete), file.getPath()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        int position = this.position;
        NasListFragment nasListFragment = (NasListFragment) this.target;
        nasListFragment.getClass();
        LogUtil.v("DialogUtil", "キャンセル実行");
        // These backup calls run before the dialog is shown, so they take effect whatever the user
        // then chooses in deleteNasDialog.
        WebAccessApplication.backupPending = false;
        WebAccessApplication.loadBackupStorage(nasListFragment.requireContext());
        WebAccessApplication.disableBackupStorage(nasListFragment.requireContext());
        WebAccessApplication.cancelAutoBackup(nasListFragment.requireContext());
        nasListFragment.selectedPosition = position;
        // position indexes the application's storage list and is stored in selectedPosition before
        // the dialog opens; a failure in show() is only printed.
        BackupTarget backupTarget = WebAccessApplication.getStorageList().get(position);
        String displayName = backupTarget.getDisplayName();
        nasListFragment.deleteNasDialog.setMessage(nasListFragment.getString(R.string.nas_delete_message, displayName));
        try {
            nasListFragment.deleteNasDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public ConfirmClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
}
