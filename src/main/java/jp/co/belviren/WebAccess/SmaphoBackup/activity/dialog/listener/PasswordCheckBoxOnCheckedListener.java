/*
 * Keeps a password field's masking in step with a checkbox. Checked shows the text in plain form,
 * and unchecked masks it as a password. The constructor applies the checkbox's current state once,
 * and later toggles arrive through onCheckedChanged.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog.listener;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 *  PasswrodCheckBoxクリックリスナークラス
 *
 */
public class PasswordCheckBoxOnCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mPasswordCheckBox;
    private EditText mPasswordEditText;

    public PasswordCheckBoxOnCheckedListener(CheckBox checkBox, EditText mPasswordTextView) {
        mPasswordCheckBox = checkBox;
        mPasswordEditText = mPasswordTextView;

        // Without this first call, the field would keep the input type its layout gave it until
        // the user first toggled the box.
        switchPasswordHidden(mPasswordCheckBox.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switchPasswordHidden(isChecked);
    }

    /**
     * PasswordCheckBoxの状態に応じてパスワードEditTextの表示形式を切り替える
     */

    private void switchPasswordHidden(boolean isChecked) {
        // TODO マジックナンバー消す.
        if (isChecked) {
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT); // 1
        } else {
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // InputType.TYPE_CLASS_TEXT(1)+InputType.TYPE_TEXT_VARIATION_PASSWORD(128)
        }
    }
}
