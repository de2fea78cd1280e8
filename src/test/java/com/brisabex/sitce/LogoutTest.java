/*
 * Follows a logout from a logged-in start. The splash opens the tab bar, and logout is reached
 * through the More tab. A wrong password is refused. The right one clears the stored user, the
 * visitor rows and the products, and finishes the tab bar with RESULT_OK. That result is then
 * handed back to the splash by hand, and the splash answers by opening how-to-use again.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.brisabex.sitce.controllers.HowToUseViewController;
import com.brisabex.sitce.controllers.SplashViewController;
import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.fragments.LogoutFragment;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Fills in the fixed user ID and the given password, then clicks reset. The fragment must
     * already have its view.
     */
    static void logout(LogoutFragment logout, String password) {
        ((EditText) logout.getView().findViewById(R.id.Logout_useridField)).setText("admin");
        ((EditText) logout.getView().findViewById(R.id.Logout_passwordField)).setText(password);
        logout.getView().findViewById(R.id.Logout_resetBtn).performClick();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneUnlocksClearsAndShowsHowToUseAgain() throws Exception {
        Support.server();
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
        Support.visitor("Ann", "ann@example.com", "1000", "true");
        SplashViewController splash = Robolectric.buildActivity(SplashViewController.class).setup().get();
        // Advances the clock one second so that the splash's delayed start of the tab bar happens.
        // Its intent is kept so the result can be delivered later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult tabIntent = shadowOf(splash).getNextStartedActivityForResult();
        // MoreTest.open builds a tab bar of its own rather than the one the splash asked for. That
        // is why the splash's result is delivered by hand further down.
        LogoutFragment logout = (LogoutFragment) MoreTest.open(R.id.ll_btn2);
        TabBarActivity tabBar = TabBarActivity.getInstance();

        logout(logout, "wrong");
        assertEquals("Invalid user ID/password.", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseHandler.getInstance().getUser() != null);

        logout(logout, "PASSWORD_PLACEHOLDER");
        // The right password clears the user in the background. After that, the seeded sent row is
        // gone too and the product list is empty.
        Support.await(() -> DatabaseHandler.getInstance().getUser() == null);
        assertEquals("0", GetDataFromSQL.getDateSendCount(splash, "brisabexVisitorList", ""));
        assertTrue(DatabaseHandler.getInstance().getExhibitorProducts().isEmpty());
        assertTrue(tabBar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tabBar).getResultCode());

        // With RESULT_OK from the tab bar, the splash starts how-to-use with request code 101,
        // just as on a first launch.
        shadowOf(splash).receiveResult(tabIntent.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(HowToUseViewController.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }
}
