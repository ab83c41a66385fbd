/*
 * Drives sign-in, sign-out, version lookup and an idle timeout against a storage device described
 * by a StorageCommon. Both login paths and version() build a fresh StorageAccessFacade from the
 * stored Protocol and StorageCommon and pass it the device's storage type, while logout() sends
 * the Protocol's cookie information through the shared NasProtocolLogout instance. AutoLogoutTimer
 * is an inner thread that shares the outer context, listener and logout(). After a stretch with no
 * posted messages it logs out on the UI thread and then notifies the listener set through init().
 */
package jp.co.belviren.WebAccess.SmaphoBackup.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.nas.NasProtocolLogout;

public class LoginManager {
    private static final String TAG = "LoginManager";

    private Context mContext;
    private StorageCommon mNas;
    private Protocol mProtocol;
    private LoginManagerListener mListener;

    public interface LoginManagerListener {
        public void onLogout();
    }

    public LoginManager(Context context, StorageCommon nas, Protocol protocol) {
        mContext = context;
        mNas = nas;
        mProtocol = protocol;
    }

    /**
     * With no listener set, the auto-logout timeout still logs out but only writes a warning
     * instead of calling onLogout.
     */
    public void init(LoginManagerListener listener) {
        mListener = listener;
    }

    public void setNas(StorageCommon nas) {
        mNas = nas;
    }

    /**
     * Uses the credentials stored on the current device. Returns false without contacting it when
     * no device is set or when either the user or the password is the empty string.
     */
    public Boolean login() {
        Boolean rc = false;
        String user, passwd;
        if (mNas != null) {
            user = mNas.getUser();
            passwd = mNas.getPassword();
            if (!"".equals(user) && !"".equals(passwd)) {
                rc = login(user, passwd);
            }
        }
        return rc;
    }

    public Boolean login(String uname, String passwd) {
        // Only the user name is trimmed; the password is passed as given, so surrounding spaces
        // stay part of it.
        uname = uname.trim();
        Boolean rc = false;

        StorageAccessProtocolFactory factory = new StorageAccessProtocolFactory();
        StorageAccessFacade facade = new StorageAccessFacade(mProtocol, mNas);
        rc = facade.loginToStorage(uname, passwd, mNas.getStorageType());

        return rc;
    }

    public void logout() {
        NasProtocolLogout logout = NasProtocolLogout.getInstance();
        logout.execute(mProtocol.mCookieInfo);
    }

    /**
     * Asks the device for its version string and stores it as a double on the StorageCommon. For
     * example "1.20" stores 1.2 and returns true, while an empty or null answer, or one that does
     * not parse such as "abc", stores 0.00 and returns false.
     */
    public Boolean version() {
        boolean ret = false;

        StorageAccessProtocolFactory factory = new StorageAccessProtocolFactory();
        StorageAccessFacade facade = new StorageAccessFacade(mProtocol, mNas);
        String version = facade.getVersion(mNas.getStorageType());

        LogUtil.d(TAG, "version :" + version);

        try {
            if (TextUtils.isEmpty(version)) {
                mNas.setVersion(0.00);
            } else {
                mNas.setVersion(Double.parseDouble(version));
                ret = true;
            }
        }
        catch (NumberFormatException e) {
            mNas.setVersion(0.00);
        }
        return ret;
    }

    /**
     * Non-static so the timeout can reach the outer context, listener and logout(). mContext must
     * be an Activity, since the timeout casts it to run on the UI thread.
     */
    public class AutoLogoutTimer extends Thread {
        public static final int MSG_ID_NOTIFY = 1;
        private static final String TAG = "AutoLogoutTimer";
        private static final int MSG_QUEUE_CAPACITY = 30;
        /**
         * Seconds the thread waits for a message before logging out: 1800 s is 30 minutes.
         */
        private static final int AUTO_LOGOUT_TIME = 1800;

        private ArrayBlockingQueue<Integer> mQueue = new ArrayBlockingQueue<Integer>(MSG_QUEUE_CAPACITY);

        public AutoLogoutTimer() {
        }

        /**
         * Any posted message restarts the idle wait, because run() ignores the id itself. offer()
         * does not block, and when 30 messages are already queued the new one is dropped.
         */
        public void post(int msg_id) {
            mQueue.offer(Integer.valueOf(msg_id));
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "AutoLogoutTimer start");

            Integer msg = Integer.valueOf(0);
            while(true) {
                try {
                    // Returns null only when the full wait passes with nothing queued; a message
                    // that arrives earlier ends this wait, and the loop starts a new one.
                    msg = mQueue.poll(AUTO_LOGOUT_TIME, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Interrupting the thread stops it without logging out.
                    LogUtil.w(TAG, "InterruptedException : logouted");
                    break;
                }
                // On timeout the thread logs out and then notifies the listener, both on the UI
                // thread, and then ends.
                if (msg == null) {
                    LogUtil.d(TAG, "AutoLogoutTimer TimeOut");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logout();
                            if (mListener != null) {
                                mListener.onLogout();
                            } else {
                                LogUtil.w(TAG, "mListener is null");
                            }
                        }
                    });
                    break;
                } else {
                    // No message id has its own handling; receiving one only counts as activity.
                    switch (msg.intValue()) {
                    default:
                    }
                }
            }
            LogUtil.d(TAG, "run finished");
        }
    }
}
