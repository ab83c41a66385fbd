/*
 * Base AsyncTask for a backup sync between phone folders and NAS folders; its run state is the
 * static WebAccessApplication.backupPending flag. onPreExecute sets that flag, shows a progress
 * dialog for the MANUAL trigger, starts the BackupLogger and records a start history entry. The
 * helpers check that the selected folders exist, walk local files into fileList and walk NAS
 * listings into contents.entries. Each helper polls isSyncCancelled, so clearing the flag stops it
 * at its next check, with resetState for a cancel and priority state 6 for an error. onPostExecute
 * classifies the run as cancelled, successful or failed, records it, notifies the listener and
 * clears the flag.
 */
package app.sync;

import app.backup.BackupController;
import app.backup.BackupLogger;
import app.filelist.BackupFileList;
import app.history.HistoryManager;
import app.history.StatusManager;
import app.nas.NasMkdirProtocol;
import app.nas.NasProtocol;
import app.media.FileUtil;
import app.model.DefaultSettings;
import app.model.file.FileItem;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.prefs.PrefsSaver;
import app.network.CommandResult;
import app.ui3.DialogClickListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import autobackup.AutoBackupSettings;
import items.BackupContents;
import items.BackupItem;
import storage.BackupConfig;
import storage.BackupTarget;

