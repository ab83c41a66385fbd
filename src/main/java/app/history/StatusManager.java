/*
 * Holds the current backup status as one StateInfo in a shared singleton and persists it to
 * state.dat with Java serialization. setPriState replaces the state with a new code and saves it.
 * resetState moves to code 5 unless the current code is 6, 10 or 14. saveToFile always writes the
 * static instance, so changes made on any other StatusManager object are not stored.
 */
package app.history;

import android.content.Context;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;

public final class StatusManager implements Serializable {

    public StateInfo history;
    public static final StatusManager instance;

    public StatusManager() {
        history = new StateInfo();
    }

    static {
        instance = new StatusManager();
    }

    /**
     * paramContext must be non-null for every code, since it always opens the state file. For
     * codes 1 to 14 it is also used to look up a string.
     */
    public void setPriState(final Context paramContext, int code) {
        final String TAG = "StatusManager";
        LogUtil.v(TAG, "setPriState");
        final String format = "yyyy/MM/dd HH:mm:ss";
        StateInfo stateCode = new StateInfo();
        new SimpleDateFormat(format, Locale.US).format(new Date());
        stateCode.code = code;

        // the status label is looked up but not stored
        switch (code) {
            // Codes outside 1 to 14, such as 0, skip the lookup but are still stored and saved.
            default: {
                break;
            }
            case 14: {
                paramContext.getString(R.string.state_manual_download_error);
                break;
            }
            case 13: {
                paramContext.getString(R.string.state_manual_download_cancel);
                break;
            }
            case 12: {
                paramContext.getString(R.string.state_manual_download_complete);
                break;
            }
            case 11: {
                paramContext.getString(R.string.state_manual_download_running);
                break;
            }
            case 10: {
                paramContext.getString(R.string.state_manual_upload_error);
                break;
            }
            case 9: {
                paramContext.getString(R.string.state_manual_upload_cancel);
                break;
            }
            case 8: {
                paramContext.getString(R.string.state_manual_upload_complete);
                break;
            }
            case 7: {
                paramContext.getString(R.string.state_manual_upload_running);
                break;
            }
            case 6: {
                paramContext.getString(R.string.state_auto_upload_error);
                break;
            }
            case 5: {
                paramContext.getString(R.string.state_auto_upload_cancel);
                break;
            }
            case 4: {
                paramContext.getString(R.string.state_auto_upload_complete);
                break;
            }
            case 3: {
                paramContext.getString(R.string.state_auto_upload_running);
                break;
            }
            case 2: {
                paramContext.getString(R.string.state_auto_upload_first);
                break;
            }
            case 1: {
                paramContext.getString(R.string.state_auto_upload_nosetting);
                break;
            }
        }
        // The new state is stored on this object, yet saveToFile writes instance, so it reaches
        // state.dat only when this is instance.
        history = stateCode;
        saveToFile(paramContext);
    }

    public static void saveToFile(Context context) {
        final String TAG = "StatusManager";
        LogUtil.v(TAG, "SaveToFile");

        FileOutputStream fileOut = null;
        try {
            final String FILE_STATE = "state.dat";
            // MODE_PRIVATE overwrites the file on every save.
            fileOut = context.openFileOutput(FILE_STATE, Context.MODE_PRIVATE);
            ObjectOutputStream outObject = new ObjectOutputStream(fileOut);
            // Serializes the manager with its current StateInfo; StateInfo is a static nested
            // class, so no outer reference is written with it.
            outObject.writeObject(instance);
            outObject.close();
        } catch (Exception e) {
            // Errors are only logged; the caller gets no signal that the save failed.
            LogUtil.v(TAG, "\u8a2d\u5b9a\u30d5\u30a1\u30a4\u30eb\u306a\u3057\uff1a" + "state.dat");
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void resetState(final Context context) {
        final int history;
        // Codes 6, 10 and 14 map to the upload and download error labels and are left as they are.
        // Any other code, for example 3, is replaced with 5. This includes 5 itself, which still
        // rewrites the file.
        if ((history = this.history.code) != 6 && history != 10 && history != 14) {
            this.setPriState(context, 5);
        }
    }

    /**
     * A new one has code 0, which has no label in setPriState.
     */
    public static final class StateInfo implements Serializable {
        /**
         * Starts at 0. setPriState builds a new StateInfo with its code argument rather than
         * changing this field on the old one.
         */
        public int code;

        public StateInfo() {
            final String format = "yyyy/MM/dd HH:mm:ss";
            new SimpleDateFormat(format, Locale.US).format(new Date());
            code = 0;
        }
    }
}
