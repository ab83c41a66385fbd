/*
 * Declares the three options-menu callbacks (create, prepare and item selection) so that a class
 * can handle an options menu through this interface.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.listener;

import android.view.Menu;
import android.view.MenuItem;

/**
 * オプションメニュー操作用リスナー。
 * オプションメニューを作成したい場合
 * このインターフェースを実装することにより、
 * オプションメニュー操作イベントに関する情報を処理する。
 */
public interface OptionsMenuListener {
	public boolean onCreateOptionsMenu(Menu menu);
	public boolean onPrepareOptionsMenu(Menu menu);
	public boolean onOptionsItemSelected(MenuItem item);
}
