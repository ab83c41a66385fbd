/*
 * Reads and writes cloud storage settings as a flat XML map in the SharedPreferences style.
 * loadPrefFileCloudStor takes the string entries parsed by the inherited loadPrefFile, copies each
 * known key into a CloudStorPreference, and keeps the constructor defaults for absent keys.
 * outputPrefFile writes the same seven keys back, every value as a string element, numbers
 * included. This matches the loader, which reads all of them from the string map and parses the
 * numeric ones.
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
 * CloudStor用のプリファレンスファイルの読み込み・書き込み処理オーダーメイド
 *
 */
public class CloudStorPreferenceWAAccessor extends PreferencesAccessor {

    /** TAG */
    private static final String TAG = "CloudStorPreferenceWAAccessor";

    /** 新Preference用タグ('Email') */
    private static final String POGO_PREF_TAG_EMAIL = "Email";

    /** 新Preference用タグ('password') */
    private static final String POGO_PREF_TAG_PASS = "password";

    /** 新Preference用タグ('Type') */
    private static final String POGO_PREF_TAG_TYPE = "Type";

    /** 新Preference用タグ('Icon') */
    private static final String POGO_PREF_TAG_ICON = "Icon";

    /** 新Preference用タグ('share') */
    private static final String POGO_PREF_TAG_SHARE = "share";

    /** 新Preference用タグ('shareName') */
    private static final String POGO_PREF_TAG_SHARENAME = "shareName";

    /** 新Preference用タグ('Index') */
    private static final String POGO_PREF_TAG_INDEX = "Index";

    /**
     * Unlike the CloudStorPreference nested in CloudStorPreferenceSBAccessor, this holder extends
     * nothing, and the loader sets its public fields directly.
     */
    public static class CloudStorPreference {

        /** ログインユーザー */
        public String mEmail;

        /** ログイン用パスワード */
        public String mPassword;

        /** アカウント種別 */
        public int mType;

        /** アカウントアイコン */
        public int mIcon;

        /** プリファレンスファイルの場所 */
        public File mFile;

        /** 共有先URL */
        public String mShareUrl;

        /** 共有名 */
        public String mShareName;

        /** 一覧上のアカウント順番 */
        public int mIndex;

        /**
         * These defaults remain for any key the file lacks: empty strings, zero type and icon, no
         * file, and index -1.
         */
        public CloudStorPreference() {
            mEmail = "";
            mPassword = "";
            mType = 0;
            mIcon = 0;
            mFile = null;
            mShareUrl = "";
            mShareName = "";
            mIndex = -1;
        }

    }

    /**
     * SmaphoBackupのCloudストレージ設定データを読み込み、CloudStorPreferenceインスタンスとして返す。
     * 
     * @param file
     *            Cloudストレージ設定ファイルファイル
     * @return CloudStorPreferenceインスタンス
     */
    public static CloudStorPreference loadPrefFileCloudStor(File file) {

        // Every key below, numeric ones included, is looked up in the string map, because
        // outputPrefFile writes each value as a string element.
        Preference pref = loadPrefFile(file);
        CloudStorPreference prefCloudStor = new CloudStorPreference();
        prefCloudStor.mFile = file;

        // メール
        if (pref.strPref.get(POGO_PREF_TAG_EMAIL) != null) {
            prefCloudStor.mEmail = pref.strPref.get(POGO_PREF_TAG_EMAIL);
        }

        // パスワード
        if (pref.strPref.get(POGO_PREF_TAG_PASS) != null) {
            prefCloudStor.mPassword = pref.strPref.get(POGO_PREF_TAG_PASS);
        }

        // ストレージ種別
        if (pref.strPref.get(POGO_PREF_TAG_TYPE) != null) {
            // Integer.valueOf throws NumberFormatException when the stored text is not a decimal
            // integer, and nothing here catches it, so the exception reaches the caller. Example:
            // a Type entry of 12 gives mType 12.
            prefCloudStor.mType = Integer.valueOf(pref.strPref.get(POGO_PREF_TAG_TYPE));
        }

        // アイコン
        if (pref.strPref.get(POGO_PREF_TAG_ICON) != null) {
            prefCloudStor.mIcon = Integer.valueOf(pref.strPref.get(POGO_PREF_TAG_ICON));
        }

        // 共有URL
        if (pref.strPref.get(POGO_PREF_TAG_SHARE) != null) {
            prefCloudStor.mShareUrl = pref.strPref.get(POGO_PREF_TAG_SHARE);
        }

        // 共有名
        if (pref.strPref.get(POGO_PREF_TAG_SHARENAME) != null) {
            prefCloudStor.mShareName = pref.strPref.get(POGO_PREF_TAG_SHARENAME);
        }

        // 一覧上のアカウント順番
        if (pref.strPref.get(POGO_PREF_TAG_INDEX) != null) {
            // An Index of -1, the constructor default, is written as the text -1 and read back as
            // -1, so the default survives a save and load unchanged.
            prefCloudStor.mIndex = Integer.valueOf(pref.strPref.get(POGO_PREF_TAG_INDEX));
        }

        return prefCloudStor;
    }

    /**
     * Cloudストレージ設定データ(CloudStorPreference)をSmaphoBackupのプリファレンスファイルに出力する。
     * SmaphoBackupの新Preference設定ファイルに出力する。
     * 
     * @param filepath
     *            Cloudストレージ設定データファイルのパス
     * @param pref
     *            CloudStorPreferenceインスタンス
     */
    public static void outputPrefFile(String filepath, CloudStorPreference pref) {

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
            // These newline text nodes only put each element on its own line.
            out.text("\n"); // 改行を挿入

            // PreferenceActivityのタグ出力
            out.startTag("", "map");
            out.text("\n"); // 改行を挿入

            // メール出力
            out.startTag("", "string");
            // Each entry is a string element whose name attribute holds the key and whose text
            // holds the value.
            out.attribute("", "name", POGO_PREF_TAG_EMAIL);
            out.text(pref.mEmail);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // パスワード出力
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_PASS);
            out.text(pref.mPassword);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // ストレージ種別
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_TYPE);
            // Ints are written as decimal text; for example, mType 12 becomes the text 12 inside
            // the string element named Type, which the loader parses back with Integer.valueOf.
            out.text(String.valueOf(pref.mType));
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // アイコン出力
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_ICON);
            out.text(String.valueOf(pref.mIcon));
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // 共有URL
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_SHARE);
            out.text(pref.mShareUrl);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // 共有名
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_SHARENAME);
            out.text(pref.mShareName);
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            // Index
            out.startTag("", "string");
            out.attribute("", "name", POGO_PREF_TAG_INDEX);
            out.text(String.valueOf(pref.mIndex));
            out.endTag("", "string");
            out.text("\n"); // 改行を挿入

            out.endTag("", "map");
            out.text("\n"); // 改行を挿入

            // XML出力終了
            out.endDocument();

            out.flush();

            // The finally block closes the stream again. A second close on a FileOutputStream has
            // no further effect, and the finally close also covers the exception paths that skip
            // this line.
            os.close();

        } catch (IllegalArgumentException e) {
            // The three handlers only log and print the stack trace, so callers get no sign that
            // writing failed; any other runtime exception propagates after the finally block
            // closes the stream.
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
                    LogUtil.e(TAG, "outputPrefFile : IOException");
                }
            }
        }
    }
}
