/*
 * Declares one callback, refreshList, that asks the implementing class to refresh its list.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.listener;

/**
 * リスト更新通知用コールバック
 */
public interface NotificationCallBack {
	public abstract void refreshList();
}
