/*
 * Shows the entries kept by HistoryManager as a list and lets the user clear them from the options
 * menu. Each resume reloads the history, reverses it and binds it to a new LogHistoryAdapter.
 * Clearing empties that same shared list, saves it and refreshes the adapter. When a backup is
 * pending and the screen was opened with a cancel action, a confirmation dialog appears.
 */
package app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;

import app.folder.select.LogHistoryAdapter;
import app.history.HistoryManager;
import app.ui3.ActionClickListener;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class LogHistoryActivity extends BaseActivity {

    public static final int DEFAULT_GROUP = Menu.NONE;
    public LogHistoryAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_history);
        setTitle(R.string.log_title);
        setSupportActionBar((Toolbar) findViewById(R.id.Toolbar));
    }

    @Override
    public final void onResume() {
        // Reloads HistoryManager.instance.entries from storage before it is shown.
        HistoryManager.loadFromFile(this);
        // info is the shared list itself, so reverse reorders HistoryManager.instance.entries in
        // place, and the adapter and later clears see that same list.
        ArrayList<HistoryManager.HistoryEntry> info = HistoryManager.instance.entries;
        Collections.reverse(info);
        this.adapter = new LogHistoryAdapter(this, info);
        ((ListView)findViewById(R.id.listViewLog)).setAdapter(this.adapter);
        TextView noDataMsg = (TextView) findViewById(R.id.logHistoryMsg);
        if (info.size() > 0) {
            // The message shows only when there are no entries.
            noDataMsg.setVisibility(View.INVISIBLE);
        }
        else {
            noDataMsg.setVisibility(View.VISIBLE);
        }
        // The cancel prompt needs both a pending backup and one of the two cancel actions; the
        // action also picks the backup or sync message.
        if (WebAccessApplication.backupPending && (this.getIntent().getAction().equals("INTENT_BACKUP_CANCEL") || this.getIntent().getAction().equals("INTENT_SYNC_CANCEL"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
            int msgId = this.getIntent().getAction().equals("INTENT_BACKUP_CANCEL") ? R.string.process_cancel_alert_backup : R.string.process_cancel_alert_sync;
            builder.setMessage(msgId);
            builder.setPositiveButton(R.string.ok, new ActionClickListener(10, this));
            builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
            // Not cancelable, so the dialog closes only through OK or Cancel; Cancel has no
            // listener and just closes it.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        super.onResume();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Log.d("LogHistoryActivity", "onCreateOptionsMenu");
        this.getMenuInflater().inflate(R.menu.menu_log_history, menu);
        // Adds the delete entry with id 2 after the inflated items; onPrepareOptionsMenu looks it
        // up by that id.
        menu.add(0, 2, 0, R.string.menu_log_history_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Made visible each time the menu is prepared.
        MenuItem item = menu.findItem(2);
        item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // R ids are not constants here, so the clear item is matched with if.
        if (item.getItemId() == R.id.menu_log_clear) {
                LogUtil.v("HistoryManager", "removeAllLog");
                // The adapter holds this same list, so clearing it also empties the screen once
                // the adapter is notified.
                HistoryManager.instance.entries.clear();
                HistoryManager.saveToFile(this);

                this.adapter.notifyDataSetInvalidated();
                try {
                    // An IllegalStateException from this refresh is printed and ignored, so the
                    // no-data message below is still shown.
                    this.adapter.notifyDataSetChanged();
                }
                catch (IllegalStateException e) {
                        e.printStackTrace();
                }

                ((TextView)findViewById(R.id.logHistoryMsg)).setVisibility(View.VISIBLE);
        }
        // Every item, the clear one included, reports the selection as handled.
        return true;
    }
}
