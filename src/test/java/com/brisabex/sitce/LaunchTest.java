package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brisabex.sitce.controllers.HowToUseViewController;
import com.brisabex.sitce.controllers.SplashViewController;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.utilities.DatabaseHandler;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    ShowServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.server();
        Support.freshInstall();
    }

    @Test
    public void launcherStoresSplashUploadsUnsentAndOpensHowToUse() throws Exception {
        // Only the preferences name is set, with no stored user; the LoginID checked below can
        // come only from it.
        Support.context().getSharedPreferences("user", 0).edit().putString("Name", "KEY1").commit();
        Calendar scanned = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds. They do no harm, because the uploaded Date
        // is compared only to the second.
        scanned.set(2024, Calendar.MARCH, 1, 15, 0, 0);
        Support.visitor("Ann", "ann@example.com", "" + scanned.getTimeInMillis(), "false", "remark", "hi");
        // The launch intent comes from the package's own manifest, so the splash is built the way
        // the launcher would start it.
        Intent launch = Support.context().getPackageManager().getLaunchIntentForPackage("com.brisabex.sitce2015");
        SplashViewController splash = Robolectric.buildActivity(SplashViewController.class, launch).setup().get();

        // Waits for both results at once: the stored splash image and exactly one row counted as
        // sent.
        Support.await(() -> DatabaseHandler.getInstance().getSplashString() != null
                && "1".equals(GetDataFromSQL.getDateSendCount(splash, "brisabexVisitorList", "true")));
        Map<String, String> record = server.received.get(0);
        // The QR code joins the row's id, which visitor() builds as QR- plus the name, with the
        // login ID, separated by a caret. The remark is sent wrapped in $${ and }$$.
        assertEquals("QR-Ann^KEY1", record.get("QRCode"));
        assertEquals("$${hi}$$", record.get("Remark"));
        assertEquals("KEY1", record.get("LoginID"));
        assertEquals("2024-03-01 15:00:00", record.get("Date"));

        // The next screen opens only after a delay, so the clock is advanced one second before the
        // started activity is read. Request code 101 is the code the splash uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(HowToUseViewController.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }
}
