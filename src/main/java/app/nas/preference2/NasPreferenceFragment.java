package app.nas.preference2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.n_2;
import androidx.appcompat.app.AlertController;
import androidx.fragment.app.s0_2;
import androidx.fragment.app.s_2;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import actions.ActionClickListener;
import dialogs.DialogActionListener;
import app.filebrowser.FragmentUtils;
import icons.AppEntry;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasListPreference;
import jp.co.belviren.WebAccess.FileExplorer.preference.PasswordPreference;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import app.callarel.IconPreferenceLoader;
import app.prefs.PrefsAccessor;

/**
 * Edit screen for one stored NAS entry; each entry lives in its own nas_preferenceN.xml file under
 * the prefs path.
 */
public class NasPreferenceFragment extends androidx.preference.c_2 {
    public static final int DEFAULT_FLAG;

    public final Nas nas;

    /** 登録orアップデートフラグ */
    public boolean isAddMode;

    public NasListPreference iconPreference;
    public EditTextPreference namePreference;
    public EditTextPreference nasNamePreference;
    public EditTextPreference loginPreference;
    public PasswordPreference passwordPreference;
    public CheckBoxPreference passwordCheck;
    public Preference urlPreference;
    public String nameValue;
    public String nasNameValue;
    public String loginName;
    public String password;
    public boolean loginFlag;
    public boolean passwordFlag;
    public boolean buffaloMessageFlag;
    public int iconIndex;
    public int nasIndex;
    public String fileName;
    public boolean changed;
    public boolean autoLoginFlag = false;
    public EditTextPreference externalDnsNamePreference;
    public EditTextPreference externalDnsPortPreference;
    public CheckBoxPreference externalDnsCheck;
    public String externalDnsHost;
    public String externalDnsPort;
    public CheckBoxPreference buffaloMessageCheck;
    public CheckBoxPreference loginCheck;
    public CheckBoxPreference autoLoginCheck;
    public boolean externalDnsEnabled;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * nasIndex -1 and isAddMode false hold until n0 decides between adding a new entry and editing
     * an existing one.
     */
    public NasPreferenceFragment() {
        this.nas = new Nas();
        this.isAddMode = false;
        this.nasIndex = -1;
        this.changed = false;
    }

    @Override
    public final void h(Preference targetPreference) {
        Activity activity = p();
        if (activity != null) {
            // Only one custom dialog is shown at a time; while one tagged "CustomPreference"
            // exists, further requests are ignored.
            if (x().F("CustomPreference") == null) {
                androidx.preference.b_2 customPreferenceDialogFragmentCompat = null;
                String key;
                if (targetPreference instanceof NasListPreference) {
                    NasListPreference listPreference = (NasListPreference) targetPreference;
                    key = listPreference.m;
                    customPreferenceDialogFragmentCompat = new NasDao();
                    Bundle bundle = new Bundle(1);
                    bundle.putString("key", key);
                    customPreferenceDialogFragmentCompat.j0(bundle);
                } else if (targetPreference instanceof PasswordPreference) {
                    PasswordPreference passwordPreference1 = (PasswordPreference) targetPreference;
                    key = passwordPreference1.m;
                    customPreferenceDialogFragmentCompat = new PasswordPreferenceDialog();
                    Bundle bundle = new Bundle(1);
                    bundle.putString("key", key);
                    customPreferenceDialogFragmentCompat.j0(bundle);
                }

                // Types other than NasListPreference and PasswordPreference fall through to the
                // default handling.
                if (customPreferenceDialogFragmentCompat != null) {
                    customPreferenceDialogFragmentCompat.k0(this);
                    customPreferenceDialogFragmentCompat.p0(this.x(), "CustomPreference");
                } else {
                    super.h(targetPreference);
                }
            }
        }
    }

