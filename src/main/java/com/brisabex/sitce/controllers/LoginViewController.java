package com.brisabex.sitce.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.sitce.fragments.LoginFragment;
import com.brisabex.sitce2015.R;

public class LoginViewController extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scan_view_controller);
        super.onCreate(savedInstanceState);

        LoginFragment newFragment = new LoginFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the add proceed even after state has been saved, but the
        // transaction may be lost if the activity is restored.
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            ft.add(R.id.view, newFragment).commitAllowingStateLoss();
        }
    }
    
}
