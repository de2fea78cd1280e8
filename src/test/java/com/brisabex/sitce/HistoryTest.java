/*
 * Tests the History tab of the tab bar under Robolectric. setUp gives a logged-in exhibitor three
 * scans, two of them Ann's, plus one product enquiry and one action enquiry at Ann's later scan.
 * It then opens TabBarActivity and reads the list in the content area. The tests cover the visitor
 * list and its detail screen, the products list, deleting in edit mode with reused row views, and
 * deleting as a visitor user.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.fragments.ProductDetailFragment;
import com.brisabex.sitce.fragments.VisitorDetailFragment;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    TabBarActivity tabBar;
    ListView table;

    @Before
    public void setUp() throws Exception {
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
        Support.visitor("Ann", "ann@example.com", "1000", "true");
        Support.visitor("Bob", "bob@example.com", "2000", "true");
        Support.visitor("Ann", "ann@example.com", "3000", "true");
        ContentValues enquiry = new ContentValues();
        enquiry.put("name", "Laser cutter");
        enquiry.put("visitorName", "Ann");
        enquiry.put("visitorEmail", "ann@example.com");
        enquiry.put("time", "3000");
        // The same values fill both the product row and the action row, so the detail screen can
        // show Laser cutter as the enquiry.
        GetDataFromSQL.insertProduct(Support.context(), enquiry);
        GetDataFromSQL.insertAction(Support.context(), enquiry);
        tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabBarTest.shown(tabBar);
        table = tabBar.findViewById(R.id.table);
    }

    /**
     * Reads the first label's text from a freshly built row view at that position.
     */
    String row(int position) {
        return ((TextView) table.getAdapter().getView(position, null, table).findViewById(R.id.lbl1)).getText().toString();
    }

    @Test
    public void listsOneRowPerVisitorAndOpensItsDetail() throws Exception {
        // Three scans give only two rows, so Ann's two scans share one row.
        assertEquals(2, table.getAdapter().getCount());
        assertEquals("Bob", row(0));
        assertEquals("Ann", row(1));

        // Position 1 is Ann's row. Her detail must show her email and the enquiry stored at her
        // 3000 scan.
        table.performItemClick(null, 1, 1);
        VisitorDetailFragment detail = (VisitorDetailFragment) TabBarTest.shown(tabBar);
        assertEquals("ann@example.com", VisitorDetailTest.text(detail, R.id.visitor_email));
        assertEquals("Laser cutter", VisitorDetailTest.text(detail, R.id.enquiryText));
    }

    @Test
    public void productsListFromTheirTableAndOpenTheStoredProduct() throws Exception {
        ContentValues product = new ContentValues();
        product.put("id", "P9");
        product.put("Name", "Press brake");
        product.put("timestamp", "4000");
        // The product goes into both the SQL product list and the JSON store, so the list can show
        // it and the detail can open the stored copy.
        GetDataFromSQL.insertcorpitProductList(tabBar, product);
        JSONObject stored = Support.item("P9", "Press brake");
        stored.put("Name", "Press brake");
        DatabaseHandler.getInstance().addProduct(stored);

        tabBar.findViewById(R.id.productBtn).performClick();
        assertEquals("Press brake", row(0));
        table.performItemClick(null, 0, 0);
        ProductDetailFragment detail = (ProductDetailFragment) TabBarTest.shown(tabBar);
        assertEquals("Press brake", VisitorDetailTest.text(detail, R.id.name));
    }

    @Test
    public void editThenDeleteRemovesTheVisitorWithItsActionsAndProducts() throws Exception {
        // populateItems lays out the child views so that getChildAt returns real cells.
        shadowOf(table).populateItems();
        tabBar.findViewById(R.id.editBtn).performClick();
        View cell = table.getChildAt(1);
        // Deleting takes two taps, the icon first and then the button, in that order.
        cell.findViewById(R.id.inflatedDeleteIcon).performClick();
        cell.findViewById(R.id.inflatedDeleteBtn).performClick();

        assertEquals("You have deleted \"Ann\" from your History.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, table.getAdapter().getCount());
        assertEquals("Bob", row(0));
        // Deleting Ann also removes her product and action rows, so getUserNo finds no Ann and
        // both tables are empty.
        assertEquals(null, GetDataFromSQL.getUserNo(tabBar, "Ann"));
        assertTrue(GetDataFromSQL.getProductList(tabBar).isEmpty());
        assertTrue(GetDataFromSQL.getActionList(tabBar).isEmpty());
    }

    @Test
    public void rowsShownAgainKeepTheirOwnDeleteState() throws Exception {
        shadowOf(table).populateItems();
        tabBar.findViewById(R.id.editBtn).performClick();
        View bob = table.getChildAt(0), ann = table.getChildAt(1);
        ann.findViewById(R.id.inflatedDeleteIcon).performClick();
        BaseAdapter adapter = (BaseAdapter) table.getAdapter();
        // Ann's cell, which showed her opened delete state, is then bound to Bob's row 0. It must
        // come back with the button hidden and the icon unselected.
        adapter.getView(0, bob, table);

        View reused = adapter.getView(0, ann, table);
        assertEquals(View.GONE, reused.findViewById(R.id.inflatedDeleteBtn).getVisibility());
        assertFalse(reused.findViewById(R.id.inflatedDeleteIcon).isSelected());
        // A new view for row 1 still has Ann's delete state, so its button deletes her.
        View fresh = adapter.getView(1, null, table);
        fresh.findViewById(R.id.inflatedDeleteBtn).performClick();
        assertEquals("You have deleted \"Ann\" from your History.", ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anotherUserDeletesFromTheStoredProductList() throws Exception {
        // Starts again from a fresh install with a visitor user instead of the exhibitor from
        // setUp, so the list shows the product kept in the JSON store.
        Support.freshInstall();
        DatabaseHandler.getInstance().setUser(DatabaseHandler.USER_VISITOR, Support.item("QR-V1", "Vic"));
        JSONObject stored = Support.item("P9", "Press brake");
        stored.put("Name", "Press brake");
        stored.put("timestamp", "4000");
        DatabaseHandler.getInstance().addProduct(stored);
        TabBarActivity visitorTabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabBarTest.shown(visitorTabs);
        ListView list = visitorTabs.findViewById(R.id.table);
        shadowOf(list).populateItems();

        visitorTabs.findViewById(R.id.editBtn).performClick();
        list.getChildAt(0).findViewById(R.id.inflatedDeleteIcon).performClick();
        list.getChildAt(0).findViewById(R.id.inflatedDeleteBtn).performClick();
        assertEquals("You have deleted \"Press brake\" from your History.", ShadowToast.getTextOfLatestToast());
        // The delete empties the store, so the product total drops to zero.
        assertEquals(0, DatabaseHandler.getInstance().getProductTotal());
    }
}
