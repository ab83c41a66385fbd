/*
 * Background task that calls notifyFinished on the sync task's listener and does nothing when no
 * listener is set; BackupSyncTask.onPostExecute starts one after every run.
 */
package app.sync;

import android.os.AsyncTask;

import app.backup.BackupController;

public final class ListenerNotifyTask extends AsyncTask<Void, Void, Void> {
    public final BackupSyncTask task;

    public ListenerNotifyTask(BackupSyncTask backupSyncTask) {
        this.task = backupSyncTask;
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void[] params) {
        BackupController backupController = this.task.listener;
        if (backupController == null) {
            return null;
        }
        backupController.notifyFinished();
        return null;
    }
}
