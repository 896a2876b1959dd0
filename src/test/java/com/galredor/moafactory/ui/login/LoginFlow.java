/*
 * Helpers shared by the login tests: they start the account server on loopback, point the app at
 * it, and drive LoginActivity as a user would. A test calls startServer first, because it sets the
 * process-wide Config.serverUrl that the login's requests use. It then calls login, and then
 * nextStarted, which keeps running the main looper until the server has answered and the login has
 * started its next screen. waitUntil is the polling loop the others rely on.
 */
package com.galredor.moafactory.ui.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Switch;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.main.MainActivity;
import com.galredor.moafactory.ui.pms.PMSHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/** Shared steps of the login tests: the account server stand-in, a login as a user types it, waits. */
public class LoginFlow {
    // The admin account OWTMoaHandler signs in with, and the users of stubs/accountserver/seed.sql.
    public static final String ADMIN_EMAIL = "admin@company.example";
    public static final String ADMIN_PASSWORD = "PASSWORD_PLACEHOLDER";
    public static final String TUTOR_ID = "tutor@school1.example";
    public static final String TUTOR_PASSWORD = "tutor1pw";
    public static final String TUTOR_NAME = "Tutor One";
    public static final String STUDENT_ID = "student@school1.example";
    public static final String STUDENT_PASSWORD = "student1pw";

    /** Starts the stand-in on a free loopback port with the seed users and points the app at it. */
    public static AccountServer startServer() throws Exception {
        // Port 0 lets the server take any free port. getPort reports the actual port, so the URL
        // below is built only after start has run.
        AccountServer server = new AccountServer(0, ADMIN_EMAIL, ADMIN_PASSWORD, "stubs/accountserver/seed.sql").start();
        // Static and process-wide, so every later request in the same test process goes to this
        // server until something else sets the field.
        Config.serverUrl = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    /** A login screen with permissions granted, the account switch on, id and password typed, login clicked. */
    public static LoginActivity login(String uid, String pwd) {
        // Granted up front. Without these permissions the login click opens PMSActivity instead,
        // as PMSActivityTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PMSHandler.Permissions);
        // setup runs create, start, resume and visible, so the views below exist and can be
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Switch) login.findViewById(R.id.id_switch_no_uid)).setChecked(true);
        ((EditText) login.findViewById(R.id.id_edit_uid)).setText(uid);
        ((EditText) login.findViewById(R.id.id_edit_pwd)).setText(pwd);
        // Robolectric's SystemClock.sleep moves the emulated clock forward instead of blocking, so
        // the click below lands 2 s after the screen was set up.
        SystemClock.sleep(2000);
        login.findViewById(R.id.id_button_login).performClick();
        return login;
    }

    /** The next activity the login starts, once its requests to the server have answered. */
    public static Intent nextStarted(LoginActivity login) {
        // peek leaves the intent queued. The get below then takes it, so a later call sees only
        // the activities started after this one.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; fails after about 10 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Each pass runs the main looper first, so work posted by background threads is handled
        // before the condition is read.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The check comes after the condition test, so a condition that becomes true on the
            // last pass still succeeds. At 1000 passes of at least 10 ms each, the wait gives up
            // after about 10 s.
            assertTrue("timed out", i < 1000);
            try {
                // This is a real sleep, not an emulated one, so threads talking to the server get
                // time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the whiteboard the login started and checks its first page is on screen. */
    public static void assertWhiteboardShown(Intent main) {
        // The login's intent is passed on, so MainActivity sees the same extras the login put in
        // it.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // DocsFragment.mThis is the fragment MainActivity just created. View 0 is the first page.
        assertTrue(DocsFragment.mThis.mUserDocsManage.getDocsListManage().findView(0).isShown());
    }
}
