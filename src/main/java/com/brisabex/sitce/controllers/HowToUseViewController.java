/*
 * Hosts the how-to-use screen: on first creation it adds a fragment that is told to show login,
 * and when an activity it started returns, it reports whether a user is stored and then closes.
 */
package com.brisabex.sitce.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.sitce.fragments.HowToUseFragment;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

public class HowToUseViewController extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scan_view_controller);
        super.onCreate(savedInstanceState);

        HowToUseFragment newFragment = new HowToUseFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        args.putBoolean("showLogin", true);
        newFragment.setArguments(args);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            ft.add(R.id.view, newFragment).commitAllowingStateLoss();
        }
    }
    
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// The result is RESULT_OK when no user is stored and RESULT_CANCELED once one exists; the
    	// splash screen treats OK from this screen as a cue to route again.
    	setResult(DatabaseHandler.getInstance().getUser() != null ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
    	finish();
    }
    
}
