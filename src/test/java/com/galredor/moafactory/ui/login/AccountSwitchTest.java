/*
 * Checks that the login screen's account switch, which starts checked, disables and greys the id
 * and password fields when turned off and restores them when turned back on.
 */
package com.galredor.moafactory.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import com.galredor.moafactory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account switch on the login screen greys and disables the id and password fields. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    @Test
    public void switchOffGreysAndDisablesFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Switch account = login.findViewById(R.id.id_switch_no_uid);
        EditText uid = login.findViewById(R.id.id_edit_uid);
        EditText pwd = login.findViewById(R.id.id_edit_pwd);
        assertTrue(account.isChecked());

        // The first click unchecks the switch, which disables both fields and sets their text
        // color to l_gray. The second click enables them again and sets the color back to black.
        account.performClick();
        assertFalse(uid.isEnabled());
        assertFalse(pwd.isEnabled());
        assertEquals(login.getColor(R.color.l_gray), uid.getCurrentTextColor());
        assertEquals(login.getColor(R.color.l_gray), pwd.getCurrentTextColor());

        account.performClick();
        assertTrue(uid.isEnabled());
        assertTrue(pwd.isEnabled());
        assertEquals(login.getColor(R.color.black), uid.getCurrentTextColor());
        assertEquals(login.getColor(R.color.black), pwd.getCurrentTextColor());
    }
}
