/*
 * Runs the music player screen: it binds to WebAccessService, registers itself as the service's
 * player UI and lists the service's playlist with the playing track marked. The play, pause,
 * previous and next buttons each start a background task through their click listener. The public
 * busy flag lets only one of those tasks run at a time: each listener returns while the flag is
 * set, and each task clears it when done. The tasks call refresh and updatePlayPauseVisibility to
 * redraw the screen from the service's state.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import app.filebrowser.FragmentUtils;
import app.ui3.FileListAdapter;
import app.ui3.FileViewState;
import app.ui3.MusicItemLongClickListener;
import app.ui3.Refresher;
import jp.co.belviren.WebAccess.R;
import listener.ActionClickListener;

public class WebAccessMusicPlayer extends AppCompatActivity implements Refresher {
    private final static String TAG = "WebAccessMusicPlayer";
    /**
     * The same list object as service.playlist, taken in refresh.
     */
    public ArrayList<FileViewState> playlist;
    /**
     * Set to this in onCreate and used to reach resources in updatePlayModeIcon.
     */
    public WebAccessMusicPlayer self;

    public final FileListAdapter adapter = new FileListAdapter(this);
    public ListView musicListView;
    public RelativeLayout controlLayout;
    public ImageView playButton;
    public ImageView pauseButton;
    public ImageView prevButton;
    public ImageView nextButton;

    public ImageView modeButton;

    /**
     * Set by a transport button listener before its task starts and cleared in that task's
     * onPostExecute; taps in between are ignored.
     */
    public boolean busy = false;

    /**
     * Null until the binding connects; refresh, updatePlayModeIcon and updatePlayPauseVisibility
     * dereference it, so they must not run before that.
     */
    public WebAccessService service;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected");
            // サービスからオブジェクト取得
            WebAccessService.LocalBinder localBinder = (WebAccessService.LocalBinder) binder;
            service = localBinder.getService();
            // Registers this screen with the service before the first redraw; onDestroy clears the
            // registration only if it still points here.
            service.musicPlayerUi = WebAccessMusicPlayer.this;
            updatePlayModeIcon();
            showMusicList();
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            service.musicPlayerUi = null;
            service = null;
        }
    };

    /**
     * Attaches the shared adapter and the long-press handler; the adapter's rows are filled by
     * refresh, which runs right after.
     */
    private void showMusicList() {
        Log.d(TAG, "showMusicList");

        musicListView.setAdapter(adapter);
        musicListView.setOnItemLongClickListener(
                new MusicItemLongClickListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        self = this;
        // サービス生成
        Intent bindIntent = new Intent(this, WebAccessService.class);
        // Bound before the views are looked up; the connection callback arrives later on the main
        // thread, so the views it uses already exist.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        setContentView(R.layout.music_play);
        musicListView = this.findViewById(R.id.music_list_view);
        controlLayout = this.findViewById(R.id.music_control);
        playButton = this.findViewById(R.id.music_play);
        pauseButton = this.findViewById(R.id.music_pause);
        prevButton = this.findViewById(R.id.music_prev);
        nextButton = this.findViewById(R.id.music_next);
        modeButton = this.findViewById(R.id.music_mode);

        controlLayout.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new PlayClickListener(this));
        pauseButton.setOnClickListener(new PauseClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        // The mode button is not guarded by busy; it goes to ActionClickListener with code 6.
        modeButton.setOnClickListener(new ActionClickListener(6, this));
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        try {
            // Stops the music and cancels its notification only when nothing is playing, so a
            // running track keeps playing after the screen closes.
            if (service != null && !service.isMusicPlaying()) {
                service.stopMusicAndCancelNotification();
            }
            // Cleared only if this instance is still the one registered, so a different player
            // screen registered later keeps its registration.
            if (service != null && service.musicPlayerUi == this) {
                service.musicPlayerUi = null;
            }

            if (serviceConnection != null) {
                // サービス破棄
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refresh() {
        // The adapter shares the service's list object. scrollPaused becomes true if any item is
        // not shared yet, and stays false for a null or empty playlist.
        playlist = service.playlist;
        adapter.items = playlist;
        adapter.scrollPaused = false;
        if (playlist != null) {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (!adapter.items.get(i).shared) {
                    adapter.scrollPaused = true;
                    break;
                }
            }
        }
        // Marks the row at the service's current index as the one playing.
        adapter.playingPosition = service.currentIndex;

        // A failed notifyDataSetChanged is logged, and the play and pause buttons are still
        // updated.
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        updatePlayPauseVisibility();
    }

    public final void updatePlayModeIcon() {
        int currentMode = service.repeatMode;
        Log.d(TAG, "play mode clicked : now play mode is ".concat(FragmentUtils.repeatModeName(currentMode)));
        // Modes start at 1, so subtracting 1 maps modes 1 to 4 onto cases 0 to 3, e.g. mode 4
        // gives case 3, the shuffle icon; any other mode leaves the icon as it was.
        switch (currentMode - 1) {
            case 0:
                modeButton.setBackground(ResourcesCompat.getDrawable(self.getResources(),
                        R.drawable.play_once, null));
                modeButton.setContentDescription(
                        getString(R.string.content_description_music_repeat_off));
                break;
            case 1:
                modeButton.setBackground(ResourcesCompat.getDrawable(self.getResources(),
                        R.drawable.loop_all, null));
                modeButton.setContentDescription(
                        getString(R.string.content_description_music_repeat_all));
                break;
            case 2:
                modeButton.setBackground(ResourcesCompat.getDrawable(self.getResources(),
                        R.drawable.loop_once, null));
                modeButton.setContentDescription(
                        getString(R.string.content_description_music_repeat_one));
                break;
            case 3:
                modeButton.setBackground(ResourcesCompat.getDrawable(self.getResources(),
                        R.drawable.shuffle, null));
                modeButton.setContentDescription(
                        getString(R.string.content_description_music_repeat_shuffle));
                break;
        }
    }


    /**
     * Exactly one of the play and pause buttons is visible: pause while the service reports music
     * playing, play otherwise.
     */
    public final void updatePlayPauseVisibility() {
        if (service.isMusicPlaying()) {
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
        }
    }

}
