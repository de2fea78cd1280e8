/*
 * Drives the follow-up screen end to end. It opens FollowUpViewController with a visitor's intent
 * extras and checks which products and actions start ticked from her earlier scan. It then ticks
 * one more action and presses next. Finally it checks the stored choices, the queued uploads and
 * the detail screen started for a result, and that the host finishes once that result arrives.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.sitce.controllers.FollowUpViewController;
import com.brisabex.sitce.controllers.VisitorDetailViewController;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    @Test
    public void ticksPreviousChoicesAndNextStoresTheTickedOnesAndOpensTheDetail() throws Exception {
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
        // Ann was scanned before, when she asked about the press brake; this is her second scan.
        Support.visitor("Ann", "ann@example.com", "1000", "true");
        Support.visitor("Ann", "ann@example.com", "2000", "false");
        // The earlier enquiry is stored at her first scan time, 1000, and that is what should tick
        // Press brake on her second scan at 2000.
        ContentValues before = new ContentValues();
        before.put("id", "P2");
        before.put("name", "Press brake");
        before.put("visitorName", "Ann");
        before.put("time", "1000");
        GetDataFromSQL.insertProduct(Support.context(), before);

        Intent intent = new Intent(Support.context(), FollowUpViewController.class).putExtra("Name", "Ann")
                .putExtra("Email", "ann@example.com").putExtra("timestamp", "2000").putExtra("visitorId", "QR-Ann");
        FollowUpViewController host = Robolectric.buildActivity(FollowUpViewController.class, intent).setup().get();
        // Idling the main looper runs the queued fragment add before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView table = host.findViewById(R.id.table);
        // Header, two products, header, two actions.
        assertEquals(6, table.getAdapter().getCount());
        // Position 3 is the second header, coming after header 0 and product rows 1 and 2.
        assertEquals("ACTIONS TO BE TAKEN:", ((TextView) table.getAdapter().getView(3, null, table)).getText());
        assertFalse(check(table, 1).isChecked());
        // Position 2 is Press brake, ticked from the enquiry at 1000. Position 5 is the second
        // action, ticked here by hand.
        assertTrue(check(table, 2).isChecked());
        check(table, 5).setChecked(true);

        host.findViewById(R.id.nextBtn).performClick();
        // Only the ticked rows are saved, under the current scan time 2000, and the visitor row's
        // products column must hold the product id P2.
        assertEquals("[Press brake]", names(GetDataFromSQL.getProductTimeThisList(host, "Ann", "2000")));
        assertEquals("[Send quotation]", names(GetDataFromSQL.getActionTimeThisList(host, "Ann", "2000")));
        assertEquals("P2", GetDataFromSQL.getUserNo(host, "Ann").products);
        // Two entries are expected in the unpost queue, matching the two ticked rows.
        assertEquals(2, DatabaseHandler.getInstance().getUnpostList().size());
        ShadowActivity.IntentForResult detail = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VisitorDetailViewController.class.getName(), detail.intent.getComponent().getClassName());
        // time2 must carry the earlier scan time, 1000, not the current 2000.
        assertEquals("1000", detail.intent.getStringExtra("time2"));

        // A cancelled result coming back from the detail screen must finish the follow-up host.
        shadowOf(host).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
    }

    /**
     * Builds a fresh row view at that position and returns its check box, so the state read comes
     * from the adapter and not from a reused view.
     */
    static CheckBox check(ListView table, int position) {
        return table.getAdapter().getView(position, null, table).findViewById(R.id.check);
    }

    /**
     * Turns a mix of Action and Product rows into their names; a row of any other type fails the
     * cast.
     */
    static String names(java.util.List<?> rows) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object row : rows) {
            names.add(row instanceof com.brisabex.sitce.db.Action ? ((com.brisabex.sitce.db.Action) row).name
                    : ((com.brisabex.sitce.db.Product) row).name);
        }
        return names.toString();
    }
}
