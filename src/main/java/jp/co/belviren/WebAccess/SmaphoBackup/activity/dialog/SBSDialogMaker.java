/*
 * Static factory for the alert dialogs used in the NAS and cloud registration flow: a network
 * error, a registration error, a same-folder warning, and an overwrite confirmation. Each method
 * returns a created but not yet shown AlertDialog, or null when the context is null, so callers
 * must check the result before calling show(). The two error dialogs offer only an OK button and
 * cannot be cancelled, while the two confirmation dialogs have OK and cancel buttons and report
 * cancellation through a listener.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.belviren.WebAccess.R;

/**
 * クラウド, NAS関連ダイアログ生成
 *
 */
public class SBSDialogMaker {

	/**
	 * The private constructor blocks instantiation, since every member is a static factory method.
	 */
	private SBSDialogMaker() {
	}

	/**
	 * ネットワークエラー時ダイアログを作成する. <br>
	 *
	 * @param cxt
	 *            コンテキスト
	 * @param positiveButtonOnClickListener
	 *            OKボタンタップ時リスナ
	 * @return ダイアログが作成できない場合は,null を返す.
	 */
	public static AlertDialog newAlertDialogAboutNetworkError(Context cxt,
			DialogInterface.OnClickListener positiveButtonOnClickListener) {
		AlertDialog dialog = null;

		// With a null context the builder is never created and the method returns null instead of
		// throwing.
		if (cxt != null) {
			// setCancelable(false) means the back key does not dismiss this dialog, so the OK
			// button is the only way out and its listener always fires.
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt)
					.setTitle(null)
					.setMessage(R.string.network_error)
					.setPositiveButton(R.string.ok,
							positiveButtonOnClickListener).setCancelable(false);

			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * 登録エラー時ダイアログを作成する. <br>
	 *
	 * @param cxt
	 *            コンテキスト
	 * @param positiveButtonOnClickListener
	 *            OKボタンタップ時リスナ
	 * @return ダイアログが作成できない場合は,null を返す.
	 */
	public static AlertDialog newAlertDialogAboutRegistrationError(Context cxt,
			DialogInterface.OnClickListener positiveButtonOnClickListener) {
		AlertDialog dialog = null;

		if (cxt != null) {
			// Built the same way as the network error dialog, differing only in the message; it is
			// likewise not cancellable.
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt)
					.setTitle(null)
					.setMessage(R.string.nas_regist_error)
					.setPositiveButton(R.string.ok,
							positiveButtonOnClickListener).setCancelable(false);

			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * 同一フォルダ選択エラー時ダイアログを作成する. <br>
	 *
	 * @param cxt
	 *            コンテキスト
	 * @param positiveButtonOnClickListener
	 *            OKボタンタップ時リスナ
	 * @param negativeButtonOnClickListener
	 *            NGボタンタップ時リスナ
	 * @param cancelListener
	 *            キャンセル時リスナ
	 * @return ダイアログが作成できない場合は,null を返す.
	 */
	public static AlertDialog newAlertDialogAboutTheSameFoldersSelected(Context cxt,
			DialogInterface.OnClickListener positiveButtonOnClickListener,
			DialogInterface.OnClickListener negativeButtonOnClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog dialog = null;

		if (cxt != null) {
			// This dialog is cancellable, so a back-key dismissal goes to cancelListener instead
			// of either button listener. Callers that treat cancel like the cancel button must
			// pass matching handlers.
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt)
					.setTitle(null)
					.setMessage(R.string.nas_regist_exc_backup_flag)
					.setPositiveButton(R.string.ok,
							positiveButtonOnClickListener)
					.setNegativeButton(R.string.cancel,
							negativeButtonOnClickListener).setCancelable(true)
					.setOnCancelListener(cancelListener);
			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * 登録上書き確認ダイアログを作成する. <br>
	 *
	 * @param cxt
	 *            コンテキスト
	 * @param positiveButtonOnClickListener
	 *            <br>
	 *            OKボタンタップ時リスナ
	 * @param negativeButtonOnClickListener
	 *            <br>
	 *            NGボタンタップ時リスナ
	 * @param cancelListener
	 *            <br>
	 *            キャンセル時リスナ
	 * @return ダイアログが作成できない場合は,null を返す.
	 */
	public static AlertDialog newAlertDialogAboutOverwritingRegistration(Context cxt,
			DialogInterface.OnClickListener positiveButtonOnClickListener,
			DialogInterface.OnClickListener negativeButtonOnClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog dialog = null;

		if (cxt == null) {
			dialog = null;
		} else {
			// It is the only dialog here with a title; like the same-folder dialog, it is
			// cancellable and reports back-key dismissal through cancelListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt)
					.setTitle(R.string.regist_overwrite_title)
					.setMessage(R.string.regist_overwrite)
					.setPositiveButton(R.string.ok,
							positiveButtonOnClickListener)
					.setNegativeButton(R.string.cancel,
							negativeButtonOnClickListener).setCancelable(true)
					.setOnCancelListener(cancelListener);
			// create() only builds the dialog; the caller decides when to call show().
			dialog = builder.create();
		}

		return dialog;
	}

}
