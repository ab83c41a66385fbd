/*
 * Tracks one current upload or download status in a shared instance and persists it to the
 * app-private file state.dat. Each notice method maps an event to a STATE_TYPE code. setPriState
 * then builds a new State with the current time and a localized message, stores it and saves the
 * whole instance. The three error codes are sticky: while one of them is current, every non-error
 * notice is ignored. Only an error notice, noticeErrorStateReset or removeState changes an error
 * state. LoadFromFile swaps in the saved instance, so references taken from getInstance before
 * that call still point at the old object.
 */
package jp.co.belviren.WebAccess.Status;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

/**
 * ステータス管理
 */
public class StatusManager implements Serializable {
    private static final long serialVersionUID = -4850801643580065334L;

    private static final String TAG = "StatusManager";
    public static final String FILE_NAME = "state.dat";
    /* シングルトン */
    private static StatusManager mState = new StatusManager();

    /**
     * このクラスはシングルトンです。
     */
    
    /**
     * ステータス表示
     */
    public interface STATE_TYPE{
        /**
         * 0 is the default of a new State and has no message. 1 to 6 cover automatic upload, 7 to
         * 10 manual upload and 11 to 14 manual download.
         */
        int STATE_NOSTATUS=0;
        int STATE_AUTO_UPLOAD_NOSETTING=1;
        int STATE_AUTO_UPLOAD_FIRST=2;
        int STATE_AUTO_UPLOAD_RUNNING=3;
        int STATE_AUTO_UPLOAD_COMPLETE=4;
        int STATE_AUTO_UPLOAD_CANCEL=5;
        int STATE_AUTO_UPLOAD_ERROR=6;
        int STATE_MANUAL_UPLOAD_RUNNING=7;
        int STATE_MANUAL_UPLOAD_COMPLETE=8;
        int STATE_MANUAL_UPLOAD_CANCEL=9;
        int STATE_MANUAL_UPLOAD_ERROR=10;
        int STATE_MANUAL_DOWNLOAD_RUNNING=11;
        int STATE_MANUAL_DOWNLOAD_COMPLETE=12;
        int STATE_MANUAL_DOWNLOAD_CANCEL=13;
        int STATE_MANUAL_DOWNLOAD_ERROR=14;
    }
    
    /**
     * ステータス情報
     */
    public class State implements Serializable{
        /**
         * The initializers give a fresh State the time it was created, status 0 and an empty
         * message. noticeErrorStateReset and removeState use this to reset. Like History, this is
         * a non-static inner class and is serialized with its outer manager.
         */
        public String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        public int status = STATE_TYPE.STATE_NOSTATUS;
        public String message = "";
    }
    /**
     * factory method
     * @return object
     */
    public static StatusManager getInstance() {
        // Returns whichever instance is current, so call LoadFromFile first to get the restored
        // one.
        return mState;
    }

    private StatusManager() {
    }
    
    /**
     * Never null: it starts as a fresh State, and every assignment in this class stores a new
     * State object.
     */
    private State mPriStatus = new State();
    
