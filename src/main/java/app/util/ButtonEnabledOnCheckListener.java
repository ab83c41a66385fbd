/*
 * Keeps a button enabled only while the watched compound button is unchecked: checking it disables
 * the button, and unchecking it enables the button again.
 */
package app.util;

import android.widget.Button;
import android.widget.CompoundButton;

/**
 * チェック状態に応じてボタンの有効状態を切り替えるリスナー
 */
public final class ButtonEnabledOnCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Button button;

    public ButtonEnabledOnCheckListener(Button button) {
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        button.setEnabled(!isChecked);
    }
}
