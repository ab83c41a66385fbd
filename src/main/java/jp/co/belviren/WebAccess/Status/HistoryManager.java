/*
 * Keeps a log of history entries in one shared instance and writes the whole instance to the
 * app-private file history.dat after every change. addHistory builds a timestamped History entry,
 * appends it, drops the oldest entries beyond 100 and saves. removeLog and removeAllLog edit the
 * list and then save. LoadFromFile replaces the shared instance with the one read back from the
 * file, so it must run before getInstance is called, or earlier references keep pointing at the
 * replaced object. Read and write failures are only logged, and the in-memory list stays as it
 * was.
 */
package jp.co.belviren.WebAccess.Status;

import android.content.Context;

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
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

public class HistoryManager implements Serializable {
    private static final long serialVersionUID = -4850801643580065334L;

    private static final String TAG = "HistoryManager";
    public static final String FILE_NAME = "history.dat";
    /* シングルトン */
    private static HistoryManager mHistory = new HistoryManager();

    /**
     * このクラスはシングルトンです。
     */
    
    /* ログリスト 保持上限 */
    public static final int HISTORY_MAX = 100;
    public interface HISTORY_FUNCTION{
        String INFORMATION="information";
        String WARNING="warning";
        String ERROR="error";
    }
    
    /**
     * A smaller number means a higher priority: HIGH is 1 and LOW is 3. addHistory stores whatever
     * int it is given and does not check it against these values.
     */
    public interface HISTORY_PRIORITY{
        int HIGH=1;
        int MID=2;
        int LOW=3;
        
    }
    
    /**
     * アップロード履歴
     */
    public class History implements Serializable{
        /**
         * kind is set only when msgKind is 1 and stays null otherwise. The class is non-static, so
         * each entry holds a reference to the enclosing HistoryManager and is serialized along
         * with it.
         */
        public String kind;
        /**
         * The date uses a fixed US-locale pattern that starts with the year, so sorting these
         * strings as text also sorts them by time.
         */
        public String date;
        public String message;
        public String path;
        public String function;
        public int priority;
    }
    /**
     * factory method
     * @return object
     */
    public static HistoryManager getInstance() {
        return mHistory;
    }

    private HistoryManager() {
    }
    
    /**
     * The oldest entry is at index 0 and the newest at the end, because addHistory appends at the
     * end and trims from the front.
     */
    private ArrayList<History> mHistoryList = new ArrayList<History>();
    /**
     * Historyリストの取得
     *
     * @return
     */
    public ArrayList<History> getLogList(){
        // Returns the live list, not a copy, so changes a caller makes through it are not written
        // to the file until the next add or remove call.
        return mHistoryList;
    }
    
    /**
     * Historyの追加（100個まで）
     * @param path
     */
    public void addHistory(Context context, String msg, int msgKind,
                           String uploadModule, String path, String function, int priority){
        LogUtil.d(TAG, "addHistory");

        History history = new History();

        history.message = msg;

        // 種別1のときのみ種別表示を設定
        if(msgKind == 1){
            // For an AUTO_BACKUP module this gives the backup label, a space and the auto-start
            // label. Any module that getTypeMsg does not recognise adds nothing after the backup
            // label.
            history.kind = context.getString(R.string.log_kind_backup) + getTypeMsg(context, uploadModule);
        }
        //ファイルパス
        history.path = path;
        //日付
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        history.date = dateFormat.format(new java.util.Date());
        //ロギング出力のFunction
        history.function = function;
        //表示優先度
        history.priority = priority;

        mHistoryList.add(history);
        //100履歴だけ保持する
        while(mHistoryList.size() > HISTORY_MAX){
            // Trimming from the front drops the oldest entries. For example, with 100 entries
            // already stored, adding one makes 101 and the loop removes index 0 once, leaving 100.
            mHistoryList.remove(0);
        }
        //ファイルに保存
        SaveToFile(context);
    }
    
    private String getTypeMsg(Context context, String uploadModule){
        // Both Wi-Fi modules share one label, and so do both automatic modules. uploadModule must
        // not be null, because equals is called on it.
        if(uploadModule.equals("AUTO_SYNC_WIFI")){
            return String.format(" " + context.getString(R.string.log_start_wifi));
        }else if(uploadModule.equals("AUTO_BACKUP_WIFI")){
            return String.format(" " + context.getString(R.string.log_start_wifi));
        }else if(uploadModule.equals("MANUAL")){
            return String.format(" " + context.getString(R.string.log_start_manual));
        }else if(uploadModule.equals("CAMERA_BUTTON")){
            return String.format(" " + context.getString(R.string.log_start_camera));
        }else if(uploadModule.equals("AUTO_BACKUP")){
            return String.format(" " + context.getString(R.string.log_start_auto));
        }else if(uploadModule.equals("AUTO_SYNC")){
            return String.format(" " + context.getString(R.string.log_start_auto));
        }else{
            return "";
        }
    }
    
    /**
     * Historyの削除
     */
    public void removeLog(Context context, int index){
        LogUtil.d(TAG, "removeLog");
        // An index outside 0..size-1 makes ArrayList.remove throw, so nothing is saved.
        mHistoryList.remove(index);
        //ファイルに保存
        SaveToFile(context);
    }
    
    /**
     * 全Historyの削除
     */
    public void removeAllLog(Context context){
        LogUtil.d(TAG, "removeAllLog");
        mHistoryList.clear();
        //ファイルに保存
        SaveToFile(context);
    }
    
    /*
     * 保存データ読み込み
     */
    public static void LoadFromFile(Context context) {
        LogUtil.d(TAG, "LoadFromFile");

        try {

            FileInputStream fis = context.openFileInput(FILE_NAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);

                // The object read from the file replaces the singleton and brings back its saved
                // list.
                mHistory = (HistoryManager) ois.readObject();

                ois.close();
            } finally {
                fis.close();
            }
        } catch (Exception e) {

            // Any failure ends here and keeps the current instance: a missing file on first run,
            // unreadable data or a class mismatch.
            LogUtil.d(TAG, "Logファイルなし：" + FILE_NAME);
        }
    }
    
    /*
     * 保存データ保存
     */
    private static void SaveToFile(Context context) {

        LogUtil.d(TAG, "SaveToFile");

        try {

            // MODE_PRIVATE overwrites earlier content, so each save rewrites the whole instance.
            FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                // Serializes the whole manager, including the list and every History entry in it.
                oos.writeObject(mHistory);

                oos.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "設定ファイルなし：" + FILE_NAME);
        }
    }
}
