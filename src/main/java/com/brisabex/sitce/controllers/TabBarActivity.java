/*
 * Runs the logged-in tab bar. onCreate records the activity as the static instance and hands its
 * fragment manager to Global, so BaseFragment screens push onto and pop from this activity's back
 * stack. Each tab button calls selectTab, which pops every pushed screen with animations off and
 * then puts a fresh tab fragment in the content area. When online, onCreate also re-sends each
 * queued favourite and drops an entry from the stored queue once its upload succeeds.
 */
package com.brisabex.sitce.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.fragments.HistoryFragment;
import com.brisabex.sitce.fragments.MoreFragment;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.utilities.FragmentUtils;
import com.brisabex.sitce.utilities.PackageDownloader;
import com.brisabex.sitce2015.R;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Main screen of a logged-in user: the History and More tabs over one content area. Screens pushed
 * inside a tab go on this activity's back stack. On start it posts the queued favourites.
 */
public class TabBarActivity extends FragmentActivity {

    /**
     * Animation code passed to BaseFragment.gotoNextFragment to ask for the fade transition; any
     * other value pushes with no custom animation.
     */
    public static final int ANIMATION_PUSH = 1;

    /**
     * Set on every onCreate, so it holds the most recently created tab bar; nothing here clears
     * it.
     */
    private static TabBarActivity instance;

    public static TabBarActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tabbar_activity);
        super.onCreate(savedInstanceState);
        instance = this;
        // Must be set before selectTab runs and before any screen calls gotoNextFragment or
        // finishFragment, since those use this manager.
        Global.fragmentManager = getSupportFragmentManager();

        findViewById(R.id.historyTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("History");
            }
        });
        findViewById(R.id.moreTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab("More");
            }
        });
        // History is the tab shown on every creation, recreation included.
        selectTab("History");

        if (PackageDownloader.isConnectedToInternet(this)) {
            postUnpostList();
        }
    }

    /**
     * Clears the screens pushed inside the current tab, then shows the named tab.
     */
    public void selectTab(String name) {
        FragmentManager fm = getSupportFragmentManager();
        // BaseFragment.onCreateAnimation reads this flag. It can be reset on the next line because
        // popBackStackImmediate has finished its pops when it returns.
        FragmentUtils.sDisableFragmentAnimations = true;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and an empty back stack is
        // no problem.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentUtils.sDisableFragmentAnimations = false;

        // Any name other than "More" gives History.
        Fragment tab = "More".equals(name) ? new MoreFragment() : new HistoryFragment();
        fm.beginTransaction().replace(R.id.content, tab).commitAllowingStateLoss();
    }

    /**
     * Posts each queued favourite; an entry leaves the queue once the server accepts it.
     */
    private void postUnpostList() {
        // Loops over a copy so that removals made by finished uploads do not disturb this
        // iteration.
        for (Object entry : new ArrayList<Object>(DatabaseHandler.getInstance().getUnpostList())) {
            final JSONObject unpost = (JSONObject) entry;
            PackageDownloader.TaskListener listener = new PackageDownloader.TaskListener() {
                @Override
                public void onTaskResult(boolean success, Object result) {
                    if (success) {
                        // Reads the queue again when the result arrives, so removals made by other
                        // finished uploads are kept; JSONArray.remove drops only the first entry
                        // equal to this one.
                        JSONArray list = DatabaseHandler.getInstance().getUnpostList();
                        list.remove(unpost);
                        DatabaseHandler.getInstance().setUnpostList(list);
                    }
                }
            };
            String visitorQR = (String) unpost.get("visitorQR");
            String exhibitorQRCode = (String) unpost.get("exhibitorQRCode");
            // An entry whose URL matches neither method name is skipped and stays in the queue.
            if (PackageDownloader.SAVE_FAV_PRODUCT_METHOD_NAME.equals(unpost.get("URL"))) {
                PackageDownloader.postFavouriteProduct(listener, (String) unpost.get("aproduct"), visitorQR, exhibitorQRCode);
            } else if (PackageDownloader.SAVE_FAV_ACTION_METHOD_NAME.equals(unpost.get("URL"))) {
                PackageDownloader.postFavouriteAction(listener, (String) unpost.get("Anaction"), visitorQR, exhibitorQRCode);
            }
        }
    }
}
