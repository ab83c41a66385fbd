/*
 * Acts as the launcher screen: it shows a fixed menu of destinations and routes incoming share,
 * multi-share and view intents first. handleIntent fills the static shared-path fields on
 * FileViewActivity. For a matching view link it instead imports a NAS entry from the query string
 * and makes it the current NAS. onCreate and onNewIntent then open the NAS list through
 * openFileViewer when either kind of state is present. onCreate also starts and binds the
 * background service, creates storage folders and loads settings, which onResume reloads along
 * with status-history and night-mode checks.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ServiceCompat;

import app.backup.BackupSyncTask;
import app.compat.EnumNames;
import app.filebrowser.FragmentUtils;
import app.history.StatusManager;
import app.media.FileUtil;
import app.prefs.PrefsAccessor;
import retry.PermissionRetryRunnable;
import splash.LaunchScreen;
import splash.LaunchScreenApi31;
import storage.BackupConfig;
import storage.BackupTarget;
import app.ui3.NoOpDialogListener;
import app.ui3.PortalDialogClickListener;
import app.ui3.WelcomeController;
import app.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Holds the views and dialogs built in onCreate. Several fields are public and are read by the
 * inner listener classes, which reach menuItems, portalList and manageStorageLauncher through the
 * outer instance.
 */
