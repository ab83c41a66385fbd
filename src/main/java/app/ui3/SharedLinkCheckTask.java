/*
 * Checks a NAS shared link in the background and acts on the result code. doInBackground resolves
 * the redirect for nas.fullPath, writes the target back into fullPath and serverUrl on the same
 * Nas object, then issues a GET for the shared path and returns the final code; onPostExecute
 * reads those updated fields. A 200 opens the item in an external viewer or as a shared file list,
 * 404 or -4 offers to delete the link, other codes show an error dialog, and finishTask(0) runs
 * after every outcome.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import app.compat.EnumNames;
import app.filebrowser.ContentViewModel;
import app.filebrowser.FragmentUtils;
import app.media.FileUtil;
import app.model.file.FileItemBase;
import app.model.file.NasFileInfo;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasAxsRequest;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;

public final class SharedLinkCheckTask extends ProgressTask {
    public final NasListFragment fragment;
    public final Nas nas;

    public SharedLinkCheckTask(NasListFragment nasListFragment, FragmentActivity host, Nas nas) {
        super(host, null, true, R.string.now_loading);
        this.fragment = nasListFragment;
        this.nas = nas;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        int code;
        Nas nas = this.nas;
        NasAxsRequest nasAxsRequest = null;
        // Static state: later NasCommand calls, including getRedirectStatus below, act on this
        // nas.
        NasCommand.nas = nas;
        nas.getClass();
        Log.d("Nas", "getSharedURL");
        NasCommand.NasResponse resp = NasCommand.getInstance().getRedirectUrl(nas.fullPath);
        int resultCode = resp.code;
        if (resultCode == HttpURLConnection.HTTP_OK) {
            String message = resp.message;
            nas.fullPath = message;
            int startPos = message.indexOf("://");
            int pos = nas.fullPath.indexOf("/", startPos + 3);
            nas.serverUrl = nas.fullPath.substring(0, pos);
            // Drops the first four characters of axsPath, so axsPath must be at least four
            // characters long.
            String fullPath = nas.axsPath.substring(4);
            nas.protocol.getClass();
            synchronized (NasAxsRequest.class) {
                nasAxsRequest = new NasAxsRequest();
            }
            Log.d("NasProtocolAxs", "setLocalPath : path = ");
            nasAxsRequest.downloadPath = "";
            Log.d("NasProtocolAxs", "setPath : path = " + fullPath);
            nasAxsRequest.path = FileUtil.encodePath(fullPath);
            NasCommand.NasResponse resp2 = nasAxsRequest.executeGet();
            // On a failed request, retry once if the redirect status is OK
            if (resp2.code < 0) {
                int redirect = NasCommand.nas.getRedirectStatus();
                // The redirect status replaces the failed code even when it is not 200, so that
                // status becomes the task's result; only a 200 earns the single retry.
                resp2.code = redirect;
                if (redirect == HttpURLConnection.HTTP_OK) {
                    resp2 = nasAxsRequest.executeGet();
                }
            }
            code = resp2.code;
        } else {
            // A failed redirect lookup skips the GET and returns its own code.
            code = resultCode;
        }
        Log.d("NasListFragment", "Shared Link Check : code = " + code);
        return Integer.valueOf(code);
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        int code = ((Integer) resultObj).intValue();
        NasListFragment nasListFragment = this.fragment;
        Context activeActivity = nasListFragment.getActiveActivity();
        if (activeActivity != null) {
            FragmentUtils.logWithInt("onCompleteAccessCheck : code = ", code, "NasListFragment");
            if (code == HttpURLConnection.HTTP_OK) {
                Nas nas = this.nas;
                String sharedPath = nas.axsPath;
                // Name after the last slash; with no slash lastIndexOf gives -1 and the whole path
                // is used. A name with a dot, such as b.mp4 from a/b.mp4, is opened as a file, any
                // other as a list.
                String fileName = sharedPath.substring(sharedPath.lastIndexOf("/") + 1);
                if (fileName.contains(".")) {
                    String filePath = nas.axsPath;
                    Log.d("NasListFragment", "exe = " + filePath.substring(filePath.lastIndexOf(".") + 1));
                    FileItemBase mSharedMedia = new NasFileInfo(fileName, filePath, Boolean.FALSE, Boolean.FALSE);
                    FragmentUtils.appendAndLog(new StringBuilder("[showSharedFile] Name = "), mSharedMedia.name, "NasListFragment");
                    // Media types 0 and 1 are re-derived from the file name before the MIME type
                    // is used.
                    if (mSharedMedia.mediaType == 0 || mSharedMedia.mediaType == 1) {
                        mSharedMedia.updateMediaTypeFromName();
                    }
                    Log.d("NasListFragment", "mSharedMedia.mediaType = ".concat(EnumNames.documentTypeName(mSharedMedia.mediaType)));
                    String linkPath = nas.axsPath;
                    int nameStart = linkPath.lastIndexOf("/") + 1;
                    String encodedName = FileUtil.encodePath(linkPath.substring(nameStart));
                    String directoryPart = linkPath.substring(0, nameStart);
                    // Only the last segment is percent-encoded; the directory part keeps its
                    // trailing slash and is appended raw after serverUrl and /rpc. Example:
                    // axsPath /x/y z keeps /x/ and encodes only y z.
                    Uri uri = Uri.parse(nas.serverUrl + "/rpc" + directoryPart + encodedName);
                    Intent intent = new Intent();
                    intent.setDataAndType(uri, mSharedMedia.mimeType);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        // Any failure to start a viewer, such as no app for the MIME type, ends in
                        // a cannot_find_player toast.
                        nasListFragment.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activeActivity, activeActivity.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (nasListFragment.isNasListShown()) {
                    nas.displayPath = fileName;
                    ContentViewModel viewModel = new ViewModelProvider(nasListFragment.requireActivity()).get(ContentViewModel.class);
                    // The shared view model is reset to the share list state, with its items,
                    // pending flag and selection cleared before navigating.
                    viewModel.setFileViewState(ContentViewModel.ViewState.SHARE_LIST);
                    viewModel.items = null;
                    viewModel.pending = false;
                    viewModel.selectedItem = null;
                    ActionNasListToSharedFileList action = new ActionNasListToSharedFileList(nas, fileName);
                    // The same key name is read by FileListFragmentArgs.fromBundle, where an
                    // absent value becomes false.
                    action.arguments.put("isShowSharedFileList", Boolean.TRUE);
                    NavHostFragment.findNavController(nasListFragment).navigate(action);
                }
            } else if (code == HttpURLConnection.HTTP_NOT_FOUND || code == -4) {
                Log.w("NasListFragment", "onErrorSharedAccess");
                try {
                    nasListFragment.confirmSharedDeleteDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Integer result = Integer.valueOf(code);
                Context errorActivity = nasListFragment.getActiveActivity();
                if (errorActivity != null) {
                    Log.d("NasListFragment", "showNetworkErrorDialog: result" + result);
                    int errorCode = result.intValue();
                    // Codes map to messages: -10 to command_protocol_error, -5 or -2 to
                    // network_error, 403 to auth_error, anything else to protcol_error. Example:
                    // code 403 fails the first two tests and shows the auth_error text.
                    String message = errorCode != -10 ? errorCode != -5 && errorCode != -2 ? errorCode != HttpURLConnection.HTTP_FORBIDDEN ? errorActivity.getString(R.string.protcol_error) : errorActivity.getString(R.string.auth_error) : errorActivity.getString(R.string.network_error) : errorActivity.getString(R.string.command_protocol_error);
                    // The cookie is cleared for every code reaching this branch, before any dialog
                    // is shown.
                    NasCommand.cookie = "";
                    if (!message.equals("")) {
                        String title = errorActivity.getString(R.string.error);
                        Context dialogContext = nasListFragment.getActiveActivity();
                        if (dialogContext != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, R.style.Theme_WebAxs_AlertDialog);
                            builder.setPositiveButton(dialogContext.getString(R.string.ok), new NasListDialogListener(nasListFragment, 3));
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            builder.create().show();
                        }
                    }
                }
            }
        }
        finishTask(0);
    }

    public final void onPreExecute() {
        super.onPreExecute();
    }
}
