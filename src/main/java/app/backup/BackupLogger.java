/*
 * Shows Android status-bar notifications for one transfer type. start posts an ongoing notice,
 * setProgress replaces it with a progress bar, and finish cancels it and posts a separate result
 * notice. start and setProgress post under the id mType plus NOTIFICATION_ID_BASE on the progress
 * channel, so they overwrite one entry, and finish cancels that same id. Only UPLOAD_TYPE gets its
 * own title and message; any other type shows the app name with empty text. Tapping any of these
 * notices opens WebAccessHistoryActivity through getIntentToLogHistoryScreen.
 */
package app.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessHistoryActivity;
import jp.co.belviren.WebAccess.R;
import app.activity.LogHistoryActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

public class BackupLogger {
    /**
     * Channel id shared by the ongoing start and progress notices; it is registered with low
     * importance and vibration off on Android 8 and later.
     */
    private static final String NOTIFICATION_AUTOUPLOAD_CHANNEL_ID = "progress_channel";
    /**
     * Channel id used only by finish for the result notice, so results sit apart from the ongoing
     * notice.
     */
    private static final String NOTIFICATION_STATUS_CHANNEL_ID = "status_channel";
    private static final String TAG = "AppNotificationManager";
    /** 通信中通知のID基準値（type毎に加算してずらす） */
    private static final int NOTIFICATION_ID_BASE = 2131689507;
    /** 機能種別：アップロード */
    private static final int UPLOAD_TYPE = 1;
    private Context mContext;
    private NotificationManager mManager;
    /**
     * Chooses the texts, the notification id offset and the when-time offset; only the value 1 has
     * texts of its own in this class.
     */
    private int mType;

