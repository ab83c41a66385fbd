/*
 * Reads and writes NAS connection settings as a flat XML map in the SharedPreferences style.
 * loadPrefFileNas parses the file with the inherited loadPrefFile, then copies each known key from
 * the string or boolean map into a NasPreference, keeping the constructor default for absent keys.
 * outputPrefFile writes the same thirteen keys back. Strings and ints go out as string elements
 * with the value as text. The four flags go out as boolean elements with the value in a value
 * attribute, which matches the map the loader consults for each key.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import org.xmlpull.v1.XmlSerializer;

/**
 * WAデータ互換用プリファレンスアクセッサ
 * NAS用のプリファレンスファイルの読み込み・書き込み処理オーダーメイド
 * 
 */
public class NasPreferenceWAAccessor extends PreferencesAccessor {

    /** TAG */
    private static final String TAG = "NasPreferenceAccessor";

    /** 新Preference用タグ('Name') */
    private static final String NAS_PREF_TAG_NAME = "Name";
    /** 新Preference用タグ('NasName') */
    private static final String NAS_PREF_TAG_NAS_NAME = "NasName";
    /** 新Preference用タグ('DnsCheck') */
    public static final String NAS_PREF_TAG_DNS_CHECK = "DnsCheck";
    /** 新Preference用タグ('DnsName') */
    public static final String NAS_PREF_TAG_DNS_NAME = "DnsName";
    /** 新Preference用タグ('login') */
    private static final String NAS_PREF_TAG_USER = "login";
    /** 新Preference用タグ('password') */
    private static final String NAS_PREF_TAG_PASS = "password";
    /** 新Preference用タグ('Icon') */
    private static final String NAS_PREF_TAG_ICON = "Icon";
    /** 新Preference用タグ('login_flg') */
    public static final String NAS_PREF_TAG_LOGIN_FLG = "login_flg";
    /** 新Preference用タグ('password_flg') */
    public static final String NAS_PREF_TAG_PASS_FLG = "password_flg";
    /** 新Preference用タグ('autologin_flg') */
    public static final String NAS_PREF_TAG_AUTO_LOGIN_FLG = "autologin_flg";
    /** 新Preference用タグ('Nas_Share_Name') */
    private static final String NAS_PREF_TAG_NAS_SHARE_NAME = "Nas_Share_Name";
    /** 新Preference用タグ('RegisteredDate') */
    public static final String NAS_PREF_TAG_NAS_REGISTERED_DATE = "RegisteredDate";
    /** 新Preference用タグ('Index') */
    private static final String NAS_PREF_TAG_INDEX = "Index";

    /**
     * Plain holder for one NAS entry, whose public fields the loader and writer set and read
     * directly; mFile is set only by the loader and is never written to the file.
     */
    public static class NasPreference {

        /** 表示名 */
        public String mName;

        /** ホスト名 */
        public String mNasname;

        /** アカウントアイコン */
        public int mIcon;

        /** ログインユーザー */
        public String mUser;

        /** ログイン用パスワード */
        public String mPass;

        /** 一覧上のユーザー表示フラグ */
        public boolean mLoginFlg;

        /** 一覧上のパスワード表示フラグ */
        public boolean mPassFlg;

        /** 自動ログインフラグ */
        public boolean mAutoFlg;

        /** フォルダパス */
        public String mNasShareFullPath;

        /** Dns使用フラグ */
        public boolean mDnsCheck;

        /** Dns名 */
        public String mDnsName;

        /** 登録日 */
        public String mRegisteredDate;

        /** 一覧上のナスの順番 */
        public int mIndex;

        /** プリファレンスファイルの場所 */
        public File mFile;

        /**
         * These defaults remain for any key the file lacks: empty strings, false flags, icon 0,
         * index -1 and no file.
         */
        public NasPreference() {
            mName = "";
            mNasname = "";
            mIcon = 0;
            mUser = "";
            mPass = "";
            mLoginFlg = false;
            mPassFlg = false;
            mAutoFlg = false;
            mNasShareFullPath = "";
            mDnsCheck = false;
            mDnsName = "";
            mRegisteredDate = "";
            mIndex = -1;
            mFile = null;
        }
    }

