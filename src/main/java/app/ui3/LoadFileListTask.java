/*
 * Loads the file listing for the fragment's NAS in the background behind a progress indicator,
 * then updates the fragment on the UI thread. doInBackground installs the fragment's Nas as the
 * shared NasCommand.nas and as the login holder's nas. It then resolves the URL, attempts login,
 * checks the version and loads the listing, testing for cancellation after each step. Its return
 * value is an HTTP status code, or -6 after a cancellation; onPostExecute shows the list on 200
 * and a network error otherwise. result and loadResult are filled in doInBackground and read later
 * by onPostExecute and showLinkAlert.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;

import api.ApiResponse;
import app.fileexplorer.ui.LoginManager;
import app.filebrowser.ContentViewModel;
import app.model.file.FileListing;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;
import storage.BackupTarget;

public final class LoadFileListTask extends ProgressTask {

    public final FileListFragment fragment;
    /**
     * The Nas given to the constructor; onPostExecute reads its file info to set up shared
     * content.
     */
    public final BackupTarget nasHolder;
    /**
     * Supplies the strings for the notice dialog, while the activity argument goes to the
     * superclass.
     */
    public final FragmentActivity context;

    /**
     * Set by resolveUrl in doInBackground; its linkInfo entries drive showLinkAlert.
     */
    public NasCommand.NasResponse result;
    /**
     * Result of loading the storage listing; on success its data is cast to FileListing.
     */
    public ApiResponse loadResult;

    public LoadFileListTask(FileListFragment fragment, FragmentActivity activity, Nas nas, FragmentActivity context) {
        super(activity, null, true, R.string.now_loading);
        this.fragment = fragment;
        this.nasHolder = nas;
        this.context = context;
    }

    @Override
    public void cancelTask() {
        super.cancelTask();
        // After cancelling, the fragment returns to the storage list instead of staying on an
        // unloaded listing.
        fragment.popupToStorageList();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        Nas newNas = (Nas) fragment.protocol;
        // Static field, so every NasCommand user now sees this Nas.
        NasCommand.nas = newNas;
        fragment.protocolHolder.nas = newNas;

        if (isCancelled()) { //cancel処理
            Log.w("FileListFragment", "canceled : after setNas");
            return -6;
        }

        this.result = ((Nas) fragment.protocol).resolveUrl();
        int result = this.result.code;
        if (isCancelled()) { //cancel処理
            Log.w("FileListFragment", "canceled : after getRedirectURL");
            return -6;
        }
        // Any code other than 200 from URL resolution ends the task here and reaches
        // showNetworkError unchanged.
        if (result != HttpURLConnection.HTTP_OK) {
            return result;
        }

        LoginManager protocolHolder = fragment.protocolHolder;
        Nas currentNas = protocolHolder.nas;
        // Short-circuit: login is tried only when the holder has a Nas, and a null Nas counts as a
        // failed login.
        boolean isRemoteLoginSuccess = currentNas != null
                && protocolHolder.loginIfValid(currentNas, currentNas.verifySsl, activityRef);

        if (isCancelled()) { //cancel処理
            Log.w("FileListFragment", "canceled : after getRedirectURL");
            return -6;
        }
        // A successful login switches the shared view state to LOGIN and records it as the
        // previous mode; a failed one leaves both unchanged and continues.
        if (isRemoteLoginSuccess) {
            fragment.sharedViewModel.setFileViewState(ContentViewModel.ViewState.LOGIN);
            fragment.previousMode = ContentViewModel.ViewState.LOGIN;
        }

        boolean isAppVersionValid = fragment.protocolHolder.fetchVersion();
        if (isCancelled()) {
            Log.w("FileListFragment", "canceled : after version");
            return -6;
        }
        if (!isAppVersionValid) {
            // A failed version check is reported as 403, which onPostExecute passes to
            // showNetworkError.
            return HttpURLConnection.HTTP_FORBIDDEN;
        }

        // Ends any edit mode before the view model's storage is replaced.
        fragment.editMenu.finishEdit();
        this.loadResult = fragment.viewModel.setStorage(fragment.protocol);
        if (isCancelled()) { //cancel処理
            Log.w("FileListFragment", "canceled : after setNas");
            return -6;
        }
        // The load's own code becomes the task result, so a failed load also takes the error
        // branch.
        return loadResult.code;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before the background work starts.
        fragment.viewModel.viewMode = 1;
    }

    @Override
    public void onPostExecute(Object o) {
        int rc = (int) o;
        Log.d("FileListFragment", "onPostExecute : result = " + rc);
        switch (rc) {
            case HttpURLConnection.HTTP_OK:
                // Shared content is set up only when both the load result and the Nas exist, but
                // the list is refreshed either way.
                if (loadResult != null && nasHolder != null) {
                    fragment.viewModel.initShareContent(nasHolder.getFileInfo(), (FileListing) loadResult.data);
                }
                fragment.notifyAdapterChanged();
                fragment.refreshOptionsMenu();
                fragment.showDefaultView();
                // The notice dialog is offered on both the success and the error path.
                showLinkAlert();

                //Httpsの場合だけダイアログ表示する
                if (fragment.protocol.getUrl().contains("https")) {
                    Context activityContext = fragment.getAliveActivity();
                    if (activityContext != null) {
                        // アラートダイアログ生成＆表示
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext,
                                R.style.Theme_WebAxs_AlertDialog);
                        builder.setPositiveButton(activityContext.getString(R.string.ok), new DialogDismissListener(1));
                        // Not cancelable, so it closes only through the OK button.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.setTitle(null);
                        dialog.setMessage(activityContext.getString(R.string.alert_https_ssl));
                        // Any exception from show is printed and swallowed, so setVisibleRange and
                        // finishTask below still run.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Requests the first page, from position 0 to pageSize.
                fragment.viewModel.setVisibleRange(0, fragment.viewModel.pageSize);
                break;
            default:
                Log.d("FileListFragment", "onPostExe else");
                fragment.showNetworkError(rc);
                showLinkAlert();
                break;
        }
        // Runs after both branches to end the task.
        finishTask(0);
    }

    /**
     * おしらせ表示
     */
    public void showLinkAlert() {
        // Activity取得
        final Activity activity = activityRef.get();
        // Nothing is shown once the activity is gone.
        if (activity == null) {
            return;
        }

        Nas nas = (Nas) fragment.protocol;
        boolean useCustomUrl = nas.useCustomUrl;
        boolean isEnableLink = nas.active;
        boolean forceEnableLink = false;
        boolean enableLink = false;

        // forceの値を取得
        for (int i = 0; i < result.linkInfo.size(); i++) {
            if (result.linkInfo.get(i) != null && !result.linkInfo.get(i).isEmpty() &&
                    "on".equals(result.linkInfo.get(i).get("force"))) {
                forceEnableLink = true;
            }
        }

        // Links are shown when the Nas is active or when any entry forces them.
        enableLink = isEnableLink || forceEnableLink;

        // リンク情報がない場合はダイアログを表示しない
        if (!enableLink || useCustomUrl) {
            return;
        }
        // An empty link list also ends here, so no dialog is built.
        if (result.linkInfo == null || result.linkInfo.isEmpty()) {
            return;
        }

        // アラートダイアログ生成＆表示
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
        StringBuilder sbMsg = new StringBuilder(context
                .getString(R.string.buffalo_message_alert_message));
        for (int i = 0; i < result.linkInfo.size(); i++) {
            if (result.linkInfo.get(i) != null && !result.linkInfo.get(i).isEmpty()) {
                String strWebInfo;
                // When the Nas is active, every non-empty entry is appended; otherwise only
                // entries with force "on" are. For example, with active false and two entries
                // forced "on" and "off", only the first link goes into the message.
                if (isEnableLink) {
                    strWebInfo = String.format(context.getString(R.string.buffalo_message_alert_message_link),
                            result.linkInfo.get(i).get("url"),
                            result.linkInfo.get(i).get("htmlTitle"));
                } else {
                    if ("on".equals(result.linkInfo.get(i).
                            get("force"))) {
                        strWebInfo = String.format(context.getString(R.string
                                .buffalo_message_alert_message_link), result.linkInfo.get(i)
                                .get("url"), result.linkInfo
                                .get(i).get("htmlTitle"));
                    } else {
                        continue;
                    }
                }
                sbMsg.append(strWebInfo);
            }
        }
        // The message is parsed as HTML so the formatted entries render as links.
        builder.setTitle(context.getString(R.string.buffalo_message_alert_title))
                .setMessage(HtmlCompat.fromHtml(sbMsg.toString(),
                        HtmlCompat.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(context.getString(R.string
                        .setting_buffalo_message_alert_ok_button), null)
                .setCancelable(true);
        AlertDialog dialog = builder.create();

        try {
            // The movement method is set after show, once the dialog's message view exists, so the
            // links respond to taps.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(
                    LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
