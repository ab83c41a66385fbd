/*
 * Refreshes the NAS lists of the given fragment whenever a launched activity returns, whatever its
 * result code or data; it also implements FileExplorerScreen.ResultCallback, so it can be passed
 * where that type is expected.
 */
package app.ui3;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerScreen;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;

public final class NasListResultCallback implements FileExplorerScreen.ResultCallback, ActivityResultCallback<ActivityResult> {
	public final NasListFragment fragment;

	public NasListResultCallback(NasListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onActivityResult(ActivityResult activityResult) {
		fragment.refreshLists();
	}
}
