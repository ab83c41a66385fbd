package jp.co.belviren.WebAccess.SmaphoBackup;

import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * プロトコル定数定義
 * 
 * 
 */
public final class ProtocolConsts {
	
	/*******************************************************************************************************************
	 * リトライ関係定数
	 ******************************************************************************************************************/
	public interface RETRY{
		/** スリープ時間(ミリ秒) */
		public long SLEEP_MILLIS = 10000;
		/** 各レスポンスコード時のデフォルト例外件数 */
		public int RESPONSE_CODE_DEFAULT_EXCEPTION = 0;
		/** 最大リトライ回数 */
		public int MAX_RETRY_COUNT = 10;
		/** リトライカウント初期値 */
		public int INIT_RETRY_COUNT = 0;
	}
	
	/*******************************************************************************************************************
	 * プロトコルで使用するレスポンスコード
	 ******************************************************************************************************************/
	/**
	 * <p>
	 * APIからのレスポンスコードです。
	 * レスポンスコードの定数を定義します。
	 * </p>
	 */
	public interface ResCode{
		/** 本アプリ意図のエラー(セッションエラー) -1位だとかぶりそう*/
		public int SESSION_ERROR = 0;
		/** ProtocolExceptionの場合のコード*/
		public int NAS_PROTOCOL_EXCEPTION = -1;
		/** SocketExceptionの場合のコード */
		public int SOCKET_EXCEPTION = -2;
		/** IOExceptionの場合のコード */
		public int IO_EXCEPTION = -3;
		/** NetworkProtocolExceptionの場合のコード */
		public int NETWORK_PROTOCOL_EXCEPTION = -4;
		/** UnknownHostExceptionの場合のコード */
		public int UNKNOWN_HOST_EXCEPTION = -5;
	}

	/*******************************************************************************************************************
	 * プロトコルで使用するメッセージ
	 ******************************************************************************************************************/
	public interface ResMessage{
		/** エラーメッセージ(Permission denied errorが発生した場合の生エラーメッセージ) */
		public String PERMISSION_DENIDED = "permission denied";
	}

	/*******************************************************************************************************************
	 * 共通定数
	 ******************************************************************************************************************/
	/** アップロード一時ファイル名 */
	public static final String UPLOAD_TEMP_FILENAME = "/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
	
	/*******************************************************************************************************************
	 * ストレージ関係定数
	 ******************************************************************************************************************/
	/** ストレージ種別(NAS) */
	public static final Storage.StorageType STORAGE_KIND_NAS = Storage.StorageType.NAS;
	
}
