package jp.co.belviren.WebAccess.Storage.protocol;

/**
 * NasCommandインターフェース。</br>
 * サーバへ送信して実行するアクションに共通となるメソッドを定義する。</br>
 */
public interface CommandInterface {

    /**
     * Commandの処理を実行する。</br>
     * 
     * @param cookie NASストレージ用クッキー
     * @return CommandResponce レスポンス
     */
    public CommandResponse execute(Protocol.CookieInfo cookie);

    /**
     * 指定した回数分リトライしながらCommandの処理を実行する</br>
     * リトライ機能なしの場合は{@link CommandInterface#execute} と同等の処理</br>
     * 
     * @param cookie NASストレージ用クッキー
     * @param retry  処理に失敗した場合のリトライ回数
     * @return CommandResponce レスポンス
     */
    public CommandResponse executeWithRetry(Protocol.CookieInfo cookie, int retry);
}
