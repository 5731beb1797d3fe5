/*
 * Checks on start that the application object is MyApplication and that the login screen has a
 * visible login button and two text fields for name and password. It also checks that each of its
 * two spinners holds exactly two entries.
 */
package com.galrarel.androidtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher leads to the login screen, created by the app that the manifest names. */
    @Test
    public void launcherOpensLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        LoginActivity login = AppTestSupport.openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        assertTrue(login.findViewById(R.id.use_name) instanceof EditText);
        assertTrue(login.findViewById(R.id.use_password) instanceof EditText);
        // Spinner counts come from their adapters, so adding or removing an entry in either
        // spinner fails this check.
        assertEquals(2, ((Spinner) login.findViewById(R.id.login_spinner)).getCount());
        assertEquals(2, ((Spinner) login.findViewById(R.id.spinner_type)).getCount());
    }
}
