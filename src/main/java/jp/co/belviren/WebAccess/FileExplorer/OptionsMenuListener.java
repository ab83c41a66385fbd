/*
 * Callback handing a Menu to a listener to prepare it.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.view.Menu;

public interface OptionsMenuListener {
	abstract void onPrepareOptionsMenu(Menu menu);
}
