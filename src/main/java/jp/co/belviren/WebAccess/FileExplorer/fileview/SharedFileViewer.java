/*
 * Opens a file reached through a NAS shared link in another app. setStorage stores the storage and
 * at once starts a task that points NasCommand at it and asks it for the shared URL. The task then
 * passes the returned code to the listener. showSharedFile records the content and builds an rpc
 * URL from the NAS URL and the decoded share path, then sends an ACTION_VIEW intent for it. The
 * storage is always cast to Nas and the context to Activity. The private helpers that download,
 * show in the WebView or play music share mStorage and mSharedMedia.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.PlayMediaInfo;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class SharedFileViewer {

    /**
     * Receives the code returned by getSharedURL once the check started by setStorage completes.
     */
    public interface SharedFileViewerListener {
        void onCompleteAccessCheck(int code);
    }

    private static final String TAG = "SharedFileViewer";

    private Context mContext;
    private AlertDialog mSimpleErrorDialog;
    private WebAccessService mService;
    private ContentViewController mContentViewController;
    private Storage mStorage;
    /**
     * Set by showSharedFile; its MIME type goes into the view intent, and its name drives the
     * header text and the playback choice.
     */
    private ContentInfo mSharedMedia;
    private SharedFileViewerListener mListener;

    public SharedFileViewer(Context mContext) {
        this.mContext = mContext;
    }

    public void setErrordialog(AlertDialog mSimpleErrorDialog) {
        this.mSimpleErrorDialog = mSimpleErrorDialog;
    }

    public void setFileViewController(ContentViewController mContentViewController) {
        this.mContentViewController = mContentViewController;
    }

    public void setService(WebAccessService service) {
        mService = service;
    }

    public void setListener(SharedFileViewerListener listener) {
        mListener = listener;
    }

    /**
     * Setting the storage starts the shared-link check immediately, and its completion calls
     * mListener, so setListener has to come first.
     */
    public void setStorage(Storage st) {
        mStorage = st;
        checkSharedLinkAccess();
    }

    private void checkSharedLinkAccess() {

        NasProtocolTask task = new NasProtocolTask((Activity) mContext, true) {

            @Override
            protected void onPreExecute() {
                // The loading text is assigned before super.onPreExecute runs.
                mMessage = mActivity.getString(R.string.now_loading);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... Void) {
                // NasCommand is pointed at this storage before getSharedURL is queried on it in
                // doInBackground.
                NasCommand.setNas((Nas) mStorage);
                Integer code = ((Nas) mStorage).getSharedURL();
                Log.d(TAG, "Shared Link Check : code = " + code);
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                // The listener gets the code before the base class's onPostExecute runs; with no
                // listener set this line throws.
                mListener.onCompleteAccessCheck(code);
                super.onPostExecute(code, 0);
            }
        };
        task.execute();
    }

    public void showSharedFile(ContentInfo info) {
        Log.d(TAG, "showSharedFile");
        mSharedMedia = info;

        Log.d(TAG, "mSharedMedia.mediaType = " + mSharedMedia.getContentType());

        launchExternalApp();
    }

    private void launchExternalApp() {

        String encoded = ((Nas) mStorage).getNasShareDecodedPath();

        // i is one past the last slash, so path keeps its trailing slash and only the final name
        // goes through encodePath: "/share/dir/a b.mp3" gives i=11, path "/share/dir/", name "a
        // b.mp3". With no slash, i is 0 and the whole string is treated as the name.
        int i = encoded.lastIndexOf("/") + 1;
        String name = encoded.substring(i);
        String path = encoded.substring(0, i);
        name = FileUtil.encodePath(name);
        // The final URL is the NAS URL, then "/rpc", then the directory part, then the encoded
        // name.
        Uri uri = Uri.parse(((Nas) mStorage).getNasUrl() + "/rpc" + path + name);

        sendIntent(uri);
    }

    private void sendIntent(Uri uri) {
        Intent intent = new Intent();
        // The MIME type of the selected content tells the system which apps can open the URI.
        intent.setDataAndType(uri, mSharedMedia.getMimeType());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Any exception from starting the activity, including having no app for the type, is
        // caught here and shown as a toast instead of being thrown to the caller.
        try {
            ((Activity) mContext).startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.cannot_find_player),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void download() {
        Log.d(TAG, "download");
        NasProtocolTask task = new NasProtocolTask((Activity) mContext, true) {

            String mPathLocalFile;

            @Override
            protected void onPreExecute() {
                // Every entry in the local Open folder is deleted before each download, so the
                // folder holds at most the latest opened file.
                String path = Environment.getExternalStorageDirectory() + "/Buffalo/WebAccess/Open/";
                String[] fileList = new File(path).list();
                for (int index = 0; fileList != null && index < fileList.length; index++) {
                    new File(path + fileList[index]).delete();
                }
                String sharedpath = ((Nas) mStorage).getNasShareDecodedPath();
                Log.d(TAG, "sharedpath = " + sharedpath);
                // Unlike launchExternalApp, there is no +1 here, so name keeps its leading slash:
                // "/share/a.txt" gives name "/a.txt".
                int i = sharedpath.lastIndexOf("/");
                String name = sharedpath.substring(i);
                mPathLocalFile = path + name;
                Log.d(TAG, "mPath = " + sharedpath);
                Log.d(TAG, "mPathLocalFile = " + mPathLocalFile);
                mMessage = mActivity.getString(R.string.now_loading);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... Void) {
                Log.d(TAG, "download doInBackground");
                String temp = ((Nas) mStorage).getNasShareDecodedPath();
                String path = temp.substring(4);
                // The response code from the protocol's connect, which writes to mPathLocalFile,
                // selects the branch in onPostExecute.
                return mStorage.getProtocol().connect(mPathLocalFile, path).mResponseCode;
            }

            @Override
            protected void onPostExecute(Integer code) {
                Log.d(TAG, "download onPostExecute : " + code + " : " + mPathLocalFile);
                // 200 opens the local copy. 404 is reported to the NAS view controller as a
                // shared-access error. Any other code shows the error dialog and clears the
                // current path.
                if (code == 200) {
                    try {
                        Uri uri = Uri.parse("file:/" + mPathLocalFile);
                        Log.d(TAG, "uri:" + uri.toString());
                        sendIntent(uri);
                    } catch (ActivityNotFoundException e) {
                        String error = mActivity.getString(R.string.cannot_find_player);
                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                    }
                } else if (code == 404) {
                    Log.e(TAG, "Access error");
                    mContentViewController.mViewController.getNasViewController()
                            .onErrorSharedAccess();
                } else {
                    mSimpleErrorDialog.setTitle(mActivity.getString(R.string.long_tap_menu_open));
                    mSimpleErrorDialog.setMessage(mActivity.getString(R.string.file_get_error));
                    mSimpleErrorDialog.show();
                    mContentViewController.setCurrentPath(null);
                }
                super.onPostExecute(code, 0);
            }
        };
        task.execute();
    }

    private void showWebView() {
        // The state is set to SHARE_VIEW before the views are switched.
        mContentViewController.mViewState = ContentViewController.FileViewState.SHARE_VIEW;

        WebView mWebViewer = (WebView) ((Activity) mContext).findViewById(R.id.WebViewer);
        // A placeholder page replaces whatever the WebView showed before, until the shared URL
        // loads.
        mWebViewer.loadDataWithBaseURL("about:blank", "loading...", "text/html", "UTF-8", null);

        String path = ((Nas) mStorage).getNasSharedStoragePathForDisplay();
        Log.d(TAG, "showWebView : URL = " + path);

        // The flipper shows child 1 with the web layout visible and the image viewer hidden, while
        // the storage list is hidden and full screen is turned off.
        mContentViewController.mFileViewFlipper.setDisplayedChild(1);
        mContentViewController.mViewController.hiddenStorageList();
        mContentViewController.mViewController.offFullScreen();
        mContentViewController.mWebViewLayout.setVisibility(View.VISIBLE);
        mContentViewController.mFileViewFlipper.setVisibility(View.VISIBLE);
        mContentViewController.mImageViewer.setVisibility(View.GONE);
        mContentViewController.mHeaderText.setVisibility(View.VISIBLE);
        String mimetype = mSharedMedia.getName();
        // The header shows the content name after it is passed through decodePath as UTF-8.
        String fn = FileUtil.decodePath(mimetype, "UTF-8");
        mContentViewController.mHeaderText.setText(fn);

        mWebViewer.loadUrl(path);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        mWebViewer.setWebViewClient(new WebViewClient() {
        });
        mWebViewer.getSettings().setBuiltInZoomControls(true); // displays zoom controls
        mWebViewer.getSettings().setJavaScriptEnabled(true);
    }

    private void playMusic() {
        Log.d(TAG, "playMusic : URL = " + mStorage.getSharedStoragePath());
        String ext = FileUtil.getExtension(mSharedMedia.getName());
        Log.d(TAG, "playMusic : exe " + ext);
        String[] extBK = mContext.getResources().getStringArray(
                R.array.mediatype_list_audio_playable_download);
        int i;
        // The comparison is exact and case sensitive; if nothing matches, i ends equal to
        // extBK.length.
        for (i = 0; i < extBK.length; i++) {
            if (extBK[i].equals(ext)) {
                break;
            }
        }

        // Extensions in the download list are fetched to local storage and opened in another app.
        // All others are streamed through the service as a one-item play list that starts at index
        // 0.
        if (i < extBK.length) {
            download();
        } else {
            ArrayList<PlayMediaInfo> list = new ArrayList<PlayMediaInfo>();
            PlayMediaInfo info = new PlayMediaInfo();
            info.mGet = true;
            info.mContentInfo = mSharedMedia;
            info.mProtocol = ((Storage) mStorage).getProtocol();
            // This overwrites the path of mSharedMedia itself, because info.mContentInfo refers to
            // the same object.
            info.mContentInfo.setPath(((Nas) mStorage).getNasSharedStoragePathForDisplay());
            info.mSharedUrl = ((Nas) mStorage).getNasSharedStoragePathForDisplay();
            list.add(info);

            // A false result from startMusicPlay is shown as the music-play error dialog.
            if (!mService.startMusicPlay(list, 0)) {
                Log.e(TAG, "Access error");
                mSimpleErrorDialog.setTitle(mContext.getString(R.string.error));
                mSimpleErrorDialog.setMessage(mContext.getString(R.string.music_play_error));
                mSimpleErrorDialog.show();
            }

        }
    }

}
