/*
 * Supplies a list view with one row per Service entry. Each row shows an icon chosen from the
 * entry's service type and the entry's name, plus the device name on a second line for FILE
 * services. The adapter is built with an Activity, and init() must run before the first getView so
 * the inflater exists. setLibraryList stores the caller's list reference, which getCount and
 * getView both read, and the scroll listener callbacks do nothing.
 */
package jp.co.belviren.WebAccess.FileExplorer.pogoplug;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Service;

public class LibraryListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static String TAG = "LibraryListViewAdapter";

    /**
     * Source of the layout inflater service and of the drawable resources used for every row.
     */
    private Activity mActivity;
    
    private LayoutInflater mLayoutInflater;
    /**
     * May stay null until setLibraryList is called; getCount then reports zero rows, so the list
     * view asks getView for none.
     */
    private ArrayList<Service> mLibraryList; 
    
    public LibraryListViewAdapter(Activity act){
        Log.d(TAG, "LibraryListViewAdapter");
        mActivity = act;
    }
    
    public void init(){
        mLayoutInflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setLibraryList(ArrayList<Service> library){
        mLibraryList = library;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    
    @Override
    public int getCount() {
        int count;
        if(mLibraryList == null){
            count = 0;
        }else{
            count = mLibraryList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        // Only a missing recycled view is inflated; a reused row keeps its old children, so the
        // icon, text and delete icon below are all set again on each call to avoid showing a
        // previous entry's content.
        if (convertView == null)
        {
            row = mLayoutInflater.inflate(R.layout.nas_list, null);
        }
        
        Service library = mLibraryList.get(position);
        
        ImageView imageView = (ImageView)row.findViewWithTag("image");
        Drawable draw;
        // A null list entry is treated as FILE, which has no case of its own and so falls to the
        // default icon; all five music types share one icon.
        switch (null == library ? Service.ServiceType.FILE : library.getServiceType()) {
            case IMAGE_TIME:
                draw = mActivity.getResources().getDrawable(R.drawable.library_list_photo);
                break;
            case MOVIE_TIME:
                draw = mActivity.getResources().getDrawable(R.drawable.library_list_movie);
                break;
            case MUSIC_CATEGORY:
            case MUSIC_ARTISTS:
            case MUSIC_SONGS:
            case MUSIC_ALBUM:
            case MUSIC_GENRE:
                draw = mActivity.getResources().getDrawable(R.drawable.library_list_music);
                break;
            default:
                draw = mActivity.getResources().getDrawable(R.drawable.public_cloud);
        }
        imageView.setImageDrawable(draw);
        
        TextView textView  = (TextView)row.findViewWithTag("text");
        if(null != library){
            String title = library.getServiceName();
            // Both branches append a newline, two spaces and the device name, so every FILE entry
            // shows its device under the service name, e.g. service Docs on device Box1 shows as
            // Docs, then "  Box1" on the next line.
            if(library.getServiceType() == Service.ServiceType.FILE && library.getServiceName() == ""){
                title += "\n" + "  " + library.getDeviceName();
            }else if(library.getServiceType() == Service.ServiceType.FILE){
                title += "\n" + "  " + library.getDeviceName();
            }
            textView.setText(title);
        }else{
            Log.w(TAG, "Storage Data Not Found. position = " + position);
            textView.setText("Storage Data Not Found...");
        }
        
        ImageView deleteButtonView = (ImageView)row.findViewWithTag("delete");
        // Hidden on every call, recycled rows included, so no row in this list shows the delete
        // icon.
        deleteButtonView.setVisibility(View.INVISIBLE);
        
        return row;
    }
}
