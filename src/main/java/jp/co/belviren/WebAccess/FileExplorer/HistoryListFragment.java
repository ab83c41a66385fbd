/*
 * Lists the transfer items held by WebAccessService and offers an action for each one when it is
 * tapped. onCreateView binds to the service and onViewCreated creates the adapter. Once connected,
 * showLoadList attaches the adapter and click listener and fills it from getTransferList; refresh
 * repeats that fill. A tap picks the item in the tapped row and keeps it in selectedItem.
 * Depending on the item's state and type, it then shows a confirmation dialog or opens a finished
 * file in another app. onDestroyView unregisters the listener and unbinds.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import app.ui3.ActionClickListener;
import app.ui3.CancelLoadClickListener;
import app.ui3.Refresher;
import app.media.FileUtil;

public class HistoryListFragment extends Fragment implements Refresher {
    public ListView listView;
    public ServiceListAdapter adapter;
    public WebAccessService service;
    /**
     * The item last tapped. It is kept on the fragment, and the fragment is passed to each
     * dialog's click listener.
     */
    public WebAccessService.TransferItem selectedItem;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("HistoryListFragment", "onServiceConnected");
            // The cast works only for the local binder of the WebAccessService bound in
            // onCreateView.
            HistoryListFragment.this.service = ((WebAccessService.LocalBinder)binder).getService();
            service.addNullableListener(HistoryListFragment.this);
            showLoadList();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("HistoryListFragment", "onServiceDisconnected");
            service.removeNullableListener(HistoryListFragment.this);
            HistoryListFragment.this.service = null;
        }
    };

    /**
     * Needs listView from onCreateView, adapter from onViewCreated and a connected service. It is
     * called from onServiceConnected, by which time all three are set.
     */
    private void showLoadList() {
        Log.d("HistoryListFragment", "showLoadList");
        HistoryListFragment.this.listView.setAdapter(HistoryListFragment.this.adapter);
        HistoryListFragment.this.listView.setOnItemClickListener(new HistoryListFragment.HistoryItemClickListener());
        ArrayList<WebAccessService.TransferItem> list = HistoryListFragment.this.service.getTransferList();
        HistoryListFragment.this.adapter.setList(list);
        try {
            // An IllegalStateException from the notification is logged and ignored, leaving the
            // list as last drawn.
            HistoryListFragment.this.adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.history_list_manual, container, false);
        ListView listView = (ListView) root.findViewById(R.id.service_request_list_view);
        if (listView == null) {
            String name = root.getResources().getResourceName(R.id.service_request_list_view);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        ConstraintLayout layout = (ConstraintLayout) root;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebAccessService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; results come back through
            // serviceConnection.
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        this.listView = listView;
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("HistoryListFragment", "onDestroyView");
        if (service != null) {
            service.removeNullableListener(this);
            service = null;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
    {
        // Created here rather than in onCreateView. It stays empty until setList gives it the
        // service's list.
        adapter = new ServiceListAdapter(requireActivity());
    }

    @Override
    public void refresh() {
        // Unlike showLoadList's caller, this assumes service is non-null, which means a connection
        // must be live.
        ArrayList<WebAccessService.TransferItem> list = HistoryListFragment.this.service.getTransferList();
        HistoryListFragment.this.adapter.setList(list);
        try {
            HistoryListFragment.this.adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the transfer list. The state codes are the ones ServiceListAdapter labels
     * with string resources: -3 canceling, -2 cancel, -1 error, 0 waiting, 1 doing and 2 gone.
     */
    public final class HistoryItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
        {
            HistoryListFragment fragment = HistoryListFragment.this;
            FragmentActivity mainActivity = fragment.getActivity();
            if (mainActivity == null) {
                return;
            }

            Log.d("HistoryListFragment", "onItemClick, index = " + index);
            // index is the row position, so it must match the order of the adapter's items list.
            fragment.selectedItem = fragment.adapter.items.get(index);
            AlertDialog.Builder builder;
            Dialog dialog;
            switch (fragment.selectedItem.state)
            {
                // Canceling: only an informational dialog whose OK button does nothing further.
                case -3:
                    builder = new AlertDialog.Builder(mainActivity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setTitle(R.string.canceling);
                    builder.setMessage(R.string.canceling_msg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setCancelable(false);
                    dialog = builder.create();
                    break;
                // Cancelled (-2) or failed (-1) items offer a retry: re-upload for type 2 and
                // re-download for type 1. Any other type shows no dialog.
                case -2:
                case -1:
                    if (fragment.selectedItem.type == 2) {
                        builder = new AlertDialog.Builder(mainActivity, R.style.Theme_WebAxs_AlertDialog);
                        builder.setTitle(R.string.upload);
                        builder.setMessage(R.string.re_upload);
                        builder.setPositiveButton(R.string.ok,
                            new ActionClickListener(3, fragment));
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setCancelable(false);
                        dialog = builder.create();
                    } else if (fragment.selectedItem.type == 1) {
                        builder = new AlertDialog.Builder(mainActivity, R.style.Theme_WebAxs_AlertDialog);
                        builder.setTitle(R.string.download);
                        builder.setMessage(R.string.re_download);
                        builder.setPositiveButton(R.string.ok,
                            new CancelLoadClickListener(fragment, 1));
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setCancelable(false);
                        dialog = builder.create();
                    } else {
                        dialog = null;
                    }
                    break;
                // Waiting (0) items get the delete title and in-progress (1) items the cancel
                // title; both use the same confirm action.
                case 0:
                case 1:
                    String message = null;
                    int titleId;
                    if (fragment.selectedItem.state == 0) {
                        titleId = R.string.delete;
                    } else {
                        titleId = R.string.cancel;
                    }
                    // Type 1 items show the remote content path and other types the decoded local
                    // path, each after the confirm text and a newline.
                    if (fragment.selectedItem.type == 1)
                    {
                        message = mainActivity.getString(R.string.download_cancel_confirm_msg) + '\n';
                        message = message + fragment.selectedItem.contentInfo.getPath();
                    }
                    else
                    {
                        message = FileUtil.decodePath(fragment.selectedItem.localPath);
                        message = mainActivity.getString(R.string.upload_cancel_confirm_msg) + '\n' + message;
                    }

                    builder = new AlertDialog.Builder(mainActivity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setTitle(titleId);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new CancelLoadClickListener(fragment, 0));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setCancelable(false);
                    dialog = builder.create();
                    break;
                // Finished item: instead of a dialog, opens the local file in another app through
                // a content URI.
                case 2:
                {
                    File file = new File(fragment.selectedItem.localPath);
                    String fileName = fragment.selectedItem.fileName;
                    try {
                        String filePath = file.getPath();
                        String encodedPath = FileUtil.encodePath(filePath);
                        // The encoded and decoded forms are only logged; the path actually opened
                        // uses filePath unchanged.
                        Log.e("HistoryListFragment", encodedPath);
                        String decodedPath = FileUtil.decodePath(filePath);
                        Log.e("HistoryListFragment", decodedPath);
                        String targetPath;
                        // Example: localPath /dl with fileName a.pdf gives /dl/a.pdf. A localPath
                        // of /dl/a.pdf already contains the name and is used as is.
                        if (filePath.contains(fileName)) {
                            targetPath = String.format(Locale.ROOT, "%s", filePath);
                        } else {
                            targetPath = String.format(Locale.ROOT,"%s/%s", filePath, fileName);
                        }
                        File targetFile = new File(targetPath);

                        Uri uri = FileProvider.getUriForFile(mainActivity.getBaseContext(), "jp.co.belviren.WebAccess", targetFile);
                        Intent intent = new Intent();
                        // The MIME type lets the system choose an app that can view this kind of
                        // file.
                        intent.setDataAndType(uri, FileUtil.getMimeType(fileName));

                        //Uri.fromFile(file)のように、intentを介して自身のファイルURIへアクセス権を付与。
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        fragment.startActivity(intent);

                        dialog = null;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.cannot_find_player), Toast.LENGTH_SHORT).show();
                        dialog = null;
                    }
                    break;
                }
                default:
                    dialog = null;
                    break;

            }
            // Branches that act directly, or have nothing to offer, leave dialog null.
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
