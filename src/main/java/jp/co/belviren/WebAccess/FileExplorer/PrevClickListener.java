/*
 * Handles taps on the previous button: it is ignored while the player is busy, otherwise it sets
 * the busy flag and runs a PrevTask.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.view.View;

public final class PrevClickListener implements View.OnClickListener {
    public final WebAccessMusicPlayer player;

    public PrevClickListener(WebAccessMusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        if (player.busy) return;
        player.busy = true;
        new PrevTask(this, player).execute();
    }
}
