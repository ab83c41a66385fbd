package jp.co.belviren.WebAccess.SmaphoBackup.facade;

import android.content.Context;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.ProgressListener;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.nas.NasCommand;

/**
 * StorageAccessFacadeクラス<br/>
 *
 */
public class StorageAccessFacade {
    /**
     * Every instance operation calls this protocol without a null check, so it must be set before
     * use.
     */
    private Protocol mProtocol = null;
    private StorageCommon mStorageCommon = null;

    /**
     * コンストラクタ
     *
     * @param protocol プロトコル
     */
    public StorageAccessFacade(final Protocol protocol) {
        mProtocol = protocol;
    }

    /**
     * コンストラクタ
     *
     * @param protocol プロトコル
     * @param sc ストレージコモン
     */
    public StorageAccessFacade(final Protocol protocol, final StorageCommon sc) {
        mProtocol = protocol;
        mStorageCommon = sc;
    }

    /**
     * ストレージへのログイン実行
     * @param id ログインID
     * @param password パスワード
     * @param storagetype StorageTypeのタイプ
     * @return ログイン結果
     */
    public boolean loginToStorage(final String id, final String password, final Storage.StorageType storagetype) {
        // Only NAS reaches the storage. Any other type returns false without a request, and a null
        // type throws NullPointerException in the switch.
        switch (storagetype) {
            case NAS:
                CommandResponse ls = mProtocol.login(id, password, false);
                if (ls.isHttpOK()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 指定したパスのリダイレクトURLを取得する
     * @param input_url_nas　NASコンテンツのリダイレクト前URL
     * @return リダイレクト後URL
     */
    public static CommandResponse getRedirectURLOnNas(String input_url_nas) {
        // Static and independent of mProtocol: it goes through the shared NasCommand instance, so
        // settings objects can call it without a facade.
        NasCommand instance = NasCommand.getInstance();
        NasCommand.Response resp =instance.getRedirectURL(input_url_nas);
    	CommandResponse answer = new CommandResponse(resp.mCode,resp.mMessage,resp.mMessage,null, resp);
    	return answer;
    }

    /**
     *  バージョンの取得
     * @param storagetype StorageTypeのタイプ
     * @return バージョン
     */
    public String getVersion(final Storage.StorageType storagetype) {
        // storagetype is not consulted; the version always comes from mProtocol.
        CommandResponse responseVersion = mProtocol.getVersion();

        return responseVersion.getResponseMessage();
    }

    /**
     * フォルダの中身の情報を取得する
     * @param folder 対象のフォルダ
     * @param storagetype StorageTypeのタイプ
     * @return コンテント情報リスト(ArrayList<ContentInfo>,<String>リダイレクトURL)
     */
    public CommandResponse getContentInfoListOnStorage(final String folder,
            final Storage.StorageType storagetype) {
        ContentInfo info = getInputContentInfo(storagetype, folder);
        // For a non-NAS type info is null, and it is handed to the protocol as is.
        CommandResponse ls = mProtocol.listWithRetry(info, 0);
        return ls;
    }

    /**
     * フォルダの中身の情報を取得する(全ストレージ対象) SBでのログインユーザ＆パスワードを合わせて渡す
     *
     * @param folder 対象のフォルダ
     * @param storagetype StorageTypeのタイプ
     * @param loginId ログインユーザ
     * @param loginPass ログインパスワード
     * @return コンテント情報リスト
     */
    public CommandResponse getContentInfoListOnStorage(final String folder,
            final Storage.StorageType storagetype, final String loginId, final String loginPass) {
        ContentInfo info = getInputContentInfo(storagetype, folder, loginId, loginPass);
        CommandResponse ls = mProtocol.listWithRetry(info, 0);
        return ls;
    }

    /**
     * 指定したフォルダにフォルダを作成
     * @param path 作成フォルダパス
     * @param name フォルダ名
     * @param storagetype StorageTypeのタイプ
     * @return 実行結果
     */
    public CommandResponse mkdirOnStorage(final String path, final String name,
                                   final Storage.StorageType storagetype) {
        ContentInfo contentinfo = getInputContentInfo(storagetype, path);
        // path names the parent folder; the new folder's name goes to the protocol separately.
        CommandResponse ls = mProtocol.makeDirectoryWithRetry(contentinfo, name);
        return ls;
    }

    /**
     * SBでのログインユーザ&PASSWARDを合わせて送る
     * @param path 作成フォルダパス
     * @param name フォルダ名
     * @param storagetype StorageTypeのタイプ
     * @param loginId ユーザ
     * @param loginPass パスワード
     * @return 実行結果
     */
    public CommandResponse mkdirOnStorage(final String path, final String name,
                                   final Storage.StorageType storagetype, final String loginId,
                                   final String loginPass) {
        ContentInfo contentinfo = getInputContentInfo(storagetype, path, loginId, loginPass);
        CommandResponse ls = mProtocol.makeDirectoryWithRetry(contentinfo, name);
        return ls;
    }

    /**
     * アップロード
     * @param srcFile 元ファイルフルパス
     * @param dstPath 保存先パス
     * @param targetFileName 保存ファイル名
     * @param monitor 監視モニタ
     * @param protocolListener プロトコルリスナ
     * @param storagetype StorageTypeのタイプ
     * @return コンテント情報リスト(ArrayList<ContentInfo>,<String>リダイレクトURL)
     */
    public CommandResponse upload(final String srcFile, final String dstPath,
            final String targetFileName, final CommandCancelMonitor monitor,
            final ProgressListener protocolListener, final Storage.StorageType storagetype) {
        ContentInfo dstFolder = getInputContentInfo(storagetype, dstPath);
        // The cancel monitor and progress listener go unchanged to the retrying upload, so
        // cancellation and progress come from the protocol layer.
        CommandResponse ls = mProtocol.uploadWithRetry(monitor, srcFile, dstFolder,
                targetFileName, 0, protocolListener);
        return ls;
    }

    /**
     * SBでのログインユーザ&PASSWARDを合わせて送る
     *
     * @param srcFile 元ファイルフルパス
     * @param dstPath 保存先パス
     * @param targetFileName 保存ファイル名
     * @param monitor 監視モニタ
     * @param protocolListener プロトコルリスナ
     * @param storagetype StorageTypeのタイプ
     * @param loginId ログインID
     * @param loginPass パスワード
     * @return コンテント情報リスト
     */
    public CommandResponse upload(final String srcFile, final String dstPath,
            final String targetFileName, final CommandCancelMonitor monitor,
            final ProgressListener protocolListener,
            final Storage.StorageType storagetype, final String loginId, final String loginPass) {
        ContentInfo dstFolder = getInputContentInfo(storagetype, dstPath,
                                                    loginId, loginPass);
        CommandResponse ls = mProtocol.uploadWithRetry(monitor, srcFile, dstFolder,
                targetFileName, 0, protocolListener);
        return ls;
    }

    /**
     * ダウンロード
     * @param srcFile ファイルフルパス
     * @param fileSize ファイルサイズ
     * @param targetFilePath ダウンロードファイルフルパス
     * @param lastModified 最終更新時間
     * @param monitor キャンセルモニタ
     * @param protocolListen プロとコルリスナ
     * @param storagetype StorageTypeのタイプ
     * @param ctx アプリケーションコンテキスト
     * @return コンテント情報リスト(ArrayList<ContentInfo>,<String>リダイレクトURL)
     */
    public CommandResponse download(final String srcFile, final long fileSize,
            final String targetFilePath, final long lastModified,
            final CommandCancelMonitor monitor, final ProgressListener protocolListen,
            final Storage.StorageType storagetype, final Context ctx) {
        ContentInfo info = getInputContentInfo(storagetype, srcFile);
        // fileSize and lastModified go to the protocol in the reverse of this method's parameter
        // order. Keep the order if either signature changes.
        CommandResponse cr = mProtocol.downloadWithRetry(monitor, info, targetFilePath,
                lastModified, fileSize, protocolListen, ctx);
        return cr;
    }

    /**
     * SBでのログインユーザ&PASSWARDを合わせて送る
     *
     * @param srcFile ファイルフルパス
     * @param fileSize ファイルサイズ
     * @param targetFilePath ダウンロードファイルフルパス
     * @param lastModified 最終更新時間
     * @param monitor キャンセルモニタ
     * @param protocolListen プロトコルリスナ
     * @param storagetype StorageTypeのタイプ
     * @param loginId ログインID
     * @param loginPass ログインPASS
     * @param context アプリケーションコンテキスト
     * @return コンテント情報リスト
     */
    public CommandResponse download(final String srcFile, final long fileSize,
            final String targetFilePath, final long lastModified,
            final CommandCancelMonitor monitor, final ProgressListener protocolListen,
            final Storage.StorageType storagetype,
            final String loginId, final String loginPass, final Context context) {
        ContentInfo info = getInputContentInfo(storagetype, srcFile, loginId, loginPass);
        CommandResponse cr = mProtocol.downloadWithRetry(monitor, info, targetFilePath,
                lastModified, fileSize, protocolListen, context);
        return cr;
    }

    /**
     * プロトコル実行に必要な入力情報を取得
     * @param storageType ストレージ種別
     * @param path パス
     * @return プロトコル実行に必要な入力情報
     */
    private ContentInfo getInputContentInfo(final Storage.StorageType storageType, final String path) {
        // Only NAS yields a content info. Every other type returns null.
        ContentInfo info = null;
        switch (storageType) {
            case NAS:
                // Only the path varies from call to call; all the other constructor arguments are
                // fixed.
                info = new NasContentInfo("", path, true, true, 0, 0, 0, 0);
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * プロトコル実行に必要な入力情報を取得 ユーザ名、パスワードも入れる
     * @param storageType ストレージ種別
     * @param path パス
     * @param loginId ログインID
     * @param loginPass ログインPass
     * @return プロトコル実行に必要な入力情報
     */
    private ContentInfo getInputContentInfo(final Storage.StorageType storageType, final String path,
            final String loginId, final String loginPass) {
        ContentInfo info = null;
        switch (storageType) {
            case NAS:
                info = new NasContentInfo("", path, true, true, 0, 0, 0, 0);
                break;
            default:
                break;
        }
        return info;
    }
}
