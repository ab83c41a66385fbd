/*
 * Single-method contract for a command that runs and returns its result.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

public interface CommandInterface {
    /**
     * コマンドを実行する。
     *
     * @return CommandResponseインスタンス
     */
    public CommandResponse execute();
}
