/*
 * Builds the rows of the transfer list from a list handed over by setList. Each row is a vertical
 * stack of three lines: name, status and size, and error. Rows are created in code and recycled by
 * finding the three text views through their tags. getCount returns 0 until setList is called, and
 * the caller must notify the adapter after setting a list.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;

import app.media.FileUtil;

public final class ServiceListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Shared by reference with whoever passed it to setList. HistoryListFragment's click listener
     * reads it directly by position.
     */
    public ArrayList<WebAccessService.TransferItem> items;
    public int textSize;
    public int textHeight;

    public ServiceListAdapter(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        Log.d("ServiceListViewAdapter", "getCount count = " + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        Log.d("ServiceListViewAdapter", "getItem");
        // Always null; callers read items directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        Log.d("ServiceListViewAdapter", "getItemId");
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looked up before any view work, so position must be below the size of items.
        WebAccessService.TransferItem item = this.items.get(position);

        // The dimensions are re-read on every call and stored in fields shared by all rows.
        this.textSize = context.getResources().getDimensionPixelSize(R.dimen.list_text_size);
        this.textHeight = context.getResources().getDimensionPixelSize(R.dimen.updownload_list_text_height);

        LinearLayout layout;
        if (convertView == null)
        {
            TextView name = new TextView(context);
            name.setTag("title");
            // The heights split textHeight. For example, 120 px gives 40 px for the name and 30 px
            // for each of the two smaller lines. That is 100 px in all, centred in the 120 px row.
            name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.textHeight / 3));
            name.setPadding(36, 0, 16, 0);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            name.setSingleLine();
            // Long names are shortened in the middle, so both their start and their end stay
            // visible.
            name.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));

            TextView detail = new TextView(context);
            detail.setTag("size");
            detail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.textHeight / 4));
            detail.setPadding(36, 0, 0, 0);
            // Two thirds of the main text size; for example, 36 px becomes 24 px.
            detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float)textSize / 3) * 2);
            detail.setSingleLine();

            TextView errorView = new TextView(context);
            errorView.setTag("error");
            errorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.textHeight / 4));
            errorView.setPadding(36, 0, 0, 0);
            errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float)textSize / 3) * 2);
            errorView.setSingleLine();

            layout = new LinearLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.textHeight));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setVerticalGravity(Gravity.CENTER_VERTICAL);

            name.setTextColor(context.getColor(R.color.background_normal_main_text_color));
            detail.setTextColor(context.getColor(R.color.background_normal_main_text_color));
            errorView.setTextColor(context.getColor(R.color.background_normal_main_text_color));

            layout.addView(name);
            layout.addView(detail);
            layout.addView(errorView);
        }
        else {
            layout = (LinearLayout)convertView;
        }

        TextView name = layout.findViewWithTag("title");
        TextView detail = layout.findViewWithTag("size");
        TextView errorView = layout.findViewWithTag("error");
        // Reset on every bind because a recycled row may still show an earlier error. Only state
        // -1 makes it visible again.
        errorView.setVisibility(View.GONE);
        String sizeStr = FileUtil.formatFileSize(item.size);

        // Stays null for any state not listed below.
        String statusStr = null;
        switch (item.state) {
            case -1:
                statusStr = context.getString(R.string.error);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(item.errorMessage);
                break;
            case -3:
                statusStr = context.getString(R.string.canceling);
                break;
            case -2:
                statusStr = context.getString(R.string.cancel);
                break;
            case 2:
                statusStr = context.getString(R.string.gone);
                break;
            case 1:
                statusStr = context.getString(R.string.doing);
                break;
            case 0:
                statusStr = context.getString(R.string.waiting);
                break;
        }

        String fileDisplayString = "";
        // Type 1 rows show the content name and all other types show remotePath. The detail format
        // string is chosen by the same test.
        if (item.type == 1) {
            fileDisplayString = item.contentInfo.getName();
            name.setText(fileDisplayString);
            fileDisplayString = context.getString(R.string.service_download_item);
        } else {
            fileDisplayString = item.remotePath;
            name.setText(fileDisplayString);
            fileDisplayString = context.getString(R.string.service_upload_item);
        }

        // The chosen resource string is a format that takes the status first and then the
        // formatted size.
        detail.setText(String.format(fileDisplayString, statusStr, sizeStr));

        return layout;
    }

    /**
     * Stores the reference only; nothing is redrawn until notifyDataSetChanged is called.
     */
    void setList(ArrayList<WebAccessService.TransferItem> items) {
        Log.d("ServiceListViewAdapter", "setList");
        this.items = items;
    }
}
