/*
 * Drives a NAS login form: it binds the form's widgets from the hosting Activity, keeps the
 * remember-user, remember-password and auto-login checkboxes consistent with each other and with
 * the typed text, and logs in through the NAS object's protocol. init must run before the other
 * methods, and setNas must run before any method that reads mNas. A login from the button runs on
 * a background task and then shows a success or failure dialog; pressing OK on success writes the
 * credentials and checkbox states to the NAS settings file, hides the form and notifies the
 * listener. Each successful login starts a fresh AutoLogoutTimer thread, which notifyOperation
 * keeps alive; after thirty minutes without a notification it logs out on the UI thread and calls
 * onLogout.
 */
package jp.co.belviren.WebAccess.FileExplorer.fileview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.util.KeyBoardUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * Always the Activity given to the constructor; the code casts it back to Activity for
     * findViewById and runOnUiThread.
     */
    private Context mContext;
    private Nas     mNas;

    /**
     * Both dialogs are built once in init and reused for every attempt; they are shown from
     * onPostExecute or through runOnUiThread so that they appear on the UI thread.
     */
    private AlertDialog mDialogSuccess;
    private AlertDialog mDialogFail;
    private LoginManagerListener mListener;

    private View mLoginView;
    private TextView mUserLabel;
    private TextView mPassworddLabel;
    private TextView mCategoryLabel;
    private EditText mEditUser;
    private EditText mEditPass;
    private CheckBox mCheckPassDisp;
    private CheckBox mCheckUser;
    private CheckBox mCheckPass;
    private CheckBox mCheckLogin;
    private Button mLoginExeButton;

    private LoginButtonClickListener mLoginButtonClickListener;
    private LoginTextWatcher mCompleteTextWatcher = new LoginTextWatcher();

    /**
     * Replaced on each successful login and interrupted on logout; null when no session is being
     * timed.
     */
    private AutoLogoutTimer mLogoutTimer;

    /**
     * Passed to onFinishLoginView when OK is pressed on the success dialog; the login button sets
     * it true on success, and an auto-logout timeout resets it to false.
     */
    private Boolean mRetFinishLoginView = false;

    /**
     * Takes an Activity rather than a plain Context because init and the login paths cast mContext
     * to Activity.
     */
    public LoginManager(Activity context)
    {
        mContext = context;
    }

    /**
     * Must run after the Activity's layout holding these ids is in place, because findViewById
     * returns null for ids that are not in the view hierarchy and every later call would then
     * fail.
     */
    public void init(LoginManagerListener listener)
    {
        mLoginView = (View)((Activity)mContext).findViewById(R.id.LoginTableLayout);
        mUserLabel = (TextView)((Activity)mContext).findViewById(R.id.login_view_user_label);
        mEditUser = (EditText)((Activity)mContext).findViewById(R.id.login_user_input);
        mPassworddLabel = (TextView)((Activity)mContext).findViewById(R.id.login_view_password_label);
        mEditPass = (EditText)((Activity)mContext).findViewById(R.id.login_pass_input);
        mCheckPassDisp = (CheckBox)((Activity)mContext).findViewById(R.id.checkbox_password_disp);
        mCategoryLabel = (TextView)((Activity)mContext).findViewById(R.id.login_view_category_label);
        mCheckUser = (CheckBox)((Activity)mContext).findViewById(R.id.checkbox_user);
        mCheckPass = (CheckBox)((Activity)mContext).findViewById(R.id.checkbox_password);
        mCheckLogin = (CheckBox)((Activity)mContext).findViewById(R.id.checkbox_auto_login);
        mLoginExeButton = (Button)((Activity)mContext).findViewById(R.id.login_button);
        mLoginButtonClickListener = new LoginButtonClickListener();
        // The remember options start disabled; LoginTextWatcher and showLoginView enable them once
        // a user name is present, and for the password option a password as well.
        mCheckUser.setEnabled(false);
        mCheckPass.setEnabled(false);
        mCheckLogin.setEnabled(false);
        mEditUser.addTextChangedListener(mCompleteTextWatcher);
        mEditPass.addTextChangedListener(mCompleteTextWatcher);

        mListener = listener;

        // A nonzero background setting selects the light text colours and zero selects the dark
        // ones; the settings are reloaded first so the newest stored value is used.
        WebAccessApplication.loadSettings(mContext);
        if(WebAccessApplication.getAppSetting().getBackground() != 0) {    // light background
            mUserLabel.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mPassworddLabel.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mCheckLogin.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mCheckPass.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mCheckPassDisp.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mCheckUser.setTextColor(mContext.getResources().getColor(R.color.background_light_main_text_color));
            mCategoryLabel.setTextColor( Color.parseColor("#009688"));
        } else {                                                              // dark background
            mUserLabel.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mPassworddLabel.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mCheckLogin.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mCheckPass.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mCheckPassDisp.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mCheckUser.setTextColor(mContext.getResources().getColor(R.color.background_dark_main_text_color));
            mCategoryLabel.setTextColor( Color.parseColor("#80cbc4"));
        }

        // Toggles between plain text and masked password input
        mCheckPassDisp.setText(R.string.open_dialog_password_disp);
        // setInputType replaces the whole type, so dropping the password variation shows plain
        // text and adding it back masks the input again.
        mCheckPassDisp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mEditPass.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                } else {
                    mEditPass.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Unchecking "remember user" also clears and disables the dependent options
        mCheckUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Programmatic setChecked does not run these click listeners, so this cascade only
                // follows user taps. Unchecking remember-user clears and locks both dependent
                // boxes.
                if(true == mCheckUser.isChecked())
                {
                    mCheckPass.setEnabled(true);
                }
                else
                {
                    mCheckUser.setChecked(false);

                    mCheckPass.setChecked(false);
                    mCheckLogin.setChecked(false);

                    mCheckPass.setEnabled(false);
                    mCheckLogin.setEnabled(false);
                }
            }
        });
        // Unchecking "remember password" also clears and disables auto login
        mCheckPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password box can only be tapped while remember-user is checked, so
                // unchecking it keeps the user box checked and the password box enabled for
                // rechecking; only auto login is cleared and locked.
                if(true == mCheckPass.isChecked())
                {
                    mCheckLogin.setEnabled(true);
                }
                else
                {
                    mCheckUser.setChecked(true);
                    mCheckPass.setChecked(false);
                    mCheckLogin.setChecked(false);

                    mCheckPass.setEnabled(true);
                    mCheckLogin.setEnabled(false);
                }
            }
        });

        // Login success dialog
        String success_message = mContext.getString(R.string.login_msg_success);
        String ok_message = mContext.getString(R.string.ok);
        AlertDialog.Builder builder_success;

        WebAccessApplication.loadSettings( mContext);
        if(WebAccessApplication.getAppSetting().getBackground() != 0){
            builder_success = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
        }else{
            builder_success = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
        }


        builder_success.setMessage(success_message);
        builder_success.setPositiveButton(ok_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Save the entered credentials and close the login view
                String pass = mEditPass.getText().toString();
                String user = mEditUser.getText().toString();
                Log.d(TAG, "[setNasXML] user=" + user);
                setNasXML(user, pass);
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditUser.getWindowToken(), 0);
                hideLoginView();
                // mRetFinishLoginView is true here when the dialog was opened by a successful
                // login from the button.
                mListener.onFinishLoginView(mRetFinishLoginView);
                return;
            }
        });
        builder_success.setCancelable(true);
        mDialogSuccess = builder_success.create();

        // Login failure dialog
        String failMessage = mContext.getString(R.string.login_msg_fail);
        AlertDialog.Builder builderFail;
        // A background value of 1 selects the light dialog theme and any other value selects the
        // dark one.
        if(WebAccessApplication.getAppSetting().getBackground() != 1){
            builderFail = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog);
        }else{
            builderFail = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog);
        }

        builderFail.setMessage(failMessage);
        builderFail.setPositiveButton(ok_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builderFail.setCancelable(true);
        mDialogFail = builderFail.create();
    }

    /**
     * Only login() and loginAnytime check mNas for null; showLoginView, login(user, pass), logout,
     * version and setNasXML expect it to be set.
     */
    public void setNas(Nas nas)
    {
        mNas = nas;
    }

    /**
     * Prefills the fields from mNas, restores the three flags from the NAS preference file, then
     * normalises them so that a dependent box is never checked or enabled without its
     * prerequisite. Example: login_flg true, password_flg false, autologin_flg true gives a
     * cleared password field and auto login unchecked and disabled, while the user box stays
     * checked.
     */
    public void showLoginView()
    {
        Log.v(TAG, "showLoginView");
        String logintext = mContext.getString(R.string.login);
        mLoginExeButton.setText(logintext);
        mLoginExeButton.setOnClickListener(mLoginButtonClickListener);
        mLoginExeButton.setVisibility(View.VISIBLE);
        // Prefill with the stored credentials of the NAS
        String user = mNas.getUser();
        String pass = mNas.getPassword();
        // setText fires LoginTextWatcher, so the box states it computes here are then overwritten
        // from the preference file below.
        mEditUser.setText(user);
        mEditPass.setText(pass);
        // If the box was left checked, this change runs the listener from init and masks the
        // password again each time the form opens.
        mCheckPassDisp.setChecked(false);

        File f = new File(mNas.getXMLPath());
        PreferencesAccessor.Preference pref = PreferencesAccessor.loadPrefFile(mNas.getXMLPath());

        // These setChecked calls do not run the boxes' click listeners, so the checks below repeat
        // that cascade by hand.
        mCheckUser.setChecked(pref.getBoolean("login_flg"));
        mCheckPass.setChecked(pref.getBoolean("password_flg"));
        mCheckLogin.setChecked(pref.getBoolean("autologin_flg"));
        // Clear fields that are not meant to be remembered
        if(false == mCheckUser.isChecked())
        {
            mCheckUser.setChecked(false);
            mCheckUser.setEnabled(false);

            mCheckPass.setChecked(false);
            mCheckPass.setEnabled(false);

            mCheckLogin.setChecked(false);
            mCheckLogin.setEnabled(false);

            mEditUser.setText("");
            mEditPass.setText("");
        }
        if(false == mCheckPass.isChecked())
        {
            mCheckPass.setChecked(false);
            mCheckPass.setEnabled(false);

            mCheckLogin.setChecked(false);
            mCheckLogin.setEnabled(false);

            mEditPass.setText("");
        }
        else
        {
            mCheckPass.setEnabled(true);
        }
        if(true == mCheckUser.isChecked() &&
                true == mCheckPass.isChecked())
        {
            mCheckLogin.setEnabled(true);
        }
        else
        {
            mCheckLogin.setChecked(false);
            mCheckLogin.setEnabled(false);
        }
        // The user name is trimmed before this check but the password is not. A user name of only
        // spaces keeps the button disabled, while a password of only spaces enables it.
        if(0 < mEditUser.getText().toString().trim().length() && 0 < mEditPass.getText().length())
        {
            mLoginExeButton.setEnabled(true);
        }
        else
        {
            mLoginExeButton.setEnabled(false);
        }

        KeyBoardUtil.showSoftwareKeyboard(mEditUser);

        // Put the cursor at the end of the password
        mEditPass.setSelection(mEditPass.getText().length());

        mLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * Automatic login: it returns false without showing a dialog when mNas is null, either stored
     * credential is empty, or auto login is off. The failure dialog appears only when an actual
     * attempt fails, and it is posted through runOnUiThread so the method can be called from any
     * thread.
     */
    public Boolean login()
    {
        Boolean ret = false;

        if( mNas != null )
        {
            // Only logs in automatically when credentials are stored and auto login is on
            String id = mNas.getUser();
            String ps = mNas.getPassword();
            Boolean  flg = mNas.getAutoLogin();
            if(!"".equals(id) && !"".equals(ps) && flg)
            {
                ret = login(id, ps);
                if(false == ret)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try
                            {
                                mDialogFail.show();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        return ret;
    }

    /**
     * Works like login() but ignores the auto-login flag. It still needs a non-empty stored user
     * and password before it tries.
     */
    public Boolean loginAnytime()
    {
        Boolean ret = false;

        if( mNas != null )
        {
            // Logs in with stored credentials regardless of the auto login setting
            String id = mNas.getUser();
            String ps = mNas.getPassword();

            if(!"".equals(id) && !"".equals(ps))
            {
                ret = login(id, ps);
                if(false == ret)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try
                            {
                                mDialogFail.show();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        return ret;
    }

    /**
     * Only the user name is trimmed; the password is sent as typed. A response code of 200 is the
     * only success, and any other code returns false without touching the timer. Callers such as
     * the button's background task run this off the UI thread.
     */
    public Boolean login(String user, String pass)
    {
        CommandResponse res1 = mNas.getProtocol().login( user.trim(), pass, true );
        Log.d(TAG, "response.getCode = " + res1.mResponseCode );

        if( res1.mResponseCode == 200 )
        {
            if( null != mLogoutTimer )
            {
                // The interrupt makes the old thread's poll throw InterruptedException, so it
                // exits without logging out; if it kept running, the old timer could later end the
                // new session.
                mLogoutTimer.interrupt();
                mLogoutTimer = null;
            }
            mLogoutTimer = new AutoLogoutTimer();
            mLogoutTimer.start();

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Logs out through the protocol, then stops the timer. When the timer's own timeout runs this
     * method, that thread has already left its loop, so the interrupt has no effect there.
     */
    public void logout()
    {
        mNas.getProtocol().logout();

        if( null != mLogoutTimer )
        {
            mLogoutTimer.interrupt();
            mLogoutTimer = null;
        }
    }
    /**
     * Parses the response message as a number; any exception, including text that is not numeric
     * or a null message, stores -1.0 instead. Example: "2.5" is stored as 2.5 and "v2" as -1.0. It
     * always returns true.
     */
    public Boolean version()
    {
        CommandResponse response = mNas.getProtocol().getVersion();
        try {
            Log.v(TAG, "version :" + response.mResponseMessage);
            mNas.setVersion(Double.parseDouble(response.mResponseMessage));
        } catch(Exception e) {
            mNas.setVersion(-1.0);
        }
        return true;
    }

    /**
     * Clearing the fields fires LoginTextWatcher, which unchecks and disables all three boxes.
     * INVISIBLE keeps the form's layout space.
     */
    public void hideLoginView()
    {
        mEditUser.setText("");
        mEditPass.setText("");
        mLoginView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each posted message wakes the timer's poll and starts the thirty-minute wait again; nothing
     * happens while no session is being timed.
     */
    public void notifyOperation()
    {
        if( null != mLogoutTimer )
        {
            mLogoutTimer.post(AutoLogoutTimer.MSG_ID_NOTIFY);
        }
    }

    public boolean isOpened()
    {
        // isShown is true only while the view and all of its ancestors are visible and attached to
        // a window.
        return mLoginView.isShown();
    }

    /**
     * Writes only when the settings file loads. The password is stored in the file only when
     * remember-password is checked, but mNas keeps the typed password in memory either way.
     * Example: pass "abc" with the box unchecked stores "" in the file and "abc" in mNas.
     */
    public void setNasXML(String user, String pass)
    {
        String xml_path = mNas.getXMLPath();
        Log.d(TAG, "[setNasXML] xml path = " + xml_path);
        NasPreferenceAccessor.NasPreference pref_nas = NasPreferenceAccessor.loadPrefFile(mContext,xml_path);
        if(pref_nas != null ){
            // Store the credentials and checkbox states in the NAS settings file
            pref_nas.mUser = user;
            pref_nas.mPass = mCheckPass.isChecked() ? pass : "";
            pref_nas.mLoginFlg    = mCheckUser.isChecked();
            pref_nas.mPassFlg     = mCheckPass.isChecked();
            pref_nas.mAutoFlg     = mCheckLogin.isChecked();

            Log.d(TAG, "mIcon = " + pref_nas.mIcon);
            Log.d(TAG, "mName = " + pref_nas.mName);
            Log.d(TAG, "mNasname = " + pref_nas.mNasName);
            Log.d(TAG, "mLoginFlg = " + pref_nas.mLoginFlg);
            Log.d(TAG, "mPassFlg = " + pref_nas.mPassFlg);
            Log.d(TAG, "mAutoFlg = " + pref_nas.mAutoFlg);
            Log.d(TAG, "mRegisteredDate = " + pref_nas.mRegisteredDate);

            NasPreferenceAccessor.outputPrefFile(xml_path, pref_nas);
            mNas.setUser(user);
            mNas.setPassword(pass);
            mNas.setUserFlg(mCheckUser.isChecked());
            mNas.setPassFlg(mCheckPass.isChecked());
            // pref_nas.mAutoFlg was just set from mCheckLogin, so mNas and the file agree.
            mNas.setAutoLogin(pref_nas.mAutoFlg);
        }
    }

    //================================================================================================================================
    // Logs out when no operation is notified within AUTO_LOGOUT_TIME seconds
    public class AutoLogoutTimer extends Thread
    {
        private static final String TAG = "AutoLogoutTimer";
        private ArrayBlockingQueue<Integer> mQueue;
        /**
         * In seconds: 30 * 60 = 1800, which is thirty minutes of inactivity.
         */
        private static final int AUTO_LOGOUT_TIME = 30 * 60;
        /**
         * offer does not block, so notifications posted while 30 are already pending are dropped
         * instead of stalling the caller; any queued message already counts as activity.
         */
        private static final int MSG_QUEUE_CAPACITY = 30;

        public static final int MSG_ID_NOTIFY	= 1;

        AutoLogoutTimer()
        {
            mQueue = new ArrayBlockingQueue<Integer>(MSG_QUEUE_CAPACITY);
        }

        public void post( int msg )
        {
            mQueue.offer(msg);
        }

        public void run()
        {
            Log.d(TAG, "AutoLogoutTimer start");
            Integer msg = 0;
            while( true )
            {
                try
                {
                    // Returns a message as soon as one is posted, which restarts the loop and the
                    // full wait; it returns null only after AUTO_LOGOUT_TIME passes with nothing
                    // posted.
                    msg = mQueue.poll(AUTO_LOGOUT_TIME, TimeUnit.SECONDS );
                }
                catch( InterruptedException ie )
                {
                    // Raised when login replaces this timer or logout stops it; the thread ends
                    // without logging out.
                    Log.w(TAG, "InterruptedException : logouted");
                    break;
                }

                if( msg == null )
                {
                    Log.d(TAG, "AutoLogoutTimer TimeOut");
                    //handle time out event
                    mRetFinishLoginView = false;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            logout();
                            if( null != mListener )
                            {
                                mListener.onLogout();
                            }
                            else
                            {
                                Log.w(TAG, "mListener is null");
                            }
                        }
                    });
                    // The loop ends here, so each timer produces at most one timeout logout.
                    break;
                }
            }
            Log.d(TAG, "run finished");
        }
    };

    //================================================================================================================================
    public class CancelButtonClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            Log.d(TAG, "CancelButtonClickListener:onClick");
            hideLoginView();
            mListener.onFinishLoginView(false);
        }
    }

    //================================================================================================================================
    public class LoginButtonClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            Log.d(TAG, "LoginButtonClickListener:onClick");
            Log.d(TAG, "Input User = " + mEditUser.getText());
            final String user = mEditUser.getText().toString();
            final String pass = mEditPass.getText().toString();
            new NasProtocolTask( (Activity) mContext, true) {
                // Written by doInBackground and read in onPostExecute, so the result crosses from
                // the background step to the UI step.
                boolean mResult;

                protected Integer doInBackground(Void... unused) {
                    mResult = login(user, pass);
                    return null;
                }

                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result, 0);
                    if (mResult) {
                        // Set before the dialog is shown so that its OK handler passes true to
                        // onFinishLoginView.
                        mRetFinishLoginView = true;
                        try {
                            mDialogSuccess.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }



                    } else {
                        try {
                            mDialogFail.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }.execute();
        }
    }

    //================================================================================================================================
    private class LoginTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Update checkbox and button states from the current input
            String user = mEditUser.getText().toString().trim();
            String pass = mEditPass.getText().toString();
            if(0 < user.length())
            {
                mCheckUser.setEnabled(true);
            }
            else
            {
                mCheckUser.setChecked(false);
                mCheckUser.setEnabled(false);

                mCheckPass.setChecked(false);
                mCheckPass.setEnabled(false);

                mCheckLogin.setChecked(false);
                mCheckLogin.setEnabled(false);
            }
            // The password option needs remember-user to be checked and a non-empty password,
            // since a password is only worth remembering with its user.
            if(true == mCheckUser.isChecked() &&
                    0 < pass.length())
            {
                mCheckPass.setEnabled(true);
            }
            else
            {
                mCheckPass.setChecked(false);
                mCheckPass.setEnabled(false);

                mCheckLogin.setChecked(false);
                mCheckLogin.setEnabled(false);
            }
            if(true == mCheckUser.isChecked() &&
                    true == mCheckPass.isChecked())
            {
                mCheckLogin.setEnabled(true);
            }
            else
            {
                mCheckLogin.setChecked(false);
                mCheckLogin.setEnabled(false);
            }
            if(0 < user.length() && 0 < pass.length())
            {
                mLoginExeButton.setEnabled(true);
            }
            else
            {
                mLoginExeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //================================================================================================================================
    public interface LoginManagerListener
    {
        void onLogout();
        void onFinishLoginView(Boolean ret);
    }
}
