package app.filebrowser;

import android.util.Log;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.fileexplorer.ui.LoginManager;
import app.model.file.FileItem;

/**
 * Holds the file browser's login state. viewState is kept in savedStateHandle under
 * "cvmFileViewState" so it can be restored when the model is recreated.
 */
public final class ContentViewModel extends ViewModel {

    public final ArrayList<String> needUpdateDirNames = new ArrayList<>();
    public ArrayList<FileItem> items;
    public final LoginManager loader;

    public final SavedStateHandle savedStateHandle;
    public ViewState viewState;
    public FileItem selectedItem;
    public boolean pending;

    public enum ViewState {
        LOGOUT,
        LOGIN,
        SHARE_VIEW,
        SHARE_LIST
    }

    public ContentViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
        // Restored only when the key exists; otherwise viewState stays null until
        // setFileViewState is called.
        if (savedStateHandle.contains("cvmFileViewState")) {
            viewState = (ViewState) savedStateHandle.get("cvmFileViewState");
        }
        loader = new LoginManager();
    }

    @Override
    public final void onCleared() {
        Log.v("ContentViewModel", "contentViewModel onCleared");
        // The cleared model keeps no activity reference or listener. The timer thread is
        // interrupted and the field nulled, so no later check still sees a timer.
        loader.activityRef = new WeakReference<>(null);
        loader.logoutListener = null;
        Thread thread = loader.timer;
        if (thread != null) {
            thread.interrupt();
            loader.timer = null;
        }
    }

    public final void setFileViewState(ViewState state) {
        Log.d("ContentViewModel", "change fileViewState to " + state.toString());
        this.viewState = state;
        // Uses the same key the constructor reads.
        this.savedStateHandle.set("cvmFileViewState", state);
    }
}
