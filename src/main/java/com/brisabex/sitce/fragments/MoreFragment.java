/*
 * Builds the More tab: a label showing the device ID from Global.UserName, and three rows that
 * push the how-to, unlock and sync screens onto the tab's stack through gotoNextFragment with the
 * push animation. Each click creates a new fragment instance with its own argument bundle.
 */
package com.brisabex.sitce.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.CommonFunction;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MoreFragment extends BaseFragment {
	
	LinearLayout ll_btn1,ll_btn2,ll_btn3,ll_btn4;
	TextView lbl4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
				
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more_fragment, container, false);
	
		
		ll_btn1 = (LinearLayout)v.findViewById(R.id.ll_btn1);
		ll_btn2 = (LinearLayout)v.findViewById(R.id.ll_btn2);
		ll_btn3 = (LinearLayout)v.findViewById(R.id.ll_btn3);
		lbl4 = (TextView)v.findViewById(R.id.lbl4);
		// Global.UserName is read once, when the view is created, so a later change shows only
		// after the view is rebuilt.
		lbl4.setText("Device ID:"+ Global.UserName);
		
	
		ll_btn1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				HowToUseFragment f = new HowToUseFragment();
				Bundle args = new Bundle();
				// HowToUseFragment reads only the boolean showLogin, which this bundle does not
				// set, so the login button stays hidden on the screen opened from here.
				args.putString("flag", "true");
				gotoNextFragment(f, args, TabBarActivity.ANIMATION_PUSH);
			}
		});
		
		ll_btn2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				LogoutFragment f = new LogoutFragment();
				Bundle args = new Bundle();
				gotoNextFragment(f, args, TabBarActivity.ANIMATION_PUSH);
			}
		});
		
		ll_btn3.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				SyncFragment f = new SyncFragment();
				Bundle args = new Bundle();
				gotoNextFragment(f, args, TabBarActivity.ANIMATION_PUSH);
			}
		});
		
		return v ;
	}
	
	/**
	 * Stores one array, whose single entry has an empty id and name, as both the exhibitor
	 * products and the exhibitor actions.
	 */
	private void RefreshData()
	{
		CommonFunction.showProgress(getActivity());	
		
		new Thread(new Runnable() {
			public void run() {
		
				
				
				JSONArray arr = new JSONArray();
				
				JSONObject dict = new JSONObject();
				dict.put("id", "");
				dict.put("name", "");
				
				arr.add(dict);
				
				DatabaseHandler.getInstance().setExhibitorProducts(arr);
				DatabaseHandler.getInstance().setExhibitorActions(arr);
				
			
			}
		}).start();
		CommonFunction.closeProgressDiallog();
	}
	
	

}
