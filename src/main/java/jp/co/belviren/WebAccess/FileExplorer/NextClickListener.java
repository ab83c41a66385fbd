/*
 * Handles taps on the player's next button: unless the shared busy flag is already set, it sets
 * the flag and starts a NextTask, which clears the flag when it finishes.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.util.Log;
import android.view.View;

public final class NextClickListener implements View.OnClickListener {
    public final WebAccessMusicPlayer player;


    public NextClickListener(WebAccessMusicPlayer player) {
        this.player = player;
    }
    @Override
    public final void onClick(View view) {
        Log.d("WebAccessMusicPlayer", "Next clicked");
        if (player.busy) return;
        player.busy = true;
        new NextTask(this, player).execute();
    }
}
