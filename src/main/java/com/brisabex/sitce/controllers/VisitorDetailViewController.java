/*
 * Hosts the visitor detail fragment and copies the visitor's name, email, timestamp and a second
 * time value from the launching intent. It returns the user to the History tab when the screen it
 * launched comes back with the back-from-detail code.
 */
package com.brisabex.sitce.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.sitce.fragments.VisitorDetailFragment;
import com.brisabex.sitce.utilities.Const;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

public class VisitorDetailViewController extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scan_view_controller);
        super.onCreate(savedInstanceState);

        VisitorDetailFragment newFragment = new VisitorDetailFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Each key missing from the extras is copied as a null string; with no extras at all the
        // fragment receives no arguments.
        if (this.getIntent().getExtras() != null) {
            Bundle args = new Bundle();
            args.putString(DatabaseHandler.FIELD_VISITOR_NAME, 
            		this.getIntent().getExtras().getString(DatabaseHandler.FIELD_VISITOR_NAME));
            args.putString(DatabaseHandler.FIELD_VISITOR_EMAIL, 
            		this.getIntent().getExtras().getString(DatabaseHandler.FIELD_VISITOR_EMAIL));
            args.putString(DatabaseHandler.timestamp, 
            		this.getIntent().getExtras().getString(DatabaseHandler.timestamp));
            args.putString("time2", this.getIntent().getExtras().getString("time2"));
            // The flag is always set to the string "true" here, whatever the intent carried.
            args.putString("flag", "true");
            newFragment.setArguments(args);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            ft.add(R.id.view, newFragment).commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Const.backFromDetailCode) {
            // This relies on the TabBarActivity instance already existing; any other request code
            // leaves this screen open.
            TabBarActivity.getInstance().selectTab("History");
            finish();
        }
    }
    
}
