/*
 * Covers a login with the permissions missing. The login must start PMSActivity, and that screen
 * requests the permissions when its button is pressed. answerPermissions answers the system
 * request the same way for every permission and passes PMSActivity's result back to the login. The
 * two tests then check the two outcomes: a grant continues to MainActivity, and a refusal shows an
 * alert whose OK ends the login.
 */
package com.galredor.moafactory.ui.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Switch;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.login.LoginActivity;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Login without the permissions goes through the permission screen and on by the system's answer. */
@RunWith(RobolectricTestRunner.class)
public class PMSActivityTest {

    /**
     * These fields are set by answerPermissions and read by the test that called it.
     */
    private LoginActivity mLogin;
    private Intent mPmsIntent;
    private PMSActivity mPms;

    // Login clicked without an account and without permissions; on the permission screen the
    // request button clicked and the system's dialog answered for every permission asked.
    private void answerPermissions(int answer) {
        // Unlike LoginFlow.login, no permissions are granted first, so the click must lead to
        // PMSActivity.
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Switch) mLogin.findViewById(R.id.id_switch_no_uid)).setChecked(false);
        // Moves the emulated clock 2 s on before the click, as LoginFlow does.
        SystemClock.sleep(2000);
        mLogin.findViewById(R.id.id_button_login).performClick();

        mPmsIntent = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(PMSActivity.class.getName(), mPmsIntent.getComponent().getClassName());
        mPms = Robolectric.buildActivity(PMSActivity.class, mPmsIntent).setup().get();
        mPms.findViewById(R.id.id_btn_request).performClick();

        // The request made by the screen's button, with its request code and the permissions it
        // asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(mPms).getLastRequestedPermission();
        // One result per requested permission, all with the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult alone does not change what Robolectric reports as
            // granted. The application's grant is what a later permission check sees.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        mPms.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // The screen finishes after either answer. Its result is then passed back through the
        // intent that started it, so the login gets it under its own request code.
        assertTrue(mPms.isFinishing());
        shadowOf(mLogin).receiveResult(mPmsIntent, shadowOf(mPms).getResultCode(), shadowOf(mPms).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedReturnsToLogin() {
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        // With every permission granted, check reports false, and the login goes on to the board.
        assertFalse(PMSHandler.check(mLogin));
        assertEquals(MainActivity.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedEndsLogin() {
        answerPermissions(PackageManager.PERMISSION_DENIED);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mLogin.getString(R.string.IDS_STRING_17), shadowOf(alert).getMessage().toString());
        // The login stays open until the alert is confirmed.
        assertFalse(mLogin.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mLogin.isFinishing());
    }
}
