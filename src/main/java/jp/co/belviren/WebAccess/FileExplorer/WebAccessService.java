package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Random;

import api.ApiResponse;
import app.model.file.FileItem;
import app.task.CancelMonitor;
import app.ui3.AudioFocusListener;
import app.ui3.CheckPlayableListener;
import app.ui3.FileViewState;
import app.ui3.MusicCompletionListener;
import app.ui3.MusicErrorListener;
import app.ui3.MusicPreparedListener;
import app.ui3.Refresher;
import jp.co.belviren.WebAccess.R;
import storage.BackupTarget;

/**
 * Service of the file screens. It runs the queue of downloads and uploads to the NAS one at a
 * time, keeps the finished transfers for the history screen, and plays music from the NAS.
 */
public class WebAccessService extends Service {
    private static final String TAG = "WebAccessService";

    /** Repeat modes of the player: 1 the list once, 2 the list in a loop, 3 one track in a loop, 4 shuffle. */
    public static final int REPEAT_OFF = 1;
    public static final int REPEAT_SHUFFLE = 4;

    private static final String CHANNEL_ID = "web_access_service";
    private static final int NOTIFICATION_TRANSFER = 10;
    private static final int NOTIFICATION_MUSIC = 11;

    public final LocalBinder binder = new LocalBinder();
    public NotificationManager notificationManager;
    /** True while startForeground is in effect. */
    public boolean foreground;
    /** Set when every transfer was cancelled; no end notification is posted then. */
    public boolean cancelled;

    /** Waiting transfers; also the lock of the queue, the current transfer and the history. */
    public final ArrayList<TransferItem> pendingQueue = new ArrayList<>();
    public TransferItem currentTransfer;
    /** Finished, failed and cancelled transfers, newest first. */
    public final ArrayList<TransferItem> finishedQueue = new ArrayList<>();
    public TransferTask transferTask;
    public TransferCallback transferCallback;
    public final ArrayList<Refresher> listeners = new ArrayList<>();

    public MediaPlayer mediaPlayer;
    public ArrayList<FileViewState> playlist;
    public int currentIndex;
    public int repeatMode = REPEAT_OFF;
    /** True from the start of a track until the music is stopped; a pause keeps it. */
    public boolean playing;
    /** True while the player holds a paused track that start() can go on with. */
    public boolean paused;
    /** Set when a short loss of audio focus paused the music, so that a gain resumes it. */
    public boolean playbackStopped;
    public boolean autoAdvance;
    public boolean canRetry;
    public String musicTitle;
    public WebAccessMusicPlayer musicPlayerUi;
    public final MusicNoisyReceiver noisyReceiver = new MusicNoisyReceiver();
    public final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    public boolean receiverRegistered;
    public AudioManager audioManager;
    public AudioFocusListener audioFocusListener;

    public final class LocalBinder extends Binder {
        public WebAccessService getService() {
            return WebAccessService.this;
        }
    }

    /** Marks the screen that last handed transfers to the service. */
    public interface TransferCallback {
    }

    /**
     * One download (type 1) or upload (type 2). state: 0 waiting, 1 running, 2 finished, -1 error,
     * -2 cancelled, -3 cancelling. For a download contentInfo is the NAS file and localPath the
     * folder it is saved in; for an upload contentInfo is the NAS folder and localPath the file.
     */
    public static final class TransferItem {
        public final int type;
        public int state;
        public final BackupTarget target;
        public final FileItem contentInfo;
        public final String localPath;
        public final String fileName;
        public final String remotePath;
        public final long size;
        public String errorMessage = "";

        public TransferItem(int type, BackupTarget target, FileItem contentInfo, String localPath, String fileName,
                String remotePath, long size) {
            this.type = type;
            this.target = target;
            this.contentInfo = contentInfo;
            this.localPath = localPath;
            this.fileName = fileName;
            this.remotePath = remotePath;
            this.size = size;
        }
    }

    /** Runs the queued transfers one after the other until the queue is empty. */
    public final class TransferTask extends Thread {
        public CancelMonitor cancelMonitor;

        /** Cancels the running transfer; all also stops the queue from going on. */
        public void cancelTransfer(boolean all) {
            synchronized (pendingQueue) {
                if (all) {
                    pendingQueue.clear();
                }
                if (currentTransfer != null) {
                    currentTransfer.state = -3;
                    cancelMonitor.enabled = all;
                    cancelMonitor.cancel();
                }
            }
            notifyListeners();
        }

