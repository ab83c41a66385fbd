/*
 * Shows the log history in reverse of stored order, themed by the background setting, and lets the
 * user clear it from the menu. onCreate styles the toolbar. onResume reloads the history from file
 * each time, rebuilds the adapter and, while an automatic run is active and the intent carries a
 * cancel action, shows a cancel confirmation. The dialog is kept in cancelDialog, so a later
 * resume does not open a second one and onDestroy can dismiss it.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.adapter.HistoryListAdapter;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class LogHistoryActivity extends BaseActivity {
    private static final String TAG = "LogHistoryActivity";
    /**
     * Intent actions that make onResume ask whether to cancel the running backup or sync.
     */
    public static final String INTENT_BACKUP_CANCEL = "INTENT_BACKUP_CANCEL";
    public static final String INTENT_SYNC_CANCEL = "INTENT_SYNC_CANCEL";
    private HistoryListAdapter adapter;
    private AlertDialog cancelDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        View line = findViewById(R.id.Toolbar_UnderLine);
        TextView toolBartext = (TextView) findViewById(R.id.ToolbarText);

        // A non-zero background selects the light style. On API 21 and later the toolbar elevation
        // replaces the divider view, which is hidden; older versions show a dark-gray divider
        // instead.
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
            toolbar.setBackgroundColor(getBaseContext().getResources().getColor(R.color.background_light_header_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                line.setVisibility(View.INVISIBLE);
                toolbar.setElevation(5);
            } else {
                line.setBackgroundColor(Color.DKGRAY);
                line.setVisibility(View.VISIBLE);
            }
            toolBartext.setTextColor(getBaseContext().getResources().getColor(R.color.background_light_main_text_color));
            toolBartext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat);
            toolbar.setBackgroundColor(getBaseContext().getResources().getColor(R.color.background_dark_header_color));
            line.setVisibility(View.INVISIBLE);
            toolBartext.setTextColor(getBaseContext().getResources().getColor(R.color.background_dark_main_text_color));
            toolBartext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume so entries written while the screen was hidden appear.
        HistoryManager.LoadFromFile(this);
        ArrayList<HistoryManager.History> arrayOfLog;
        arrayOfLog = HistoryManager.getInstance().getLogList();
        // Reverses the returned list in place, so rows appear in the opposite order to that of
        // getLogList.
        Collections.reverse(arrayOfLog);
        WebAccessApplication.loadSettings(this);
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            adapter = new HistoryListAdapter(this, R.layout.log_history_row_light, arrayOfLog);
        } else {
            adapter = new HistoryListAdapter(this, R.layout.log_history_row_dark, arrayOfLog);
        }
        ListView listView = (ListView) findViewById(R.id.listViewLog);
        listView.setAdapter(adapter);
        TextView text = (TextView) findViewById(R.id.logHistoryMsg);
        // The empty-history message is visible only when there are no rows.
        if (arrayOfLog.size() > 0) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
        }
        // A non-null cancelDialog keeps repeated resumes from opening a second dialog while one is
        // showing.
        if (WebAccessApplication.isAutoRun() && cancelDialog == null) {
            if (INTENT_BACKUP_CANCEL.equals(getIntent().getAction()) || INTENT_SYNC_CANCEL.equals(getIntent().getAction())) {
                WebAccessApplication.loadSettings(this);
                AlertDialog.Builder alertDialogBuilder;
                // Background 1 uses the light dialog theme; 0 and any other value use the dark
                // one.
                switch (WebAccessApplication.getAppSetting().getBackground()) {
                    case 0:
                    default:
                        alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
                        break;
                    case 1:
                        alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
                        break;
                }

                if (getIntent().getAction().equals(INTENT_BACKUP_CANCEL)) {
                    alertDialogBuilder.setMessage(getString(R.string.process_cancel_alert_backup));
                } else {
                    alertDialogBuilder.setMessage(getString(R.string.process_cancel_alert_sync));
                }
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        LogUtil.d(TAG, "キャンセル実行");
                                        // Only the backup action clears the backup-running flag;
                                        // for the sync action OK just closes the dialog.
                                        if (getIntent().getAction().equals(INTENT_BACKUP_CANCEL))
                                            WebAccessApplication.setBackupRun(false);
                                        // Clearing the action keeps the next onResume from asking
                                        // again, and resetting cancelDialog lets a new cancel
                                        // intent show it.
                                        getIntent().setAction(null);
                                        cancelDialog = null;
                                    }
                                });
                alertDialogBuilder
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        getIntent().setAction(null);
                                        cancelDialog = null;
                                    }
                                });
                // Not cancelable, so the user must pick a button, and both buttons clear the
                // action.
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                cancelDialog = alertDialog;
                alertDialog.show();

            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity window.
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Inflate the menu items for use in the action bar

        MenuInflater inflater = getMenuInflater();
        // The menu resource is inflated and a delete item with id 2 is added in code;
        // onPrepareOptionsMenu makes it visible each time the menu is prepared.
        inflater.inflate(R.layout.menu_log_history, menu);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_log_history_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(2).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only menu_log_clear and the delete item with id 2 do anything. Every item is still
        // reported as handled.
        if (item.getItemId() == R.id.menu_log_clear || item.getItemId() == 2) {
            // Removes the stored history, then tells the adapter its data changed so the list
            // empties; an IllegalStateException from the refresh is only printed. The
            // empty-history message is then shown.
            HistoryManager.getInstance().removeAllLog(this);
            adapter.notifyDataSetInvalidated();
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
            TextView text = (TextView) findViewById(R.id.logHistoryMsg);
            text.setVisibility(View.VISIBLE);
        }

        return true;
    }
}