    /**
     * SmaphoBackupのNASデータを読み込み、NasPreferenceインスタンスとして返す。
     * 
     * @param filepath
     *            NASデータファイルファイルのパス
     * @return NasPreferenceインスタンス
     */
    public static NasPreference loadPrefFileNas(String filepath) {

        // The same path is parsed by the inherited loadPrefFile and also kept as a File in mFile.
        File file = new File(filepath);
        Preference pref = loadPrefFile(filepath);
        NasPreference prefNas = new NasPreference();
        prefNas.mFile = file;

        // 表示名
        if (pref.strPref.get(NAS_PREF_TAG_NAME) != null) {
            prefNas.mName = pref.strPref.get(NAS_PREF_TAG_NAME);
        }

        // ホスト直接指定
        if (pref.strPref.get(NAS_PREF_TAG_NAS_NAME) != null) {
            prefNas.mNasname = pref.strPref.get(NAS_PREF_TAG_NAS_NAME);
        }

        // Dns使用
        if (pref.boolPref.get(NAS_PREF_TAG_DNS_CHECK) != null) {
            // Flags are read from the boolean map because outputPrefFile writes them as boolean
            // elements; the null check leaves false in place when a key is absent.
            prefNas.mDnsCheck = pref.boolPref.get(NAS_PREF_TAG_DNS_CHECK);
        }

        // DNS指定
        if (pref.strPref.get(NAS_PREF_TAG_DNS_NAME) != null) {
            prefNas.mDnsName = pref.strPref.get(NAS_PREF_TAG_DNS_NAME);
        }

        // ユーザー名
        if (pref.strPref.get(NAS_PREF_TAG_USER) != null) {
            prefNas.mUser = pref.strPref.get(NAS_PREF_TAG_USER);
        }

        // パスワード
        if (pref.strPref.get(NAS_PREF_TAG_PASS) != null) {
            prefNas.mPass = pref.strPref.get(NAS_PREF_TAG_PASS);
        }

        // アイコン
        if (pref.strPref.get(NAS_PREF_TAG_ICON) != null) {
            // Icon is stored as a string element, so it comes from the string map and is parsed
            // here. Integer.valueOf throws NumberFormatException on text that is not a decimal
            // integer, and nothing here catches it.
            prefNas.mIcon = Integer.valueOf(pref.strPref.get(NAS_PREF_TAG_ICON));
        }

        // UserName表示
        if (pref.boolPref.get(NAS_PREF_TAG_LOGIN_FLG) != null) {
            prefNas.mLoginFlg = pref.boolPref.get(NAS_PREF_TAG_LOGIN_FLG);
        }

        // Password表示
        if (pref.boolPref.get(NAS_PREF_TAG_PASS_FLG) != null) {
            prefNas.mPassFlg = pref.boolPref.get(NAS_PREF_TAG_PASS_FLG);
        }

        // 自動ログイン
        if (pref.boolPref.get(NAS_PREF_TAG_AUTO_LOGIN_FLG) != null) {
            prefNas.mAutoFlg = pref.boolPref.get(NAS_PREF_TAG_AUTO_LOGIN_FLG);
        }

        // フォルダパス
        if (pref.strPref.get(NAS_PREF_TAG_NAS_SHARE_NAME) != null) {
            // The Nas_Share_Name key fills mNasShareFullPath; the key and field names differ, so
            // loader and writer must keep this pairing.
            prefNas.mNasShareFullPath = pref.strPref.get(NAS_PREF_TAG_NAS_SHARE_NAME);
        }

        // 登録日
        if (pref.strPref.get(NAS_PREF_TAG_NAS_REGISTERED_DATE) != null) {
            // The registration date is kept as the stored text, with no parsing.
            prefNas.mRegisteredDate = pref.strPref.get(NAS_PREF_TAG_NAS_REGISTERED_DATE);
        }

        // 一覧上のナスの順番
        if (pref.strPref.get(NAS_PREF_TAG_INDEX) != null) {
            // Example: an Index entry of 3 gives mIndex 3; without the key the -1 default stays.
            prefNas.mIndex = Integer.valueOf(pref.strPref.get(NAS_PREF_TAG_INDEX));
        }

        return prefNas;
    }

