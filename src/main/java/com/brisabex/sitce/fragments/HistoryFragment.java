/*
 * Shows a history list in one HistoryCellAdapter, either of visitors or of products, with the type
 * field recording which (1 visitors, 0 products). Exhibitors get two toggle buttons that reload
 * records from GetDataFromSQL and turn each into a JSONObject row; other users see only
 * DatabaseHandler's product list. onResume replays the current toggle so the list is refreshed
 * each time the fragment shows, which relies on onCreateView having found the buttons first.
 * Tapping a row pushes a product or visitor detail fragment, the edit button reveals delete
 * buttons, and deletes go through deleteRow according to type.
 */
package com.brisabex.sitce.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.User;
import com.brisabex.sitce.db.brisabexProductList;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.views.cells.HistoryCellAdapter;
import com.brisabex.sitce.views.cells.HistoryCellWrapper;
import com.brisabex.sitce2015.R;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HistoryFragment extends BaseFragment implements HistoryCellAdapter.HistoryCellEditListener {

    HistoryCellAdapter adapter;
    ListView table;
    private Button editBtn;
    Button visitorBtn, productBtn;
    /**
     * Records last loaded from GetDataFromSQL; rows are built from them in order, so a row
     * position indexes them as well. product stays null for non-exhibitors, which deleteRow
     * checks.
     */
    List<User> users;
    List<brisabexProductList> product;
    /**
     * Starts at 1; onResume's fallback sets 0 for users without the toggle buttons.
     */
    int type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle buttons are visible only for exhibitors, so each branch replays that user's
        // last mode and reloads from the database; everyone else falls through to the last branch.
        if (productBtn.getVisibility() == View.VISIBLE && type == 0) {
            productBtn.performClick();

        } else if (visitorBtn.getVisibility() == View.VISIBLE && type == 1) {
            visitorBtn.performClick();

        } else {
            type = 0;
            // Non-exhibitors stay in product mode on DatabaseHandler's list, which is logged in
            // full before display.
            JSONArray arr = DatabaseHandler.getInstance().getProductList();
            Log.e("", arr.toJSONString());
            adapter.updateData(arr);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_fragment, container, false);

        editBtn = (Button) v.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editClicked(v);
            }
        });

        table = (ListView) v.findViewById(R.id.table);
        // No data yet; the first onResume fills the adapter.
        adapter = new HistoryCellAdapter(getActivity(), null, this);
        table.setAdapter(adapter);

        visitorBtn = (Button) v.findViewById(R.id.visitorBtn);
        productBtn = (Button) v.findViewById(R.id.productBtn);

        // Hidden unless the stored user is an exhibitor.
        visitorBtn.setVisibility(View.GONE);
        productBtn.setVisibility(View.GONE);

        JSONObject user = DatabaseHandler.getInstance().getUser();
        if (user != null) {
            // The stored "type" must be a Long, as json-simple parses whole numbers, or this cast
            // throws; with no stored user neither button appears.
            long userType = (long) user.get("type");

            if (userType == DatabaseHandler.USER_EXHIBITOR) {
                visitorBtn.setVisibility(View.VISIBLE);
                productBtn.setVisibility(View.VISIBLE);
                visitorBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        visitorBtn.setSelected(true);
                        productBtn.setSelected(false);

                        // Visitor mode: the fresh list is kept in users so deleteRow can index it
                        // by the same row position.
                        type = 1;
                        users = GetDataFromSQL.getUserListRepeat(getActivity());

                        JSONArray userJson = new JSONArray();

                        for (int i = 0; i < users.size(); i++) {
                            JSONObject obj = new JSONObject();

                            obj.put(DatabaseHandler.FIELD_VISITOR_NAME, users.get(i).Name);
                            obj.put(DatabaseHandler.FIELD_VISITOR_EMAIL, users.get(i).Email);
                            obj.put(DatabaseHandler.FIELD_VISITOR_COMPANY, users.get(i).Company);
                            obj.put(DatabaseHandler.FIELD_VISITOR_COUNTRY, users.get(i).Country);
                            obj.put(DatabaseHandler.FIELD_VISITOR_JOBTITLE, users.get(i).Jobtitle);
                            obj.put("timestamp", users.get(i).timestamp);
                            obj.put("id", users.get(i).id);
                            // add(i, obj) keeps JSON row i matched to users.get(i).
                            userJson.add(i, obj);
                        }

                        adapter.updateData(userJson);
                    }
                });
                productBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        visitorBtn.setSelected(false);
                        productBtn.setSelected(true);

                        // Product mode for exhibitors; product becomes non-null here, which steers
                        // deleteRow to its database branch.
                        type = 0;
                        product = GetDataFromSQL.getcorpitProductListListRepeat(getActivity());

                        JSONArray productJson = new JSONArray();

                        for (int i = 0; i < product.size(); i++) {
                            JSONObject obj = new JSONObject();

                            obj.put(DatabaseHandler.FIELD_PRODUCT_NAME, product.get(i).Name);
                            obj.put(DatabaseHandler.FIELD_PRODUCT_COMPANY, product.get(i).Company);
                            obj.put(DatabaseHandler.FIELD_PRODUCT_BOOTH, product.get(i).Booth);
                            obj.put(DatabaseHandler.FIELD_PRODUCT_CONTACT, product.get(i).Contact);
                            obj.put(DatabaseHandler.FIELD_PRODUCT_WEBSITE, product.get(i).Website);
                            obj.put("timestamp", product.get(i).timestamp);
                            obj.put("id", product.get(i).id);
                            // add(i, obj) keeps JSON row i matched to product.get(i).
                            productJson.add(i, obj);
                        }

                        adapter.updateData(productJson);
                    }
                });
            }
        }
        // The row position indexes the adapter's current data directly.
        table.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Product rows pass only their id; visitor rows pass name, email and timestamp,
                // with flag "false" and an empty time2.
                if (type == 0) {
                    ProductDetailFragment f = new ProductDetailFragment();
                    Bundle args = new Bundle();
                    JSONArray arr = (JSONArray) adapter.getData();
                    args.putSerializable("id", (String) ((JSONObject) arr.get(position)).get("id"));
                    gotoNextFragment(f, args, TabBarActivity.ANIMATION_PUSH);
                } else {
                    VisitorDetailFragment f = new VisitorDetailFragment();
                    Bundle args = new Bundle();
                    JSONArray arr = (JSONArray) adapter.getData();
                    JSONObject data = (JSONObject) arr.get(position);
                    args.putString(DatabaseHandler.FIELD_VISITOR_NAME, (String) data.get(DatabaseHandler.FIELD_VISITOR_NAME));
                    args.putString(DatabaseHandler.FIELD_VISITOR_EMAIL, (String) data.get(DatabaseHandler.FIELD_VISITOR_EMAIL));
                    // Concatenating with "" turns a missing timestamp into the text "null" rather
                    // than a null extra.
                    args.putString(DatabaseHandler.timestamp, data.get(DatabaseHandler.timestamp) + "");
                    args.putString("flag", "false");
                    args.putString("time2", "");
                    gotoNextFragment(f, args, TabBarActivity.ANIMATION_PUSH);
                }

            }
        });

        return v;
    }

    public void editClicked(View v) {
        // Flip edit mode, then apply it to every cell currently on screen, passing each its child
        // index; cells not on screen are not touched here.
        editBtn.setSelected(!editBtn.isSelected());

        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);

            if (editBtn.isSelected()) {
                adapter.showDeleteButton(cell, i, true);
            } else {
                adapter.hideDeleteButton(cell, true);
            }
        }
    }

    @Override
    public void onDeleteButtonClicked(View v) {
        // The delete button's tag is its cell, and the cell's tag is the HistoryCellWrapper
        // holding the row position.
        View cell = (View) v.getTag();
        HistoryCellWrapper wrapper = (HistoryCellWrapper) cell.getTag();
        int position = wrapper.getId();

        deleteRow(position);
    }

    /**
     * Products are removed by Name and visitors by Name plus Email, not by id; a product of
     * DatabaseHandler's list by its id. The list is then re-queried and rebuilt before the adapter
     * removes the cell.
     */
    @SuppressWarnings("unchecked")
    private void deleteRow(int position) {
        // Captured before the delete because the list is replaced afterwards; shown in the toast.
        String name = "";
        // delete data from database
        if (type == 0 && product == null) {
            // A user who is not an exhibitor sees DatabaseHandler's product list (see onResume).
            JSONObject row = (JSONObject) ((JSONArray) adapter.getData()).get(position);
            name = (String) row.get(DatabaseHandler.FIELD_PRODUCT_NAME);

            // Removed by id from DatabaseHandler, then the adapter takes the updated list
            // directly.
            DatabaseHandler.getInstance().removeProduct((String) row.get("id"));
            adapter.updateData(DatabaseHandler.getInstance().getProductList());
        } else if (type == 0) {
            name = product.get(position).Name;

            GetDataFromSQL.DeletecorpitProductList(getActivity(), product.get(position).Name);
            product = GetDataFromSQL.getcorpitProductListListRepeat(getActivity());

            JSONArray productJson = new JSONArray();

            // Same rebuild as the product button's handler, so row positions match the fresh list.
            for (int i = 0; i < product.size(); i++) {
                JSONObject obj = new JSONObject();

                obj.put(DatabaseHandler.FIELD_PRODUCT_NAME, product.get(i).Name);
                obj.put(DatabaseHandler.FIELD_PRODUCT_COMPANY, product.get(i).Company);
                obj.put(DatabaseHandler.FIELD_PRODUCT_BOOTH, product.get(i).Booth);
                obj.put(DatabaseHandler.FIELD_PRODUCT_CONTACT, product.get(i).Contact);
                obj.put(DatabaseHandler.FIELD_PRODUCT_WEBSITE, product.get(i).Website);
                obj.put("timestamp", product.get(i).timestamp);
                obj.put("id", product.get(i).id);
                productJson.add(i, obj);
            }

            adapter.updateData(productJson);
        } else {
            name = users.get(position).Name;

            GetDataFromSQL.DeleteUser(getActivity(), users.get(position).Name, users.get(position).Email);
            users = GetDataFromSQL.getUserListRepeat(getActivity());

            JSONArray userJson = new JSONArray();

            // Same rebuild as the visitor button's handler, so row positions match the fresh list.
            for (int i = 0; i < users.size(); i++) {
                JSONObject obj = new JSONObject();

                obj.put(DatabaseHandler.FIELD_VISITOR_NAME, users.get(i).Name);
                obj.put(DatabaseHandler.FIELD_VISITOR_EMAIL, users.get(i).Email);
                obj.put(DatabaseHandler.FIELD_VISITOR_COMPANY, users.get(i).Company);
                obj.put(DatabaseHandler.FIELD_VISITOR_COUNTRY, users.get(i).Country);
                obj.put(DatabaseHandler.FIELD_VISITOR_JOBTITLE, users.get(i).Jobtitle);
                obj.put("timestamp", users.get(i).timestamp);
                obj.put("id", users.get(i).id);
                userJson.add(i, obj);
            }

            adapter.updateData(userJson);
        }

        // delete cell from table
        adapter.cellDeleted(position);

        // A visitor is named by Name only here, although it was matched by Name and Email.
        Toast.makeText(getActivity(), "You have deleted \"" + name + "\" from your History.", Toast.LENGTH_LONG).show();
    }
}
