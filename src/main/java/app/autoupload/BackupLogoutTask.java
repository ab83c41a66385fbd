package app.autoupload;

import android.os.AsyncTask;

/**
 * Runs the session logout off the main thread, using the session that BackupLoginTask stored on the
 * fragment.
 */
public final class BackupLogoutTask extends AsyncTask<Void, Void, Void> {
    public final BackupPreferenceFragment owner;

    public BackupLogoutTask(BackupPreferenceFragment backupPreferenceFragment) {
        this.owner = backupPreferenceFragment;
    }

    @Override
    public Void doInBackground(Void... params) {
        this.owner.backupSession.logout();
        return null;
    }
}
