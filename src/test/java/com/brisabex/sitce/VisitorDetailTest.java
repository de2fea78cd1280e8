/*
 * Robolectric tests of the visitor detail screen, with the loopback ShowServer, a fresh install
 * and exhibitor KEY1 set up before each test. The first test opens a stored visitor from the
 * History list and checks the shown fields and the call button. It then saves a remark through the
 * confirmation dialog, waits until the upload is counted as sent, and checks both the server
 * record and the local row. The second test opens the detail through its own activity, recreates
 * it, and checks that it holds one detail view and that a visitor without a phone starts no
 * dialler.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.controllers.VisitorDetailViewController;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.fragments.HistoryFragment;
import com.brisabex.sitce.fragments.VisitorDetailFragment;
import com.brisabex.sitce2015.R;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class VisitorDetailTest {
    ShowServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.server();
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
    }

    @Test
    public void showsTheVisitorSavesTheRemarkUploadsItAndCloses() throws Exception {
        Calendar scanned = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of now in place, so time carries them; the expected
        // Date "2024-03-01 15:00:00" has seconds precision and is read in the default time zone,
        // as the calendar is.
        scanned.set(2024, Calendar.MARCH, 1, 15, 0, 0);
        String time = "" + scanned.getTimeInMillis();
        // Ann is the only visitor, so she is row 0 of the History list below.
        Support.visitor("Ann", "ann@example.com", time, "true", "Company", "Acme", "phone", "555-0100", "RegisterID", "R-77");
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabBarTest.shown(tabBar);
        ListView table = tabBar.findViewById(R.id.table);
        // Clicks row 0 with no row view, which reaches the list's item click listener.
        table.performItemClick(null, 0, 0);
        // Throws ClassCastException if the click did not push the detail screen.
        VisitorDetailFragment detail = (VisitorDetailFragment) TabBarTest.shown(tabBar);

        assertEquals("Ann", text(detail, R.id.name));
        assertEquals("Acme", text(detail, R.id.visitor_company));
        assertEquals("555-0100", text(detail, R.id.tv_contact));
        assertEquals("R-77", text(detail, R.id.tv_register_id));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
        // Robolectric's package manager resolves no activity for ACTION_DIAL unless one is
        // registered, so a fake dialler is added for exactly this tel:555-0100 intent.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
        shadowOf(tabBar.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        detail.getView().findViewById(R.id.ll_call).performClick();
        // Only the data is compared: the tel: URI built from Ann's phone field.
        assertEquals(dial.getData(), shadowOf(tabBar).getNextStartedActivity().getData());

        ((EditText) detail.getView().findViewById(R.id.remarkField)).setText("Wants a demo");
        // Saving opens an alert; its positive button confirms the save.
        detail.getView().findViewById(R.id.saveRemarktBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Polls until one visitor row counts as sent, which shows the upload has completed.
        Support.await(() -> "1".equals(GetDataFromSQL.getDateSendCount(tabBar, "brisabexVisitorList", "true")));
        Map<String, String> record = server.received.get(0);
        // The app wraps the remark in "$${" and "}$$" before sending it.
        assertEquals("$${Wants a demo}$$", record.get("Remark"));
        assertEquals("2024-03-01 15:00:00", record.get("Date"));
        // The remark is also kept in the local visitor row.
        assertEquals("Wants a demo", GetDataFromSQL.getUserNo(tabBar, "Ann").remark);
        // After the save the detail screen is closed and History shows again.
        assertTrue(TabBarTest.shown(tabBar) instanceof HistoryFragment);
    }

    @Test
    public void aRecreatedScreenShowsOneDetailAndAVisitorWithoutPhoneIsNotDialled() throws Exception {
        // Bob is given no Company, phone or RegisterID pairs, so he has no phone number.
        Support.visitor("Bob", "bob@example.com", "2000", "true");
        Intent intent = new Intent(Support.context(), VisitorDetailViewController.class).putExtra("Name", "Bob")
                .putExtra("Email", "bob@example.com").putExtra("timestamp", "2000").putExtra("time2", "");
        // recreate() destroys and rebuilds the activity as on a configuration change; the check
        // below fails if the restored detail and a newly added one both end up in the container.
        VisitorDetailViewController screen = Robolectric.buildActivity(VisitorDetailViewController.class, intent).setup()
                .recreate().get();
        ViewGroup content = screen.findViewById(R.id.view);
        assertEquals(1, content.getChildCount());

        content.findViewById(R.id.ll_call).performClick();
        // With no phone number the call button starts no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Reads the text of a TextView inside a fragment's view; a missing id gives a
     * NullPointerException.
     */
    static String text(android.support.v4.app.Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
