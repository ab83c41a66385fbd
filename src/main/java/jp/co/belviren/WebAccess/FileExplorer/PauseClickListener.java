/*
 * Handles taps on the pause button: it returns at once while the player is busy, otherwise it
 * marks the player busy and runs a PauseTask.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.view.View;

public final class PauseClickListener implements View.OnClickListener {
    public final WebAccessMusicPlayer player;

    public PauseClickListener(WebAccessMusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        if (player.busy) return;
        player.busy = true;
        new PauseTask(this, player).execute();
    }
}
