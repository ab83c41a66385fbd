/*
 * Shows the stored history entries in a list, in reverse of the loaded order, and keeps a binding
 * to WebAccessService while its view exists. onCreateView inflates the view and binds the service.
 * Connecting registers the fragment as a listener on the service and loads the history, and
 * onResume loads it again. refresh repeats the load, and onDestroyView unregisters the listener
 * and unbinds. loadHistory and refresh both read HistoryManager's shared entry list and need
 * listView to be set first.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.folder.select.LogHistoryAdapter;
import app.history.HistoryManager;
import jp.co.belviren.WebAccess.R;
import app.ui3.Refresher;

public class AutoHistoryListFragment extends Fragment implements Refresher {

    /**
     * Rebuilt on every load. If loading throws a NullPointerException it keeps its previous value,
     * which may be null.
     */
    public LogHistoryAdapter adapter;
    public ListView listView;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onDestroyView.
     */
    public WebAccessService service;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("HistoryListAutoFragment", "onServiceConnected");
            // The cast only works for the local binder of the WebAccessService bound in
            // onCreateView.
            service = ((WebAccessService.LocalBinder)binder).getService();
            service.addNullableListener(AutoHistoryListFragment.this);
            loadHistory();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("HistoryListAutoFragment", "onServiceDisconnected");
            service.removeNullableListener(AutoHistoryListFragment.this);
            service = null;
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        loadHistory();

    }

    /**
     * Reloads HistoryManager from storage and replaces the adapter. It returns early with no
     * activity, because loading needs a Context. listView must already be set; both callers run
     * after onCreateView has assigned it.
     */
    public void loadHistory()
    {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        try {
            HistoryManager.loadFromFile(activity);
            ArrayList<HistoryManager.HistoryEntry> entries = HistoryManager.instance.entries;
            // Reverses HistoryManager.instance.entries itself, because entries refers to that same
            // list object.
            Collections.reverse(entries);
            adapter = new LogHistoryAdapter(activity, entries);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        // Also runs after a caught exception; the list then shows whatever adapter was set before.
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.history_list_auto, container, false);
        ListView listView = (ListView) root.findViewById(R.id.service_history_list_view);
        if (listView == null) {
            String name = root.getResources().getResourceName(R.id.service_history_list_view);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        ConstraintLayout layout = (ConstraintLayout) root;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebAccessService.class);
            // The connection callbacks arrive after this method has returned, so the loadHistory
            // call in onServiceConnected sees listView assigned below.
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        this.listView = listView;
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("HistoryListAutoFragment", "onDestroyView");
        // Unregisters before unbinding, so the service keeps no listener for a fragment whose view
        // is gone.
        if (service != null) {
            service.removeNullableListener(this);
            service = null;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void refresh() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Same steps as loadHistory, but without the NullPointerException guard.
        HistoryManager.loadFromFile(activity);
        ArrayList<HistoryManager.HistoryEntry> entries = HistoryManager.instance.entries;
        Collections.reverse(entries);
        adapter = new LogHistoryAdapter(activity, entries);
        listView.setAdapter(adapter);
    }
}
