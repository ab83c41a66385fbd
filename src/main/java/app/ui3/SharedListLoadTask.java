/*
 * Loads one NAS's share list behind a loading dialog. The background step points the fragment's
 * protocol holder at its protocol as a Nas, checks the version, then has the view model set the
 * storage, returning a result code. On 200, onPostExecute fills the share content, switches the
 * view state to SHARE_LIST, titles the action bar with the NAS display name, shows the grid,
 * resets paging to the first page and refreshes the adapter. Any other code goes to
 * showNetworkError. Cancelling pops back to the storage list.
 */
package app.ui3;

import android.util.Log;

import java.net.HttpURLConnection;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import api.ApiResponse;
import app.filebrowser.ContentViewModel;
import app.filebrowser.FileListViewModel;
import app.model.file.FileListing;
import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.ProgressTask;

public final class SharedListLoadTask extends ProgressTask {
	public final FileListFragment fragment;

	/**
	 * Set in the background for onPostExecute to read; it stays null if the task stops before
	 * setStorage.
	 */
	public ApiResponse storageResult = null;

	public SharedListLoadTask(FileListFragment frag, FragmentActivity act) {
		super(act, null, true, R.string.now_loading);
		this.fragment = frag;
	}

	@Override
	public final void cancelTask() {
		super.cancelTask();
		fragment.popupToStorageList();
	}

	@Override
	public final Object doInBackground(Object[] params) {
		fragment.protocolHolder.nas = (Nas) fragment.protocol;
		Boolean ver = fragment.protocolHolder.fetchVersion();
		if (!isCancelled()) {
			// A failed version check is reported as 403, so onPostExecute takes the network error
			// path.
			if (!ver) {
				return 403;
			}

			storageResult = fragment.viewModel.setStorage(fragment.protocol);
			if (!isCancelled()) {
				return storageResult.code;
			}

			Log.w("FileListFragment", "canceled : after setNas");
			// -6 marks a cancel at either checkpoint, after the version check or after setStorage.
			return -6;
		}
		Log.w("FileListFragment", "canceled : after version");
		return -6;
	}

	@Override
	public final void onPostExecute(Object resultObj) {
		int result = (Integer) resultObj;
		Log.d("FileListFragment", "onPostExecute : result = " + result);
		
		if (result == HttpURLConnection.HTTP_OK) {
			if (storageResult != null && storageResult.isSuccess()) {
				BackupTarget protocolItem = fragment.protocol;
				ApiResponse apiResponse = storageResult;

				if (apiResponse != null && protocolItem != null) {
					fragment.viewModel.initShareContent(protocolItem.getFileInfo(), (FileListing) apiResponse.data);
				}
			}

			fragment.sharedViewModel.setFileViewState(ContentViewModel.ViewState.SHARE_LIST);
			String title = ((Nas) fragment.protocol).getDisplayName();

			FragmentActivity activity = fragment.getActivity();
			if (activity instanceof AppCompatActivity) {
				AppCompatActivity act = (AppCompatActivity) activity;
				ActionBar action = act.getSupportActionBar();
				if (action != null) {
					action.setTitle(title);
				}
			}

			fragment.showGridView();

			FileListViewModel viewModel = fragment.viewModel;
			// Paging restarts at the first page: items 0 up to pageSize.
			viewModel.setVisibleRange(0, viewModel.pageSize);

			fragment.notifyAdapterChanged();
		} else {
			fragment.showNetworkError(result);
		}
		// Reached on both branches, so the task ends on success and on error alike.
		finishTask(0);
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
	}
}
