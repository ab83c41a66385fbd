/*
 * Preference screen for entering the login email and password of a CloudStor storage and saving
 * them into that storage's XML preference file. The intent value operate_storage_preference picks
 * the mode: 6 (the default) creates an empty file for a new registration, 7 overwrites an existing
 * entry, and any other value edits the entry passed under NAS_DATA. Editing a field sets mChanged.
 * The back key and the OK button both lead to finishConfirm, which checks the required fields and
 * then saves through regist. When the login changed in edit mode, or in overwrite mode, it first
 * confirms through updateAlert, which clears the backup and sync folder settings. A
 * new-registration file that was never saved is deleted on stop or when the user picks the discard
 * button.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.DefinePreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.ButtonPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.CloudStorPreferenceSBAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.NasPasswordPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StoragePreferenceUtils;
import jp.co.belviren.WebAccess.Storage.accessor.pogoplug.CloudStorPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.CloudStor;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class CloudStorPreferenceActivity extends PreferenceActivity {
    // ファイル関係
    public static final String FILE_PREFERENCE = "pogo_preference";
    public static final String FILE_PREFERENCE_EXT = ".xml";
    private static final String TAG = "CloudStorPreferenceActivity";
    
    private boolean mRegistMode = false;    // 新規登録モードか？
    private boolean mEditMode = false;      // 編集登録モードか？
    private boolean mOverWriteRegistMode = false;       // 上書き登録モードか？
    private boolean mChanged = false;       // 設定項目が変更されているか？

    // 表示情報格納
    private EditTextPreference mLoginPreference;    // ログイン名
    private NasPasswordPreference mNasPasswordPreference; // パスワード

    /**
     * Set true by regist or by the discard button; onStop reads it to decide whether to delete the
     * new-registration file.
     */
    private boolean mFinish = false;    // 登録または取り消しで終了したか

    public static final String NAS_DATA = "NAS_DATA";   // PogoPlugデータ識別用

    // 処理に必要な情報
    private CloudStor mSettingInfo;           // 編集対象の設定情報

    /**
     * XML file for this storage; in new mode it is a fresh empty file from StoragePreferenceUtils,
     * otherwise it comes from the CloudStor passed in.
     */
    private String mPath;
    /**
     * Storage number read from the existing file; it stays 0 in new mode and is written by regist
     * and used when clearing sync folders.
     */
    private int mIndex;

    /**
     * Only new-registration mode deletes here; edit and overwrite files belong to existing
     * storages and are kept.
     */
    @Override
    protected void onStop() {
        // 未登録で終了 & 登録モード
        if (!mFinish && (mRegistMode)) {
            // テンポラリファイルの削除
            new File(mPath).delete();
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean finishFlag;

        // 戻るボタン
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 終了確認
            finishConfirm();
            // Returning true consumes the back key, so the default handling does not close the
            // screen; finishConfirm decides whether to finish.
            finishFlag = true;
        } else {
            // アプリケーション共通の処理
            finishFlag = super.onKeyDown(keyCode, event);
        }

        return finishFlag;
    }

    /* (非 Javadoc)
     * 機能：終了確認 メソッド
     */
    public void finishConfirm() {
        LogUtil.d(TAG, "finishConfirm is called.(mChanged=[" + mChanged + "])");
        // 内容に変更があれば終了確認ダイアログを表示する
        if (mChanged) {
            AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(this);

            // onCreate sets exactly one mode flag, so one branch below always fills these strings.
            String cancelButton = ""; String msg = "";
            if (mRegistMode) {
                //登録処理での終了確認をセット
                cancelButton = getString(R.string.cancel_regist);
                msg = getString(R.string.cloud_stor_regist_msg);

            } else if (mOverWriteRegistMode) {
                //上書き時での終了確認をセット
                cancelButton = getString(R.string.cancel_regist);
                msg = getString(R.string.cloud_stor_regist_msg);

            } else if (mEditMode) {
                //編集処理での終了確認をセット
                cancelButton = getString(R.string.cancel_edit);
                msg = getString(R.string.cloud_stor_edit_msg);
            }

            editDialogBuilder.setTitle(getString(R.string.nas_edit_exit));
            editDialogBuilder.setMessage(msg);
            // OK
            editDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // While isRun reports true, saving is refused with a message and the screen
                    // stays open.
                    if (WebAccessApplication.isRun()) {
                        // 保存時処理を行わない
                        DialogUtil.okDialog(CloudStorPreferenceActivity.this, getString(R.string.process_auto_lock_change));
                    } else {
                        // 必須項目チェック
                        if (checkRequired()) {
                              //モード別の処理
                              if (mRegistMode) {
                                  //新規登録処理を行う
                                  regist(true);
                                  finish();

                              } else if (mEditMode) {
                                  //編集処理を行う
                                  //ログイン名が変わっているかを調べる
                                  if (!(mSettingInfo.getUser().equals(mLoginPreference.getText()))) {
                                      //フォルダ選択をクリアメッセージを表示する
                                      updateAlert();

                                  } else {
                                      //既存のファイルを上書きする
                                      regist(false);
                                      finish();
                                  }
                              } else if (mOverWriteRegistMode) {
                                  //上書き時
                                  //フォルダ選択をクリアメッセージを表示する
                                  updateAlert();
                              }
                        }
                    }
                }
            });

            // OtherButton
            editDialogBuilder.setNeutralButton(cancelButton, new DialogInterface.OnClickListener() {
                // Discards the changes; mFinish is set so onStop does not try to delete the file
                // again.
                public void onClick(DialogInterface dialog, int id) {
                    //取り消し時
                    if (mRegistMode) {
                        // 新規登録のキャンセルの場合、今回作成されたXmlファイル削除する
                        new File(mPath).delete();
                    }
                    mFinish = true;
                    finish();
                }
            });

            // CANCEL
            editDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
            editDialogBuilder.setCancelable(true);
            editDialogBuilder.create().show();

        } else {
            // 変更がなければそのまま終了
            finish();
        }
    }

    /* (非 Javadoc)
     * 機能：必須項目チェック
     */
    private boolean checkRequired() {
        // Builds one message that lists every empty field, e.g. an empty login and an empty
        // password give two bullet lines after the header text.
        boolean chkOK = true;
        String msg = getString(R.string.nas_edit_exit_message_start);

        // ログイン　チェック
        if (mLoginPreference.getText().equals("")) {
            chkOK = false;
            msg += "\n  ・" + getString(R.string.cloud_stor_email);
        }
        // パスワード チェック
        if (mNasPasswordPreference.getText().equals("")) {
            chkOK = false;
            msg += "\n  ・" + getString(R.string.nas_password);
        }

        // エラーあり
        if (!chkOK) {
            DialogUtil.okDialog(this, msg);
        }

        return chkOK;
    }

    /**
     * If the file cannot be loaded, the fields keep their current values and mIndex stays 0.
     */
    private void loadPreferenceFile() {
        CloudStorPreferenceSBAccessor.CloudStorPreference pref = CloudStorPreferenceSBAccessor.loadPrefFile(this, mPath);
		if (pref != null) {
			mLoginPreference.setText(pref.mUser);
			mNasPasswordPreference.setText(pref.mPass);
			mIndex = pref.mNasNo;
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate[start]");
        super.onCreate(savedInstanceState);

        // 操作種別の取得（6:新規登録 7:上書き登録 その他:編集）
        Bundle bundole = getIntent().getExtras();
        // Defaults to 6 when there are no extras or the key is missing, so a bare launch acts as a
        // new registration.
        int operation = 6;
        if (bundole != null && bundole.containsKey("operate_storage_preference")) {
            operation = bundole.getInt("operate_storage_preference");
        }

        // 新規追加の場合は空ファイルを作成
        if (operation == 6) {
            // 設定情報を保存するファイルを取得
            File listfile = StoragePreferenceUtils.getEmptyStoragePreferenceFile(
                    StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG, this);
            mPath = listfile.getAbsolutePath();          // ファイルパス取得
        // 既存設定の編集
        // 既存の設定を上書き
        } else if (bundole.containsKey(NAS_DATA)) {
            mSettingInfo = (CloudStor)bundole.getSerializable(NAS_DATA);
            mPath = mSettingInfo.getXMLPath();          // ファイルパス取得
        }

        // 初期設定
        if (operation == 6) {
            // 新規登録モード
            mRegistMode = true;
            mChanged = true;
        } else if (operation == 7) {
        	// 上書き登録モード
        	mOverWriteRegistMode = true;
        	mChanged = true;
        } else {
            // 編集モード
            mEditMode = true;
            // 変更なし
            mChanged = false;
        }

        // 画面用の一時SharedPreferencesを指定
        getPreferenceManager().setSharedPreferencesName("preference_temp.xml");

        // xmlファイルを解析して画面にデータを埋め込む
        setContents();

        LogUtil.d(TAG, "onCreate[end]");
    }

     // xmlファイルを解析して画面にデータを埋め込む
    private void setContents() {
        addPreferencesFromResource(R.xml.pref_cloud_stor);

        // クラス宣言
        this.mLoginPreference = (EditTextPreference) this.findPreference("login");
        this.mNasPasswordPreference = (NasPasswordPreference) this.findPreference("password");
        this.mNasPasswordPreference.setChecked(false);

        //編集モードの場合は、既存の設定を読み込む
    	//新規設定・上書き設定の場合、設定クリア
        if ((mRegistMode) || (mOverWriteRegistMode)) {
    		mLoginPreference.setText("");
    		mNasPasswordPreference.setText("");
    		mNasPasswordPreference.setChecked(false);
    		if (mOverWriteRegistMode) {
    		    // 上書き対象のストレージ番号を読み込む
    		    CloudStorPreferenceSBAccessor.CloudStorPreference pref = CloudStorPreferenceSBAccessor.loadPrefFile(this, mPath);
    		    if (pref != null) {
    		        mIndex = pref.mNasNo;
    		    }
    		}

    	} else {
    	    //編集モード
    	    loadPreferenceFile();
    	}


        // メールアドレス
        this.mLoginPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                

                // The value is applied by setText here, and returning false tells the framework
                // not to apply it a second time.
                mLoginPreference.setText(newValue.toString());

                // 画面制御
                checkEnable();

                // 変更あり
                mChanged = true;

                // 更新しない
                return false;
            }
        });

        // パスワード
        this.mNasPasswordPreference.setOnNasPreferenceChangeListener(new NasPasswordPreference.OnNasPreferenceChangeListener() {
            @Override
            public void onPasswordDispChanged(boolean isDisp) {
                // 画面制御
                checkEnable();

                // 変更あり
                mChanged = true;
            }

            @Override
            public void onPasswordChanged(String newPassword) {
                // 画面制御
                checkEnable();

                // 変更あり
                mChanged = true;
            }
        });

        // OKボタン
        ButtonPreference okButton = (ButtonPreference)findPreference("nas_ok");
        // Goes through the same confirmation path as the back key.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 終了確認
                finishConfirm();
            }
        });
    }

    /**
     * 変更確認ダイアログを表示し、OKなら既存設定をクリアして登録する
     */
    private void updateAlert(){
        // Reached only in edit or overwrite mode, and it relies on mSettingInfo, which is set only
        // when NAS_DATA was passed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String msg = "";
        //編集処理時のメッセージ
        if (mEditMode) {
            msg = getString(R.string.nas_edit_change_confirm);
            //上書き処理時のメッセージ
        } else if (mOverWriteRegistMode) {
            msg = getString(R.string.regist_overwrite);
        }

        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog_ok, int id) {
                    // バックアップ先情報のクリア
                    StoragePreferenceUtils.clearBackupFolderSettings(mSettingInfo.getBackup(),
                            CloudStorPreferenceActivity.this, mSettingInfo);
                    //同期先情報のクリア
                    StoragePreferenceUtils.clearSyncFoldersSettings(mIndex, CloudStorPreferenceActivity.this, mSettingInfo);
                    //設定からストレージ情報を削除
                    mSettingInfo.delete();
                    //設定の登録を行う
                    regist(false);

                    //親Activityに変更を通知する
                    setResult(7);
                    finish();
                }
            }).setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();

    }

    /**
     * 設定登録
     */
    private void regist(boolean mode) {
        LogUtil.d(TAG, "outputPrefFile : path = " + mPath);

        // Loading the existing file first keeps its other settings; only when loading fails does a
        // new default preference object get created.
        CloudStorPreferenceAccessor.CloudStorPreference pref = CloudStorPreferenceAccessor.loadPrefFile(this, mPath);
        if (pref == null) {
        	pref = new CloudStorPreferenceAccessor.CloudStorPreference(this);
        }

        // mNasNo takes the index read in edit or overwrite mode, which is 0 in new mode.
        pref.mFile = null;
        pref.mNasNo = mIndex;

        // ログイン：空白削除
        String text = mLoginPreference.getText();
        // Removes every space, e.g. " a b@x " becomes "ab@x".
        text = text.replace(" ", "");
        pref.mEmail = text;

        // パスワード：そのまま
        pref.mPassword = mNasPasswordPreference.getText(); 

        //新規登録時は、デフォルトwifi設定、自動バックアップ設定を行う
        if (mode) {
            //デフォルトwifi設定を適用する
            boolean wifiFlg = MobileUtil.isWifiConnected(this);
            // The Wi-Fi default depends on whether Wi-Fi is connected at the moment of saving.
            StoragePreferenceUtils.setDefalutWifiOptions(pref, wifiFlg);

            //デフォルト自動バックアップ(同期)設定を適用する
            StoragePreferenceUtils.setDefaultAutoSchedulingOptions(pref);
        }

        // ファイル出力
        DefinePreferenceAccessor.outputPrefFile(mPath, pref);

        // Marks the screen as saved so onStop keeps the file.
        mFinish = true;
    }

    /**
     * Refreshes the summaries so the login shows its text or an input prompt, and the password
     * shows a prompt only when it is empty. It always sets mChanged, so returning to the screen
     * through onRestart also makes finishConfirm show its dialog.
     */
    private void checkEnable() {
        // Login
        if (mLoginPreference.getText().toString().length() > 0) {
            mLoginPreference.setSummary(mLoginPreference.getText());

        } else {
            mLoginPreference.setSummary(getString(R.string.cloud_stor_email_input));
        }
        
        // PASSWORD
        mNasPasswordPreference.setSummary("");
        if (mNasPasswordPreference.getText().toString().length() == 0) {
            mNasPasswordPreference.setSummary(getString(R.string.nas_password_input));
        }

        // 変更あり
        mChanged = true;
    }

    /* (非 Javadoc)
     * 機能：画面復帰時の処理
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkEnable();
    }

}
