/*
 * Runs the app's launcher activity under Robolectric on a 360 by 640 dp xhdpi screen and reports
 * what a user would see. start binds the transfer service and builds the launcher from the
 * manifest's launch intent. It advances the main looper a second so the splash starts its next
 * activity, then builds that activity. It clicks a shown welcome skip button if there is one,
 * prints any showing dialog, and draws the window to target/start.png. show and print walk the
 * view tree and print its visible, non-empty texts.
 */
package jp.co.belviren.WebAccess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;

/**
 * The app's start (README): runs the launcher activity of the manifest in Robolectric, lets the
 * splash hand on to the next screen, prints the texts on screen and writes target/start.png.
 * On a first start the welcome pages come first; they are skipped as a user would, then the menu
 * is shown. Not a test: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the system's part: the transfer service the portal binds
        Intent serviceIntent = new Intent(context, WebAccessService.class);
        // Robolectric runs no system services, so bindService calls for this component get the
        // binder of a service set up here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WebAccessService.class),
                Robolectric.setupService(WebAccessService.class).onBind(serviceIntent));
        // The package manager gives the intent for the manifest's launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        show("Launcher: " + splash.getClass().getSimpleName(), splash);

        // Advancing the clock a second runs tasks posted up to then. getNextStartedActivity then
        // returns the intent the splash started; Robolectric records it but does not open it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show("Then: " + screen.getClass().getSimpleName(), screen);

        // First start shows one of four skip buttons, depending on the page; none is shown
        // otherwise.
        View skip = findShownSkip(screen.getWindow().getDecorView());
        if (skip != null) {
            skip.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            show("After skipping the welcome pages:", screen);
        }
        // Only a dialog still showing is printed, not one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("Dialog:", dialog.getWindow().getDecorView());
        }
        File png = new File("target", "start.png");
        png.getParentFile().mkdirs();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; 360 by 640 dp at xhdpi's factor of 2 is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component in the intent, which the launch intent and the recorded
        // started intent carry.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(String title, Activity activity) {
        show(title, activity.getWindow().getDecorView());
    }

    private static void show(String title, View root) {
        System.out.println("== " + title);
        print(root);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static View findShownSkip(View root) {
        // The ids are tried in order and the first one shown is returned; null means no welcome
        // page is up.
        for (int id : new int[] {R.id.infoskip_btn_1, R.id.infoskip_btn_2, R.id.infoskip_btn_3, R.id.infoskip_btn_4}) {
            View skip = root.findViewById(id);
            if (skip != null && skip.isShown()) {
                return skip;
            }
        }
        return null;
    }
}
