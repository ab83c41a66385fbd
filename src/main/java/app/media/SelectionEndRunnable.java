/*
 * Second half of InputHelper.focusEditText: sends touch-up to the stored field and puts the cursor
 * after its last character.
 */
package app.media;

import android.view.MotionEvent;

public final class SelectionEndRunnable implements Runnable {

        @Override
        public final void run() {
            InputHelper.targetEditText.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0));
            InputHelper.targetEditText.setSelection(InputHelper.targetEditText.getText().length());
        }
    }
