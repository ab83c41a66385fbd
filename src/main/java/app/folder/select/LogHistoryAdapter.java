/*
 * Shows history entries in a list, one log_history_row per entry. Each row's four text fields are
 * filled from the entry at that position in the same list handed to the ArrayAdapter base.
 */
package app.folder.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.history.HistoryManager;
import jp.co.belviren.WebAccess.R;

public final class LogHistoryAdapter extends ArrayAdapter<HistoryManager.HistoryEntry> {

    public LayoutInflater inflater = null;
    public final ArrayList<HistoryManager.HistoryEntry> logs;

    public LogHistoryAdapter(Context context, ArrayList<HistoryManager.HistoryEntry> logs) {
        super(context, R.layout.log_history_row, logs);

        this.logs = logs;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when no recycled row is offered; otherwise the old row's texts are
            // simply overwritten.
            view = inflater.inflate(R.layout.log_history_row, null);
        }

        // Indexes the list also given to super, so positions agree with the base class count.
        HistoryManager.HistoryEntry item = logs.get(position);

        // Fields map by tag: time goes to log_date, message to log_kind, detail to log_path and
        // source to log_msg.
        TextView logDate = view.findViewWithTag("log_date");
        logDate.setText(item.time);

        TextView logKind = view.findViewWithTag("log_kind");
        logKind.setText(item.message);

        TextView logPath = view.findViewWithTag("log_path");
        logPath.setText(item.detail);

        TextView msg = view.findViewWithTag("log_msg");
        msg.setText(item.source);

        return view;
    }
}
