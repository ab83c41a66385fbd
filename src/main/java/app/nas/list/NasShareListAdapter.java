/*
 * Binds each NAS share entry to a nas_list row with three parts: an icon picked from the decoded
 * path's file extension, a label of address (or url) and file name, and a delete button shown only
 * while the host fragment is in EDIT mode. Tapping that button records the row position on the
 * fragment and shows its confirmation dialog. inflater, items and host are public fields assigned
 * from outside, and all three must be set before the list first asks for a view.
 */
package app.nas.list;

import app.compat.EnumNames;

import app.filebrowser.FragmentUtils;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.media.FileUtil;
import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class NasShareListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public final Activity activity;
    public LayoutInflater inflater;

    public interface ShareListHost {

    }

    public ShareListHost host;
    public ArrayList<BackupTarget> items;

    /**
     * Compares extension, ignoring case, with each string of the given array resource and returns
     * true on the first match.
     */
    public final boolean matchesMediaType(String extension, int resource) {
        String[] stringArray = this.activity.getResources().getStringArray(resource);
        for (int x = 0; x < stringArray.length; x++) {
            if (stringArray[x].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the activity is stored; inflater stays null until assigned, and getView depends on it.
     */
    public NasShareListAdapter(final FragmentActivity activity) {
        Log.d("SharedStorageLVAdapter","NasShareListViewAdapter");
        this.activity = activity;
    }

    public final int getCount() {
        // A null item list reads as empty, so the list can be attached before data arrives.
        return items == null ? 0 : items.size();
    }

    public final Object getItem(int position) {
        // Items are never handed out through the adapter; getView reads items directly.
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public final View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.nas_list, null);
        }

        BackupTarget item = this.items.get(position);
        ImageView imageView = (ImageView) row.findViewWithTag("image");
        try {

            String fileName;
            // Each item must be a Nas; a failed cast, a null item or a failed decode lands in the
            // outer catch, which leaves the previous icon on a recycled row.
            String decodedPath = FileUtil.decodePath(((Nas) item).rawPath);
            File file = new File(decodedPath);
            fileName = file.getName();
            if (fileName != null) {
                String extension;
                try {
                    // Splitting on a literal dot keeps the last part: report.final.pdf gives pdf,
                    // README gives one part and so no extension, and name. also gives one part
                    // because split drops trailing empty strings.
                    String[] nameParts = fileName.split(Pattern.quote("."));
                    if (nameParts.length >= 1) {
                        Log.d("SharedStorageLVAdapter", "mime_split:" + nameParts[(nameParts.length - 1)]);
                        if (nameParts.length != 1) {
                            extension = nameParts[(nameParts.length - 1)];
                        } else {
                            extension = "";
                        }
                    } else {
                        extension = "";
                    }
                } catch (Exception e) {
                    extension = "";
                }

                // A name with no extension gets the folder icon; the generic icon is only for a
                // null name or an unmatched extension.
                if (extension != null && !extension.equals("")) {
                    // Checks run in order and the first matching array wins, so an extension
                    // listed in two arrays takes the earlier icon.
                    if (matchesMediaType(extension, R.array.mediatype_list_archive)) {
                        imageView.setImageResource(R.drawable.ic_archive);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_audio) || matchesMediaType(extension, R.array.mediatype_list_audio_playable)) {
                        imageView.setImageResource(R.drawable.ic_audio);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_bittorrent)) {
                        imageView.setImageResource(R.drawable.ic_bittorrent);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_document)) {
                        imageView.setImageResource(R.drawable.ic_document);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_html)) {
                        imageView.setImageResource(R.drawable.ic_html);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_movie) || matchesMediaType(extension, R.array.mediatype_list_movie_playable)) {
                        imageView.setImageResource(R.drawable.ic_movie);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_presentation)) {
                        imageView.setImageResource(R.drawable.ic_presentation);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_rtf)) {
                        imageView.setImageResource(R.drawable.ic_document);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_spreadsheet)) {
                        imageView.setImageResource(R.drawable.ic_spreadsheet);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_text_plain)) {
                        imageView.setImageResource(R.drawable.ic_text_plain);
                    } else if (matchesMediaType(extension, R.array.mediatype_list_image)) {
                        imageView.setImageResource(R.drawable.ic_heif);
                    } else {
                        imageView.setImageResource(R.drawable.ic_generic);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_folder);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_generic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = (TextView) row.findViewWithTag("text");
        // A null item, already caught above for the icon, gets a not-found message instead of a
        // label.
        if (item != null) {
            Nas nas = (Nas) item;
            String decodedPath = FileUtil.decodePath(nas.rawPath);
            StringBuilder builder;
            String firstLine;
            // An empty address falls back to the entry's url as the first line.
            if ("".equals(item.getAddress())) {
                builder = new StringBuilder("");
                firstLine = nas.url;
            } else {
                builder = new StringBuilder("");
                firstLine = item.getAddress();
            }
            String fileName = EnumNames.appendAndGet(builder, firstLine, "\n");
            File downloadPath = new File(decodedPath);
            // Only the last segment of the decoded path is shown after the space.
            textView.setText(FragmentUtils.startBuilder(fileName, " ").append(downloadPath.getName()).toString());
        } else {
            Log.w("SharedStorageLVAdapter", "Nas Data Not Found. position = " + position);
            textView.setText(activity.getResources().getText(R.string.notification_download_error_not_found));
        }
        // getDimension returns pixels and COMPLEX_UNIT_PX applies them unchanged, so the size is
        // not scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.default_textsize));
        Log.d("SharedStorageLVAdapter", "mTextView:" + textView.getText());

        ImageView deleteView = (ImageView) row.findViewWithTag("delete");
        // host is cast to NasListFragment because ShareListHost declares no methods; any other
        // host type throws here.
        if (((NasListFragment) host).mode == NasListFragment.NasListMode.EDIT) {
            Log.e("SharedStorageLVAdapter", "ViewState = EDIT");
            deleteView.setVisibility(View.VISIBLE);
        } else {
            Log.e("SharedStorageLVAdapter", "ViewState = NORMAL");
            // INVISIBLE keeps the button's space, so row layout does not shift when leaving EDIT
            // mode.
            deleteView.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind, so a recycled row captures its current position
        // rather than the one it was first built for.
        deleteView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NasListFragment fragment = (NasListFragment) host;
                // The position is stored on the fragment before the dialog is shown, so the
                // fragment holds it while the dialog is up.
                fragment.selectedPosition = position;
                fragment.confirmSharedDeleteDialog.setMessage(fragment.getString(R.string.nas_share_delete_msg));
                // If showing the dialog throws, the error is only printed and no deletion prompt
                // appears.
                try {
                    fragment.confirmSharedDeleteDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return row;
    }
}
