/*
 * Callback asking a listener to refresh its list.
 */
package jp.co.belviren.WebAccess.FileExplorer;

public interface NotificationCallBack {
	public void refreshList();
}
