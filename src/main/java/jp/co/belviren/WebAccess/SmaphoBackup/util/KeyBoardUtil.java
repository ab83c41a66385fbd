package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.EditText;

import jp.co.belviren.WebAccess.R;

/**
 * ソフトキーボード・バイブレータ関連のユーティリティクラス<br>
 */
public class KeyBoardUtil {

    static EditText mTargetText;

    /**
     * タッチイベントを送り、ソフトキーボードを表示する.<br>
     */
    public static void showSoftwareKeyboard(EditText text) {
        // Kept in a static field; the delayed Runnable uses its own local reference, so each
        // ACTION_UP goes to the field that received the matching ACTION_DOWN.
        mTargetText = text;
        // ソフトキーボードを表示にするために、ACTION_DOWNイベントを作成
        final MotionEvent motionEventDown = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // ACTION_DOWN now and ACTION_UP 100 ms later form a tap. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one.
        mTargetText.dispatchTouchEvent(motionEventDown);

        // ソフトキーボードを表示してから、ACTION_UPイベントを作成
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MotionEvent motionEventUp = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                text.dispatchTouchEvent(motionEventUp);
            }
        }, 100);
    }

    /**
     * バイブレータ
     */
    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate(long) takes milliseconds, so the resource value is a duration in ms.
        int length = context.getResources().getInteger(R.integer.vibrate_length);
        vibrator.vibrate(length);
    }
}
