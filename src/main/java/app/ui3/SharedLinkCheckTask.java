package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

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

/**
 * Resolves a shared link on a NAS in the background. On completion it opens the file, lists the
 * shared folder, or shows an error.
 */
public final class SharedLinkCheckTask extends ProgressTask {
    public final NasListFragment fragment;
    public final Nas nas;

    public SharedLinkCheckTask(NasListFragment nasListFragment, FragmentActivity host, Nas nas2) {
        super(host, null, true, R.string.now_loading);
        this.fragment = nasListFragment;
        this.nas = nas2;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        int i;
        Nas nas2 = this.nas;
        NasAxsRequest nasAxsRequest = null;
        // Stores the NAS in NasCommand's static field, so later commands use it, including the
        // redirect status read below.
        NasCommand.nas = nas2;
        nas2.getClass();
        Log.d("Nas", "getSharedURL");
        NasCommand.NasResponse resp = NasCommand.getInstance().getRedirectUrl(nas2.fullPath);
        int resultCode = resp.code;
        if (resultCode == 200) {
            String message = resp.message;
            nas2.fullPath = message;
            int startPos = message.indexOf("://");
            int pos = nas2.fullPath.indexOf("/", startPos + 3);
            nas2.serverUrl = nas2.fullPath.substring(0, pos);
            // axsPath must be at least four characters long; its first four are dropped before the
            // path is encoded.
            String fullPath = nas2.axsPath.substring(4);
            nas2.protocol.getClass();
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
                // The code is overwritten even when no retry follows, so a failure that is not
                // retried reports the redirect status.
                resp2.code = redirect;
                if (redirect == 200) {
                    resp2 = nasAxsRequest.executeGet();
                }
            }
            i = resp2.code;
        } else {
            // A non-200 result from the redirect lookup is returned as it is, with no second
            // request.
            i = resultCode;
        }
        Log.d("NasListFragment", "Shared Link Check : code = " + i);
        return Integer.valueOf(i);
    }

    @Override
    public final void onPostExecute(Object obj) {
        int intValue = ((Integer) obj).intValue();
        int unused = NasListFragment.INITIAL_INDEX;
        NasListFragment nasListFragment = this.fragment;
        Context activeActivity = nasListFragment.getActiveActivity();
        // With no active activity nothing is shown, but finishTask still runs.
        if (activeActivity != null) {
            FragmentUtils.logWithInt("onCompleteAccessCheck : code = ", intValue, "NasListFragment");
            if (intValue == 200) {
                Nas nas2 = this.nas;
                String str = nas2.axsPath;
                String fileName = str.substring(str.lastIndexOf("/") + 1);
                // A dot in the last path segment marks a single file to open; otherwise the link
                // is treated as a folder.
                if (fileName.contains(".")) {
                    String str2 = nas2.axsPath;
                    Log.d("NasListFragment", "exe = " + str2.substring(str2.lastIndexOf(".") + 1));
                    FileItemBase mSharedMedia = new NasFileInfo(fileName, str2, Boolean.FALSE, Boolean.FALSE);
                    FragmentUtils.appendAndLog(new StringBuilder("[showSharedFile] Name = "), mSharedMedia.name, "NasListFragment");
                    if (mSharedMedia.mediaType == 0 || mSharedMedia.mediaType == 1) {
                        mSharedMedia.updateMediaTypeFromName();
                    }
                    Log.d("NasListFragment", "mSharedMedia.mediaType = ".concat(EnumNames.documentTypeName(mSharedMedia.mediaType)));
                    String str3 = nas2.axsPath;
                    // Only the last segment is encoded; the directory part is appended as it is.
                    // For an axsPath of "/a/b.txt", the uri is serverUrl + "/rpc/a/" + the encoded
                    // "b.txt".
                    int lastIndexOf = str3.lastIndexOf("/") + 1;
                    String encodeText = FileUtil.encodePath(str3.substring(lastIndexOf));
                    String pathStr1 = str3.substring(0, lastIndexOf);
                    Uri parse = Uri.parse(nas2.serverUrl + "/rpc" + pathStr1 + encodeText);
                    Intent intent = new Intent();
                    intent.setDataAndType(parse, mSharedMedia.mimeType);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(1);
                    intent.setFlags(2);
                    try {
                        nasListFragment.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activeActivity, activeActivity.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else if (nasListFragment.isNasListShown()) {
                    nas2.displayPath = fileName;
                    ContentViewModel fl = new ViewModelProvider(nasListFragment.requireActivity()).get(ContentViewModel.class);
                    fl.setFileViewState(ContentViewModel.ViewState.SHARE_LIST);
                    fl.items = null;
                    fl.pending = false;
                    fl.selectedItem = null;
                    ActionNasListToSharedFileList action = new ActionNasListToSharedFileList(nas2, fileName);
                    // Marks the destination as a shared file list.
                    action.arguments.put("isShowSharedFileList", Boolean.TRUE);
                    NavHostFragment.findNavController(nasListFragment).navigate(action);
                }
            } else if (intValue == 404 || intValue == -4) {
                Log.w("NasListFragment", "onErrorSharedAccess");
                try {
                    nasListFragment.confirmSharedDeleteDialog.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                Integer result = Integer.valueOf(intValue);
                Context activeActivity2 = nasListFragment.getActiveActivity();
                if (activeActivity2 != null) {
                    Log.d("NasListFragment", "showNetworkErrorDialog: result" + result);
                    int intValue2 = result.intValue();
                    // Message by code: -10 gives a command protocol error, -5 and -2 a network
                    // error, 403 an auth error, and anything else a generic protocol error.
                    String message = intValue2 != -10 ? intValue2 != -5 && intValue2 != -2 ? intValue2 != 403 ? activeActivity2.getString(R.string.protcol_error) : activeActivity2.getString(R.string.auth_error) : activeActivity2.getString(R.string.network_error) : activeActivity2.getString(R.string.command_protocol_error);
                    // The stored cookie is cleared for every error handled here.
                    NasCommand.cookie = "";
                    if (!message.equals("")) {
                        String title = activeActivity2.getString(R.string.error);
                        Context applicationContext = nasListFragment.getActiveActivity();
                        if (applicationContext != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext, R.style.Theme_WebAxs_AlertDialog);
                            builder.setPositiveButton(applicationContext.getString(R.string.ok), new NasListDialogListener(nasListFragment, 3));
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            builder.create().show();
                        }
                    }
                }
            }
        }
        // Runs on every path, including when no activity is available.
        finishTask(0);
    }

    public final void onPreExecute() {
        super.onPreExecute();
    }
}
