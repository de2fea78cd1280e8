/*
 * Robolectric tests of the tab bar screen, run against the loopback ShowServer that setUp starts
 * before each test, together with a fresh install and exhibitor KEY1 logged in. The first test
 * follows control from the splash screen into TabBarActivity, then through tab switches, pushed
 * screens and back presses. The second test queues two favourites in DatabaseHandler and checks
 * that starting the tab bar sends both to the server, in queue order, and empties the queue. The
 * static helper shown() is shared with VisitorDetailTest.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brisabex.sitce.controllers.SplashViewController;
import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.fragments.HistoryFragment;
import com.brisabex.sitce.fragments.MoreFragment;
import com.brisabex.sitce.fragments.SyncFragment;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import java.time.Duration;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    /**
     * Set in setUp; the second test reads its received list to see what the app posted.
     */
    ShowServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.server();
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
    }

    static Fragment shown(FragmentActivity activity) {
        // Advances the paused main looper one second of clock time, so that queued fragment
        // transactions and short delayed tasks have run before the content fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void splashOpensTabBarWhoseTabsShowAndPushedScreensPopBack() throws Exception {
        SplashViewController splash = Robolectric.buildActivity(SplashViewController.class).setup().get();
        // Lets whatever the splash screen posts within one second run, so that it has already
        // started the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(TabBarActivity.class.getName(), next.intent.getComponent().getClassName());
        // The splash screen must use startActivityForResult with request code 99; a plain
        // startActivity would leave next null.
        assertEquals(99, next.requestCode);

        // Built from the splash screen's own intent, so any extras it passed reach the tab bar.
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class, next.intent).setup().get();
        assertTrue(shown(tabBar) instanceof HistoryFragment);
        tabBar.findViewById(R.id.moreTab).performClick();
        assertTrue(shown(tabBar) instanceof MoreFragment);
        tabBar.findViewById(R.id.ll_btn3).performClick();
        assertTrue(shown(tabBar) instanceof SyncFragment);
        // Back pops the pushed Sync screen and shows More again, so pushed screens go on a back
        // stack.
        tabBar.onBackPressed();
        assertTrue(shown(tabBar) instanceof MoreFragment);
        // Pushes Sync a second time so that the tab switch below happens with a pushed screen
        // still on the stack.
        tabBar.findViewById(R.id.ll_btn3).performClick();
        shown(tabBar);
        tabBar.selectTab("History");
        assertTrue(shown(tabBar) instanceof HistoryFragment);
        // One back press finishing the activity shows that selecting the History tab left no
        // pushed screen behind.
        tabBar.onBackPressed();
        assertTrue(tabBar.isFinishing());
    }

    @Test
    public void queuedFavouritesReachTheServerAndLeaveTheQueue() throws Exception {
        JSONObject product = Support.item("P1", "Laser cutter"), action = Support.item("A1", "Call back");
        product.put("aproduct", "P1");
        product.put("URL", "saveFavouriteProducts");
        action.put("Anaction", "A1");
        action.put("URL", "saveFavouriteActions");
        // Both rows get the same visitor and exhibitor codes; product is queued first, action
        // second.
        for (JSONObject unpost : new JSONObject[] { product, action }) {
            unpost.put("visitorQR", "QR-Ann");
            unpost.put("exhibitorQRCode", "KEY1");
            DatabaseHandler.getInstance().addUnpost(unpost);
        }
        // Only the activity's startup runs here, so it is that startup that flushes the queue.
        Robolectric.buildActivity(TabBarActivity.class).setup();

        Support.await(() -> DatabaseHandler.getInstance().getUnpostList().isEmpty());
        // Exactly two records means neither favourite was sent twice.
        assertEquals(2, server.received.size());
        // The app sends visitorQR as VisitorQR and exhibitorQRCode as ExhibitorQRcode; the item id
        // and name are not sent; "to" is added by the server and names the SOAP method, which
        // matches the row's URL value.
        assertEquals("{aproduct=P1, VisitorQR=QR-Ann, ExhibitorQRcode=KEY1, to=saveFavouriteProducts}", server.received.get(0).toString());
        assertEquals("{Anaction=A1, VisitorQR=QR-Ann, ExhibitorQRcode=KEY1, to=saveFavouriteActions}", server.received.get(1).toString());
    }
}
