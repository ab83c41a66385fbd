/*
 * Drives the welcome pages held in a ViewFlipper on the portal activity. The constructor hides the
 * portal menu and toolbar and wires a swipe listener plus four skip buttons. Pressing skip, or
 * swiping forward from the last page, calls finishWelcome, which hides the flipper and restores
 * the menu, toolbar and title. That same path clears the first-start setting and saves it. The
 * activity is held by a weak reference, so each use checks it for null.
 */
package app.ui3;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.ActionBar;
import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class WelcomeController {
  public final WeakReference<PortalActivity> activityRef;
  public ViewFlipper flipper = null;
  public SwipeListener swipeListener = null;

  /**
   * The flipper is hidden even when the activity is gone or destroyed. In those cases the menu,
   * toolbar and title are left as they were.
   */
  public final void finishWelcome() {
    this.flipper.setVisibility(View.GONE);
    WeakReference ref = this.activityRef;
    PortalActivity activity = (PortalActivity)ref.get();
    if (activity != null) {
      if (activity.isDestroyed()) {
        return;
      }

      activity.findViewById(R.id.portal_menu).setVisibility(View.VISIBLE);
      activity.findViewById(R.id.Protal_Toolbar).setVisibility(View.VISIBLE);
      PortalActivity current = (PortalActivity)ref.get();
      if (current != null && !current.isDestroyed()) {
        ActionBar titleBar = current.getSupportActionBar();
        if (titleBar != null) {
          titleBar.setTitle(R.string.portal_title);
        }
      }

      // The privacy policy alert is shown only when updateAvailable is set.
      if (WebAccessApplication.updateAvailable) {
        WebAccessApplication.showPrivacyPolicyAlert(activity);
      }
    }

  }

  /**
   * Each of the four skip buttons gets its own instance. Its effect matches advancing past the
   * last page.
   */
  public final class SkipClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
      Log.d("WelcomeActivity", "onclick skipButton");
      finishWelcome();
      WebAccessApplication.settings.firstStartingWithWelcomeView = false;
      WebAccessApplication.saveAppSettings();
    }
  }

  public final class SwipeListener implements View.OnTouchListener {
    public float downX = 0.0F;
    public float lastX = 0.0F;
    public ViewFlipper flipper = null;
    public View firstView = null;
    public View lastView = null;

    public SwipeListener(ViewFlipper flipper, View firstView, View lastView) {
      this.flipper = flipper;
      this.firstView = firstView;
      this.lastView = lastView;
    }

    // Swiping right goes back a page, swiping left goes forward
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
      // Down records the start X, and up or cancel compares the end X with it. Every event is consumed, so the flipper keeps
      // receiving the whole gesture.
      int action = event.getAction();
      // Any horizontal movement counts, with no threshold. Going down at x=300 and up at 100 calls
      // advance; going down at 100 and up at 300 calls retreat; an unchanged X does nothing.
      if (action != MotionEvent.ACTION_DOWN) {
        if (action != MotionEvent.ACTION_UP) {
          if (action == MotionEvent.ACTION_CANCEL) {
            lastX = event.getX();
            if (downX < lastX) {
              retreat(true);
            }
            // Only a leftward swipe, where the start X is greater than the end X, falls through to
            // advance.
            if (!(downX > lastX)) {
              return true;
            }
          } else {
            return true;
          }
        } else {
          lastX = event.getX();
          if (downX < lastX) {
            retreat(true);
          }
          if (!(downX > lastX)) {
            return true;
          }
        }
        advance();
      } else {
        downX = event.getX();
      }
      return true;
    }

    /**
     * On the last page, advancing ends the welcome screen and persists the first-start flag as
     * false. On any other page it shows the next page.
     */
    public final void advance() {
      ViewAnimator animator = this.flipper;
      if (animator.getCurrentView() == lastView) {
        finishWelcome();
        WebAccessApplication.settings.firstStartingWithWelcomeView = false;
        WebAccessApplication.saveAppSettings();
      } else {
        animator.showNext();
      }
    }

    /**
     * With stayOnFirst true, nothing happens on the first page. Only with false does the first
     * page finish the activity; on other pages it steps back one page.
     */
    public final void retreat(boolean stayOnFirst) {
      ViewAnimator animator = this.flipper;
      if (animator.getCurrentView() != firstView || !stayOnFirst) {
        if (animator.getCurrentView() == firstView) {
          Activity activity = WelcomeController.this.activityRef.get();
          if (activity != null) {
            activity.finish();
          }
        } else {
          animator.showPrevious();
        }
      }
    }
  }

  /**
   * The activity's layout must already contain these view ids. A missing flipper would fail when
   * the touch listener is set.
   */
  public WelcomeController(PortalActivity activity) {
    activity.getApplication();
    WeakReference ref = new WeakReference(activity);
    this.activityRef = ref;
    ViewFlipper viewFlipper = (ViewFlipper)activity.findViewById(R.id.welcome_flipper);
    this.flipper = viewFlipper;
    SwipeListener listener = new SwipeListener(viewFlipper, activity.findViewById(R.id.welcome_info1), activity.findViewById(R.id.welcome_info4));
    this.swipeListener = listener;
    viewFlipper.setOnTouchListener(listener);
    ((TextView)activity.findViewById(R.id.infoskip_btn_1)).setOnClickListener(new SkipClickListener());
    ((TextView)activity.findViewById(R.id.infoskip_btn_2)).setOnClickListener(new SkipClickListener());
    ((TextView)activity.findViewById(R.id.infoskip_btn_3)).setOnClickListener(new SkipClickListener());
    ((TextView)activity.findViewById(R.id.infoskip_btn_4)).setOnClickListener(new SkipClickListener());
    activity.findViewById(R.id.portal_menu).setVisibility(View.INVISIBLE);
    activity.findViewById(R.id.Protal_Toolbar).setVisibility(View.GONE);
  }
}
