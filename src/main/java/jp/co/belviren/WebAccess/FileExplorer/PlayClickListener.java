/*
 * Handles taps on the play button: it does nothing while the player is busy, otherwise it sets the
 * busy flag and runs a PlayTask.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.view.View;

public final class PlayClickListener implements View.OnClickListener {
    public final WebAccessMusicPlayer player;

    public PlayClickListener(WebAccessMusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        if (player.busy) return;
        player.busy = true;
        new PlayTask(this, player).execute();
    }
}
