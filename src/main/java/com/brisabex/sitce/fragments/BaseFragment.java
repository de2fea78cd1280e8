/*
 * Gives every screen push and pop helpers on the tab bar's fragment manager, kept in Global, and
 * turns transition animations off while the tab bar's flag is set.
 */
package com.brisabex.sitce.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.utilities.FragmentUtils;
import com.brisabex.sitce2015.R;

/**
 * Base of every screen. Screens inside the tab bar push the next one over themselves in the tab's
 * content, on the tab bar's back stack, and pop back to the one below.
 */
public class BaseFragment extends Fragment {

	/**
	 * Replaces whatever is in the content area with f and records the change on the back stack, so
	 * finishFragment or the back key returns to the screen below. The push code adds fades in both
	 * directions.
	 */
	public void gotoNextFragment(Fragment f, Bundle args, int animation) {
		f.setArguments(args);
		FragmentTransaction ft = Global.fragmentManager.beginTransaction();
		if (animation == TabBarActivity.ANIMATION_PUSH) {
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		}
		ft.replace(R.id.content, f).addToBackStack(null).commitAllowingStateLoss();
	}

	public void finishFragment() {
		// The pop is queued rather than run at once, and with an empty back stack it does nothing.
		Global.fragmentManager.popBackStack();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// While the tab bar clears a tab's pushed screens they go at once.
		if (FragmentUtils.sDisableFragmentAnimations) {
			Animation none = new AlphaAnimation(1, 1);
			none.setDuration(0);
			return none;
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}
