/*
 * Exercises the login screen's two refusals: the server rejects the typed key, and no network is
 * active. setUp() builds the screen on a fresh install, drains the looper and types a key. Each
 * test then only clicks, checks the toast and checks that no user was stored.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.brisabex.sitce.controllers.LoginViewController;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    LoginViewController login;

    @Before
    public void setUp() throws Exception {
        Support.server();
        Support.freshInstall();
        login = Robolectric.buildActivity(LoginViewController.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.keyField)).setText("SOME-KEY");
    }

    @Test
    public void theServerRefusesTheKeyAndTheUserStaysOnTheScreen() throws Exception {
        login.findViewById(R.id.loginBtn).performClick();

        // The refusal comes back from the server, so the toast is awaited. Afterwards nothing is
        // stored, the screen stays open and no other screen has been started.
        Support.await(() -> "Invalid license key.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DatabaseHandler.getInstance().getUser());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineAsksForAConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. The toast is checked without waiting, so the
        // connection check happens during the click, before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.loginBtn).performClick();

        assertEquals("Please check your connection.", ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseHandler.getInstance().getUser());
    }
}