    public State getState(){
        // Returns the live object. setPriState replaces it rather than editing it, so a caller
        // holding the reference keeps seeing the older status.
        return mPriStatus;
    }
    public void noticeAutoUploadNosetting(Context context){
        // Every non-error notice uses this guard: if the current status is 6, 10 or 14, the call
        // does nothing, so an error stays visible until it is reset. For example, after
        // noticeAutoUploadError, a call to noticeManualUploadComplete leaves the status at 6.
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_NOSETTING);
        }
    }
    public void noticeAutoUploadFirst(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_FIRST);
        }
    }
    public void noticeAutoUploadRunning(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
                setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_RUNNING);
        }
    }
    public void noticeAutoUploadComplete(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_COMPLETE);
        }
    }
    public void noticeAutoUploadCancel(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_CANCEL);
        }
    }
    public void noticeAutoUploadError(Context context){
        // There is no guard here, as in the other two error notices, so an error always overwrites
        // the current status, including another error.
        setPriState(context, STATE_TYPE.STATE_AUTO_UPLOAD_ERROR);
    }
    
    public void noticeManualUploadRunning(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_MANUAL_UPLOAD_RUNNING);
        }
    }
    public void noticeManualUploadComplete(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_MANUAL_UPLOAD_COMPLETE);
        }
    }
    public void noticeManualUploadCancel(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR){
            setPriState(context, STATE_TYPE.STATE_MANUAL_UPLOAD_CANCEL);
        }
    }
    public void noticeManualUploadError(Context context){
        setPriState(context, STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR);
    }
    
    public void noticeManualDownloadRunning(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_MANUAL_DOWNLOAD_RUNNING);
        }
    }
    public void noticeManualDownloadComplete(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_MANUAL_DOWNLOAD_COMPLETE);
        }
    }
    public void noticeManualDownloadCancel(Context context){
        if(mPriStatus.status != STATE_TYPE.STATE_AUTO_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR &&
           mPriStatus.status != STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            setPriState(context, STATE_TYPE.STATE_MANUAL_DOWNLOAD_CANCEL);
        }
    }
    public void noticeManualDownloadError(Context context){
        setPriState(context, STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR);
    }
    public void noticeErrorStateReset(Context context){
        // Resets only when an error is current, and the fresh State has status 0 and an empty
        // message. This method does not call SaveToFile, so state.dat keeps the error until the
        // next call that saves.
        if(mPriStatus.status == STATE_TYPE.STATE_AUTO_UPLOAD_ERROR ||
           mPriStatus.status == STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR ||
           mPriStatus.status == STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR) {
            mPriStatus = new State();
        }
    }
    
    /**
     * ステータス登録
     * @param status
     */
    public void setPriState(Context context, int status){
        
        LogUtil.d(TAG, "setPriState");
        
        State state = new State();
        //日付
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // The date is formatted once and used both in the date field and inside the message, so
        // the two always match.
        state.date = dateFormat.format(new java.util.Date());
        state.status = status;
        state.message = getStateMsg(context, state.date,state.status);;
        
        // The new State is fully built before it is swapped in, and the old object is never
        // changed.
        mPriStatus = state;
        
        SaveToFile(context);
    }
    /**
     * Returns the localized text for the code, followed by a space and the date in brackets, for
     * codes 2 to 14. Code 1 gets no date, and 0 or any unknown code gives an empty string. For
     * example, status 3 with date d gives the running text + " [" + d + "]".
     */
    public String getStateMsg(Context context, String date, int status){
        String ret = "";
        //表示
        switch(status) {
        case STATE_TYPE.STATE_AUTO_UPLOAD_NOSETTING:
            ret = context.getString(R.string.state_auto_upload_nosetting);
            break;
        case STATE_TYPE.STATE_AUTO_UPLOAD_FIRST:
            ret = context.getString(R.string.state_auto_upload_first);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_AUTO_UPLOAD_RUNNING:
            ret = context.getString(R.string.state_auto_upload_running);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_AUTO_UPLOAD_COMPLETE:
            ret = context.getString(R.string.state_auto_upload_complete);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_AUTO_UPLOAD_CANCEL:
            ret = context.getString(R.string.state_auto_upload_cancel);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_AUTO_UPLOAD_ERROR:
            ret = context.getString(R.string.state_auto_upload_error);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_UPLOAD_RUNNING:
            ret = context.getString(R.string.state_manual_upload_running);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_UPLOAD_COMPLETE:
            ret = context.getString(R.string.state_manual_upload_complete);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_UPLOAD_CANCEL:
            ret = context.getString(R.string.state_manual_upload_cancel);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_UPLOAD_ERROR:
            ret = context.getString(R.string.state_manual_upload_error);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_DOWNLOAD_RUNNING:
            ret = context.getString(R.string.state_manual_download_running);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_DOWNLOAD_COMPLETE:
            ret = context.getString(R.string.state_manual_download_complete);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_DOWNLOAD_CANCEL:
            ret = context.getString(R.string.state_manual_download_cancel);
            ret += " [" + date + "]";
            break;
        case STATE_TYPE.STATE_MANUAL_DOWNLOAD_ERROR:
            ret = context.getString(R.string.state_manual_download_error);
            ret += " [" + date + "]";
        }
        return ret;
    }
    /**
     * ステータス削除
     */
    public void removeState(Context context){
        LogUtil.d(TAG, "removeLog");
        // Resets to status 0 even from an error state and, unlike noticeErrorStateReset, saves the
        // result.
        mPriStatus = new State();
        //ファイルに保存
        SaveToFile(context);
    }
    
    /*
     * 保存データ読み込み
     */
    public static void LoadFromFile(Context context) {
        LogUtil.d(TAG, "LoadFromFile");

        // try-with-resources closes the object stream and then the file stream, even when reading
        // fails.
        try (FileInputStream fis = context.openFileInput(FILE_NAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {

            // Replaces the shared instance. If the file holds a different type, the cast throws,
            // and the catch below absorbs it.
            mState = (StatusManager) ois.readObject();

        } catch (Exception e) {

            // A missing file on first run, unreadable data or a class mismatch all end here, and
            // the current instance stays in use.
            LogUtil.d(TAG, "Logファイルなし：" + FILE_NAME);
        }
    }
    
    /*
     * 保存データ保存
     */
    private static void SaveToFile(Context context) {

        LogUtil.d(TAG, "SaveToFile");

        // MODE_PRIVATE overwrites earlier content, so the file only ever holds the latest
        // instance.
        try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            oos.writeObject(mState);

        } catch (Exception e) {
            // Write failures are only logged. The in-memory status stays current even though the
            // file is older.
            LogUtil.d(TAG, "設定ファイルなし：" + FILE_NAME);
        }
    }
}