        @Override
        public void run() {
            while (true) {
                TransferItem item;
                synchronized (pendingQueue) {
                    if (pendingQueue.isEmpty()) {
                        transferTask = null;
                        break;
                    }
                    item = pendingQueue.remove(0);
                    currentTransfer = item;
                    cancelMonitor = new CancelMonitor(0);
                    item.state = 1;
                }
                Notification notification = buildNotification(item.type == 1 ? R.string.download : R.string.upload,
                        item.fileName, WebAccessHistoryActivity.class, true);
                ServiceCompat.startForeground(WebAccessService.this, NOTIFICATION_TRANSFER, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                foreground = true;
                notifyListeners();

                int code = item.type == 1 ? download(item) : upload(item);
                Log.d(TAG, "transfer end: " + item.fileName + " code = " + code);
                int status;
                synchronized (pendingQueue) {
                    if (cancelMonitor.isCancelled()) {
                        item.state = -2;
                        status = R.string.cancel;
                    } else if (code == HttpURLConnection.HTTP_OK) {
                        item.state = 2;
                        status = R.string.gone;
                    } else {
                        item.state = -1;
                        item.errorMessage = code < 0 ? getString(R.string.network_error)
                                : getString(R.string.notification_updownload_error, code);
                        status = R.string.error;
                    }
                    currentTransfer = null;
                    finishedQueue.add(0, item);
                }
                if (pendingQueue.isEmpty()) {
                    if (playing) {
                        updateMusicNotification(musicTitle);
                    } else {
                        ServiceCompat.stopForeground(WebAccessService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                        foreground = false;
                    }
                }
                if (!cancelled) {
                    notificationManager.notify(NOTIFICATION_TRANSFER, buildNotification(status, item.fileName,
                            WebAccessHistoryActivity.class, false));
                }
                notifyListeners();
            }
        }

        /** Saves the NAS file as fileName in the folder localPath; a cancel leaves no file. */
        private int download(TransferItem item) {
            File dir = new File(item.localPath);
            dir.mkdirs();
            File file = new File(dir, item.fileName);
            ApiResponse response = item.target.getProtocol().download(cancelMonitor, item.contentInfo,
                    file.getPath(), item.size, WebAccessService.this);
            if (cancelMonitor.isCancelled()) {
                file.delete();
            }
            return response.code;
        }

        /** Uploads the file localPath; a content:// link another app shared goes up from a copy of its bytes. */
        private int upload(TransferItem item) {
            String localPath = item.localPath;
            File copy = null;
            if (localPath.startsWith("content://")) {
                copy = new File(getCacheDir(), "upload.tmp");
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(localPath))) {
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "upload: cannot read " + localPath, e);
                    copy.delete();
                    return -1;
                }
                localPath = copy.getPath();
            }
            ApiResponse response = item.target.getProtocol().upload(cancelMonitor, item.contentInfo, localPath,
                    item.fileName);
            if (copy != null) {
                copy.delete();
            }
            return response.code;
        }
    }

    /** Pauses the music when the sound would come out of the speaker, e.g. headphones pulled out. */
    public final class MusicNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.d(TAG, "audio becoming noisy");
                pauseMusicPlay();
                if (musicPlayerUi != null) {
                    musicPlayerUi.updatePlayPauseVisibility();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener(this);
        createMediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        cancelRunningTask();
        releaseResources();
        super.onDestroy();
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MusicPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new MusicCompletionListener(this));
        mediaPlayer.setOnErrorListener(new MusicErrorListener(this));
    }

    private Notification buildNotification(int titleId, String text, Class<?> screen, boolean ongoing) {
        return buildNotification(getString(titleId), text, screen, ongoing);
    }

    private Notification buildNotification(String title, String text, Class<?> screen, boolean ongoing) {
        Intent intent = new Intent(this, screen);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name_small)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(0, 0, true);
        }
        return builder.build();
    }

    // ===== transfers =====

    /** Queues the download of a NAS file as fileName into the folder localDir. */
    public void download(BackupTarget target, FileItem file, String localDir, String fileName, long size) {
        enqueueTransfer(new TransferItem(1, target, file, localDir, fileName, file.getPath(), size));
    }

    /**
     * Queues the upload of the local file localPath into the NAS folder dir under fileName; a
     * content:// link keeps the name its provider gives.
     */
    public void uploadFile(BackupTarget target, FileItem dir, String localPath, String fileName, long size) {
        long length = size;
        if (localPath.startsWith("content://")) {
            // a link another app shared: its provider gives its name and length
            try (Cursor cursor = getContentResolver().query(Uri.parse(localPath), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    length = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                }
            }
        }
        enqueueTransfer(new TransferItem(2, target, dir, localPath, fileName, dir.getPath() + "/" + fileName, length));
    }

    public void enqueueTransfer(TransferItem item) {
        synchronized (pendingQueue) {
            pendingQueue.add(item);
            cancelled = false;
            if (transferTask == null) {
                transferTask = new TransferTask();
                transferTask.start();
            }
        }
        notifyListeners();
    }

    /** The running, the waiting and then the finished transfers. */
    public ArrayList<TransferItem> getTransferList() {
        ArrayList<TransferItem> list = new ArrayList<>();
        synchronized (pendingQueue) {
            if (currentTransfer != null) {
                list.add(currentTransfer);
            }
            list.addAll(pendingQueue);
            list.addAll(finishedQueue);
        }
        return list;
    }

    public void removeFinishedTransfer(TransferItem item) {
        synchronized (pendingQueue) {
            finishedQueue.remove(item);
        }
    }

    /** Cancels the running transfer and drops the waiting ones. */
    public void cancelRunningTask() {
        TransferTask task = transferTask;
        if (task != null) {
            task.cancelTransfer(true);
        }
    }

    /** Called after every transfer was cancelled, so that open lists show it. */
    public void onCancelled() {
        notifyListeners();
    }

    public void addNullableListener(Refresher listener) {
        listeners.add(listener);
    }

    public void removeNullableListener(Refresher listener) {
        listeners.remove(listener);
    }

    /** Refreshes the registered screens on the main thread. */
    public void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Refresher listener : new ArrayList<>(listeners)) {
                    if (listener != null) {
                        listener.refresh();
                    }
                }
            }
        });
    }

    // ===== music =====

    /** Plays list from index; the other tracks follow in the repeat mode. */
    public boolean startPlay(ArrayList<FileViewState> list, int index) {
        stopMusicPlay();
        playlist = list;
        currentIndex = index;
        autoAdvance = false;
        playing = playIndex(index);
        return playing;
    }

    /**
     * Starts preparing the track at index from its shared URL; MusicPreparedListener starts it.
     * False when the track cannot be opened.
     */
    public boolean playIndex(int index) {
        FileViewState track = playlist.get(index);
        Log.d(TAG, "playIndex " + index + " : " + track.url);
        if (mediaPlayer == null) {
            createMediaPlayer();
        }
        try {
            mediaPlayer.reset();
            paused = false;
            mediaPlayer.setDataSource(track.url);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException
                | NullPointerException e) {
            Log.w(TAG, "playIndex: cannot play " + track.url, e);
            track.status = 2;
            return false;
        }
    }

    /** Moves to the next track (a random one in shuffle mode) and plays it. */
    public boolean playNextMusic() {
        if (playlist == null || playlist.isEmpty()) {
            return false;
        }
        if (repeatMode == REPEAT_SHUFFLE) {
            currentIndex = new Random().nextInt(playlist.size());
        } else if (++currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        autoAdvance = false;
        playing = playIndex(currentIndex);
        return playing;
    }

    public void pauseMusicPlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /** Goes on with a paused track, or plays the current track again after a stop. */
    public void resumeMusicPlay() {
        if (paused) {
            if (requestAudioFocus()) {
                mediaPlayer.start();
                paused = false;
                playing = true;
            }
        } else if (!playing && playlist != null && !playlist.isEmpty()) {
            playing = playIndex(currentIndex);
        }
    }

    public void stopMusicPlay() {
        playing = false;
        paused = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(noisyReceiver);
        }
    }

    /** Stops the music and removes its notification. */
    public void stopMusicAndCancelNotification() {
        stopMusicPlay();
        audioManager.abandonAudioFocus(audioFocusListener);
        if (foreground && currentTransfer == null) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            foreground = false;
        }
        notificationManager.cancel(NOTIFICATION_MUSIC);
    }

    /** Ends the music and goes back to the first track. */
    public void stop() {
        stopMusicAndCancelNotification();
        currentIndex = 0;
    }

    /** True while a track is sounding. */
    public boolean isMusicPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** True while the music is on, paused or not. */
    public boolean isPlaying() {
        return playing;
    }

    public boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Shows the playing track; tapping it opens the player. */
    public void updateMusicNotification(String title) {
        Notification notification = buildNotification(title, getString(R.string.music_notification_text),
                WebAccessMusicPlayer.class, true);
        if (currentTransfer == null) {
            ServiceCompat.startForeground(this, NOTIFICATION_MUSIC, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            foreground = true;
        } else {
            notificationManager.notify(NOTIFICATION_MUSIC, notification);
        }
    }

    /** True when the track can be prepared for playing. */
    public boolean checkPlayable(FileViewState track) {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new CheckPlayableListener());
        try {
            player.setDataSource(track.url);
            player.prepare();
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException
                | NullPointerException e) {
            Log.w(TAG, "checkPlayable: " + track.url, e);
            return false;
        } finally {
            player.release();
        }
    }

    /** Stops the music and frees the player. */
    public void releaseResources() {
        stopMusicAndCancelNotification();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
