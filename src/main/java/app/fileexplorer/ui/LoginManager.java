/*
 * Authenticates against a NAS and runs a background timer that logs the session out after 30 idle
 * minutes. loginIfValid reads credentials from the given Nas and calls authenticate, which logs in
 * through the protocol of the nas field and, on HTTP 200, replaces any running AutoLogoutTimer
 * with a new one. UI code keeps the session alive by offering values to the timer's queue; if none
 * arrives within the wait, the timer calls logout and posts a runnable to the activity's UI
 * thread. logout ends the protocol session and interrupts the timer, so its interrupted wait ends
 * run without logging out again.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.util.Log;

import app.ui.TaskRunnable;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import api.ApiResponse;
import nas.protocol.NasCommand;
import nas.protocol.VersionRequest;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class LoginManager {

    public interface LogoutListener {
        void onAutoLogout();
    }

    public Nas nas;
    public AutoLogoutTimer timer;

    public LogoutListener logoutListener;
    public WeakReference<Activity> activityRef;

    public final class AutoLogoutTimer extends Thread {
        public final LoginManager manager = LoginManager.this;

        /**
         * Serves both as the idle wait in minutes (multiplied by 60 for poll's seconds, giving
         * 1800 s) and as the queue capacity.
         */
        static final int LOGOUT_TIME = 30;
        public final ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<>(LOGOUT_TIME);

        @Override
        public void run() {

            Log.d("AutoLogoutTimer", "AutoLogoutTimer start");
            // Each offered value restarts the wait; a full wait without one logs out.
            while (true) {
                try {
                    Integer break1 = queue.poll(LOGOUT_TIME * 60, TimeUnit.SECONDS);
                    if (break1 == null) {
                        break;
                    }
                } catch (InterruptedException ie) {
                    Log.w("AutoLogoutTimer", "InterruptedException : logouted");
                    Log.d("AutoLogoutTimer", "run finished");
                    return;
                }
            }
            Log.d("AutoLogoutTimer", "AutoLogoutTimer TimeOut");
            // Runs on the timer thread: logout interrupts this same thread, which only sets its
            // interrupt flag, and clears the timer field.
            logout();
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new androidx.activity.ActionRunnable(11, this));
            }
            Log.d("AutoLogoutTimer", "run finished");
        }
    }

    public final boolean loginIfValid(Nas nas, boolean autologin, WeakReference<Activity> activityRef) {
        boolean res = false;
        String password = nas.deviceId;
        String username = nas.mountPath;
        // Both values must be non-empty and autologin true; otherwise no request is sent and false
        // is returned.
        if (!"".equals(password) && !"".equals(username)) {
            if (autologin) {
                res = authenticate(password, username);
                // On failure a TaskRunnable is posted to the UI thread, but only while the
                // activity is still reachable through the weak reference.
                if (!res) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new TaskRunnable(this, 4, activity));
                    }
                }
            }
        }
        return res;
    }

    public final boolean authenticate(String password, String username) {
        boolean res = false;
        //Login(Authentication) check
        ApiResponse response = nas.getProtocol().login(password.trim(), username);

        Log.v("LoginManager", "response.getCode = " + response.code);
        if (response.code == HttpURLConnection.HTTP_OK) {
            // Interrupting the previous timer first keeps a single countdown per successful login.
            if (timer != null) {
                timer.interrupt();
                timer = null;
            }
            timer = new AutoLogoutTimer();
            timer.start();
            res = true;
        }
        return res;
    }

    // Reads the device version from the NAS
    public final Boolean fetchVersion() {
        VersionRequest request;
        synchronized (VersionRequest.class) {
            request = new VersionRequest();
        }
        ApiResponse response = NasCommand.wrap(request.execute());

        try {
            Log.v("LoginManager", "version :" + response.message);
            // A message of "2.5" stores 2.5; text that fails to parse, or a null message, stores
            // -1.0, and the method returns true either way.
            nas.version = Double.parseDouble(response.message);
        } catch (Exception e) {
            nas.version = -1.0;
        }
        return true;
    }

    public final void logout() {

        if (nas != null) { nas.getProtocol().logout(); }
        if (timer != null) {
            timer.interrupt();
            timer = null;
        }
    }
}
