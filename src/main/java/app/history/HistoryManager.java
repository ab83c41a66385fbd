/*
 * Keeps a log of backup history entries in a shared singleton and persists it with Java
 * serialization. addHistory builds an entry, appends it, trims the list to the newest 100 and
 * saves. saveToFile writes the static instance to history.dat in app-private storage. loadFromFile
 * replaces instance with the deserialized object, so code still holding the previous object keeps
 * a stale list.
 */
package app.history;

import android.content.Context;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;

public final class HistoryManager implements Serializable {

    public final ArrayList<HistoryEntry> entries;
    /**
     * Not final: loadFromFile swaps it for the deserialized object, and saveToFile writes whatever
     * it holds at that moment.
     */
    public static HistoryManager instance;

    public HistoryManager(){
        entries = new ArrayList<HistoryEntry>();
    }

    static {
        instance = new HistoryManager();
    }

    /**
     * Only calls on the object held by instance are persisted, because saveToFile writes instance
     * rather than this.
     */
    public void addHistory(Context paramContext, String errorKind, int message, String svar, String msg) {
        final String TAG = "HistoryManager";
        LogUtil.v(TAG, "addHistory");
        HistoryEntry hisrotyEntry = new HistoryEntry();
        hisrotyEntry.source = errorKind;
        // A message is built only when message is 1; for any other value, the entry's message
        // stays null. In that branch svar must be non-null, since equals is called on it.
        if (message == 1){
            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append(paramContext.getString(R.string.log_kind_backup));
            // An unknown svar leaves just the backup label. AUTO_BACKUP and AUTO_SYNC share one
            // start label, as do their _WIFI forms.
            if (svar.equals("AUTO_BACKUP")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_auto));
            }else if (svar.equals("AUTO_BACKUP_WIFI")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_wifi));
            }else if (svar.equals("AUTO_SYNC")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_auto));
            }else if (svar.equals("AUTO_SYNC_WIFI")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_wifi));
            }else if (svar.equals("MANUAL")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_manual));
            }else if (svar.equals("CAMERA_BUTTON")){
                messageBuffer.append(" " + paramContext.getString(R.string.log_start_camera));
            }
            hisrotyEntry.message = messageBuffer.toString();
        }
        hisrotyEntry.detail = msg;
        String mFormat = "yyyy/MM/dd HH:mm:ss";
        // Locale.US keeps the timestamp digits and layout fixed whatever the device locale.
        hisrotyEntry.time = new SimpleDateFormat(mFormat, Locale.US).format(new Date());
        entries.add(hisrotyEntry);

        // keep only the newest 100 entries
        while (entries.size() > 100) {
            entries.remove(0);
        }

        saveToFile(paramContext);
    }

    public static void loadFromFile(Context context) {
        final String TAG = "HistoryManager";
        LogUtil.v(TAG, "LoadFromFile");

        FileInputStream fileIn = null;
        try {
            final String FILE_HISTORY = "history.dat";
            fileIn = context.openFileInput(FILE_HISTORY);
            ObjectInputStream inObject = new ObjectInputStream(fileIn);
            // Any failure, such as no file yet or an incompatible stored class, is caught below
            // and leaves instance unchanged.
            instance = (HistoryManager)inObject.readObject();
            inObject.close();
        } catch (Exception e) {
            LogUtil.v(TAG, "Log\u30d5\u30a1\u30a4\u30eb\u306a\u3057\uff1a" + "history.dat");
        } finally {
            // Runs even when opening or reading fails, so the file handle is closed on every path;
            // close errors are ignored.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void saveToFile(Context context) {
        final String TAG = "HistoryManager";
        LogUtil.v(TAG, "SaveToFile");

        FileOutputStream fileOut = null;
        try {
            final String FILE_HISTORY = "history.dat";
            // MODE_PRIVATE overwrites the whole file on each save.
            fileOut = context.openFileOutput(FILE_HISTORY, Context.MODE_PRIVATE);
            ObjectOutputStream outObject = new ObjectOutputStream(fileOut);
            outObject.writeObject(instance);
            outObject.close();
        } catch (Exception e) {
            LogUtil.v(TAG, "\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb\u306a\u3057\uff1a" + "history.dat");
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * An inner class, so each entry keeps a reference to its enclosing HistoryManager, which is
     * serialized along with it.
     */
    public final class HistoryEntry implements Serializable {
        public String message;
        public String time;
        public String detail;
        public String source;
    }
}