    @Override
    public final void n0() {
        s_2 fragmentActivity = p();

        // Action 0: extract ストレージプレファレンスのファイル名
        Bundle args = this.g;
        if (args != null) {
            this.fileName = args.getString("FILE_NAME");
        }

        // Action 1: 新規追加の場合、ファイル名を決定する
        int titleRes = R.string.nas_edit_activity_title;
        if (this.fileName == null) {
            int i = 0;
            // Probes nas_preference0.xml, nas_preference1.xml and so on, and takes the first name
            // with no file; if 0 and 1 exist, the new entry becomes nas_preference2.xml. The loop
            // ends only when it finds a missing file.
            while (true) {
                File file = new File(PrefsAccessor.getPrefsPath(fragmentActivity) + "nas_preference" + i + ".xml");
                if (!file.exists()) {
                    this.isAddMode = true;
                    String path = file.getPath();
                    this.fileName = path;
                    // A new entry is indexed at the end of the storage list: with 3 stored entries
                    // it gets index 3.
                    this.nasIndex = WebAccessApplication.getStorageList().size();
                    titleRes = R.string.nas_add_activity_title;
                    break;
                }

                ++i;
            }
        }

        // Action 2: ActionBar設定
        setActionBarTitle(titleRes);

        // Action 3: 一次プレファレンスロード
        androidx.preference.f_2 preferenceManager = this.a0;
        // Fields load against preference_temp.xml, while the entry itself is read only through
        // nas.loadPref on fileName.
        preferenceManager.f = "preference_temp.xml";
        preferenceManager.c = null;
        this.m0(R.xml.nas_pref);

        // Action 4: プレファレンス初期化
        iconPreference = (NasListPreference) c("Icon");
        namePreference = (EditTextPreference) c("Name");
        namePreference.V = new NasPreferenceListener(this, 0);
        nasNamePreference = (EditTextPreference) c("NasName");
        nasNamePreference.V = new NasPreferenceCallback(this, 4);
        externalDnsCheck = (CheckBoxPreference) c("external_dns_check");
        externalDnsCheck.B(false);
        externalDnsNamePreference = (EditTextPreference) c("external_dns_name");
        externalDnsNamePreference.V = new NasPreferenceListener(this, 4);
        externalDnsPortPreference = (EditTextPreference) c("external_dns_port");
        externalDnsPortPreference.V = new NasPreferenceCallback(this, 5);
        loginPreference = (EditTextPreference) c("login");
        loginPreference.V = new NasPreferenceListener(this, 5);
        passwordPreference = (PasswordPreference) c("password");
        buffaloMessageCheck = (CheckBoxPreference) c("buffalo_message_flg");
        buffaloMessageCheck.B(true);
        loginCheck = (CheckBoxPreference) c("login_flg");
        passwordCheck = (CheckBoxPreference) c("password_flg");
        autoLoginCheck = (CheckBoxPreference) c("autologin_flg");
        urlPreference = c("URL");

        // Action 5: プレファレンス値設定
        if (isAddMode) {
            namePreference.B("");
            nasNamePreference.B("");
            externalDnsNamePreference.B("http://");
            externalDnsPortPreference.B("");
            loginPreference.B("");
            passwordPreference.password = "";
            externalDnsCheck.B(false);
            buffaloMessageCheck.B(true);
            loginCheck.B(false);
            passwordCheck.B(false);
            autoLoginCheck.B(false);

            NasListPreference iconPref = this.iconPreference;

            // "-1" marks no icon chosen; iconIndex is later parsed from this same string form.
            String txt = "-1";
            iconPref.t(txt);
            iconPref.B();
        } else {
            nas.loadPref(fragmentActivity, this.fileName);
            NasListPreference iconPref = iconPreference;
            String iconName = this.nas.iconName;
            // iconIndex stays -1 when the entry has no icon name; a name with no matching
            // normalized model falls back to 0.
            int iconIndex = -1;
            if (iconName != null && !iconName.equals("")) {
                final AppEntry entry = WebAccessApplication.preferenceManager.findIcon(iconName);

                if (entry != null) {
                    IconPreferenceLoader loader = WebAccessApplication.preferenceManager;
                    String model = IconPreferenceLoader.normalizeIconIndexModel(entry.model);
                    // 正規化したモデル名と一致するアイコンの位置を探す
                    for (int i = 0; i < ((List) loader.iconList).size(); i++) {
                        if (model.equals(((AppEntry) ((List) loader.iconList).get(i)).model)) {
                            iconIndex = i;
                            break;
                        }
                    }
                }

                if (iconIndex < 0) {
                    iconIndex = 0;
                }
            }

            String iconValue = Integer.toString(iconIndex);
            // iconValue comes from Integer.toString and is never null, so only an unchanged value
            // skips the update.
            if (!(iconValue == null || iconPref.U.equals(iconValue))) {
                iconPref.t(iconValue);
                iconPref.h();
                iconPref.B();
            }
            namePreference.B(this.nas.name);
            nasNamePreference.B(this.nas.hostAddress);
            buffaloMessageCheck.B(this.nas.active);
            externalDnsCheck.B(this.nas.useCustomUrl);
            externalDnsNamePreference.B(this.nas.baseUrl);
            externalDnsPortPreference.B(this.nas.port);
            // The login field shows deviceId only when encrypted is set, and the password comes
            // from mountPath only when passiveMode is set; otherwise both start empty.
            if (this.nas.encrypted) {
                loginPreference.B(this.nas.deviceId);
            } else {
                loginPreference.B("");
            }

            if (this.nas.passiveMode) {
                passwordPreference.password = this.nas.mountPath;
            } else {
                passwordPreference.password = "";
            }

            loginCheck.B(this.nas.encrypted);
            this.passwordCheck.B(this.nas.passiveMode);
            this.autoLoginCheck.B(this.nas.verifySsl);
            this.nasIndex = this.nas.index;
        }

        // Snapshot of the starting values, taken once every field is filled and before any handler
        // is attached.
        this.nameValue = namePreference.U;
        this.nasNameValue = nasNamePreference.U;
        this.loginName = loginPreference.U;
        this.password = passwordPreference.password;
        this.iconIndex = Integer.parseInt(iconPreference.e("-1"));
        this.buffaloMessageFlag = buffaloMessageCheck.O;
        loginFlag = loginCheck.O;
        passwordFlag = passwordCheck.O;
        this.autoLoginFlag = this.autoLoginCheck.O;
        this.externalDnsEnabled = externalDnsCheck.O;
        this.externalDnsHost = externalDnsNamePreference.U;
        this.externalDnsPort = externalDnsPortPreference.U;

        ensureDisplayName();

        updateNasUrl();

        // ensureDisplayName and updateNasUrl both reach updateDependentPreferences, which sets
        // changed to true; it is reset here so an untouched screen exits without a prompt.
        this.changed = false;
        // Handlers are attached only after the initial values are in place.
        this.iconPreference.f_4 = new NasPreferenceCallback(this, 6);
        buffaloMessageCheck.f_4 = new NasPreferenceListener(this, 6);
        loginCheck.f_4 = new NasPreferenceCallback(this, 7);
        loginPreference.f_4 = new NasPreferenceListener(this, 7);
        passwordCheck.f_4 = new NasPreferenceCallback(this, 8);
        passwordPreference.f_4 = new NasPreferenceCallback(this, 0);
        namePreference.f_4 = new NasPreferenceListener(this, 1);
        nasNamePreference.f_4 = new NasPreferenceCallback(this, 1);
        this.autoLoginCheck.f_4 = new NasPreferenceListener(this, 2);
        this.externalDnsCheck.f_4 = new NasPreferenceCallback(this, 2);
        this.externalDnsNamePreference.f_4 = new NasPreferenceListener(this, 3);
        this.externalDnsPortPreference.f_4 = new NasPreferenceCallback(this, 3);
        ((ButtonPreference) c("nas_ok")).O = new ActionClickListener(8, this);

        Locale locale = Locale.getDefault();
        Log.d("NasPreferenceFragment", "Locale : " + locale);

        c("Name").y(R.string.nas_display_name);
        c("NasName").y(R.string.nas_name);
        c("Icon").y(R.string.nas_icon);
        c("external_dns_check").y(R.string.setting_external_dns_check);
        c("external_dns_name").y(R.string.setting_external_dns_host_name);
        c("external_dns_port").y(R.string.setting_external_dns_port_number);
        c("buffalo_message_flg").y(R.string.setting_buffalo_message_check_label);
        c("login_flg").y(R.string.user_regist_check);
        c("login").y(R.string.nas_user_name);
        c("password_flg").y(R.string.pass_regist_check);
        c("password").y(R.string.nas_password);
        c("autologin_flg").y(R.string.autologin);

        // An unchecked login_flg or password_flg blanks the matching field, even if the stored
        // entry held a value.
        if (!loginCheck.O)
            loginPreference.B("");

        if (!passwordCheck.O)
            passwordPreference.password = "";

    }

