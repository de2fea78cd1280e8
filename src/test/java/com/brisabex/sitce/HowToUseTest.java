package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.brisabex.sitce.controllers.HowToUseViewController;
import com.brisabex.sitce.controllers.LoginViewController;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HowToUseTest {

    @Before
    public void setUp() throws Exception {
        Support.server();
        Support.freshInstall();
    }

    static HowToUseViewController open() {
        HowToUseViewController howTo = Robolectric.buildActivity(HowToUseViewController.class).setup().get();
        // Idling runs the tasks posted to the main looper during setup, so the screen's text is in
        // place before any assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return howTo;
    }

    @Test
    public void showsHelpStoresTheServersManualAndLoginOpensTheLoginScreen() throws Exception {
        HowToUseViewController howTo = open();
        assertTrue(((TextView) howTo.findViewById(R.id.text)).getText().toString().startsWith("How to use:"));

        // The manual is stored by background work, so it is polled for rather than read straight
        // after the screen is created.
        Support.await(() -> DatabaseHandler.getInstance().getManual() != null);
        // The service's $-escaped HTML comes back as the body's markup.
        assertTrue(DatabaseHandler.getInstance().getManual(),
                DatabaseHandler.getInstance().getManual().startsWith("<p><b>Exhibitor manual</b> for the show</p><p>1. Log in"));
        assertTrue(DatabaseHandler.getInstance().getManual().contains("visitor's badge.<br></br>3."));

        howTo.findViewById(R.id.loginBtn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(howTo).getNextStartedActivityForResult();
        assertEquals(LoginViewController.class.getName(), login.intent.getComponent().getClassName());
    }

    /** The login screen returns once the tab bar it opened is left. */
    static int answerAfterLogin() {
        HowToUseViewController howTo = open();
        howTo.findViewById(R.id.loginBtn).performClick();
        // Hands RESULT_CANCELED back for the login intent that was just started. The screen must
        // then finish, and its own result code is what its caller sees.
        shadowOf(howTo).receiveResult(shadowOf(howTo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(howTo.isFinishing());
        return shadowOf(howTo).getResultCode();
    }

    @Test
    public void answersTheSplashByWhetherAUserIsStored() throws Exception {
        // With no user stored the answer is RESULT_OK. Once an exhibitor is stored, the same path
        // answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, answerAfterLogin());
        Support.loggedInExhibitor("KEY1");
        assertEquals(Activity.RESULT_CANCELED, answerAfterLogin());
    }
}