    /**
     * NASデータ(NasPreference)をSmaphoBackupのプリファレンスファイルに出力する。
     * SmaphoBackupのNAS設定ファイルに出力する。
     * 
     * @param filepath
     *            NASデータファイルのパス
     * @param pref
     *            NasPreferenceインスタンス
     */
    public static void outputPrefFile(String filepath, NasPreference pref) {

        LogUtil.d(TAG, "outputPrefFile");

        // Preference出力オブジェクトの生成
        XmlSerializer out = Xml.newSerializer();
        FileOutputStream os = null;
        // Opening the FileOutputStream truncates any existing file at the path, so a failure later
        // in the write leaves that file incomplete.
        try {
            // Preferenceファイルへの出力
            os = new FileOutputStream(filepath);

            // XMLを出力するエンコーディングの設定
            out.setOutput(os, "utf-8");

            // ドキュメント開始
            out.startDocument("utf-8", true);
            // Newline text nodes only put each element on its own line.
            out.text("\n"); // 改行を挿入

            // PreferenceActivityのタグ出力
            out.startTag("", "map");
            out.text("\n"); // 改行を挿入

            // 表示名出力
            out.startTag("", "string");
            // The root map holds one element per key, with the key in its name attribute.
            out.attribute("", "name", NAS_PREF_TAG_NAME);
            out.text(pref.mName);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // ホスト直接指定
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_NAS_NAME);
            out.text(pref.mNasname);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // アイコン出力
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_ICON);
            // Ints become decimal text; for example, mIcon 7 is written as the text 7 and parsed
            // back by the loader.
            out.text(String.valueOf(pref.mIcon));
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // DnsCheck
            out.startTag("", "boolean");
            out.attribute("", "name", NAS_PREF_TAG_DNS_CHECK);
            // Boolean elements carry their value in a value attribute rather than as text, so
            // mDnsCheck true gives value true, and the loader reads these keys from its boolean
            // map.
            out.attribute("", "value", String.valueOf(pref.mDnsCheck));
            out.endTag("", "boolean");
            out.text("\n"); // 改行を挿入

            // DNS名出力
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_DNS_NAME);
            out.text(pref.mDnsName);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // ユーザー名
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_USER);
            out.text(pref.mUser);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // パスワード
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_PASS);
            out.text(pref.mPass);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // LoginFlg
            out.startTag("", "boolean");
            out.attribute("", "name", NAS_PREF_TAG_LOGIN_FLG);
            out.attribute("", "value", String.valueOf(pref.mLoginFlg));
            out.endTag("", "boolean");
            out.text("\n"); // 改行を挿入

            // PassFlg
            out.startTag("", "boolean");
            out.attribute("", "name", NAS_PREF_TAG_PASS_FLG);
            out.attribute("", "value", String.valueOf(pref.mPassFlg));
            out.endTag("", "boolean");
            out.text("\n"); // 改行を挿入

            // AutoFlg
            out.startTag("", "boolean");
            out.attribute("", "name", NAS_PREF_TAG_AUTO_LOGIN_FLG);
            out.attribute("", "value", String.valueOf(pref.mAutoFlg));
            out.endTag("", "boolean");
            out.text("\n"); // 改行を挿入

            // フォルダパス
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_NAS_SHARE_NAME);
            out.text(pref.mNasShareFullPath);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // RegisteredDate
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_NAS_REGISTERED_DATE);
            out.text(pref.mRegisteredDate);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // 一覧上のナスの順番
            out.startTag("", "string");
            out.attribute("", "name", NAS_PREF_TAG_INDEX);
            // mIndex -1 is written as the text -1, so the default survives a save and load.
            out.text(String.valueOf(pref.mIndex));
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            out.endTag("", "map");
            out.text("\n"); // 改行を挿入

            // XML出力終了
            out.endDocument();

            out.flush();

            // The finally block closes the stream again. A second close on a FileOutputStream has
            // no further effect, and that close also covers the exception paths that skip this
            // line.
            os.close();

        } catch (IllegalArgumentException e) {
            // The handlers log and print the stack trace without rethrowing, so callers get no
            // sign that writing failed; other runtime exceptions propagate once the finally block
            // has closed the stream.
            LogUtil.e(TAG, "outputPrefFile : IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "outputPrefFile : IllegalStateException");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e(TAG, "outputPrefFile : IOException");
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
