/*
 * Two volatile flags shared between a thread that requests cancellation and the thread running a
 * command. The flags only change from false to true and there is no reset, so each monitor is good
 * for one cancellation.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

public class CommandCancelMonitor {
    private volatile boolean mIsCommandCanceled = false;
    private volatile boolean mIsApplicationCanceled = false;

    /**
     * コマンドキャンセル有効にする.
     */
    public void setCommandCancel() {
        mIsCommandCanceled = true;
    }
    /**
     * アプリケーションのキャンセルを有効にする（コマンドキャンセルも有効になる）.
     */
    public void setApplicationCancel() {
        // The command flag is written before the application flag, so through volatile ordering
        // any reader that sees the application cancelled also sees the command cancelled.
        mIsCommandCanceled = true;
        mIsApplicationCanceled = true;
    }

    /**
     * コマンドキャンセルが有効な場合、trueを返す.
     * 
     * @return true-コマンドをキャンセルする/falseコマンドをキャンセルしない
     */
    public boolean isCommandCanceled() {
        return mIsCommandCanceled;
    }

    /**
     * アプリケーションのキャンセルが有効な場合、trueを返す.
     * 
     * @return true-アプリケーションがキャンセルされた/falseキャンセルされていない
     */
    public boolean isApplicationCanceled() {
        return mIsApplicationCanceled;
    }

}