    /**
     * NasName and buffalo_message_flg always get the opposite flag to the two external DNS fields.
     * Always sets changed to true.
     */
    public final void updateDependentPreferences() {
        if (this.externalDnsCheck.O) {
            this.nasNamePreference.u(false);
            this.externalDnsNamePreference.u(true);
            this.externalDnsPortPreference.u(true);
            this.buffaloMessageCheck.u(false);
        } else {
            this.nasNamePreference.u(true);
            this.externalDnsNamePreference.u(false);
            this.externalDnsPortPreference.u(false);
            this.buffaloMessageCheck.u(true);
        }

        this.passwordPreference.x("");

        boolean hasLoginName = false;
        if (this.loginCheck.O) {
            String loginValue = this.loginPreference.U;

            if (loginValue.length() > 0) {
                this.loginPreference.x(loginValue);
                hasLoginName = true;
            }
        } else {
            this.loginPreference.B("");
            this.loginPreference.x("");
            this.passwordCheck.B(false);
        }

        boolean hasPassword = false;
        if (this.passwordCheck.O) {
            String passwordValue = this.passwordPreference.password;
            if (passwordValue.length() > 0) {
                hasPassword = true;
            }
        } else {
            this.passwordPreference.password = "";
        }

        // Auto-login needs both a non-empty login name and a non-empty password; otherwise
        // autologin_flg is unchecked and gets false.
        boolean canUseAutoLogin = hasLoginName && hasPassword;
        if (!canUseAutoLogin)
            this.autoLoginCheck.B(false);

        this.autoLoginCheck.u(canUseAutoLogin);
        this.changed = true;
    }

