/*
 * Unlocks the device's exhibitor code after the operator enters the admin user ID and password. A
 * click disables the button and shows a progress dialog, then either reports no connection or
 * checks the credentials locally; a match sends uplock.aspx with Global.UserName on a background
 * thread. That thread touches no views: it posts a code to mHandler, which closes the dialog and
 * calls UserExit, NoExit or NoConnection. Every outcome except success enables the button again.
 */
package com.brisabex.sitce.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.CheckNetWork;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.db.JsonUtil;
import com.brisabex.sitce.db.RequestData;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import java.util.LinkedHashMap;
import java.util.List;

public class LogoutFragment extends BaseFragment
{

	EditText useridField;
	EditText passwordField;
	Button btn;
	/**
	 * Holds the parsed reply of the unlock request and is written on the worker thread.
	 */
	private List<LinkedHashMap<String, Object>> map;
	private ProgressDialog progressDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.logout_fragment, container, false);
	
		useridField = (EditText) v.findViewById(R.id.Logout_useridField);
		passwordField = (EditText) v.findViewById(R.id.Logout_passwordField);
		btn = (Button) v.findViewById(R.id.Logout_resetBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until NoExit or NoConnection runs, so repeated taps
				// cannot start a second request while one is pending.
				btn.setClickable(false);
				progressDialog = ProgressDialog.show(getActivity(), "", "Exit...", true);
				progressDialog.show();
				// The no-connection path is taken only when both the general network check and the
				// Wi-Fi check fail.
				if (!CheckNetWork.isNetworkAvailable(getActivity())
						&& !CheckNetWork.isWiFiActive(getActivity())) {
					
					mHandler.sendEmptyMessage(9528);
		
				} 
				else
				{
				
					resetClicked(v);
				}
						
			}
		});
		return v ;
	}
	
	
	public void resetClicked(View v) {
		
		// The admin account is a setting: the system properties sitce.admin.user and
		// sitce.admin.password.
		String uesr = System.getProperty("sitce.admin.user", "admin");
		String pwd = System.getProperty("sitce.admin.password", "PASSWORD_PLACEHOLDER");
		
		// The entered values are compared locally against that setting. A mismatch shows the
		// error without any request.
		if(useridField.getText().toString().equals(uesr) && passwordField.getText().toString().equals(pwd))
		{
			// The request runs off the main thread, and its outcome comes back only as a message
			// to mHandler.
			new Thread(new Runnable() {
	            public void run() {
	            	String page = "uplock.aspx?Exh_Code=" + Global.UserName;
	    			String resultJson = RequestData.getData(page);
	    			System.out.println("page:" + page);
	    			System.out.println("resultJson:" + resultJson);

	    			if (resultJson != null)
	    			{
	    				map = JsonUtil.readValue(resultJson, List.class);
	    				// Only the string "1" in the first element's status counts as unlocked.
	    				// Other values, an empty or unparsable reply, and a null reply, are treated
	    				// as refused.
	    				if (map != null && !map.isEmpty() && "1".equals(map.get(0).get("status"))) {
	    					mHandler.sendEmptyMessage(8521);
	    				} else {
	    					mHandler.sendEmptyMessage(9527);
	    				}
	    			}
	    			else
	    			{
	    				mHandler.sendEmptyMessage(9527);
	    			}
	            }
	        }).start();
			
			
		}
		else
		{
			
			NoExit();
		}					
	}
	// 8521: device unlocked, 9527: unlock refused, 9528: no connection
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is bound to the thread that constructed the fragment, and it handles
			// each code there, where dialogs, toasts and the activity are touched.
			switch (msg.what) {
			case 8521:
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				UserExit();
				break;
			case 9527:
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				NoExit();
				break;
			case 9528:
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				NoConnection();
				break;
				
				
			}
		}
	};

	private void NoExit() {
		// NoExit is also called directly on a local credential mismatch, with no message involved,
		// so it closes the dialog itself as well.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		btn.setClickable(true);
		Toast.makeText(getActivity(), "Invalid user ID/password.",
				Toast.LENGTH_LONG).show();
	}

	private void NoConnection() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		btn.setClickable(true);
		Toast.makeText(getActivity(), "Please check your connection.",
				Toast.LENGTH_LONG).show();
	}

	private void UserExit() {
		// Clears the stored user and sets RESULT_OK on both the tab bar activity and the host
		// activity. It then finishes the host and deletes the local action, product, user and
		// product-list data through GetDataFromSQL.
		DatabaseHandler.getInstance().setUser(0, null);
		
		

		TabBarActivity.getInstance().setResult(Activity.RESULT_OK);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		GetDataFromSQL.deleteAction(getActivity());
		GetDataFromSQL.deleteProduct(getActivity());
		GetDataFromSQL.deleteUser(getActivity());
		GetDataFromSQL.deletecorpitProductList(getActivity());
	}

	
}
