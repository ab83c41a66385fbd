/*
 * Cancel flags polled by running commands; the volatile fields let a cancel set on another thread
 * be seen, and neither flag is ever reset.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

public class CommandCancelMonitor {

    /**
     * コマンドキャンセルフラグ
     */
    private volatile boolean mIsCommandCanceled = false;
    /**
     * アプリケーションキャンセルフラグ
     */
    private volatile boolean mIsApplicationCanceled = false;

    public void setCommandCancel() {
        mIsCommandCanceled = true;
    }

    public void setApplicationCancel() {
        // An application cancel implies a command cancel, so commands that poll only
        // isCommandCanceled still stop.
        mIsCommandCanceled = true;
        mIsApplicationCanceled = true;
    }

    public boolean isCommandCanceled() {
        return mIsCommandCanceled;
    }

    public boolean isApplicationCanceled() {
        return mIsApplicationCanceled;
    }

}
