/*
 * Checks that a login without an account needs no server. With permissions granted and the account
 * switch off, one click must start MainActivity directly, and that board must open with a single
 * BoardView page that is selected and on screen.
 */
package com.galredor.moafactory.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Switch;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.view.BoardView;
import com.galredor.moafactory.ui.main.MainActivity;
import com.galredor.moafactory.ui.pms.PMSHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login without an account (the switch off) goes straight to the whiteboard's first page. */
@RunWith(RobolectricTestRunner.class)
public class NoAccountLoginTest {

    @Test
    public void loginWithoutAccountShowsFirstPage() {
        // Without these permissions the click would lead to PMSActivity instead of MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PMSHandler.Permissions);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Switch) login.findViewById(R.id.id_switch_no_uid)).setChecked(false);
        SystemClock.sleep(2000);
        login.findViewById(R.id.id_button_login).performClick();

        // This is read right after the click with no wait. In this case the test expects the login
        // to start MainActivity during the click itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the tasks that MainActivity posted while it was being set up, so the fragment and
        // its first page exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        DocsFragment docs = DocsFragment.mThis;
        // A fresh board has exactly one page, and it is selected.
        assertEquals(1, docs.getPageCount());
        assertEquals(0, docs.getCurrentPageIndex());
        assertTrue(docs.mUserDocsManage.getDocsListManage().findView(0) instanceof BoardView);
        assertTrue(docs.mUserDocsManage.getDocsListManage().findView(0).isShown());
    }
}
