package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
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
        GetDataFromSQL.insertProduct(Support.context(), enquiry);
        GetDataFromSQL.insertAction(Support.context(), enquiry);
        tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabBarTest.shown(tabBar);
        table = tabBar.findViewById(R.id.table);
    }

    String row(int position) {
        return ((TextView) table.getAdapter().getView(position, null, table).findViewById(R.id.lbl1)).getText().toString();
    }

    @Test
    public void listsOneRowPerVisitorAndOpensItsDetail() throws Exception {
        assertEquals(2, table.getAdapter().getCount());
        assertEquals("Bob", row(0));
        assertEquals("Ann", row(1));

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
        shadowOf(table).populateItems();
        tabBar.findViewById(R.id.editBtn).performClick();
        View cell = table.getChildAt(1);
        cell.findViewById(R.id.inflatedDeleteIcon).performClick();
        cell.findViewById(R.id.inflatedDeleteBtn).performClick();

        assertEquals("You have deleted \"Ann\" from your History.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, table.getAdapter().getCount());
        assertEquals("Bob", row(0));
        assertEquals(null, GetDataFromSQL.getUserNo(tabBar, "Ann"));
        assertTrue(GetDataFromSQL.getProductList(tabBar).isEmpty());
        assertTrue(GetDataFromSQL.getActionList(tabBar).isEmpty());
    }
}
