/*
 * Logs in through LoginActivity against the AccountServer that setUp starts and tearDown stops,
 * with the LoginFlow helpers starting the screen and reading the next started activity. A tutor
 * goes straight to MainActivity. A student first picks a teacher in TeacherListActivity, whose
 * result is handed back to the login screen. Wrong passwords keep the login screen open with an
 * error dialog. One test uses its own HttpServer instead, so that the sign-in succeeds and the
 * follow-up call fails.
 */
package com.galredor.moafactory.ui.login;

import static com.galredor.moafactory.ui.login.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.gate.local.OWTLocalHandler;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.token.OWTAccessToken;
import com.galredor.moafactory.ui.list.teacher.TeacherListActivity;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import accountserver.AccountServer;

/** Login with an account through the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void newTutorGoesToWhiteboard() {
        LoginActivity login = login(TUTOR_ID, TUTOR_PASSWORD);

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the login, the tutor is also the board's teacher.
        assertEquals(TUTOR_ID, BoardData.teacherUID);
        assertWhiteboardShown(main);
        // The sign-in's tokens are not written to the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(OWTAccessToken.accessToken)
                || log.msg.contains(OWTAccessToken.refreshToken)));
    }

    @Test
    public void returningTutorSignsInWithSavedAccount() {
        nextStarted(login(TUTOR_ID, TUTOR_PASSWORD));

        // The second start fills in the saved id and password; the account and its school exist now.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TUTOR_ID, ((EditText) again.findViewById(R.id.id_edit_uid)).getText().toString());
        assertEquals(TUTOR_PASSWORD, ((EditText) again.findViewById(R.id.id_edit_pwd)).getText().toString());
        again.findViewById(R.id.id_button_login).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void newStudentChoosesTeacherThenWhiteboard() {
        LoginActivity login = login(STUDENT_ID, STUDENT_PASSWORD);

        Intent list = nextStarted(login);
        assertEquals(TeacherListActivity.class.getName(), list.getComponent().getClassName());
        TeacherListActivity teachers = Robolectric.buildActivity(TeacherListActivity.class, list).setup().get();
        GridView grid = teachers.findViewById(R.id.id_grid_teacher);
        // The list loads in the background, so the test waits until the one tutor row appears.
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(TUTOR_NAME + "(" + TUTOR_ID + ")",
                ((TextView) grid.getChildAt(0).findViewById(R.id.id_text_title)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.id_button_select).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's work is posted to the main looper, so it must run before the result
        // code and teacher id are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(teachers).getResultCode());
        assertEquals(TUTOR_ID, BoardData.teacherUID);

        // Handing the teacher list's result back to the login screen, for the same intent, makes
        // it start MainActivity.
        shadowOf(login).receiveResult(list, shadowOf(teachers).getResultCode(), shadowOf(teachers).getResultIntent());
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertWhiteboardShown(main);
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStays() {
        LoginActivity login = login(TUTOR_ID, "wrong");

        // The test waits for the androidx AlertDialog in particular, so no other kind of dialog
        // shown earlier counts.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.IDS_STRING_ERR_3), message.getText().toString());
        // The login screen stays open and starts no other activity.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedMeRequestAfterSignInReportsFailure() throws Exception {
        // A server whose sign-in answers but whose /api/auth/me fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean signin = ex.getRequestURI().getPath().equals("/api/auth/signin");
            byte[] out = (signin ? "{\"access_token\":\"a\",\"refresh_token\":\"r\",\"token_type\":\"Bearer\",\"expires_in\":3600}" : "{}").getBytes();
            ex.sendResponseHeaders(signin ? 200 : 500, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // serverUrl is process-wide and points the login at this server for the rest of the test.
        Config.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AtomicBoolean failed = new AtomicBoolean();
        // The login is called directly on OWTLocalHandler without the screen, and onFailure sets
        // the flag that the test waits for.
        OWTLocalHandler.instance().login("school1", TUTOR_ID, TUTOR_NAME, Config.OWT_COMMON_PWD, new IOWTListener() {
            @Override public void onSuccess(String data) {}
            @Override public void onFailure(int errorCode, String msg) { failed.set(true); }
        });
        try {
            waitUntil(failed::get);
        } finally {
            // The server is stopped in finally, so a timeout in waitUntil does not leave it
            // running.
            server.stop(0);
        }
    }
}
