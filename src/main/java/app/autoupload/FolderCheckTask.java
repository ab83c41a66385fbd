/*
 * Background step run after a successful NAS login. It asks the protocol of the activity's
 * nasSetting for info on the empty root path, then opens the folder selection dialog on the main
 * thread. onPostExecute shows the dialog whether or not that fetch succeeded.
 */
package app.autoupload;

import android.os.AsyncTask;

import java.io.File;

import api.ApiResponse;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;

public final class FolderCheckTask extends AsyncTask<Void, Void, Void> {

    public final NasLoginTask owner;

    public FolderCheckTask(NasLoginTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Void doInBackground(Void... voids) {
		String path = "";
		File file = new File(path);
		path = file.getPath();
		NasFileInfo nasFileInfo = new NasFileInfo("", path, true, false, 0L, 0, 0, 0);
		ApiResponse response = ((Nas)owner.activity.nasSetting).protocol.fetchInfo(nasFileInfo);
		if (response.isSuccess()) {
			FileListing listing = (FileListing)response.data;
			listing.children.size();
		}
		return null;
	}

    @Override
    public final void onPostExecute(Void param) {
        owner.activity.showFolderSelectDialog();
    }
}
