/*
 * Checks storage rules below the screens under Robolectric. It covers the SQL helpers in
 * GetDataFromSQL, including values with quotes and their column mapping, and the JSON store in
 * DatabaseHandler for visitors, products and the unpost queue. It also covers the tick and edit
 * state kept by two cell adapters. Each test starts from a fresh install and uses the shared
 * DatabaseHandler instance.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.views.cells.FollowUpCellAdapter;
import com.brisabex.sitce.views.cells.HistoryCellAdapter;
import com.brisabex.sitce2015.R;

import java.lang.reflect.Field;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    Context context;
    DatabaseHandler store;

    @Before
    public void setUp() throws Exception {
        Support.freshInstall();
        context = Support.context();
        store = DatabaseHandler.getInstance();
    }

    @Test
    public void sqlValuesWithQuotesAreFoundUpdatedAndDeleted() {
        // Apostrophes in the name, email and remark check that finding, updating and deleting
        // still match rows whose text holds a quote.
        Support.visitor("O'Neil", "o'neil@example.com", "1000", "true", "remark", "old");
        GetDataFromSQL.UpdateUser(context, "it's fine", "O'Neil", "o'neil@example.com", "1000", true);
        assertEquals("it's fine", GetDataFromSQL.getUserByNameAndTime(context, "O'Neil", "1000").remark);
        assertEquals("true", GetDataFromSQL.getUserNo(context, "O'Neil").Send);
        GetDataFromSQL.UpdateUser(context, "changed", "O'Neil", "o'neil@example.com", "1000", false);
        // After the second update the visitor must still count exactly once in SendUserListRepeat.
        assertEquals(1, GetDataFromSQL.SendUserListRepeat(context).size());

        GetDataFromSQL.DeleteUser(context, "O'Neil", "o'neil@example.com");
        assertFalse(GetDataFromSQL.isUserAdded(context, "O'Neil", "o'neil@example.com"));
    }

    @Test
    public void everyVisitorQueryReadsPhoneAndRegisterIdFromTheirOwnColumns() {
        // The trailing pairs give phone and RegisterID values that each of the five reads below
        // must return unchanged.
        Support.visitor("Ann", "a", "1000", "false", "phone", "555-0100", "RegisterID", "R-77");
        // Five different queries read the same visitor row, and each must map the phone and
        // RegisterID columns to the matching fields.
        for (com.brisabex.sitce.db.User user : new com.brisabex.sitce.db.User[] { GetDataFromSQL.getUserList(context).get(0),
                GetDataFromSQL.getUserByNameAndTime(context, "Ann", "1000"), GetDataFromSQL.getUserListRepeat(context).get(0),
                GetDataFromSQL.SendUserListRepeat(context).get(0), GetDataFromSQL.getUserNo(context, "Ann") }) {
            assertEquals("555-0100 R-77", user.phone + " " + user.RegisterID);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void latestVisitorIsTheLatestMatchBeforeTheLimit() {
        // Timestamps are added out of order, so the answer cannot come from insertion order. Below
        // 100 the matches are 50, 30 and 70, and the latest is 70. Below 30 nothing matches, so
        // the limit is exclusive and the result is null.
        for (long time : new long[] { 50, 120, 30, 70 }) {
            JSONObject visitor = Support.item("QR-" + time, "Ann");
            visitor.put("Name", "Ann");
            visitor.put("Email", "a");
            visitor.put("timestamp", time);
            store.addVisitor(visitor);
        }
        assertEquals("QR-70", store.getLatestVisitorBefore("Ann", "a", "100").get("id"));
        assertNull(store.getLatestVisitorBefore("Ann", "a", "30"));
    }

    @Test
    public void lastTimeIsTheLatestEarlierScanOfThatName() {
        // Bob's scan at 2000 falls between Ann's two, so the lookup must filter by name. The
        // latest Ann scan before 2000 is 1000, and none comes before 1000 itself.
        Support.visitor("Ann", "a", "1000", "true");
        Support.visitor("Ann", "a", "3000", "true");
        Support.visitor("Bob", "b", "2000", "true");
        assertEquals("1000", GetDataFromSQL.getLastTime(context, "Ann", "2000"));
        assertNull(GetDataFromSQL.getLastTime(context, "Ann", "1000"));
        // Ann's row in getUserListRepeat must carry her newest timestamp, 3000. The check accepts
        // her row at index 0 or index 1.
        List<com.brisabex.sitce.db.User> latest = GetDataFromSQL.getUserListRepeat(context);
        assertEquals("3000", latest.get(0).Name.equals("Ann") ? latest.get(0).timestamp : latest.get(1).timestamp);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unpostQueueDropsAVisitorsEntriesAndSurvivesLogout() {
        JSONObject visitor = Support.item("QR-Ann", "Ann");
        visitor.put("Name", "Ann");
        visitor.put("Email", "a");
        visitor.put("timestamp", 1000L);
        store.addVisitor(visitor);
        // QR-Ann is queued twice, so removing Ann must drop every matching entry, not just the
        // first.
        for (String qr : new String[] { "QR-Ann", "QR-Bob", "QR-Ann" }) {
            JSONObject unpost = new JSONObject();
            unpost.put("visitorQR", qr);
            store.addUnpost(unpost);
        }
        // The lookup passes the timestamp as the string "1000" and must still find the visitor
        // stored with the long 1000L.
        assertEquals(visitor, store.getVisitorByName("Ann", "a", "1000"));

        store.removeVisitor("Ann", "a");
        assertFalse(store.isVisitorAdded("Ann", "a"));
        assertEquals("[{\"visitorQR\":\"QR-Bob\"}]", store.getUnpostList().toJSONString());

        // Setting a user and then clearing it with a null value must empty the user while keeping
        // the queue, so unposted favourites outlive a logout.
        store.setUser(DatabaseHandler.USER_EXHIBITOR, "KEY1");
        store.setUser(0, null);
        assertNull(store.getUser());
        assertEquals(1, store.getUnpostList().size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void productsGoToTheFrontAndAreFoundByTheirWholeCode() {
        // Each add goes to the front, so "third" ends up first. The codes 12 and A123 both contain
        // "12", so looking up 12 must match the whole code and return "first".
        store.addProduct(Support.item("12", "first"));
        store.addProduct(Support.item("A123", "second"));
        store.addProduct(Support.item("B9", "third"));
        assertEquals("third", ((JSONObject) store.getProductList().get(0)).get("name"));
        assertEquals("first", store.getProductByCode("12").get("name"));
        assertTrue(store.isProductAdded("B9"));
        store.removeProduct("B9");
        // Three products minus the removed B9 leaves two.
        assertEquals(2, store.getProductTotal());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void followUpTicksPreviousChoicesByNameUntilTheUserChangesThem() {
        JSONArray rows = new JSONArray();
        rows.add(Support.item("1", "Call back"));
        rows.add(Support.item("2", "Send quotation"));
        // The last argument names the earlier choices, and rows whose name matches it start
        // ticked.
        FollowUpCellAdapter adapter = new FollowUpCellAdapter(context, rows, "Call back");
        FrameLayout parent = new FrameLayout(context);
        CheckBox first = adapter.getView(0, null, parent).findViewById(R.id.check);
        assertTrue(first.isChecked());
        assertFalse(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.check)).isChecked());
        assertEquals(Boolean.TRUE, adapter.getCheckList().get(0));

        // Unticking through the check box changes the adapter's own state, so both a fresh view
        // and getCheckList show the change.
        first.setChecked(false);
        assertFalse(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.check)).isChecked());
        assertEquals(Boolean.FALSE, adapter.getCheckList().get(0));

        // A cell shown again for another row answers for that row.
        FollowUpCellAdapter recycled = new FollowUpCellAdapter(context, rows, "Send quotation");
        android.view.View cell = recycled.getView(0, null, parent);
        // "Send quotation" is row 1, so the reused cell must come back ticked for it. After
        // unticking, binding row 1 to the same cell again must show it unticked.
        CheckBox second = recycled.getView(1, cell, parent).findViewById(R.id.check);
        assertTrue(second.isChecked());
        second.setChecked(false);
        assertFalse(((CheckBox) recycled.getView(1, cell, parent).findViewById(R.id.check)).isChecked());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void deletedHistoryCellShiftsTheLaterEditStates() throws Exception {
        // Null arguments are enough because only the private edit-state list is used, and
        // reflection reaches that list.
        HistoryCellAdapter adapter = new HistoryCellAdapter(context, null, null);
        Field field = HistoryCellAdapter.class.getDeclaredField("editStateList");
        field.setAccessible(true);
        List<Integer> states = (List<Integer>) field.get(adapter);
        states.add(0);
        states.add(1);
        states.add(0);
        // Deleting cell 0 drops its state, so [0, 1, 0] becomes [1, 0]. Deleting what is now cell
        // 1 then leaves [1].
        adapter.cellDeleted(0);
        assertEquals("[1, 0]", states.toString());
        adapter.cellDeleted(1);
        assertEquals("[1]", states.toString());
    }
}
