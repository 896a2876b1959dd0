/*
 * Runs the sign-in flow. It restores the saved credentials and the account-mode switch; on Login
 * it checks permissions, looks up the user, logs into the local gate and opens the main screen.
 * With Config.userAcccountOn off, the lookup and the local login are skipped and MainActivity
 * opens directly. Each asynchronous step reports through an IOWTListener whose callbacks switch to
 * the UI thread. Failures dismiss the progress dialog, re-enable the base view and show a message.
 * The chain runs: permissions, getUser, OWTLocalHandler.login, an optional teacher pick, then
 * MainActivity, whose return ends the whole process.
 */
package com.galredor.moafactory.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.gate.local.OWTLocalHandler;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.token.OWTAccessToken;
import com.galredor.moafactory.ui.base.ProgressAlert;
import com.galredor.moafactory.ui.list.teacher.TeacherListActivity;
import com.galredor.moafactory.ui.main.MainActivity;
import com.galredor.moafactory.ui.pms.PMSActivity;
import com.galredor.moafactory.ui.pms.PMSHandler;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the private preferences file that holds the keys id, pw and nua.
     */
    public static final String LOGIN_PREF_KEY = "LOGIN_PREF";
    private Switch switchNUA;
    private EditText etUID;
    private EditText etPWD;
    /**
     * Time of the last accepted click. Login and Cancel share it, so one press blocks both for
     * Config.MIN_CLICK_INTERVAL.
     */
    private Long mLastClickTime = 0L;
    private RelativeLayout mBaseActivityView;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        applyColors();
        initControl();
    }

    @Override
    public void onStart() {
        Log.d("MOAFACTORY_LOG", "LoginActivity::onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MOAFACTORY_LOG", "LoginActivity::onStop()");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MOAFACTORY_LOG", "LoginActivity::onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MOAFACTORY_LOG", "LoginActivity::onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.d("MOAFACTORY_LOG", "LoginActivity::onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The stamp is refreshed only for clicks that pass the check, so repeated taps inside the
        // interval are dropped.
        if ( (SystemClock.elapsedRealtime() - mLastClickTime) > Config.MIN_CLICK_INTERVAL ) {
            if ( view.getId() == R.id.id_button_login ) {
                login();
            }
            else if ( view.getId() == R.id.id_button_cancel ) {
                finish();
            }
            mLastClickTime = SystemClock.elapsedRealtime();
        }
    }

    private void initControl() {

        mBaseActivityView = findViewById(R.id.id_base_activity_view);

        etUID = findViewById(R.id.id_edit_uid);
        etPWD = findViewById(R.id.id_edit_pwd);
        switchNUA = findViewById(R.id.id_switch_no_uid);

        SharedPreferences sharedPref = getSharedPreferences(LOGIN_PREF_KEY, Context.MODE_PRIVATE);
        if ( sharedPref != null ) {
            etUID.setText(sharedPref.getString("id", ""));
            etPWD.setText(sharedPref.getString("pw", ""));
            // On first run the defaults apply: empty id and password, and account mode on. The
            // mode is also copied into the static Config.userAcccountOn, which later steps read
            // instead of the switch.
            boolean nua = sharedPref.getBoolean("nua", true);
            // setChecked runs before the change listener is attached, so it triggers nothing. The
            // explicit onChangedUserAccountMode call at the end applies the restored mode to the
            // fields.
            switchNUA.setChecked(nua);
            Config.userAcccountOn = nua;
        }

        findViewById(R.id.id_button_login).setOnClickListener(this);
        findViewById(R.id.id_button_cancel).setOnClickListener(this);

        Switch nua = findViewById(R.id.id_switch_no_uid);
        nua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Config is static state, so loginEx and saveLoginInfo read the new mode without
                // looking at the switch.
                Config.userAcccountOn = isChecked;
                onChangedUserAccountMode();

                Log.d("MOAFACTORY_LOG", "LoginActivity::initControl() onCheckedChanged isChecked=" + switchNUA.isChecked());
                Log.d("MOAFACTORY_LOG", "LoginActivity::initControl() onCheckedChanged Config.userAcccountOn=" + Config.userAcccountOn);
            }
        });

        onChangedUserAccountMode();
    }

    private void applyColors() {
        getWindow().setStatusBarColor(getColor(R.color.window));
        getWindow().setNavigationBarColor(getColor(R.color.window));
    }

    private void onChangedUserAccountMode()
    {
        // In no-account mode the fields are greyed out and disabled but keep their text, and
        // saveLoginInfo then leaves the stored id and pw as they are.
        etUID.setTextColor(getColor(Config.userAcccountOn ? R.color.black : R.color.l_gray));
        etUID.setEnabled(Config.userAcccountOn);

        etPWD.setTextColor(getColor(Config.userAcccountOn ? R.color.black : R.color.l_gray));
        etPWD.setEnabled(Config.userAcccountOn);
    }

    private void login() {
        // Disabled for the whole flow. Each error path re-enables it, and so does gotoMain on
        // success.
        mBaseActivityView.setEnabled(false);

        //[Permission]
        if ( PMSHandler.check(this) ) {
            // When PMSHandler.check returns true, the permission screen opens first, and its
            // result callback then either continues with loginEx or exits.
            gotoPMS();
        }
        else {
            loginEx();
        }
    }

    private void loginEx() {
        if ( Config.userAcccountOn ) {
            ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_4), false);

            String uid = etUID.getText().toString();
            String pwd = etPWD.getText().toString();
            // Whitespace is trimmed here and again in saveLoginInfo, so the sent values and the
            // stored values match.
            uid = uid.trim();
            pwd = pwd.trim();

            getCID(uid, pwd);
        }
        else {
            gotoMain();
        }
    }

    private void gotoPMS() {
        Intent intent = new Intent(getApplicationContext(), PMSActivity.class);
        mPermissionActivityForResult.launch(intent);
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity is started; registering later in the flow would throw.
     */
    ActivityResultLauncher<Intent> mPermissionActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if( result.getResultCode() == Activity.RESULT_OK ) {
                        loginEx();
                    }
                    else {
                        mBaseActivityView.setEnabled(true);
                        // Any result other than RESULT_OK, including backing out, ends in a dialog
                        // whose OK finishes this activity.
                        alertExit( getString(R.string.IDS_STRING_17) );
                    }
                }
            });

    private void getCID(String uid, String pwd) {
        // A false return from getUser is handled here as a failure, with the same reset of the
        // dialog and the view that getCIDListener does.
        if (!OWTMoaHandler.instance().getUser(uid, pwd, getCIDListener)) {
            ProgressAlert.dismiss();
            mBaseActivityView.setEnabled(true);
            GlobalUtil.MessageBox(this, getString(R.string.app_name), getString(R.string.IDS_STRING_ERR_3));
        }
    }

    private IOWTListener getCIDListener = new IOWTListener() {
        @Override
        public void onSuccess(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The access token is released after the lookup, whether it succeeds or fails.
                    OWTAccessToken.Instance().release();
                    // The progress dialog stays up during the local login, and loginListener
                    // dismisses it.
                    gotoLogin();
                }
            });
        }

        @Override
        public void onFailure(int errorCode, String err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OWTAccessToken.Instance().release();
                    ProgressAlert.dismiss();
                    mBaseActivityView.setEnabled(true);
                    // Config.OWT_ERR_TUTUR_ID gets its own message, IDS_STRING_ERR_7; every other
                    // code shows IDS_STRING_ERR_3.
                    if (errorCode == Config.OWT_ERR_TUTUR_ID) {
                        GlobalUtil.MessageBox(LoginActivity.this, getString(R.string.app_name), getString(R.string.IDS_STRING_ERR_7));
                    } else {
                        GlobalUtil.MessageBox(LoginActivity.this, getString(R.string.app_name), getString(R.string.IDS_STRING_ERR_3));
                    }
                }
            });
        }
    };

    private void gotoLogin() {
        // The CID, UID and name are read from OWTMoaHandler's local record after getUser
        // succeeded. The password is the fixed Config.OWT_COMMON_PWD, not the one typed.
        OWTLocalHandler.instance().login(OWTMoaHandler.instance().getLocal().mCID, OWTMoaHandler.instance().getLocal().mUID, OWTMoaHandler.instance().getLocal().mName, Config.OWT_COMMON_PWD, loginListener);
    }

    private IOWTListener loginListener = new IOWTListener() {
        @Override
        public void onSuccess(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressAlert.dismiss();
                    // With account mode off, or for a user whose type is MOA_USERTYPE_OWNER, the
                    // user's own UID becomes the teacher UID and the teacher list is skipped.
                    // Other user types must pick a teacher first.
                    if (Config.userAcccountOn == false || OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER) {
                        BoardData.teacherUID = OWTMoaHandler.instance().getLocal().mUID;
                        gotoMain();
                    }
                    else {
                        selectTeacher();
                    }
                }
            });
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OWTAccessToken.Instance().release();
                    mBaseActivityView.setEnabled(true);
                    // Unlike a lookup failure, a local-login failure shows alertExit, so
                    // confirming it closes the login screen.
                    alertExit(getString(R.string.IDS_STRING_ERR_3));
                }
            });
        }
    };

    private void selectTeacher() {
        Intent intent = new Intent(getApplicationContext(), TeacherListActivity.class);
        mTeacherListActivityForResult.launch(intent);
    }

    ActivityResultLauncher<Intent> mTeacherListActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // RESULT_OK comes only from Yes in the teacher confirmation dialog.
                    if( result.getResultCode() == Activity.RESULT_OK ) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gotoMain();
                            }
                        });
                    }
                    else {
                        // Leaving the teacher list any other way ends the whole process, not just
                        // this screen.
                        closeApp();
                    }
                }
            });

    private void gotoMain() {
        Log.d("MOAFACTORY_LOG", "LoginActivity::gotoMain()");

        mBaseActivityView.setEnabled(true);
        // Credentials are saved only when a path reaches the main screen, so failed attempts never
        // overwrite the stored ones.
        saveLoginInfo();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        mMainActivityForResult.launch(intent);
    }

    private void saveLoginInfo() {
        SharedPreferences sharedPref = getSharedPreferences(LOGIN_PREF_KEY, Context.MODE_PRIVATE);
        if ( sharedPref != null ) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if ( editor != null ) {
                // In account mode the trimmed id and password are stored as typed. Otherwise only
                // the mode flag is written, and the earlier id and pw remain.
                editor.putBoolean("nua", Config.userAcccountOn);
                if ( Config.userAcccountOn ) {
                    String uid = etUID.getText().toString();
                    String pwd = etPWD.getText().toString();
                    uid = uid.trim();
                    pwd = pwd.trim();
                    editor.putString("id", uid);
                    editor.putString("pw", pwd);
                }
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
            }
        }
    }

    ActivityResultLauncher<Intent> mMainActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Whatever MainActivity returns, the app ends.
                    closeApp();
                }
            });

    private void closeApp() {
        // finish alone would leave the process alive; System.exit(0) ends it, along with static
        // state such as Config and BoardData.
        finish();
        System.exit(0);
    }
    /**
     * Dismisses any progress dialog first. OK finishes only this activity, without the System.exit
     * that closeApp does.
     */
    protected void alertExit(String message) {
        ProgressAlert.dismiss();
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }
}
