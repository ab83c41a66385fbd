package jp.co.belviren.WebAccess.SmaphoBackup;

import android.os.Environment;

public class SmaphoBackupConst {
	/**
	 * 設定背景色
	 */
	public interface SETTING_BACKGROUND {
		/** 白背景 */
		int WHITE = 1;
		/** 黒背景 */
		int BLACK = 0;		
	}
	/**
	 * 権限・容量エラー時のサーバからのメッセージ
	 */
	public interface RESPONSE_MESSAGE {
		/** エラー:権限なし */
		String PERMISSION_DENIDED = "permission denied";
		/** エラー:容量エラー */
		String NO_SPACE_LEFT_ON_DEVICE = "no space left on device";
		/** エラー:容量エラー */
		String DISK_QUOTA_EXCEEDED = "disk quota exceeded";
		/** エラー:File exists */
		String FILE_EXISTS = "File exists";
	}

	/**
	 * フォルダ種類
	 */
	public interface FOLDER_TYPE {
		/** スマートフォンフォルダ */
		int SMART_PHONE = 0;
		/** NASフォルダ */
		int NAS = 1;
	}

	/**
	 * ファイルパス
	 */
	public interface FILE_PATH {
		/** NASのルートフォルダ */
		String NAS_ROOT_FOLDER = "/";
		
		/**
		 * 限定パス
		 * /system/media/audio/ 
		 */
		public static final String[] SystemMediapath =  {"/system/media/audio/", "/system/media/image/"};

		/**
		 * フォルダ
		 * アプリケーションRoot
		 */
		public static final String APP_ROOT_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Android/data/jp.co.belviren.WebAccess/";

		/**
		 * 非表示ファイルの名前の最初の文字
		 */
		String HIDDEN_FILENAME_INITIAL_CHAR = ".";
		
		/**
		 * 非表示ファイルのパターン
		 * 正規表現
		 */
		public static final String HIDDEN_FILEPATH_PATTERN = ".*/\\..*";
	}

	/**
	 * フォルダ作成結果
	 */
	public interface MKDIR_STATUS {
		int SUCCESS = 0; // 正常に作成した
		int EXISTS = -1; // サブディレクトリが存在する（フォルダーを作成できない）
		int ERROR = -2; // その他のエラー
	}
	
	/**
	 * タスク状態
	 */
	public interface TASK_STATE {
		// タスク完了(正常)
		int COMPLETE = 0;
		// エラー発生
		int ERROR = -1; 
		// キャンセル
		int CANCEL = -2; 
		// サービス停止要求によるキャンセル
		int BREAK = -3; 
	}
	
	/**
	 * ネットワーク接続タイプ
	 */
	public interface NETWORK_TYPE {
		/** 予約 */
		int THREE_G = 0;
		/** Wifi */
		int WIFI = 1;
		/** 予約 */
		int WIFI_THREE_G = 2;
	}
	
	/**
	 * 日付フォーマット
	 */
	public static final String LOG_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/** NASリスト日付フォーマット */
	public static final String NAS_LIST_DATE_FORMAT= "MM/dd HH:mm";
	
	/**
	 * サービス種別
	 */
	public interface SERVICE_TYPE {
		/** スマートフォンからボタンクリック(アップロード) */
		String AUTO_BACKUP = "AUTO_BACKUP";
		/** 定期実行(アップロード) */
		String AUTO_BACKUP_WIFI = "AUTO_BACKUP_WIFI";
		/** 定期実行(同期) */
		String AUTO_SYNC = "AUTO_SYNC";
		/** ボタンクリック(同期) */
		String AUTO_SYNC_WIFI = "AUTO_SYNC_WIFI";
		/** ブート時のサービス起動 */
		String BOOT_COMPLETED = "BOOT_COMPLETED";
		/**
		 * 予約、サービス内部で設定する
		 * カメラでボタンクリックされた場合
		 */
		String CAMERA_BUTTON = "CAMERA_BUTTON";
		/**
		 * 予約、サービス内部で設定する
		 * 手動でサービスを起動する場合
		 */
		String MANUAL = "MANUAL";
		/**
		 * 予約、サービス内であわせて設定する場合もある？
		 * Wifi接続による開始 
		 */
		String WIFI_CONNECT = "WIFI_CONNECT";
	}

	/**
	 * NASリスト更新Bucket分割数
	 */
	public interface PROGRES_NAS_LIST {
		int PER_1 = 10;
		int PER_2 = 50;
		int PER_3 = 100;
		int PER_4 = 200;
		int PER_5 = 400;
		int PER_6 = 800;
		int PER_7 = 1600;
		int PER_8 = 3200;
		int PER_9 = 6400;
		int PER_10 = 10000;
	}

	/**
	 * 落下傘ランプ進捗率設定
	 */
	public interface PROGRES_POINT {
		/** ローカル写真Pic取得完了の進捗ポイント */
		int LS_SP_PIC = 5; 
		/** ローカル音楽Music取得完了の進捗ポイント */
		int LS_SP_MUSIC = 5;
		/** ローカル動画Movie取得完了の進捗ポイント */
		int LS_SP_MOVIE = 5; 
		/** NAS側リスト取得完了の進捗ポイント */
		int LS_NAS = 10;
		/** 削除処理完了の進捗ポイント */
		int DELETE = 10;
		
		/** 同期処理の進捗ポイント */
		int SYNC = 65;		
	}

	/**
	 * 動作種別
	 */
	public interface ACT_TYPE {
		/** BACKUP */
		int BACKUP = 1;
	}

	/**
	 * InparamKey
	 */
	public interface INTENT_KEY {
		/** BACKUP バックアップ or リストアに対する設定  */
		String TO_OPERATE_STORAGE_PREFERENCE = "operate_storage_preference";
	}

	/**
	 * レスポンスコード
	 */
	public interface RES_CODE {
		/** フォルダ選択画面 から Storage表示(オペレーション選択画面) に戻る */
		int FROM_DELETE_AND_CREATE_STORAGE_PREFERENCE = 7;
	}

	/**
	 * リクエストコード
	 */
	public interface REQ_CODE {
		/**
		 * フォルダ選択画面 に接続する場合(バックアップ用)
		 *  オペレーション選択画面 から 
		 * 
		 * */

		int TO_FOLDER_SELECT_BACKUP = 1;
		/**
		 * フォルダ選択画面 に接続する場合(リストア用)
		 *  オペレーション選択画面 から 
		 * 
		 * */
		int TO_FOLDER_SELECT_RESTORE = 2;
	}
	
}