    public BackupLogger(Context context, int type) {
        LogUtil.v(TAG, "new BackupLogger.(type=[" + type + "])");
        this.mContext = context;
        this.mType = type;
        // Fetched once here, and every later post and cancel goes through this manager.
        mManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 通知バー追加(通信開始時)
     */
    public void start(){
        // Stays null below Android 8, where no channel is built or registered.
        NotificationChannel channel = null;
        LogUtil.v(TAG, "setNotificationLoadOnStart is called.");
        String title = mContext.getString(R.string.app_name);
        String ticker = getTickerTextOnStart(mType);
        String message = "";

        // Only the upload type replaces the default app-name title and the empty message.
        if (mType == UPLOAD_TYPE){
            title = mContext.getString(R.string.notification_title_upload);
            message = mContext.getString(R.string.notification_msg_backup);
        }

        // NotificationChannel exists only from API 26, so it is built behind this version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(NOTIFICATION_AUTOUPLOAD_CHANNEL_ID,
                    "webaccess", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
        }//TODO:notificationチャネルを初期化setNotificationLoadOnStartとsetNotificationLoadComplete で重複したのでメソッドにする

        Notification notification = new NotificationCompat.Builder(mContext, NOTIFICATION_AUTOUPLOAD_CHANNEL_ID)
                .setAutoCancel(true)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis() + mType*10000) // 通知時刻はtype毎に10秒ずつずらす（同時発生対策）
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_name_small)
                .setContentIntent(getIntentToLogHistoryScreen(mType))
                .setVibrate(new long[]{0L})
                .build();

        // The ongoing flag is added after build and stops the user from swiping the notice away
        // while the transfer runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered before notify; registering an id that already exists keeps
            // its current settings, so repeating this on every call does not reset what the user
            // chose.
            mManager.createNotificationChannel(channel);
        }
        // For type 1 the id is NOTIFICATION_ID_BASE + 1, the same id that setProgress posts under,
        // so later updates replace this notice instead of adding new ones.
        mManager.notify(mType + NOTIFICATION_ID_BASE, notification); // 同時発生対策でtype毎にずらす
    }

    /**
     * 通知バー追加(通信中)
     * @param progress 進捗
     */
    public void setProgress(int progress) {
        // Builds the same notice as start but without a ticker and with a progress bar, so that
        // repeated updates stay quiet.
        NotificationChannel channel = null;
        LogUtil.v(TAG, "setNotificationLoad is called.(percent=[" + progress + "])");
        String title = mContext.getString(R.string.app_name);
        String message = "";

        if (mType == UPLOAD_TYPE) {
            title = mContext.getString(R.string.notification_title_upload);
            message = mContext.getString(R.string.notification_msg_backup);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(NOTIFICATION_AUTOUPLOAD_CHANNEL_ID,
                    "webaccess", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
        }//TODO:notificationチャネルを初期化setNotificationLoadOnStartとsetNotificationLoadComplete で重複したのでメソッドにする

        // The bar has a fixed maximum of 100, so progress is read as a percentage; the value is
        // passed on without clamping.
        Notification notification = new NotificationCompat.Builder(mContext, NOTIFICATION_AUTOUPLOAD_CHANNEL_ID)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis() + mType * 10000)
                .setContentTitle(title)
                .setContentText(message)
                .setProgress(100, progress, false)
                .setSmallIcon(R.drawable.ic_stat_name_small)
                .setContentIntent(getIntentToLogHistoryScreen(mType))
                .setVibrate(new long[]{0L})
                .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(channel);
        }
        // Uses the same id as start, so the notice with the bar replaces the start notice.
        mManager.notify(mType + NOTIFICATION_ID_BASE, notification);
    }

    /**
     * 通知バーを追加(通信結果)
     * @param result 結果
     */
    public void finish(int result){
        NotificationChannel channel = null;
        LogUtil.v(TAG, "setNotificationLoadComplete is called.(state=[" + result + "])");
        String title = mContext.getString(R.string.app_name);
        String ticker = "";
        String message = "";
        // Any result other than 0, -1, -2 or -3 keeps the app-name title with an empty message and
        // ticker. Result 0 sets texts only for the upload type.
        switch(result){
            case 0: // 正常終了
                if((mType == UPLOAD_TYPE)){
                    title = mContext.getString(R.string.notification_title_upload);
                    message = mContext.getString(R.string.notification_backup_complete); //通信完了
                    ticker = mContext.getString(R.string.notification_ticker_backup_complete); //バックアップ完了
                }
                break;
            case -2: // キャンセル
                message = mContext.getString(R.string.notification_updownload_cancel);
                ticker = mContext.getString(R.string.notification_updownload_cancel);
                break;
            case -3: // 中断
                message = mContext.getString(R.string.notification_updownload_break);
                ticker = mContext.getString(R.string.notification_updownload_break);
                break;
            case -1: // エラー
                message = mContext.getString(R.string.notification_updownload_error);
                ticker = mContext.getString(R.string.notification_updownload_error);
                break;
            default:
                break;
        }
        Intent intent = new Intent(mContext, LogHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(""); //初回起動を優先する
        PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification;
        // API 25 also enters the else branch, but both inner O checks skip the channel steps
        // there, so it builds the same notification as this branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            notification = new NotificationCompat.Builder(mContext, NOTIFICATION_STATUS_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(getIntentToLogHistoryScreen(mType))
                    .setSmallIcon(R.drawable.ic_stat_name_small)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setVibrate(new long[]{0L})
                    .build();
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(NOTIFICATION_STATUS_CHANNEL_ID,
                        "webaccess", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
            }
            notification = new NotificationCompat.Builder(mContext, NOTIFICATION_STATUS_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(getIntentToLogHistoryScreen(mType))
                    .setSmallIcon(R.drawable.ic_stat_name_small)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setVibrate(new long[]{0L})
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mManager.createNotificationChannel(channel);
            }
        }
        // The ongoing notice has to be removed here, because its ongoing flag stops the user from
        // dismissing it.
        mManager.cancel(mType + NOTIFICATION_ID_BASE);
        // The result is posted under the fixed id R.string.app_name, whatever the type, so each
        // finish replaces the previous result notice. It has no ongoing flag, so the user can
        // swipe it away.
        mManager.notify(R.string.app_name, notification);
    }

    /**
     * 通信開始ティッカ取得
     * @param type 機能種別
     * @return ティッカ
     */
    private String getTickerTextOnStart(final int type) {
        // Non-upload types get an empty ticker.
        String ticker = "";
        switch(type){
            case UPLOAD_TYPE: //アップロード
                ticker = mContext.getString(R.string.notification_ticker_backup);
                break;
            default:
                break;
        }
        return ticker;
    }

    /**
     * 指定画面遷移インテント取得
     * @param type 指定画面
     * @return インテント
     */
    private PendingIntent getIntentToLogHistoryScreen(int type){
        Intent intent = new Intent(mContext, WebAccessHistoryActivity.class);

        // The upload type gets an action and a Mode extra for the target screen; other types get
        // an empty action.
        if(type == UPLOAD_TYPE){
            intent.setAction("INTENT_BACKUP_CANCEL");
            intent.putExtra("Mode", type);
        }else{
            intent.setAction("");
        }

        // Request code 0 is shared by all types, and the two actions make the upload and
        // non-upload intents distinct. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // matching PendingIntent. FLAG_IMMUTABLE is required for apps targeting Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }
}
