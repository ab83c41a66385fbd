/*
 * Opens the soft keyboard by faking a tap on an EditText. It sends a touch-down now and a touch-up
 * 100 ms later on a Handler bound to the calling thread's Looper, then moves the cursor to the
 * end. A short vibration is also available, with its length read from a resource.
 */
package jp.co.belviren.WebAccess.FileExplorer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.EditText;

import jp.co.belviren.WebAccess.R;

public class KeyBoardUtil {

    public static void showSoftwareKeyboard(EditText text) {
        KeyBoardUtil.mTargetText = text;

        MotionEvent downEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        text.dispatchTouchEvent(downEvent);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                // Uses its own local reference, so the touch-up goes to the field that received
                // the matching touch-down.
                text.dispatchTouchEvent(upEvent);
                text.setSelection(text.getText().length());    // 入力位置を右端に
            }
        }, 100);
    }

    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator.vibrate(long) takes milliseconds, so this resource value is a duration in ms.
        int vibrateLength = context.getResources().getInteger(R.integer.vibrate_length);
        vibrator.vibrate(vibrateLength);
    }

    static EditText mTargetText;
}
