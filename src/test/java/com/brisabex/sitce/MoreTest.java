/*
 * Covers the tab bar's More tab. open() is also the shared way other tests reach an entry on it:
 * it builds the tab bar, switches to More, clicks the entry and returns the fragment then shown.
 * The test here checks the device ID label, and checks that how-to-use reached from More hides its
 * login button.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.fragments.HowToUseFragment;
import com.brisabex.sitce2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** The tab bar on its More tab, with the entry at the given id opened. */
    static Fragment open(int entry) throws Exception {
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabBar.findViewById(R.id.moreTab).performClick();
        TabBarTest.shown(tabBar);
        tabBar.findViewById(entry).performClick();
        return TabBarTest.shown(tabBar);
    }

    @Test
    public void showsTheDeviceIdAndOpensHowToUseWithoutLogin() throws Exception {
        Support.server();
        Support.freshInstall();
        Support.loggedInExhibitor("KEY1");
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabBar.findViewById(R.id.moreTab).performClick();
        // The label shows the stored login key after a fixed prefix, with no space between them.
        assertEquals("Device ID:KEY1", VisitorDetailTest.text(TabBarTest.shown(tabBar), R.id.lbl4));

        HowToUseFragment howTo = (HowToUseFragment) open(R.id.ll_btn1);
        // Reached from More, the login button is GONE. On the standalone how-to-use screen the
        // same button starts the login.
        assertEquals(View.GONE, howTo.getView().findViewById(R.id.loginBtn).getVisibility());
    }
}
