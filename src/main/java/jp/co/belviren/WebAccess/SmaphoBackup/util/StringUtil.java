/*
 * Holds static helpers for two jobs: turning a slash-separated path into the list of its growing
 * prefix paths, and wrapping a preference title from resources in a span that shrinks its text.
 * The path helper fills a list the caller passes in rather than returning one. The title helper
 * picks one relative size factor from three inputs: the default locale's language prefix, the
 * screen-size flag on the application class and the resource ID. It then applies that factor
 * across the whole string. The two helpers share no state and need no call order.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Only static methods are declared, so no instance state exists and callers use the class name
 * directly.
 */
public class StringUtil {

    /**
     * Appends to dirsTmp each prefix of path, built one segment at a time; for "/a/b/c" and an
     * empty list the result is "/a", "/a/b", "/a/b/c". The list must start empty, because the loop
     * reads back by position the entry it wrote one step earlier.
     */
    public static void getDirs(String path, ArrayList<String> dirsTmp) {
        // A null list is ignored silently, but a null path is not checked and throws
        // NullPointerException at split below.
        if (dirsTmp == null) return;
        // split drops trailing empty strings, so "/a/b/" gives the same pieces as "/a/b", while a
        // doubled slash leaves an empty piece that yields an entry such as "/a/".
        String tmpStrings[] = path.split("/");
        String tmp;
        // Seeds the list with an empty string so the first pass can prepend "/" to nothing; this
        // seed is removed at the end.
        dirsTmp.add("");
        // The loop starts at 1 because a leading slash makes element 0 empty; without a leading
        // slash the real first segment is skipped, so "a/b" yields only "/b".
        for (int i = 1; i < tmpStrings.length; i++) {
            // With an empty starting list, index i - 1 always holds the prefix built on the
            // previous pass.
            tmp = dirsTmp.get(i - 1);
            tmp += "/" + tmpStrings[i];
            // Inserting at index i into a list that has exactly i entries is the same as
            // appending, so entries stay ordered from shortest to longest.
            dirsTmp.add(i, tmp);
        }
        // Drops the empty seed, so a path with no segment after the first, such as "/", leaves the
        // list unchanged.
        dirsTmp.remove(0);
    }

