/*
 * Binds saved storage entries to nas_list rows with an icon, a label built from address or from
 * base URL and port, and a delete button whose click goes through ItemClickListener to
 * host.onDeleteRequested. Binding also rewrites an entry's url into baseUrl and port and saves it,
 * so getView changes stored data. attachContext, setItems and setHost must run before the first
 * getView, which uses inflater, items and host.
 */
package app.nas.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class StorageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public final Activity activity;
    public Context context;
    public LayoutInflater inflater;

    public interface StorageListHost {
        void onDeleteRequested(int position);

        NasListFragment.NasListMode getViewState();
    }

    public StorageListHost host;
    public ArrayList<BackupTarget> items;

    public StorageListAdapter(final Activity activity) {
        Log.d("StorageListViewAdapter","StorageListViewAdapter");
        this.activity = activity;
    }

    /**
     * The inflater comes from the activity, while the passed context is kept for icon loading; the
     * two need not be the same object.
     */
    public final void attachContext(final Context context) {
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public final void setItems(final ArrayList<BackupTarget> items) {
        this.items = items;
    }

    public final void setHost(final StorageListHost host) {
        this.host = host;
    }

    @SuppressLint({"setText"})
    public final View getView(final int pos, View row, ViewGroup viewGroup) {
        Log.v("StorageListViewAdapter","getView()");
        if (row == null) {
            row = this.inflater.inflate(R.layout.nas_list, null);
        }
        BackupTarget nas = this.items.get(pos);
        ImageView imageView = (ImageView) row.findViewWithTag("image");

        imageView.setScaleX(0.85f);
        imageView.setScaleY(0.85f);
        String key = nas.getIconName();
        // Null and empty icon names share the "anyone" icon key.
        if (key == null || key.equals("")) {
            key = "anyone";
        }
        imageView.setImageDrawable(WebAccessApplication.iconLoader.getIcon(this.context, key));


        if (((Nas) nas).url.contains(":")) {
            try {
                String[] hostAndPort = ((Nas) nas).url.split(":");
                if (((Nas) nas).baseUrl == null || ((Nas) nas).baseUrl.isEmpty()) {
                    ((Nas) nas).baseUrl = String.format(Locale.ROOT, "http://%s", hostAndPort[0]);
                    ((Nas) nas).port = hostAndPort[1];
                    ((Nas) nas).url = "";
                    ((Nas) nas).save(this.activity, nas.getFileName());
                }
            } catch (Exception e) {
                // Reached, for example, by a url ending in a colon: split drops the empty port, so
                // the port read throws after baseUrl is already set, and nothing is saved.
                e.printStackTrace();
            }
        } else {
            ((Nas) nas).url = "";
            // A url without a colon is cleared and the entry is saved again on every bind of this
            // row.
            nas.save(this.activity, nas.getFileName());
        }

        TextView textView = (TextView) row.findViewWithTag("text");
        try {
            if ("".equals(nas.getAddress())) {
                StringBuilder url = new StringBuilder();
                String[] urlParts = ((Nas) nas).baseUrl.split("://");
                // A baseUrl without "://" throws on this index, and the catch below shows only the
                // display name.
                if(urlParts[1] != null){
                    if(urlParts[1].contains("/")){
                        url.append(nas.getDisplayName()).append("\n").append(urlParts[0]).append("://");
                        String[] components = urlParts[1].split("/");
                        for(int j = 0; j < components.length; j++){
                            if(j == 0){
                                url.append(components[0]).append(":").append(((Nas) nas).port);
                            } else {
                                url.append(components[j]);
                            }
                            url.append("/");
                        }
                    } else {
                        url = new StringBuilder(String.format("%s\n%s:%s", nas.getDisplayName(), ((Nas) nas).baseUrl, ((Nas) nas).port));
                    }
                } else {
                    url = new StringBuilder(String.format("%s\n%s:%s", nas.getDisplayName(), ((Nas) nas).baseUrl, ((Nas) nas).port));
                }
                textView.setText(url.toString());
            } else {
                textView.setText(String.format("%s\n%s", nas.getDisplayName(), nas.getAddress()));
                // Gravity is set only on this branch, so on the other branches a recycled row
                // keeps whatever gravity it had before.
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also covers a null baseUrl, which throws on split.
            textView.setText(nas.getDisplayName());
        }
        ImageView deleteView = (ImageView) row.findViewWithTag("delete");
        if (this.host.getViewState() == NasListFragment.NasListMode.EDIT) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
        }
        // Type 0 makes the click call host.onDeleteRequested with this row's position.
        View.OnClickListener deleteListener = new ItemClickListener(this, pos, 0);
        deleteView.setOnClickListener(deleteListener);
        return row;
    }

    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public final Object getItem(int position) {
        // getItem always returns null; callers must read items themselves.
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
