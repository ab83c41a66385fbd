/*
 * Callback for single-tap, fling and scroll gestures, taking the same parameters as Android's
 * gesture listener methods of those names.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.view.MotionEvent;

public interface TouchActionCallBack {
    /** タッチ動作コールバックIF
     * 画面上のタッチ動作（単一タップ確定、フリック、スクロール）を通知する。
     */
    public void onSingleTapConfirmed(MotionEvent e);
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    public void  onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY);
}