public abstract class BackupSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Created only for the MANUAL trigger and null otherwise, which is why the success and
     * error-buffer paths check it before dismissing.
     */
    public ProgressDialog progressDialog;
    /**
     * Text for the progress dialog; onPreExecute reads it, so it has to be set before execute.
     */
    public String message;
    public String completeMessage;
    public String errorMessage;
    public BackupLogger logger;
    /**
     * A ListenerNotifyTask notifies this after each run; when it is null, nobody is told.
     */
    public BackupController listener;
    /**
     * Local folder paths chosen for backup; initCheckSourceFolders requires each to exist, and
     * collectSmartphoneFiles walks each one.
     */
    public ArrayList<String> folderPaths;
    /**
     * Receives every local folder (with size 0) and file (with its length) found by the walk, in
     * depth-first order with each folder ahead of its contents.
     */
    public BackupFileList fileList;
    public BackupFileList newCreatedContents;
    public BackupContents contents;
    public ArrayList<BackupItem> itemList;
    /**
     * Messages from the folder checks. When a run fails with errorBuffer empty, a non-empty
     * logBuffer turns the history entry into log_stop with this text as the detail.
     */
    public final StringBuffer logBuffer = new StringBuffer();
    /**
     * Checked first when a run fails: if it holds anything, the history entry is log_error with
     * this text as the detail, whatever logBuffer holds.
     */
    public final StringBuffer errorBuffer = new StringBuffer();
    public final Context context;
    /**
     * Always 1 from the constructor; mode 1 is the only value for which the running flag is
     * written and read.
     */
    public final int mode;
    /**
     * Compared with "MANUAL" to decide whether a progress dialog and end-of-run toasts appear.
     */
    public final String triggerType;

    public BackupSyncTask(Context c, String triggerType)
    {
        this.context = c;
        this.mode = 1;
        this.triggerType = triggerType;
    }

    /**
     * Adds an item to contents.entries unless the map already has its name as a key, and logs
     * either outcome. With a null map nothing is added or logged.
     */
    public final void addIntoContents(BackupItem backupitem, BackupTarget.ConnectionMode connectionmode)
    {
        AbstractMap map = contents.entries;
        if (map != null)
        {
            StringBuilder stringbuilder;
            if (map.containsKey(backupitem.name))
            {
                stringbuilder = new StringBuilder("addIntoContentsMapIfNotStillAdded[\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u308b\u306e\u3067\u8ffd\u52a0\u3057\u306a\u3044][");
            } else
            {
                // Only the first connection mode (ordinal 0) keys the item by name; any other mode
                // stores it under a null key.
                map.put(connectionmode.ordinal() != 0 ? null : backupitem.name, backupitem);
                stringbuilder = new StringBuilder("addIntoContentsMapIfNotStillAdded[\u8ffd\u52a0][");
            }
            LogUtil.v("StorageSideTaskData", stringbuilder.append(backupitem.name).append("]").toString());
        }
    }

    public final void setRunning(boolean inRunning)
    {
        LogUtil.v("AbstractSyncTask", "changeRun");
        // The flag is static and is what isSyncCancelled reads, so setRunning(false) from anywhere
        // reads as a cancel to every running helper.
        if (mode == 1) {
            WebAccessApplication.backupPending = inRunning;
        }
    }

    /**
     * Walks each selected NAS item: it adds a copy to contents, fetches that path's listing, adds
     * every child and descends into child folders through addNasFolder. It returns FALSE at the
     * first cancel, failed fetch or exception, and TRUE once every item is done. An empty itemList
     * returns TRUE at once.
     */
    public final Boolean collectNasItems(NasProtocol protocol)
    {
        try {
            BackupConfig storage = WebAccessApplication.backupStorage;
            DefaultSettings requester = new DefaultSettings(protocol);
            for (int i = 0; i < itemList.size(); i++) {
                // A cancel only resets the status, while failures further down set priority state
                // 6; the class keeps these two outcomes apart throughout.
                if (isSyncCancelled()) {
                    Log.d("AbstractSyncTask", "get_Naspathlist_backup: Status = BackupCancel");
                    StatusManager.instance.resetState(context);
                    return Boolean.FALSE;
                }
                BackupItem item = itemList.get(i);
                // The copy takes its type from the current storage; the device and service names
                // are carried over by hand.
                BackupItem copy = new BackupItem(item.name, item.size, item.isDirectory, ((Nas) storage).storageType);
                copy.nas = item.nas;
                copy.nasUrl = item.nasUrl;
                LogUtil.v("AbstractSyncTask", "isOwnAdd:sp_ContentList\u306b[\u8ffd\u52a0][" + item.name + "]");
                addIntoContents(copy, ((Nas) WebAccessApplication.backupStorage).storageType);
                String path = itemList.get(i).name;
                BackupTarget.ConnectionMode connectionmode = ((Nas) storage).storageType;
                String shareName = itemList.get(i).nas;
                String lastModified = itemList.get(i).nasUrl;
                NasFileInfo request = DefaultSettings.createDefaultItem(path, connectionmode);
                CommandResult result = ((NasProtocol) requester.request).fetchFile(request);
                // Checked again after the fetch, so a listing that arrives after a cancel is
                // discarded rather than added.
                if (isSyncCancelled()) {
                    Log.d("AbstractSyncTask", "get_Naspathlist_backup: Status = BackupCancel");
                    StatusManager.instance.resetState(context);
                    return Boolean.FALSE;
                }
                if (!result.isSuccess()) {
                    Log.d("AbstractSyncTask", "get_Naspathlist_backup: Status = BackupError");
                    StatusManager.instance.setPriState(context, 6);
                    return Boolean.FALSE;
                }
                if (((FileListing) result.data).children.size() > 0) {
                    for (FileItem entry : ((FileListing) result.data).children) {
                        String name = itemList.get(i).name;
                        BackupTarget.ConnectionMode entryMode = ((Nas) WebAccessApplication.backupStorage).storageType;
                        BackupItem entryItem = new BackupItem(entry, entryMode);
                        entryMode.ordinal();
                        addIntoContents(entryItem, entryMode);
                        if (entry.isDirectory()) {
                            String folderName = itemList.get(i).name;
                            // addNasFolder has already set the status when it fails, so a failure
                            // anywhere below this item simply ends the whole walk.
                            if (!addNasFolder(entry, requester, storage)) {
                                return Boolean.FALSE;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception, including a failed cast when backupStorage is not a Nas, ends the
            // walk as an error with state 6.
            LogUtil.e("AbstractSyncTask", exception.toString());
            Log.d("AbstractSyncTask", "get_Naspathlist_backup: Status = BackupCancel");
            StatusManager.instance.setPriState(context, 6);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Adds each selected folder to fileList as a directory of size 0 and then walks it with
     * readFolder, checking for a cancel before each folder.
     */
    public final Boolean collectSmartphoneFiles()
    {
        for (int i = 0; i < folderPaths.size(); i++) {
            if (isSyncCancelled()) {
                Log.d("AbstractSyncTask", "get_SmartPhonepathList: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return Boolean.FALSE;
            }
            LogUtil.v("AbstractSyncTask", "get_SmartPhonepathList:\u30b9\u30de\u30db\u5074\u6307\u5b9a\u30d5\u30a9\u30eb\u30c0\u8ffd\u52a0[" + folderPaths.get(i) + "]");
            fileList.add(0L, folderPaths.get(i), true);
            // readFolder returns no value, so a cancel seen inside the last folder's walk still
            // ends with TRUE here; a cancel during an earlier folder is caught by the next loop
            // check.
            readFolder(new File(folderPaths.get(i)));
        }

        LogUtil.v("AbstractSyncTask", "\u30b9\u30de\u30fc\u30c8\u30d5\u30a9\u30f3\u5074\u30d5\u30a1\u30a4\u30eb\u30ea\u30b9\u30c8\u53d6\u5f97[" + fileList.count() + "]");
        return Boolean.TRUE;
    }

    /**
     * Runs two checks, each stopping at the first problem. First, every local folder in
     * folderPaths must exist; then every NAS item must either answer a fetch or be created with
     * mkdir. Missing local folders and failed mkdirs append a message to logBuffer and set state
     * 6, while a cancel only resets the status. Returns TRUE only when both loops reach their end.
     */
    public final Boolean initCheckSourceFolders(NasProtocol protocol)
    {
        LogUtil.v("AbstractSyncTask", "initcheck");
        // Every selected folder on the smartphone has to exist
        boolean sourceFoldersFound = true;
        for (int i = 0; i < folderPaths.size(); i++) {
            try {
                if (isSyncCancelled()) {
                    Log.d("AbstractSyncTask", "initCheckSlctedFolderOfSmapho: Status = BackupCancel");
                    StatusManager.instance.resetState(context);
                } else {
                    if (new File(folderPaths.get(i)).exists()) {
                        continue;
                    }
                    logBuffer.append(context.getString(R.string.process_check_backup_folder_not_found) + "["
                            + folderPaths.get(i) + "]");
                    Log.d("AbstractSyncTask", "initCheckSlctedFolderOfSmapho: Status = BackupError");
                    StatusManager.instance.setPriState(context, 6);
                }
            } catch (Exception exception) {
                logBuffer.append(context.getString(R.string.process_check_backup_folder_not_found) + "["
                        + folderPaths.get(i) + "]");
                Log.d("AbstractSyncTask", "initCheckSlctedFolderOfSmapho: Status = BackupError");
                StatusManager.instance.setPriState(context, 6);
            }
            // Reached by a cancel, a missing folder or an exception; only an existing folder
            // continues past it, so one bad entry fails the whole check.
            sourceFoldersFound = false;
            break;
        }
        if (!sourceFoldersFound) {
            return Boolean.FALSE;
        }
        // Every selected folder on the NAS has to exist or be created
        BackupConfig storage = WebAccessApplication.backupStorage;
        // Stays false unless the index runs past the last item, so each break below, whether for a
        // cancel or a failed mkdir, means FALSE; an empty itemList passes.
        boolean storageFoldersFound = false;
        int j = 0;
        while (true) {
            if (j >= itemList.size()) {
                storageFoldersFound = true;
                break;
            }
            if (isSyncCancelled()) {
                Log.d("AbstractSyncTask", "initCheckSlctedFolderOfStorage: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                break;
            }
            String path = itemList.get(j).name;
            Nas nas = (Nas) storage;
            BackupTarget.ConnectionMode connectionmode = nas.storageType;
            String shareName = itemList.get(j).nas;
            String lastModified = itemList.get(j).nasUrl;
            // A failed fetch is taken to mean the folder is absent, and creating it is tried
            // before giving up.
            if (!protocol.fetchFile(DefaultSettings.createDefaultItem(path, connectionmode)).isSuccess()) {
                String path1 = itemList.get(j).name;
                BackupTarget.ConnectionMode connectionmode1 = nas.storageType;
                String shareName1 = itemList.get(j).nas;
                String lastModified1 = itemList.get(j).nasUrl;
                NasFileInfo request = DefaultSettings.createDefaultItem(path1, connectionmode1);
                NasMkdirProtocol mkdir;
                synchronized (NasMkdirProtocol.class) {
                    mkdir = new NasMkdirProtocol();
                }
                // The directory to create is the request path with a trailing slash, encoded by
                // FileUtil.encodePath; a path of backup/photos becomes
                // encodePath("backup/photos/").
                mkdir.dirSuffix = FileUtil.encodePath(request.path + "/");
                if (!mkdir.mkdir(protocol.connection).isSuccess()) {
                    logBuffer.append(context.getString(R.string.process_check_sync_nas_folder_not_found) + "[" + itemList.get(j).name + "]");
                    Log.d("AbstractSyncTask", "initCheckSlctedFolderOfStorage: Status = BackupError");
                    StatusManager.instance.setPriState(context, 6);
                    break;
                }
            }
            j++;
        }
        if (!storageFoldersFound) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /** True when the sync is no longer marked as running. */
    public final boolean isSyncCancelled()
    {
        boolean running = false;
        // Only mode 1 reads the flag; for any other mode running stays false, and the task counts
        // as cancelled from the start.
        switch (mode) {
        case 1:
            running = WebAccessApplication.backupPending;
            break;
        }
        return !running;
    }

    /**
     * Depth-first walk: each directory is added to fileList ahead of its contents and each file
     * with its length, both under canonical paths. listFiles returns null for a path that is not a
     * directory or cannot be read, which ends that branch quietly.
     */
    public final void readFolder(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A cancel returns only from this level; each outer level sees the flag at its next
            // entry and returns too, so the walk unwinds quickly.
            if (isSyncCancelled()) {
                Log.d("AbstractSyncTask", "readFolder: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return;
            }
            if (file.exists()) {
                if (file.isDirectory()) {
                    try {
                        this.fileList.add(0L, file.getCanonicalPath(), true);
                        LogUtil.v("AbstractSyncTask",
                                "readFolder:\u30b9\u30de\u30db\u5074\u6307\u5b9a\u30d5\u30a9\u30eb\u30c0\u8ffd\u52a0["
                                + file.getCanonicalPath() + "]");
                    } catch (IOException exception) {
                        // entries whose path cannot be resolved are skipped
                    }
                    // The recursion sits outside the try, so a folder whose canonical path fails
                    // is not listed itself, but its contents still are.
                    readFolder(file);
                } else if (file.isFile()) {
                    try {
                        BackupFileList fileList = this.fileList;
                        String canonicalPath = file.getCanonicalPath();
                        fileList.add(file.length(), canonicalPath, false);
                        LogUtil.v("AbstractSyncTask",
                                "readFolder:\u30b9\u30de\u30db\u5074\u6307\u5b9a\u30d5\u30a9\u30eb\u30c0\u8ffd\u52a0["
                                + file.getCanonicalPath() + "]");
                    } catch (IOException exception) {
                        // entries whose path cannot be resolved are skipped
                    }
                }
            }
        }
    }

    /**
     * Fetches the listing of one NAS folder, adds each child to contents, recurses into child
     * folders, then raises the logger's progress. Returns false on a cancel or a failed fetch,
     * after setting the status.
     */
    public final boolean addNasFolder(FileItem entry, DefaultSettings requester, BackupConfig storage)
    {
        boolean cancelled = isSyncCancelled();
        if (cancelled) {
            Log.d("AbstractSyncTask", "set_Naspathlist_backup: Status = BackupCancel");
            StatusManager.instance.resetState(context);
            return false;
        }
        BackupTarget.ConnectionMode connectionmode = ((Nas) storage).storageType;
        String path;
        // Only the first connection mode (ordinal 0) uses the entry's path; for any other mode the
        // request is built from a null path.
        if (connectionmode.ordinal() != 0) {
            path = null;
        } else {
            entry.getPath();
            entry.getName();
            entry.isDirectory().booleanValue();
            path = entry.getPath();
            entry.getSize();
        }
        NasFileInfo request = DefaultSettings.createDefaultItem(path, connectionmode);
        CommandResult result = ((NasProtocol) requester.request).fetchFile(request);
        if (isSyncCancelled()) {
            Log.d("AbstractSyncTask", "set_Naspathlist_backup: Status = BackupCancel");
            StatusManager.instance.resetState(context);
            return false;
        }
        if (!result.isSuccess()) {
            Log.d("AbstractSyncTask", "set_Naspathlist_backup: Status = BackupError");
            StatusManager.instance.setPriState(context, 6);
            return false;
        }
        // Children are added before descending, so this folder's own entries are in contents even
        // if a subfolder fails; that failure is passed straight up.
        for (FileItem child : ((FileListing) result.data).children) {
            BackupTarget.ConnectionMode childMode = ((Nas) WebAccessApplication.backupStorage).storageType;
            BackupItem childItem = new BackupItem(child, childMode);
            childMode.ordinal();
            addIntoContents(childItem, childMode);
            if (child.isDirectory() && !addNasFolder(child, requester, storage)) {
                return false;
            }
        }
        BackupLogger logger = this.logger;
        AbstractMap map = contents.entries;
        int size;
        if (map != null) {
            size = map.size();
        } else {
            size = 0;
        }
        // progress grows stepwise with the number of collected entries
        logger.setProgress((size >= 10
                ? size < 50 ? 1
                : size < 100 ? 2
                : size < 200 ? 3
                : size < 400 ? 4
                : size < 800 ? 5 : size < 1600 ? 6 : size < 3200 ? 7 : size < 6400 ? 8 : size < 10000 ? 9 : 10 : 0)
                * 10 / 10 + 15);
        return true;
    }

    /**
     * Runs on the UI thread before the background work. The flag is set first, because every
     * helper treats a cleared flag as a cancel.
     */
    @Override
    public final void onPreExecute()
    {
        LogUtil.v("AbstractSyncTask", "onPreExecute");
        setRunning(true);
        String trigger = triggerType;
        if (trigger != null && trigger.equals("MANUAL"))
        {
            String message = this.message;
            // The dialog exists only for MANUAL runs. Back cannot dismiss it, which leaves the
            // cancel button as the way out, and style 0 is ProgressDialog.STYLE_SPINNER.
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(context.getString(R.string.prosess_execute));
            dialog.setMessage(message);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setProgressStyle(0);
            progressDialog = dialog;
            dialog.setButton(context.getString(R.string.cancel), new DialogClickListener(9, this));
            progressDialog.show();
        }
        // The logger is created per run with the same mode; onPostExecute ends it with finish(0)
        // for success, -1 for failure or -2 for a cancel.
        logger = new BackupLogger(context, mode);
        logger.start();
        String s = context.getString(R.string.log_start);
        HistoryManager.loadFromFile(context);
        HistoryManager.instance.addHistory(context, s, mode, triggerType, "");
    }

    /**
     * Runs on the UI thread with doInBackground's result, which is unboxed further down and so
     * must not be null. The cancel test comes first, so a run whose flag was cleared counts as
     * cancelled even if it returned TRUE.
     */
    @Override
    public final void onPostExecute(Boolean flag)
    {
        LogUtil.v("AbstractSyncTask", "onPostExecute");
        // The listener is notified from a separate task before the outcome is handled, so
        // notifyFinished does not run on the UI thread.
        new ListenerNotifyTask(this).execute(new Void[0]);
        boolean cancelled = isSyncCancelled();
        String trigger = triggerType;
        if (cancelled)
        {
            if (trigger.equals("MANUAL"))
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // This toast is long; the other toasts are short.
                Toast.makeText(context, context.getString(R.string.process_canceled), Toast.LENGTH_LONG).show();
            }
            String s = context.getString(R.string.log_cancel);
            HistoryManager.loadFromFile(context);
            HistoryManager.instance.addHistory(context, s, mode, triggerType, "");
            setRunning(false);
            logger.finish(-2);
        } else
        {
            // Only mode 1 records the result and a month/day hour:minute timestamp in the saved
            // auto-backup settings for this storage.
            if (mode == 1)
            {
                try
                {
                    BackupConfig backupstorage = WebAccessApplication.backupStorage;
                    AutoBackupSettings.AutoBackupSettingsBuilder settings = AutoBackupSettings.load(context, backupstorage.fileName, ((Nas) backupstorage).storageType);
                    settings.result = flag;
                    settings.beforeBackup = new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date());
                    PrefsSaver.savePrefs(WebAccessApplication.backupStorage.fileName, settings);
                }
                catch (Exception e)
                {
                    // recording the last run must not affect the result handling
                }
            }
            boolean success = flag;
            String detail = "";
            String s;
            if (success)
            {
                Dialog dialog = progressDialog;
                // On success the dialog is dismissed and the toast shown only if the dialog exists
                // and is showing, so non-manual runs stay silent.
                if (dialog != null && dialog.isShowing())
                {
                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, completeMessage, Toast.LENGTH_SHORT).show();
                }
                s = context.getString(R.string.log_end);
                logger.finish(0);
            } else
            {
                // Failure has three cases. Text in errorBuffer gives log_error with that detail;
                // both buffers empty gives log_error with no detail; otherwise the entry is
                // log_stop with the logBuffer text. For example, a missing local folder fills
                // logBuffer, so unless errorBuffer also holds text the entry is log_stop.
                if (errorBuffer.length() > 0)
                {
                    Dialog dialog = progressDialog;
                    if (dialog != null && dialog.isShowing())
                    {
                        try
                        {
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    s = context.getString(R.string.log_error);
                    detail = errorBuffer.toString();
                } else
                if (logBuffer.length() <= 0)
                {
                    if (trigger.equals("MANUAL"))
                    {
                        try
                        {
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    s = context.getString(R.string.log_error);
                } else
                {
                    if (trigger.equals("MANUAL"))
                    {
                        try
                        {
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    s = context.getString(R.string.log_stop);
                    detail = logBuffer.toString();
                }
                logger.finish(-1);
            }
            HistoryManager.loadFromFile(context);
            HistoryManager.instance.addHistory(context, s, mode, triggerType, detail);
            // The flag is cleared last, after the history entry is written, on both the cancel
            // path and the completed path.
            setRunning(false);
        }
    }
}
