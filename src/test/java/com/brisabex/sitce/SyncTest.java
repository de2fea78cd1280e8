/*
 * Tests the sync screen reached through More, which uploads the visitor rows not yet sent. setUp()
 * starts each test with a logged-in exhibitor and an empty server log. Rows are seeded before the
 * screen opens, so its counts include them. clickSync() presses the sync button and returns
 * whichever alert it raised: a confirmation or, with nothing to send, the all-synchronized
 * message.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.GetDataFromSQL;

import com.brisabex.sitce.fragments.SyncFragment;
import com.brisabex.sitce2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    ShowServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.server();
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
    }

    /**
     * Returns the latest alert dialog, so it must be called right after the click.
     */
    static AlertDialog clickSync(SyncFragment sync) {
        sync.getView().findViewById(R.id.saveRemarktBtn).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void showsCountsAndUploadsTheUnsentRecords() throws Exception {
        Support.visitor("Ann", "ann@example.com", "1000", "true");
        Support.visitor("Bob", "bob@example.com", "2000", "false");
        SyncFragment sync = (SyncFragment) MoreTest.open(R.id.ll_btn3);
        // The total counts both rows; synced counts only the one seeded with Send set to true.
        assertEquals("2", VisitorDetailTest.text(sync, R.id.visitorTotal));
        assertEquals("1", VisitorDetailTest.text(sync, R.id.visitorSynced));

        // The positive button confirms the upload. Only Bob's row is posted, keyed QR-Bob^KEY1;
        // Ann's row was already sent and is not sent again.
        clickSync(sync).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.await(() -> "2".equals(VisitorDetailTest.text(sync, R.id.visitorSynced)));
        assertEquals(1, server.received.size());
        assertEquals("QR-Bob^KEY1", server.received.get(0).get("QRCode"));
    }

    @Test
    public void aSyncLeftInTheBackgroundFinishesOnceAndASecondOneSendsNothingTwice() throws Exception {
        Support.visitor("Bob", "bob@example.com", "2000", "false");
        Support.visitor("Cy", "cy@example.com", "3000", "false");
        SyncFragment sync = (SyncFragment) MoreTest.open(R.id.ll_btn3);
        // Holding the server's record list keeps it from answering until the screen is left.
        synchronized (server.received) {
            // The first sync is confirmed and the dialog shown next is cancelled. A second sync is
            // then confirmed and the screen is left for the History tab, all while the server
            // cannot answer.
            clickSync(sync).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel();
            clickSync(sync).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TabBarActivity.getInstance().selectTab("History");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both rows end up sent. The extra half second gives any duplicate post time to arrive, so
        // exactly two records means each row was posted once.
        Support.await(() -> "2".equals(GetDataFromSQL.getDateSendCount(Support.context(), "brisabexVisitorList", "true")));
        Thread.sleep(500);
        assertEquals(2, server.received.size());
    }

    @Test
    public void offlineAsksForAConnection() throws Exception {
        Support.visitor("Bob", "bob@example.com", "2000", "false");
        SyncFragment sync = (SyncFragment) MoreTest.open(R.id.ll_btn3);
        ConnectivityManager cm = (ConnectivityManager) sync.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the confirmed sync gives a toast. Its text has no closing
        // full stop, unlike the login screen's toast.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        clickSync(sync).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.await(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNoRecordsAllIsSynchronized() throws Exception {
        SyncFragment sync = (SyncFragment) MoreTest.open(R.id.ll_btn3);
        // With no rows, the button goes straight to a message dialog without asking for
        // confirmation.
        AlertDialog dialog = clickSync(sync);
        assertEquals("All data are synchronized.", Shadows.shadowOf(dialog).getMessage());
    }
}
