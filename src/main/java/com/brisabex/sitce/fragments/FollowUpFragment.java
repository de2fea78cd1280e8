/*
 * Lets the user tick which of the exhibitor's products and actions apply to one visitor, then
 * records the choices and opens that visitor's detail screen. onCreate takes the visitor's name,
 * email, timestamp and id from the host activity's intent. onCreateView looks up what is already
 * stored for that name and timestamp and builds two checkable sections from the exhibitor's lists.
 * The Next button walks each section's check list, queues one upload request and inserts one local
 * row per ticked item, stores the '^'-joined ids, and starts the detail screen for a result. When
 * that request code comes back, the host activity finishes.
 */
package com.brisabex.sitce.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brisabex.sitce.controllers.VisitorDetailViewController;
import com.brisabex.sitce.db.Action;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Product;
import com.brisabex.sitce.utilities.Const;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.views.cells.FollowUpCellAdapter;
import com.brisabex.sitce.views.cells.base.SeparatedListAdapter;
import com.brisabex.sitce2015.R;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FollowUpFragment extends BaseFragment {

    ListView table;
    SeparatedListAdapter adapter;

    /**
     * Visitor identity from the host activity's extras; all four stay null when there are no
     * extras, and name with timestamp keys every lookup and write below.
     */
    String visitorId, timestamp, name, email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the host activity's intent, not fragment arguments, so the activity itself must be
        // started with these extras.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {

            name = bundle.getString(DatabaseHandler.FIELD_VISITOR_NAME);
            email = bundle.getString(DatabaseHandler.FIELD_VISITOR_EMAIL);
            timestamp = bundle.getString(DatabaseHandler.timestamp);
            visitorId = bundle.getString("visitorId");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, not resultCode, so any return from the detail screen
        // closes this activity too.
        if (requestCode == Const.backFromDetailCode) {
            getActivity().finish();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.followup_fragment, container, false);

        table = (ListView) v.findViewById(R.id.table);
        adapter = new SeparatedListAdapter(getActivity());

        // Both lookups key on name plus timestamp, the same pair later passed to the detail
        // screen.
        List<Action> action = GetDataFromSQL.getActionTimeOutList(getActivity(), name, timestamp);
        List<Product> product = GetDataFromSQL.getProductTimeOutList(getActivity(), name, timestamp);

        String products = "";
        if (product != null)
            for (int i = 0; i < product.size(); i++) {
                // Names are joined with no separator: stored products "Pump" and "Valve" give
                // "PumpValve", and none gives "". The string is handed to FollowUpCellAdapter
                // together with the full exhibitor list.
                products = products + product.get(i).name;
            }

        System.out.println("--->products:" + products);

        String actions = "";
        if (action != null)
            for (int i = 0; i < action.size(); i++) {
                actions = actions + action.get(i).name;
            }

        System.out.println("--->actions:" + actions);

        // Section order is relied on later: the Next handler casts section 0 as the product
        // adapter and section 1 as the action adapter.
        adapter.addSection("VISITOR ENQUIRED THE FOLLOWING PRODUCT:", new FollowUpCellAdapter(getActivity(),
                DatabaseHandler.getInstance().getExhibitorProducts(), products));
        adapter.addSection("ACTIONS TO BE TAKEN:", new FollowUpCellAdapter(getActivity(), DatabaseHandler
                .getInstance().getExhibitorActions(), actions));

        table.setAdapter(adapter);

        Button btn = (Button) v.findViewById(R.id.nextBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logged-in user's "id" becomes exhibitorQRCode in every queued request; it
                // must be stored as a String or this cast throws.
                String exhibitorId = (String) DatabaseHandler.getInstance().getUser().get("id");

                FollowUpCellAdapter productAdapter = (FollowUpCellAdapter) adapter.getAdapter(0);
                // The check list maps Integer row positions to Booleans; each key is used as an
                // index into getExhibitorProducts, the list the section was built from, so both
                // must stay in the same order.
                JSONObject productCheckList = productAdapter.getCheckList();
                JSONArray productList = DatabaseHandler.getInstance().getExhibitorProducts();
                JSONArray checkedProductList = new JSONArray();
                String productIds = "", actionIds = "";

                for (Object index : productCheckList.keySet()) {
                    if ((boolean) productCheckList.get(index)) {
                        JSONObject productData = (JSONObject) productList.get((Integer) index);
                        String productId = (String) productData.get("id");
                        checkedProductList.add(productData);

                        // add request

                        JSONObject unpost = new JSONObject();
                        unpost.put("aproduct", productId);
                        unpost.put("visitorQR", visitorId);
                        unpost.put("exhibitorQRCode", exhibitorId);
                        unpost.put("URL", "saveFavouriteProducts");
                        DatabaseHandler.getInstance().addUnpost(unpost);

                        // Local copy of the choice, stamped with the visitor's name, email and
                        // original timestamp.
                        ContentValues values = new ContentValues();

                        values.put("id", productId);
                        values.put("name", (String) productData.get("name"));
                        values.put("visitorName", name);
                        values.put("visitorEmail", email);
                        values.put("time", timestamp);

                        // Each id gets a leading caret, in the check list's iteration order: ids 5
                        // then 9 give "^5^9".
                        productIds += "^" + productId;
                        GetDataFromSQL.insertProduct(getActivity(), values);

                    }

                }

                // Mirrors the product loop for section 1, with key "Anaction" and the request
                // marked saveFavouriteActions.
                FollowUpCellAdapter actionAdapter = (FollowUpCellAdapter) adapter.getAdapter(1);
                JSONObject actionCheckList = actionAdapter.getCheckList();
                JSONArray actionList = DatabaseHandler.getInstance().getExhibitorActions();
                JSONArray checkedActionList = new JSONArray();
                for (Object index : actionCheckList.keySet()) {
                    if ((boolean) actionCheckList.get(index)) {
                        JSONObject actionData = (JSONObject) actionList.get((Integer) index);
                        String actionId = (String) actionData.get("id");
                        checkedActionList.add(actionData);

                        // add request
                        JSONObject unpost = new JSONObject();
                        unpost.put("Anaction", actionId);
                        unpost.put("visitorQR", visitorId);
                        unpost.put("exhibitorQRCode", exhibitorId);
                        unpost.put("URL", "saveFavouriteActions");
                        DatabaseHandler.getInstance().addUnpost(unpost);

                        ContentValues values = new ContentValues();
                        values.put("id", actionId);
                        values.put("name", (String) actionData.get("name"));
                        values.put("visitorName", name);
                        values.put("visitorEmail", email);
                        values.put("time", timestamp);

                        actionIds += "^" + actionId;
                        GetDataFromSQL.insertAction(getActivity(), values);
                    }
                }

                // Drop the leading caret, "^5^9" becoming "5^9"; the empty check matters because
                // substring(1) on "" throws.
                if (actionIds != null && !"".equals(actionIds)) {
                    actionIds = actionIds.substring(1);
                }

                if (productIds != null && !"".equals(productIds)) {
                    productIds = productIds.substring(1);
                }
                // Both joined strings are stored against this timestamp; either may be empty when
                // nothing in its section was ticked.
                GetDataFromSQL.UpdatecorpitProductList(getActivity(), productIds, actionIds, timestamp);

                // DatabaseHandler receives the full JSON objects of the ticked items, not just
                // their ids.
                DatabaseHandler.getInstance().addProductAndActionForVisitor(name, email, timestamp, checkedProductList,
                        checkedActionList);

                Intent fIntent = new Intent(getActivity(), VisitorDetailViewController.class);
                fIntent.putExtra(DatabaseHandler.FIELD_VISITOR_NAME, name);
                fIntent.putExtra(DatabaseHandler.FIELD_VISITOR_EMAIL, email);

                String strTime = timestamp;
                // time2 gets the latest stored time for this name and timestamp when the query
                // returns a non-empty value, else the original timestamp; the timestamp extra
                // always stays the original.
                String sqlTime = GetDataFromSQL.getLastTime(getActivity(), name, timestamp);
                if (sqlTime != null && !"".equals(sqlTime)) {
                    strTime = sqlTime;
                }
                fIntent.putExtra(DatabaseHandler.timestamp, timestamp);
                fIntent.putExtra("time2", strTime);

                // Started for a result so onActivityResult can close this activity when the user
                // comes back.
                startActivityForResult(fIntent, Const.backFromDetailCode);
            }
        });

        return v;
    }
}
