/*
 * Static checks for an NAS name: one tests its length, the other that every character is an ASCII
 * letter, digit, underscore or hyphen, using a regex compiled on first use and cached in a static
 * field.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {

	/*
	 * 定数定義
	 */
	private static String TAG = "ValidationUtil";

	/*
	 * メンバ変数定義
	 */
	private static Pattern mInputCharPatternOfNasComName = null;

	/**
	 * コンストラクタ
	 */
	private ValidationUtil() {
	}
	
	/**
	 * NAS名の文字数チェック
	 * 
	 * @param nasComName NAS名
	 * @return true:3文字以上20文字以下<br>
	 *         false:NAS名なし、または文字数が範囲外
	 */
	public static boolean isValidForLengthOfNasComName(String nasComName) {
		LogUtil.v(TAG, "isValidForLengthOfNasComName was called.");
		if (nasComName == null) {
			return false;
		}
		// Both bounds are inclusive: "abc" passes, while "ab" and any 21-character name fail.
		return (nasComName.length() >= 3 && nasComName.length() <= 20);
	}
	
	/**
	 * NAS名の入力可能文字列チェック
	 * 
	 * @param nasComName NAS名
	 * @return true:入力可能<br>
	 *         false:入力不可
	 */
	public static boolean isValidateForInputCharPatternOfNasComName(String nasComName) {
		LogUtil.v(TAG, "isValidateForInputCharPatternOfNasComName was called.");
		if (mInputCharPatternOfNasComName == null) {
			mInputCharPatternOfNasComName = Pattern.compile("[a-zA-Z0-9_-]+?");
		}
		Matcher matcher = mInputCharPatternOfNasComName.matcher(nasComName);
		// matches() needs the whole string to fit, so the lazy +? behaves like +, and an empty
		// name fails.
		return matcher.matches();
	}
}