    /**
     * An empty display name is filled from NasName; if NasName is also empty, the input hint is
     * shown instead.
     */
    public final void ensureDisplayName() {
        String displayName = this.namePreference.U;

        if (displayName.length() <= 0) {
            String nasName = this.nasNamePreference.U;

            if (nasName.equals("")) {
                this.namePreference.x(A(R.string.nas_display_name_input));
            } else {
                this.namePreference.B(nasName);
                this.namePreference.x(nasName);
            }
        } else {
            this.namePreference.x(displayName);
        }

        this.updateDependentPreferences();
    }

    /**
     * Builds the URL summary from the external DNS host and port when that option is checked,
     * otherwise from the service URL string plus NasName.
     */
    public final void updateNasUrl() {
        String useSecureInternetConnect = "http://";
        String tmp;

        tmp = this.nasNamePreference.U;


        String editTextContent = this.externalDnsNamePreference.U;
        String portEditText = this.externalDnsPortPreference.U;

        boolean updateNameField = false;

        if (this.externalDnsCheck.O) {
            if (editTextContent == null)
                editTextContent = "";

            if (!editTextContent.contains("://")) {
                editTextContent = String.format(Locale.ROOT, "http://%s", (Object) editTextContent);
                updateNameField = true;
            }

            if (!Objects.equals(this.externalDnsNamePreference.U, useSecureInternetConnect)) {
                try {
                    String[] parts = editTextContent.split("://");

                    if (parts[1] != null) {
                        String url;
                        if (parts[1].contains("/")) {
                            // ホスト名の直後にポート番号を挿入する
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(parts[0]);
                            urlBuilder.append("://");
                            String[] segments = parts[1].split("/");

                            for (int i = 0; i < segments.length; ++i) {
                                if (i == 0) {
                                    urlBuilder.append(segments[0]);
                                    urlBuilder.append(":");
                                    urlBuilder.append(this.externalDnsPortPreference.U);
                                } else {
                                    urlBuilder.append(segments[i]);
                                }

                                urlBuilder.append("/");
                            }

                            url = urlBuilder.toString();
                        } else {
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(editTextContent);
                            urlBuilder.append(":");
                            urlBuilder.append(this.externalDnsPortPreference.U);
                            urlBuilder.append("/");
                            url = urlBuilder.toString();
                        }

                        this.urlPreference.x(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.urlPreference.x("");
            }
        } else {
            String bufaloNasUrl = A(R.string.buffalonas_url);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://");
            urlBuilder.append(bufaloNasUrl);
            urlBuilder.append("/");
            urlBuilder.append(tmp);
            String urlString = urlBuilder.toString();
            this.urlPreference.x(urlString);
        }

        this.nasNamePreference.x(tmp);

        if (updateNameField)
            this.externalDnsNamePreference.B(editTextContent);

        this.externalDnsNamePreference.x(editTextContent);
        this.externalDnsPortPreference.x(portEditText);

        if (tmp.length() > 0) {
            boolean isValidUrl;

            try {
                Uri.parse(tmp);
                isValidUrl = true;
            } catch (Exception e) {
                isValidUrl = false;
            }

            if (isValidUrl) {
                this.loginCheck.x("");

                String displayName = this.namePreference.U;
                // ensureDisplayName does not call back into updateNasUrl, so this fallback cannot
                // loop.
                if (displayName.length() == 0) {
                    this.namePreference.B(tmp);
                    this.namePreference.x(tmp);
                    this.ensureDisplayName();
                }
            } else {
                int errorMessageId = R.string.format_error_url;
                String errorMessage = this.A(errorMessageId);
                this.nasNamePreference.x(errorMessage);
            }
        } else {
            int emptyMessageId = R.string.nas_name_input;
            String emptyMessage = this.A(emptyMessageId);
            this.nasNamePreference.x(emptyMessage);
        }

        this.updateDependentPreferences();
    }

    /**
     * Leaves at once when nothing changed and the entry is not new; otherwise asks first.
     */
    public final void confirmExit() {
        s_2 activity = p();

        if (activity == null) {
            return;
        }

        if (this.changed || isAddMode) {
            androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(activity, R.style.Theme_WebAxs_AlertDialog);
            String title = A(R.string.nas_edit_exit);

            AlertController.b_2 alertParams = builder.a;
            alertParams.e = title;

            // specialCase means every required field is filled: display name and NasName without
            // external DNS, or display name, external host and port with it.
            boolean specialCase = false;
            String host = nasNamePreference.U;

            if (!externalDnsCheck.O) {
                if ((host.length() > 0) && (namePreference.U.length() > 0)) {
                    specialCase = true;
                }
            } else {
                if ((externalDnsNamePreference.U.length() > 0 && externalDnsPortPreference.U.length() > 0)) {
                    if ((namePreference.U.length() > 0)) {
                        specialCase = true;
                    }
                }
            }

            String message;

            // Lists each empty required field on its own line, prefixed with " *".
            if (!specialCase) {
                message = A(R.string.nas_edit_exit_message_start);
                if (externalDnsCheck.O) {
                    if (Objects.equals(namePreference.U, ""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(A(R.string.nas_display_name)).toString();
                    if (Objects.equals(externalDnsNamePreference.U, ""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(A(R.string.setting_external_dns_host_name)).toString();
                    if (Objects.equals(externalDnsPortPreference.U, ""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(A(R.string.setting_external_dns_port_number)).toString();
                } else {
                    if (nasNamePreference.U.equals(""))
                        message = FragmentUtils.startBuilder(message, "\n\n *").append(A(R.string.nas_name)).toString();
                }

                message += "\n\n" + A(R.string.nas_edit_exit_message_end);
                alertParams.g = message;
            } else {
                Log.d("NasPreferenceFragment", "nasdirectory.example");
                String hostName = nasNamePreference.U.replace(" ", "");

                // Unless external DNS is on, the NasName with spaces removed must pass both n_2
                // checks. Only then does the dialog get the positive button; otherwise only the
                // failure text shows.
                if (externalDnsCheck.O || (n_2.T(hostName) && n_2.U(hostName))) {
                    title = A(R.string.nas_edit_msg);

                    alertParams.g = title;
                    DialogActionListener okListener = new DialogActionListener(8, this);
                    builder.h(A(R.string.nas_edit_positive_button), okListener);
                } else {
                    message = A(R.string.text_setting_buffaloname_alert_fail);
                    message += "\n\n" + A(R.string.nas_edit_exit_message_end);
                    alertParams.g = message;
                }
            }

            // The neutral cancel_regist button and the plain cancel button are added in every
            // case; plain cancel only closes the dialog.
            String cancelRegist = A(R.string.cancel_regist);
            NasDialogClickListener f = new NasDialogClickListener(this, 1);
            alertParams.l = cancelRegist;
            alertParams.m = f;

            title = A(R.string.cancel);
            builder.f(title, null);

            alertParams.n = true;
            builder.a().show();
        } else {
            Activity fragmentActivity = p();
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
        }
    }

    @Override
    public final void W() {
        super.W();
        // Back presses go through confirmExit, so unsaved edits or a new entry prompt before the
        // screen closes.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                Log.v("NasPreferenceFragment", "onBackButton");
                confirmExit();
            }
        };
        ComponentActivity activity = this.d0();
        s0_2 lifecycleOwner = this.D();
        activity.i.a(lifecycleOwner, callback);
    }

    /**
     * Does nothing when the activity has no action bar.
     */
    public final void setActionBarTitle(int resourceTitle) {
        Activity activity = p();

        if (activity instanceof androidx.appcompat.app.e_2) {
            androidx.appcompat.app.e_2 actionBarActivity = (androidx.appcompat.app.e_2) activity;
            e.a_2 actionBar = actionBarActivity.J();

            if (actionBar != null) {
                actionBar.r(resourceTitle);
            }
        }
    }
}