public class PortalActivity extends AppCompatActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * Built in the constructor because activity-result launchers must be registered before the
     * activity is started. On Android 11 and later the saved-files menu entry passes it to the
     * manage-storage dialog.
     */
    public final ActivityResultLauncher<Intent> manageStorageLauncher;  // ストレージ管理のパーミッション確認後処理格納用
    /**
     * Created in onCreate. Its flipper's visibility decides whether back closes the welcome view
     * and whether the screen may jump straight to the NAS list.
     */
    public WelcomeController portalController;

    /**
     * Exit confirmation built once in onCreate. The back key shows it while a transfer is queued
     * or running, or music is playing.
     */
    public AlertDialog alertDialog;
    /**
     * Fixed menu in display order. Kind 6 entries are non-selectable separators, and the same
     * array backs both the adapter and the click listener's position lookups.
     */
    public MenuItem2[] menuItems;                            // メニュー表示に必要な情報
    public ListView portalList;                              // メニュー一覧のListView
    /**
     * Found by tag inside the four included welcome layouts, and always shown or hidden together
     * by updateWelcomeImageVisibility.
     */
    public ImageView welcomeImage1, welcomeImage2, welcomeImage3, welcomeImage4;


    public PortalActivity() {
        super();
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // The callback checks storage permission again because coming back from the settings
        // screen does not say whether access was granted. Only when access is now held does it
        // open the saved-files list in mode 2, the same mode the menu uses.
        manageStorageLauncher = registerForActivityResult(
                contract,
                result -> {
                    // 権限設定画面から戻った時、権限があれば保存ファイル一覧を開く
                    if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
                        Intent intent = new Intent(getApplication(), LocalFileSelect.class);
                        intent.putExtra("LocalFileSelectMode", 2);
                        startActivity(intent);
                    }
                }
        );
    }

    /** 初回起動時に生成されるフォルダ郡を生成する */
    public static void createStorageDirs(Context context) {
        // 同期元データ格納用フォルダが存在しなければ生成する。
        String path = Environment.getExternalStorageDirectory() + context.getString(R.string.sync_folder_path);
        // Each folder is checked first, so mkdirs runs only when it is missing. A failed mkdirs is
        // only logged and the remaining folders are still attempted, so nothing here stops
        // startup.
        File newfile = new File(path);
        if (!newfile.exists()) {
            if (!newfile.mkdirs()) {
                EnumNames.logConcat("already mkdir : ", path, "PortalActivity");
            }
        }
        // 同期元データ格納デフォルトフォルダが存在しなければ生成する。
        String path1 = Environment.getExternalStorageDirectory() + "/Acme/WebAccess/Open/";
        File file_path = new File(path1);
        if (!file_path.exists()) {
            if (!file_path.mkdirs()) {
                Log.e("PortalActivity", "Can not mkdir : " + file_path.getPath());
            }
        }
        // ダウンロードファイル格納デフォルトフォルダを生成
        String path2 = Environment.getExternalStorageDirectory() + "/Acme/WebAccess/Download/";
        File file_path2 = new File(path2);
        if (!file_path2.exists()) {
            if (!file_path2.mkdirs()) {
                Log.e("PortalActivity", "Can not mkdir : " + file_path2.getPath());
            }
        }
        // アプリ内カメラが生成したデータファイルの格納デフォルトフォルダを生成
        String path3 = Environment.getExternalStorageDirectory() + "/Acme/WebAccess/CapturedImage/";
        File file_path3 = new File(path3);
        if (!file_path3.exists()) {
            if (!file_path3.mkdirs()) {
                Log.e("PortalActivity", "Can not mkdir : " + file_path3.getPath());
            }
        }
        // アプリ用ディレクトリを作成。
        File ss_path = FileUtil.getTempDir(context);
        if (ss_path != null && !ss_path.exists() && !ss_path.mkdirs()) {
                Log.e("PortalActivity", "Can not mkdir : " + ss_path.getPath());
        }

    }

    /** URIをファイルパスに変換する */
    public final String getFilePathFromUri(Uri contentUri) {
        String filePath = null;
        if (contentUri != null) {
            Log.d("getFilePathFromUri", contentUri.toString());
            Log.d("getFilePathFromUri", contentUri.getScheme());
            if (contentUri.getScheme().equals("content")) {
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};

                Cursor cursor = this.getContentResolver().query(
                        contentUri, filePathColumn, null, null, null);

                if (cursor != null) {
                    boolean moveToFirst = cursor.moveToFirst();
                    // The cursor is closed right after the first-row check because no column value
                    // is ever read from it.
                    cursor.close();
                    if (moveToFirst) {
                        filePath = contentUri.toString();
                    }
                }
            } else if (contentUri.getScheme().equals("file")) {
                filePath = contentUri.getPath();
            }
        }
        return filePath;
    }

    /**
     * アプリで扱うUriを設定する。
     * 共有（ACTION_SEND / ACTION_SEND_MULTIPLE）やACTION_VIEWで渡されたデータを設定する。
     *
     * @param intent	インテント（nullの場合は起動インテント）
     * @return	true	エラーなし
     *			false エラー有（INTENTがnull、起動ACTIONが異常等）
     */
    public final Boolean handleIntent(Intent intent){
        // Returns false when no intent or action is available, or when a share cannot be turned
        // into paths or text. Other actions, such as the launcher's main action, leave both shared
        // fields null and return true. Any exception escaping the branches below is also reported
        // as false.
        try {
            // Intentが渡されなければ、取得を試みる。
            if (intent == null) {
                intent = getIntent();
            }
            // Intentが無ければ、リターン
            if (intent == null) {
                return false;
            }
            String action = intent.getAction();
            Log.d("PortalActivity", "action = " + action);
            if (action == null) {
                return false;
            }

            // 共有データ（共有パス）初期化
            FileViewActivity.currentPath = null;
            FileViewActivity.pendingPaths = null;
            // 共有された場合
            if (action.equals(Intent.ACTION_SEND)) {
                Log.d("WebAccess","ACTION_SEND");
                String uri;
                // OSバージョンに応じてuriを取得
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    uri = getFilePathFromUri(intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
                } else {
                    uri = getFilePathFromUri(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                }
                Log.v("PortalActivity", "Uri: "+uri);
                // A single resolvable URI becomes a one-element list. Otherwise the share is read
                // as text, and if there is neither the user sees an error toast and the method
                // returns false.
                if (uri != null) {
                    FileViewActivity.pendingPaths = new SharedUriList(uri);
                } else {
                    FileViewActivity.pendingPaths = null;
                    // テキストとして共有された場合
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (text != null) {
                        FileViewActivity.currentPath = text;
                    } else {
                        // 解析できない場合エラー表示
                        Toast.makeText(this, this.getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            // 複数ファイルが共有された場合
            else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                Log.d("WebAccess","ACTION_SEND_MULTIPLE");
                ArrayList<Uri> uris;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM,Uri.class);
                } else {
                    uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }

                // A missing stream list leaves pendingPaths null and still returns true. One
                // unresolvable URI discards the whole list: with three URIs where the second
                // fails, pendingPaths ends null rather than holding the first path.
                if (uris != null) {
                    Log.v("PortalActivity", "Uri count: " + uris.size());
                    FileViewActivity.pendingPaths = new ArrayList<>();
                    for (Uri uri : uris) {
                        String path = getFilePathFromUri(uri);
                        if (path != null) {
                            FileViewActivity.pendingPaths.add(path);
                        } else {
                            FileViewActivity.pendingPaths = null;
                            // 解析できなければエラー表示
                            Toast.makeText(this, this.getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
            // 他のアプリからBROWSABLEで呼び出された場合。
            else if(action.equals(Intent.ACTION_VIEW)){
                Uri uri = intent.getData();
                // A missing scheme or host throws here and is swallowed by this inner catch. A
                // malformed view link therefore still returns true, with no import.
                try {
                    // The first link form is matched case-insensitively. The second form below
                    // uses exact comparison, so an upper-case scheme or host there is not
                    // imported.
                    if(uri.getScheme().equalsIgnoreCase("http") && uri.getHost().equalsIgnoreCase("nasportal.example"))
                    {
                        // APP_LINKの場合、NAS選択画面まで立ち上げる
                        FileViewActivity.currentPath = uri.toString();
                    } else {
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        if ((Objects.equals(scheme, "http") || Objects.equals(scheme, "spnavigator"))
                                && Objects.equals(host, "navigator.example")) {
                            // These defaults apply when the caller sends no extras: priority 3,
                            // with backup settings imported only when the NAS is newly added.
                            int priority = intent.getIntExtra("IMPORT_BACKUP_PRIORITY", 3);
                            boolean when_nas_add = intent.getBooleanExtra("IMPORT_BACKUP_WHEN_NAS_ADD", true);
                            Log.v("PortalActivity", "try import from spnavigator://");

                            importNasFromUri(uri, priority, when_nas_add);
                        }
                    }
                } catch (Exception e) {
                    // 解析に失敗しても処理は続行する
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * URIのクエリパラメータからNAS情報を取り込み、カレントNASに設定する。
     * @param uri          NAS情報を含むURI
     * @param priority     バックアップ設定の取り込み方
     * @param when_nas_add NAS追加時のみバックアップ設定を取り込むか
     */
    public final void importNasFromUri(Uri uri, int priority, boolean when_nas_add) {
        // Builds a Nas from the query parameters, leaving each field at its default when its
        // parameter is absent. Without nas_name the entry switches to a custom URL with an empty
        // url. The user parameter fills deviceId and sets encrypted; password fills mountPath and
        // sets passiveMode.
        Log.d("PortalActivity", "importNasNavigator() priority = " + priority + " when_nas_add = " + when_nas_add);

        String name = uri.getQueryParameter("name");
        String host_name = uri.getQueryParameter("host_name");
        String nas_name = uri.getQueryParameter("nas_name");
        String port_no = uri.getQueryParameter("port_no");
        String nas_icon = uri.getQueryParameter("nas_icon");
        String user = uri.getQueryParameter("user");
        String password = uri.getQueryParameter("password");

        String auto_login = uri.getQueryParameter("auto_login");

        Nas newNas = new Nas();
        if (nas_name != null) {
            newNas.hostAddress = nas_name;
        } else {
            newNas.useCustomUrl = true;
            newNas.url = "";
        }
        if (host_name != null) {
            newNas.baseUrl = host_name;
        }

        if (user != null) {
            newNas.deviceId = user;
            newNas.encrypted = true;
        }
        if (password != null) {
            newNas.mountPath = password;
            newNas.passiveMode = true;
        }
        if (name != null) {
            newNas.name = name;
        }
        if (port_no != null) {
            newNas.port = port_no;
        }
        if (nas_icon != null) {
            newNas.iconName = nas_icon;
        }
        // An auto_login of 1 sets verifySsl true, and any other integer sets it false. A
        // non-numeric value is logged and leaves the default untouched.
        if (auto_login != null) {
            Integer auto_login_int = null;
            try {
                auto_login_int = Integer.valueOf(auto_login);
            } catch (Exception e) {
                Log.v("PortalActivity", "auto_login read error : "+auto_login_int);
            }
            if (auto_login_int != null) {
                newNas.verifySsl = (auto_login_int == 1) ? true : false;
            }
        }

        // The import proceeds only if at least one of name, url and baseUrl is non-null and
        // non-empty. Otherwise nothing is saved and currentNas is cleared.
        if (!((newNas.name == null || newNas.name.equals("")) &&
                (newNas.url == null || newNas.url.equals("")) &&
                (newNas.baseUrl == null || newNas.baseUrl.equals("")))) {
            FragmentUtils.appendAndLog(new StringBuilder("dnsHostName:").append(newNas.baseUrl).append("dnsPortNumber:"),
                    newNas.port, "PortalActivity");

            // importするNAS中身を取得
            String importBaseUrl = newNas.baseUrl;
            String importPort = newNas.port;
            // 重複を確認
            boolean duplicateNasFound = false;
            // An entry counts as a duplicate only when host address, base URL, port, deviceId and
            // mountPath all match, and the first match stops the scan. Each element of the storage
            // list is cast to Nas.
            Iterator<BackupTarget> iterator = WebAccessApplication.getStorageList().iterator();
            while (iterator.hasNext()) {
                Nas existingBackupTarget = (Nas) iterator.next();

                if (existingBackupTarget != null
                        && Objects.equals(newNas.hostAddress, existingBackupTarget.hostAddress)
                        && Objects.equals(importBaseUrl, existingBackupTarget.baseUrl)
                        && Objects.equals(importPort, existingBackupTarget.port)
                        && Objects.equals(newNas.deviceId, existingBackupTarget.deviceId)
                        && Objects.equals(newNas.mountPath, existingBackupTarget.mountPath)
                ) {
                    duplicateNasFound = true;
                    WebAccessApplication.currentNas = existingBackupTarget;
                    Log.v("PortalActivity", "not import from spnavigator (duplicate)");
                    break;
                }
            }

            // バックアップ設定の取り込み
            if (!when_nas_add || !duplicateNasFound) {
                if (priority == 2) {
                    int count = WebAccessApplication.countBackupStorages(this);
                    if (count > 0) {
                        newNas.backupState = 0;
                    }
                } else if (priority == 3) {
                    // バックアップ設定を全解除
                    WebAccessApplication.cleanAllBackupStorage(this);
                }
            }

            // Only a non-duplicate is saved and appended, so a duplicate leaves the stored list
            // untouched.
            if (!duplicateNasFound) {
                Log.v("PortalActivity", "import from spnavigator complete");
                Log.d("WebAccessApplication", "[addStorage] mStorageList=" + WebAccessApplication.storageList + " storage=" + newNas);
                if (WebAccessApplication.storageList == null) {
                    WebAccessApplication.storageList = new ArrayList<>();
                }
                // The new entry's index is the list size before it is added: with two stored
                // entries it becomes index 2.
                newNas.index = WebAccessApplication.storageList.size();
                Log.d("StorageListFile", "[addStorage]  storage=" + newNas);
                // 未使用のファイル名でNAS設定を保存する
                int fileIndex = 0;
                while (true) {
                    File file = new File(PrefsAccessor.getPrefsPath(this) + "nas_preference" + fileIndex + ".xml");
                    if (!file.exists()) {
                        String path = file.getPath();
                        newNas.file = file;
                        newNas.fileName = path;
                        newNas.save(this, path);
                        WebAccessApplication.storageList.add(newNas);
                        break;
                    }
                    fileIndex++;
                }
            }
            // Whether or not it was saved, the object built in this method is what currentNas
            // holds when this branch ends.
            WebAccessApplication.currentNas = newNas;
        } else {
            Log.v("PortalActivity", "not import from spnavigator (invalid URI)");
            WebAccessApplication.currentNas = null;
        }
    }


    /**
     * NAS一覧画面を表示する。
     */
    public final void openFileViewer() {
        // ウェルカム画面を閉じる
        portalController.finishWelcome();
        // Uses portalController, so it must only run after onCreate has created the welcome
        // controller. The welcome view is finished before the NAS list is started.
        Intent intent = new Intent(this.getApplication(), FileViewActivity.class);
        Log.d("PortalActivity", "NAS一覧を表示");
        this.startActivity(intent);
        // タイマー割り込み後、ポータル画面のwelcomの表示を解除する。
        Log.d("PortalActivity", "表示タイマーを設定");
        new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MoreActionsRunnable(9, this), 500);
    }

    /** 画面の高さに応じてウェルカム画像の表示を切り替える */
    public final void updateWelcomeImageVisibility() {
        // Measures usable window height in pixels, converts it to density-independent pixels and
        // hides all four images below 500 dp. From API 30 it uses the window bounds minus status
        // bar, navigation bar and cutout insets, and earlier versions use the display size.
        // Example: 2400 px with 100 px top and 150 px bottom insets at density 3.0 gives 2150 / 3
        // ≈ 716.7 dp, so the images show. A 1080 px height at density 2.75 gives about 392.7 dp
        // and hides them.
        int tempHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            Insets insets = wm.getCurrentWindowMetrics().getWindowInsets().
                    getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() |
                            WindowInsets.Type.navigationBars() |
                            WindowInsets.Type.displayCutout());
            tempHeight = bounds.height() - (insets.top + insets.bottom);
        } else {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            tempHeight = point.y;
        }
        // An int divided by a float density keeps the fraction instead of truncating it.
        float displayheight = tempHeight/getResources().getDisplayMetrics().density;
        Log.d("PortalActivity", "checkWelcomeImage : " + displayheight);
        if (displayheight < 500.) {
            welcomeImage1.setVisibility(View.GONE);
            welcomeImage2.setVisibility(View.GONE);
            welcomeImage3.setVisibility(View.GONE);
            welcomeImage4.setVisibility(View.GONE);

        } else {
            welcomeImage1.setVisibility(View.VISIBLE);
            welcomeImage2.setVisibility(View.VISIBLE);
            welcomeImage3.setVisibility(View.VISIBLE);
            welcomeImage4.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters here. The launch screen is installed before super.onCreate. The intent is
        // checked before any service or settings work. Settings are loaded before the menu, the
        // welcome controller and the routing checks read them.
        Log.d("PortalActivity", "######### onCreate #########");

        // OSバージョンに応じた起動画面の設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (new LaunchScreenApi31(this)).install();
        } else {
            (new LaunchScreen(this)).install();
        }

        // アクティビティの準備
        super.onCreate(savedInstanceState);

        // Intentの処理が成功したら、以降の処理を行う
        if (!handleIntent(null)) {
            // A launch whose intent has no action, or whose share cannot be read, ends here before
            // the service is started or bound.
            finish();
            return;
        }

        // アプリ起動時にサービスを起動する
        Intent intent = new Intent(this, WebAccessService.class);
        // The service is both started and bound. onDestroy undoes only the binding.
        startService(intent);
        this.bindService(intent, WebAccessApplication.getServiceConnection(), Context.BIND_AUTO_CREATE);

        // フォルダ生成
        PortalActivity.createStorageDirs(this);
        // NAS設定値のロード
        WebAccessApplication.loadAppSettings(this);
        // NAS情報のロード
        WebAccessApplication.loadStorageList(this);
        // 共有設定のロード
        WebAccessApplication.loadShareStorage(this);
        // バックアップ設定のロード
        WebAccessApplication.loadBackupStorage(this);

        // 画面を定義
        setContentView(R.layout.portal);
        // Written back right after loading, so whatever loadAppSettings produced is persisted.
        WebAccessApplication.saveAppSettings();

        // ツールバーを表示
        setSupportActionBar((Toolbar) findViewById(R.id.Protal_Toolbar));

        String alertTitle = getString(R.string.finish);
        String alertPositiveButton = getString(R.string.finish);
        String alertNegativeButton = getString(R.string.cancel);
        String alertMessage = getString(R.string.finish_confirm);

        // 終了確認ダイアログ生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        // The finish button uses listener mode 0, and the negative button has no listener, so it
        // only dismisses. With setCancelable(false), neither back nor a tap outside closes the
        // dialog.
        builder.setTitle(alertTitle).setMessage(alertMessage).setPositiveButton(alertPositiveButton,
                new PortalDialogClickListener(this, 0));
        builder.setNegativeButton(alertNegativeButton, null);
        builder.setCancelable(false);
        alertDialog = builder.create();

        // メニュー情報を生成
        menuItems = new MenuItem2[] {
                new MenuItem2(R.drawable.ic_portal_nas, getString(R.string.portal_watch_data), 1),
                new MenuItem2(R.drawable.ic_portal_myfiles, getString(R.string.portal_saved_files), 2),
                new MenuItem2(0, getString(R.string.none), 6),
                new MenuItem2(R.drawable.ic_portal_setting, getString(R.string.portal_setting), 5),
                new MenuItem2(R.drawable.ic_portal_history, getString(R.string.portal_history), 3),
                new MenuItem2(0, getString(R.string.none), 6),
                new MenuItem2(R.drawable.ic_portal_help, getString(R.string.portal_help), 4)
        };
        // メニューをリスト表示
        ItemAdapter adapter = new ItemAdapter(this, menuItems);
        // ItemAdapter and ItemClickListener both read menuItems by position, so the array order is
        // the on-screen order.
        portalList = findViewById(R.id.portal_list);
        portalList.setAdapter(adapter);
        portalList.setOnItemClickListener(new ItemClickListener());

        // includeレイアウト内の画像はタグで取得する
        welcomeImage1 = findViewById(R.id.welcome_info1).findViewWithTag("welcome_image");
        welcomeImage2 = findViewById(R.id.welcome_info2).findViewWithTag("welcome_image");
        welcomeImage3 = findViewById(R.id.welcome_info3).findViewWithTag("welcome_image");
        welcomeImage4 = findViewById(R.id.welcome_info4).findViewWithTag("welcome_image");

        // Runs only after the four images are found, since it dereferences each of them.
        updateWelcomeImageVisibility();

        // ウェルカム画面表示
        portalController = new WelcomeController(this);
        // With the welcome setting off, the welcome view is closed at once, which lets the flipper
        // check below allow a direct jump.
        if (!WebAccessApplication.settings.firstStartingWithWelcomeView) {
            portalController.finishWelcome();
        }
        // 他のアプリから共有された場合、NAS選択へ飛ばす。
        Log.d("PortalActivity", "アップロードファイルがある場合、NAS一覧まで飛ばす ");
        // Shared content always opens the NAS list. A current NAS alone, such as one set by a
        // view-link import, opens it only when the welcome flipper is not visible and no update
        // notice is pending.
        if (FileViewActivity.currentPath != null || FileViewActivity.pendingPaths != null) {
            openFileViewer();
        } else if (WebAccessApplication.currentNas != null) {
            if ((portalController.flipper.getVisibility() != View.VISIBLE) && !WebAccessApplication.updateAvailable) {
                openFileViewer();
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intentが処理に失敗するなら、以降はリターン
        if(!handleIntent(intent)){
            // Unlike onCreate, a failed intent here leaves the activity open and unchanged.
            return;
        }
        // Applies the same routing as the end of onCreate to intents delivered to the running
        // instance.
        if (FileViewActivity.currentPath != null || FileViewActivity.pendingPaths != null) {
            openFileViewer();
        } else if (WebAccessApplication.currentNas != null) {
            if ((portalController.flipper.getVisibility() != View.VISIBLE) && !WebAccessApplication.updateAvailable) {
                openFileViewer();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whenever a started activity returns. When an update is flagged, the privacy policy
        // alert is shown regardless of request or result code.
        if (WebAccessApplication.updateAvailable) {
            WebAccessApplication.showPrivacyPolicyAlert(this);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window height can change with rotation or resizing, so image visibility is recomputed.
        updateWelcomeImageVisibility();
    }

    /**
     * 復帰処理を行う。
     * 稼働状況の表示等を行う。
     */
    @Override
    public final void onResume() {
        Log.d("PortalActivity", "######### onResume #########");

        // Every setting is reloaded on each resume, so changes saved elsewhere while this screen
        // was in the background are picked up before the checks below.
        WebAccessApplication.loadAppSettings(this);
        WebAccessApplication.loadStorageList(this);
        WebAccessApplication.loadShareStorage(this);
        WebAccessApplication.loadBackupStorage(this);

        // Keeps the status history in step with the backup setting. With no backup storage,
        // history codes 0 and 2 lead to state 1, and with unsaved backup changes, codes 0 and 1
        // lead to state 2. With saved settings, a history at code 1 or 2 is replaced by a fresh
        // entry and written to file; for example, code 2 plus a saved backup setting clears the
        // history.
        if(WebAccessApplication.backupStorage==null){
            int code = StatusManager.instance.history.code;
            if ((code == 0||code == 2)&&(!(code == 6||code == 10||code == 14))) {
                StatusManager.instance.setPriState(this,1);
            }
        }else if((WebAccessApplication.backupStorage).needsSave){
            int code = StatusManager.instance.history.code;
            if ((code == 0||code == 1)&&(!(code == 6||code == 10||code == 14))) {
                StatusManager.instance.setPriState(this,2);
            }
        }else
        {
            int code = StatusManager.instance.history.code;
            if(code == 1||code == 2) {
                LogUtil.v("StatusManager", "removeLog");
                StatusManager.instance.history = new StatusManager.StateInfo();
                StatusManager.saveToFile(this);
            }
        }

        final boolean scoped;

        // Following the system theme is honoured only on Android 10 and later. Earlier versions
        // always use the app's own background value.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            scoped = WebAccessApplication.settings.backgroundSystemDefault;
        }else{
            scoped = false;
        }

        int backgroundMode = WebAccessApplication.settings.background;
        // 現在のモードと設定が異なる場合のみ切り替える
        boolean modeChanged;
        // setDefaultNightMode is called only when the target differs from the current default,
        // because changing it can recreate running activities. Background 0 maps to night mode YES
        // and any other value to NO, so background 1 with the default already NO leaves the mode
        // alone.
        if(scoped){
            modeChanged = AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }else {
            modeChanged = backgroundMode != 0 ? AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES;
        }

        if (modeChanged) {
            Log.v("PortalActivity", "setBackground");
            int nightMode;
            if (scoped) {
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else if (backgroundMode != 0) {
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            AppCompatDelegate.setDefaultNightMode(nightMode);
        } else if( WebAccessApplication.migrationActive && !WebAccessApplication.updateAvailable ){
                WebAccessApplication.showMigrationSdCardAlert( this, true, null, null, null, null );
        }

        // Called last, after settings and theme are updated.
        super.onResume();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /** {@inheritDoc} 戻るキーが押下された場合、転送中でなければアプリを終了する */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order. An open welcome view is stepped back. A missing service ends
        // the screen at once. Active work shows the exit dialog. Otherwise all transfers are
        // cancelled and the activity finishes. Keys other than back go straight to the superclass.
        FragmentUtils.logWithInt("onKeyDown | keyCode=", keyCode, "PortalActivity");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebAccessService service = WebAccessApplication.getWebAccessService();

            // Any visibility other than GONE, including INVISIBLE, counts as the welcome view
            // being open.
            if (portalController.flipper.getVisibility() != View.GONE) {
                // ウェルカム画面を閉じる
                portalController.swipeListener.retreat(false);
                return true;
            } else if (service == null) {
                finish();
                return true;
            }
            // 実行中および待機中の転送を集める
            Log.d("WebAccessService", "getOnGoingList");
            // The running transfer is added first, then every queued one. With one running and two
            // queued the count is 3 and the dialog is shown.
            ArrayList<WebAccessService.TransferItem> onGoingDownloads = new ArrayList<>();
            WebAccessService.TransferItem currentDownload = service.currentTransfer;
            if (currentDownload != null) {
                onGoingDownloads.add(currentDownload);
            }
            // The queue is copied while holding the service's monitor.
            synchronized (service) {
                onGoingDownloads.addAll(service.pendingQueue);
                Log.d("WebAccessService", "getOnGoingList size = " + onGoingDownloads.size());
            }
            // The activity stays open and the event is not consumed; the dialog is shown instead
            // of finishing.
            if (onGoingDownloads.size() > 0 || service.isMusicPlaying()) {
                alertDialog.show();
                return false;
            }
            // After cancelling and finishing, control still falls through to the superclass call
            // below.
            PortalActivity.cancelAllTransfers();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 開放処理を実行する */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("PortalActivity", "onDestroy");
        // unbindService throws when the connection was never bound, as happens if onCreate
        // finished early before binding. The catch keeps that from escaping onDestroy.
        try {
            if (WebAccessApplication.getServiceConnection() != null) {
                this.unbindService(WebAccessApplication.getServiceConnection());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** アプリで動作する転送をすべてキャンセルし、サービスを停止する */
    public static void cancelAllTransfers() {
        // Does nothing when no service is available. Otherwise the running task is cancelled and
        // the queue cleared together under the queue's lock, then resources are released and the
        // cancelled flag is set. Next every notification is removed and the service stops itself,
        // and onCancelled runs last.
        WebAccessService service = WebAccessApplication.getWebAccessService();
        if (service != null) {
            Log.d("WebAccessService", "cancelAll");
            synchronized (service.pendingQueue) {
                service.cancelRunningTask();
                service.pendingQueue.clear();
            }
            service.releaseResources();
            service.cancelled = true;
            service.notificationManager.cancelAll();
            // Foreground state, with its notification, is dropped only if the service reports
            // being in the foreground.
            if (service.foreground) {
                ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
            }
            service.stopSelf();
            service.onCancelled();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With every permission granted, only request code 2 acts, and only if location
        // permissions are also held. Pending backup changes are saved first, clearing needsSave,
        // and then a manual backup task starts. Other granted codes do nothing here.
        if (PermissionUtils.allGranted(grantResults)) {
            if (requestCode == 2 && PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions)) {
                if(WebAccessApplication.backupStorage!=null)
                {
                    final BackupConfig bu = WebAccessApplication.backupStorage;

                    if(bu.needsSave){
                        bu.needsSave = false;
                        ((Nas) bu).save(this,bu.fileName);
                    }
                    Toast.makeText(this, getString(R.string.process_start_backup), Toast.LENGTH_SHORT).show();
                    new BackupSyncTask(this, "MANUAL").execute();
                }
            }
        } else {
            // On denial the toast is chosen by request code, each paired with its permission's
            // rationale check: 0 camera, 1 video, 2 storage, 3 phone state, 4 location. When no
            // pair matches, a retry runnable built from the request code and 3 is posted to the
            // main looper instead of showing a toast.
            int messageResId;
            if (PermissionUtils.shouldShowRationale(this,PermissionUtils.cameraPermissions[0]) && requestCode == 0) {
                messageResId = R.string.runtime_permission_no_camera_toast;
            } else if (PermissionUtils.shouldShowRationale(this,PermissionUtils.cameraPermissions[0]) && requestCode == 1) {
                messageResId = R.string.runtime_permission_no_video_toast;
            } else if (PermissionUtils.shouldShowRationale(this, PermissionUtils.storagePermissions[0]) && requestCode == 2) {
                messageResId = R.string.runtime_permission_no_storage_toast;
            } else if (PermissionUtils.shouldShowRationale(this,PermissionUtils.phoneStatePermissions[0]) && requestCode == 3) {
                messageResId = R.string.runtime_permission_no_phone_toast;
            } else if (PermissionUtils.shouldShowRationale(this,PermissionUtils.locationPermissions[0]) && requestCode == 4) {
                messageResId = R.string.runtime_permission_no_location_toast;
            } else {
                // 権限の取得に失敗した場合、メインスレッドで後続処理を行う。
                final Handler permissionChecker = new Handler(Looper.getMainLooper());
                permissionChecker.post(new PermissionRetryRunnable(requestCode, 3, this));
                return;
            }

            Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    /** 各メニューに割り当てられる種別情報 */
    public static final class MenuItem2 {

        /** メニュー横に表示されるアイコン */
        public final int iconResId;
        /** メニュー名 */
        public final String title;
        /** メニュー種別 */
        public final int kind;

        /** インスタンスを初期化する */
        public MenuItem2(int icon, String title, int kind) {
            // Separators pass icon 0, and the adapter never applies the icon for kind 6.
            iconResId = icon;
            this.title = title;
            this.kind = kind;
        }
    }

    /** 各セルに使用するViewHolderオブジェクト */
    public static final class ViewHolder {

        /** 一覧のテキスト。 */
        public TextView label;

        /** テキスト横にあるアイコン */
        public ImageView icon;
    }

    /** メニュー一覧用のアダプタクラス */
    public final class ItemAdapter extends ArrayAdapter<MenuItem2> {

        /**
         * Obtained once from the context in the constructor and reused for every row.
         */
        public final LayoutInflater inflater;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         * @param items   メニュー情報
         */
        public ItemAdapter(Context context, MenuItem2[] items) {
            super(context, 0, items);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // Subtracting 1 maps kind 6 to case 5, and every other kind, such as kind 2, goes to
            // the default branch. Kind 6 rows inflate the category layout with no text set. Their
            // divider is changed only when the title equals one of the section title strings;
            // otherwise it keeps the layout's own visibility.
            MenuItem2 menuItem = getItem(position);

            // kind は 1 始まりの種別値 (FragmentUtils.viewTypeName)
            switch (menuItem.kind - 1) {
                // ヘッダーの場合
                case 5:
                    view = inflater.inflate(R.layout.portal_category, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = view.findViewById(R.id.image);
                    view.setTag(viewHolder);

                    View dividerBar = view.findViewById(R.id.divider);
                    Context context = PortalActivity.this;
                    if (context.getString(R.string.portal_data_title).equals(menuItem.title)) {
                        dividerBar.setVisibility(View.INVISIBLE);
                    } else if (context.getString(R.string.portal_setting_title).equals(menuItem.title) || context.getString(R.string.portal_others_title).equals(menuItem.title)) {
                        dividerBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // 通常のメニュー項目
                default:
                    view = inflater.inflate(R.layout.portal_item, parent, false);

                    viewHolder = new ViewHolder();
                    viewHolder.label = view.findViewById(R.id.text);
                    viewHolder.icon = view.findViewById(R.id.image);
                    view.setTag(viewHolder);

                    viewHolder.label.setText(menuItem.title);
                    viewHolder.icon.setImageResource(menuItem.iconResId);
            }

            return view;
        }

        // 区切り項目は選択不可
        @Override
        public final boolean isEnabled(int position) {
            // Separators of kind 6 are disabled, so the list neither highlights them nor delivers
            // their clicks.
            return getItem(position).kind != 6;
        }
    }

    /** 各メニュー項目のタップを実装 */
    public final class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * 各メニュー項目のタップを実装
         *
         * @param parent   リストのView
         * @param view     項目のView
         * @param position 位置情報
         * @param id       項目のID
         */
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each kind maps to a destination by kind minus 1: 1 the NAS list, 2 saved files, 3
            // history, 4 help in a browser, 5 preferences. Kind 6 reaches default and returns.
            // Help and the permission prompts return early and start nothing further.
            Intent intent;
            PortalActivity activity = PortalActivity.this;
            Log.d("PortalActivity", "click : ".concat(FragmentUtils.viewTypeName(activity.menuItems[position].kind)));
            // 連打しているとActivity作成が複数回呼ばれることがあるので抑制。
            activity.portalList.setEnabled(false);
            // The list is disabled before the switch, so taps that only show a dialog or open the
            // browser still go through the 1000 ms delayed runnable.
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.ActionRunnable(9, activity), 1000);

            switch (activity.menuItems[position].kind - 1) {
                case 0: // FileExplorer
                    intent = new Intent(activity.getApplication(), FileViewActivity.class);
                    break;
                case 1: // LocalFileSelect
                    // With storage access, the saved-files list opens in mode 2. Without it,
                    // Android 11 and later show the manage-storage dialog, whose launcher callback
                    // opens the same list once access is held. Older versions show a permission
                    // dialog with listener mode 1.
                    if( PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.storagePermissions)) {
                        intent = new Intent(activity.getApplication(), LocalFileSelect.class);
                        intent.putExtra("LocalFileSelectMode", 2);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            PermissionUtils.showManageStorageDialog(activity, 
                                R.string.runtime_permission_storage_alert_title,
                                R.string.runtime_permission_localstorage_manage_storage_function_alert_message,
                                activity.manageStorageLauncher, null);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                            builder.setPositiveButton(activity.getString(R.string.runtime_permission_alert_positive_button),
                                    new PortalDialogClickListener(activity, 1));
                            builder.setNegativeButton(activity.getString(R.string.runtime_permission_alert_negative_button), new NoOpDialogListener(5));
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setTitle(activity.getString(R.string.runtime_permission_localstorage_function_alert_title));
                            alertDialog.setMessage(activity.getString(R.string.runtime_permission_localstorage_function_alert_message));
                            alertDialog.show();
                        }

                        return;
                    }
                    break;
                case 2: // WebAccessHistoryActivity
                    intent = new Intent(activity.getApplication(), WebAccessHistoryActivity.class);
                    break;
                case 3: // 各種ヘルプ

                    // The help address is a string resource formatted with the app version. If no
                    // activity can open it, startActivity throws and the browser-missing alert is
                    // shown instead.
                    Uri uri = Uri.parse(activity.getString(R.string.help_url,WebAccessApplication.getAppVersion()));
                    Intent intent_help = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent_help);
                    } catch (Exception e) {
                        Log.d("PortalActivity", "class Not exists.");
                        WebAccessApplication.showBrowserNotFoundAlert(activity);
                    }
                    return;
                case 4: // AppPrefActivity
                    intent = new Intent(activity, AppPrefActivity.class);
                    break;
                default:
                    return;
            }
            // Reached only by cases that assigned an intent; every other path has already
            // returned.
            activity.startActivity(intent);
        }

    }


}