    /**
     * 環境設定の各種項目名に対し、表示範囲以内に収まるように文字サイズが調整された項目名を返却します。
     * 
     * @param activity 環境設定画面生成元のアクティビティ
     * @param strResourceIdTmp 表示範囲外に文字はみ出し処理を行う必要がある設定項目名に対応するリソースID
     * @return 文字サイズが調整されたタイトル名
     */
    public static SpannableString getPreferenceTitle(Activity activity, int strResourceIdTmp) {
        // Loads the localized title text; the span added at the end always covers this whole
        // string.
        SpannableString strSpanableTmp = new SpannableString(activity.getString(strResourceIdTmp));
        // Factor 1.0 keeps the normal size and stays in force for every language and ID not listed
        // below.
        float fltRelativeSizeTmp = 1.0f;
        // The locale's toString form, such as "de_DE", is matched on its first letters, so every
        // region of a language shares one table; at most one branch of each chain can match
        // because all the prefixes differ.
        Locale locTmp = Locale.getDefault();
        // When the flag is false the per-language tables below apply; otherwise only the short
        // chain at the end is used, which shrinks far fewer titles and by less.
        if (WebAccessApplication.WINDOW_LARGE == false) {
            if (locTmp.toString().startsWith("ja")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_backup_wifi_wait:
                    case R.string.setting_external_dns_check:
                    case R.string.setting_network_roaming:
                        // Japanese titles in this list shrink to 70 percent; any other ID keeps
                        // the default.
                        fltRelativeSizeTmp = 0.7f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("en")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_backup_wifi_wait:
                    case R.string.setting_network_power:
                    case R.string.setting_network_roaming:
                        // English uses 0.5, so a listed title is drawn at half of its normal text
                        // size.
                        fltRelativeSizeTmp = 0.5f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("de")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_network_power:
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_slideshow_interval:
                    case R.string.setting_external_dns_check:
                    case R.string.open_dialog_show:
                    case R.string.setting_network_roaming:
                    case R.string.autologin:
                        fltRelativeSizeTmp = 0.5f;
                        break;
                    case R.string.setting_backup_wifi_wait:
                        // setting_backup_wifi_wait gets its own smaller factor here, 0.35, about a
                        // third of normal size and below the 0.5 used for the other German titles.
                        fltRelativeSizeTmp = 0.35f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("ar")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_network_roaming:
                    case R.string.setting_app_run:
                    case R.string.setting_network_power:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_backup_interval:
                    case R.string.setting_external_dns_check:
                    case R.string.autologin:
                    case R.string.user_regist_check:
                    case R.string.setting_backup_wifi_wait:
                        fltRelativeSizeTmp = 0.5f;
                        break;
                    case R.string.setting_slideshow_interval:
                        // Arabic shrinks this one title less than the rest of its list.
                        fltRelativeSizeTmp = 0.7f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("ko")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_wifi_wait:
                    case R.string.setting_slideshow_interval:
                        fltRelativeSizeTmp = 0.6f;
                      break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("fr")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_network_power:
                        fltRelativeSizeTmp = 0.4f;
                        break;
                    case R.string.setting_backup_wifi_wait:
                        // French gives this title 0.3, nearly the smallest factor in any table.
                        fltRelativeSizeTmp = 0.3f;
                        break;
                    case R.string.backup_folder:
                    case R.string.setting_network_use:
                    case R.string.setting_external_dns_check:
                    case R.string.user_regist_check:
                    case R.string.setting_slideshow_interval:
                    case R.string.setting_backup_interval:
                    case R.string.setting_network_roaming:
                        fltRelativeSizeTmp = 0.5f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("it")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_network_power:
                    case R.string.setting_network_use:
                    case R.string.setting_network_roaming:
                    case R.string.open_dialog_show:
                    case R.string.setting_slideshow_interval:
                        fltRelativeSizeTmp = 0.5f;
                        break;
                    case R.string.setting_backup_wifi_wait:
                        fltRelativeSizeTmp = 0.4f;
                        break;
                    default:
                        break;
                }
            } else if (locTmp.toString().startsWith("sv")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_backup_wifi_wait:
                    case R.string.setting_network_power:
                    case R.string.setting_network_roaming:
                    case R.string.setting_external_dns_check:
                        fltRelativeSizeTmp = 0.5f;
                      break;
                    default:
                      break;
                }
            } else if (locTmp.toString().startsWith("ru")) {
                switch (strResourceIdTmp) {
                    case R.string.setting_app_run:
                    case R.string.setting_backup_wifi_wait:
                    case R.string.setting_network_roaming:
                        fltRelativeSizeTmp = 0.4f;
                      break;
                    case R.string.backup_folder:
                    case R.string.setting_slideshow_interval:
                    case R.string.setting_external_dns_check:
                    case R.string.open_dialog_show:
                    case R.string.setting_backup_interval:
                    case R.string.setting_backup_shotting:
                    case R.string.setting_network_power:
                    case R.string.autologin:
                        fltRelativeSizeTmp = 0.5f;
                      break;
                    default:
                      break;
                }
            } else if (locTmp.toString().startsWith("nb")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_network_roaming:
                  case R.string.setting_app_run:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_backup_wifi_wait:
                  case R.string.setting_network_power:
                  case R.string.setting_slideshow_interval:
                  case R.string.user_regist_check:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("da")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_network_roaming:
                  case R.string.setting_app_run:
                  case R.string.setting_network_power:
                  case R.string.setting_backup_shotting:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_backup_wifi_wait:
                      fltRelativeSizeTmp = 0.4f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("zh")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_app_run:
                  case R.string.setting_backup_wifi_wait:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("fi")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_network_roaming:
                  case R.string.setting_slideshow_interval:
                  case R.string.setting_backup_wifi_wait:
                  case R.string.autologin:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_external_dns_check:
                  case R.string.user_regist_check:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_app_run:
                      // Finnish shrinks setting_app_run slightly further than the 0.5 used for its
                      // other listed titles.
                      fltRelativeSizeTmp = 0.45f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("es")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_backup_shotting:
                  case R.string.setting_network_roaming:
                  case R.string.setting_network_power:
                  case R.string.setting_external_dns_check:
                  case R.string.setting_slideshow_interval:
                  case R.string.open_dialog_show:
                  case R.string.setting_external_dns_name:
                  case R.string.autologin:
                  case R.string.setting_app_run:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_backup_wifi_wait:
                      // Spanish has the smallest factor of all, 0.29, for this title; the same ID
                      // also gets the smallest factor in the German, French, Italian, Danish,
                      // Dutch, Portuguese and Turkish tables.
                      fltRelativeSizeTmp = 0.29f;
                      break;
                  case R.string.nas_name:
                      // nas_name is listed only in the Spanish table, so in every other language
                      // it stays at 1.0.
                      fltRelativeSizeTmp = 0.7f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("nl")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_network_roaming:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_external_dns_check:
                  case R.string.setting_network_power:
                  case R.string.setting_app_run:
                  case R.string.open_dialog_show:
                  case R.string.user_regist_check:
                  case R.string.setting_network_use:
                  case R.string.setting_slideshow_interval:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_backup_wifi_wait:
                      fltRelativeSizeTmp = 0.4f;
                      break;
                  default:
                      break;
                }
            } else if ((locTmp.toString().startsWith("pt"))) {
                switch (strResourceIdTmp) {
                  case R.string.user_regist_check:
                  case R.string.setting_network_roaming:
                  case R.string.setting_slideshow_interval:
                  case R.string.backup_folder:
                  case R.string.setting_app_run:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_network_power:
                  case R.string.open_dialog_show:
                  case R.string.autologin:
                  case R.string.setting_backup_interval:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_backup_wifi_wait:
                      fltRelativeSizeTmp = 0.4f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("th")) {
                switch (strResourceIdTmp) {
                  case R.string.setting_app_run:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_backup_wifi_wait:
                  // setting_external_dns_name is shrunk only here and in the Spanish table.
                  case R.string.setting_external_dns_name:
                  case R.string.setting_network_power:
                  case R.string.setting_network_roaming:
                  case R.string.setting_slideshow_interval:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  default:
                      break;
                }
            } else if (locTmp.toString().startsWith("tr")) {
                switch (strResourceIdTmp) {
                  case R.string.open_dialog_show:
                  case R.string.setting_app_run:
                  case R.string.setting_backup_shotting:
                  case R.string.setting_external_dns_check:
                  case R.string.setting_network_power:
                  case R.string.setting_network_roaming:
                  case R.string.setting_slideshow_interval:
                  case R.string.user_regist_check:
                      fltRelativeSizeTmp = 0.5f;
                      break;
                  case R.string.setting_backup_wifi_wait:
                      fltRelativeSizeTmp = 0.45f;
                      break;
                  default:
                      break;
                }
            }
        } else {
            // 大画面では一部の言語・項目のみ縮小する
            if (locTmp.toString().startsWith("de")
                    || locTmp.toString().startsWith("es")
                    || locTmp.toString().startsWith("fr")) {
                // On large screens German, Spanish and French shrink only
                // setting_backup_wifi_wait, to 0.7, against 0.35, 0.29 and 0.3 on other screens.
                if (strResourceIdTmp == R.string.setting_backup_wifi_wait) {
                    fltRelativeSizeTmp = 0.7f;
                }
            } else if (locTmp.toString().startsWith("it")
                    || locTmp.toString().startsWith("nl")
                    || locTmp.toString().startsWith("pt")) {
                // Italian, Dutch and Portuguese get 0.8 for this title here instead of 0.4 on
                // other screens.
                if (strResourceIdTmp == R.string.setting_backup_wifi_wait) {
                    fltRelativeSizeTmp = 0.8f;
                }
            } else if (locTmp.toString().startsWith("ru")) {
                // Russian large screens shrink only setting_network_roaming, to 0.8 against 0.4
                // otherwise.
                if (strResourceIdTmp == R.string.setting_network_roaming) {
                    fltRelativeSizeTmp = 0.8f;
                }
            }
        }
        // RelativeSizeSpan multiplies the text size the view would otherwise use; the range runs
        // from index 0 to the string's length, with flags 0.
        strSpanableTmp.setSpan(new RelativeSizeSpan(fltRelativeSizeTmp), 0, strSpanableTmp.length(), 0);
        // Each call builds and returns a new span-marked string; nothing is cached.
        return strSpanableTmp;
    }
}
