/*
 * Shows the follow-up screen. onCreate sets the shared scan layout and adds one FollowUpFragment
 * into its view container on a first start only, and the fragment takes the visitor's details from
 * the intent that started this activity.
 */
package com.brisabex.sitce.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.sitce.fragments.FollowUpFragment;
import com.brisabex.sitce2015.R;

/**
 * Hosts FollowUpFragment, which reads the visitor (Name, Email, timestamp, visitorId) from this
 * activity's intent extras.
 */
public class FollowUpViewController extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scan_view_controller);
        super.onCreate(savedInstanceState);

        FollowUpFragment newFragment = new FollowUpFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the add go through even when the activity's state was
            // already saved.
            ft.add(R.id.view, newFragment).commitAllowingStateLoss();
        }
    }

}
