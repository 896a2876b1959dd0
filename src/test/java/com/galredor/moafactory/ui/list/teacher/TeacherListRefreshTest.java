/*
 * Checks the teacher list's refresh button against the account server that setUp starts and
 * tearDown stops. Each test logs in as the student and builds TeacherListActivity from the intent
 * the login started. It waits until the one existing tutor is shown, then changes the server side
 * before pressing refresh. One test adds a second tutor through QueryAPI, and the other stops the
 * server so the refresh fails.
 */
package com.galredor.moafactory.ui.list.teacher;

import static com.galredor.moafactory.ui.login.LoginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.restapi.QueryAPI;
import com.galredor.moafactory.ui.base.ProgressAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import accountserver.AccountServer;

/** The teacher list's refresh button loads the list again from the account server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherListRefreshTest {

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
    public void refreshShowsTeacherAddedMeanwhile() {
        TeacherListActivity teachers = Robolectric.buildActivity(TeacherListActivity.class,
                nextStarted(login(STUDENT_ID, STUDENT_PASSWORD))).setup().get();
        GridView grid = teachers.findViewById(R.id.id_grid_teacher);
        waitUntil(() -> grid.getChildCount() == 1);

        // A second tutor of the school is added on the server, with the token the login holds.
        AtomicBoolean added = new AtomicBoolean();
        // The insert goes through QueryAPI with the login's token. onSuccess sets the flag, and
        // waitUntil blocks until the row exists on the server.
        QueryAPI.execute(1, "INSERT INTO user (identification, password, name, school, istutor)"
                + " VALUES ('tutor2@school1.example', 'tutor2pw', 'Tutor Two', 'school1', 1)", new IOWTListener() {
            @Override public void onSuccess(String data) { added.set(true); }
            @Override public void onFailure(int errorCode, String msg) {}
        });
        waitUntil(added::get);
        // Adding a tutor on the server does not change the grid by itself; only the refresh
        // reloads it.
        assertEquals(1, grid.getChildCount());

        teachers.findViewById(R.id.id_btn_refresh).performClick();
        waitUntil(() -> grid.getChildCount() == 2);
        // The new tutor is the second row, and its title has the form name(id).
        assertEquals("Tutor Two(tutor2@school1.example)",
                ((TextView) grid.getChildAt(1).findViewById(R.id.id_text_title)).getText().toString());
    }

    @Test
    public void failedRefreshClosesProgressAndEmptiesList() {
        TeacherListActivity teachers = Robolectric.buildActivity(TeacherListActivity.class,
                nextStarted(login(STUDENT_ID, STUDENT_PASSWORD))).setup().get();
        GridView grid = teachers.findViewById(R.id.id_grid_teacher);
        waitUntil(() -> grid.getChildCount() == 1);

        // The server goes away, so the refresh's request fails.
        mServer.stop();
        teachers.findViewById(R.id.id_btn_refresh).performClick();
        // The failed request closes the progress dialog and leaves the grid with no rows.
        waitUntil(() -> ProgressAlert.mProgress == null);
        assertEquals(0, grid.getChildCount());
    }
}
