/*
 * Input helpers. vibrate plays a short vibration whose length comes from an integer resource.
 * focusEditText sends an EditText a synthetic touch-down. 100 ms later, on the main thread,
 * SelectionEndRunnable sends the matching touch-up and moves the cursor to the end. That runnable
 * reads the static targetEditText set here. A second call within the delay therefore redirects
 * both pending steps to the newer field.
 */
package app.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.MotionEvent;
import android.widget.EditText;

import jp.co.belviren.WebAccess.R;

public final class InputHelper {
    public static EditText targetEditText;

    public static void vibrate(Context context) {
        if (context != null) {
            long vibrateLength = context.getResources().getInteger(R.integer.vibrate_length);
            // API 31 and later take the default vibrator from VibratorManager; older versions use
            // the Vibrator service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Object systemService = context.getSystemService("vibrator_manager");
                if (systemService instanceof VibratorManager) {
                    ((VibratorManager) systemService).getDefaultVibrator().vibrate(VibrationEffect.createOneShot(vibrateLength, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                Object systemService = context.getSystemService("vibrator");
                if (systemService instanceof Vibrator) {
                    ((Vibrator) systemService).vibrate(vibrateLength);
                }
            }
        }
    }

    public static void focusEditText(EditText editText) {
        targetEditText = editText;
        targetEditText.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        new Handler(Looper.getMainLooper()).postDelayed(new SelectionEndRunnable(), 100L);
    }
}
