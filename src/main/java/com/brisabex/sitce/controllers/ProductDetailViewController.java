/*
 * Hosts the product detail fragment and passes it the product id from the launching intent; the
 * fragment is added only on first creation.
 */
package com.brisabex.sitce.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brisabex.sitce.fragments.ProductDetailFragment;
import com.brisabex.sitce2015.R;

public class ProductDetailViewController extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scan_view_controller);
        super.onCreate(savedInstanceState);

        ProductDetailFragment newFragment = new ProductDetailFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Without extras the fragment gets no arguments at all; with extras but no "id" key, the
        // id argument is stored as null.
        if (this.getIntent().getExtras() != null) {
            Bundle args = new Bundle();
            args.putString("id", this.getIntent().getExtras().getString("id"));
            newFragment.setArguments(args);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            ft.add(R.id.view, newFragment).commitAllowingStateLoss();
        }
    }
    
}
