/*
 * Shows fixed how-to text for the scanning app and, when the arguments set showLogin to true, a
 * button that opens the login screen. Each resume starts a manual download through
 * PackageDownloader if DatabaseHandler holds no manual, with this fragment as the listener, though
 * onTaskResult ignores the result. A login click builds the intent once in setMainIntent and then
 * launches it in gotoMain; gotoMain does nothing while the intent is unbuilt, so the two must run
 * in that order.
 */
package com.brisabex.sitce.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisabex.sitce.controllers.LoginViewController;
import com.brisabex.sitce.utilities.Const;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.utilities.PackageDownloader;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;

public class HowToUseFragment extends BaseFragment implements PackageDownloader.TaskListener{

	private Intent mainIntent;
	TextView text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// This runs on every resume, so a download that failed or never stored a manual is tried
		// again the next time the screen returns.
		if (DatabaseHandler.getInstance().getManual() == null) {
			PackageDownloader.downloadManual(this);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "guide RESULT "+requestCode+" == 99, "+resultCode+" == -1");
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.howtouse_fragment, container, false);
	
		text = (TextView) v.findViewById(R.id.text);

		
		

				
		String html = "<html><body><p>How to use:</p><p>1. Input the license key provided to activate the app.<br>2. Select Scan to scan visitor QR code.<br>3. Click History to view the scanned leads</p><p>To view all your scanned data, please login to your exhibitor portal at <b>www.leadportal.example/expo</b></p></body></hml>";
		text.setText(Html.fromHtml(html));
		
		
		
		
		Button btn = (Button)v.findViewById(R.id.loginBtn);
		
		Bundle bundle = this.getArguments();
		// No arguments, or showLogin false or absent (getBoolean then returns false), hides the
		// button. It is wired to loginClicked only when showLogin is true.
		if (bundle == null) {
			btn.setVisibility(View.GONE);
		} else {
			if (bundle.getBoolean("showLogin")) {
			
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loginClicked(v);
					}
				});
				
			
			} else {
				btn.setVisibility(View.GONE);
			}
		}
        
		return v ;
	}

	

	
	@Override
	public void onTaskResult(boolean success, Object object) {
	}
	
	public void loginClicked(View v) {
		
		setMainIntent();
		gotoMain();

	}
	
	private void setMainIntent() {
		if (mainIntent == null) {
			mainIntent = new Intent(getActivity(), LoginViewController.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// setFlags replaces every flag set so far, so only CLEAR_TOP remains here; gotoMain
			// adds NO_ANIMATION back before each launch.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}
	
	private void gotoMain() {
		if (mainIntent != null) {

			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			JSONObject user = DatabaseHandler.getInstance().getUser();
			if (user != null) {
				// The stored type is cast to Long, so a type held as any other class throws
				// ClassCastException.
				mainIntent.putExtra("user", (Long)user.get("type"));
			}
			
			// The activity receives the result under request code 0 when no user is stored,
			// otherwise under Const.tabbarRequestCode.
			getActivity().startActivityForResult(mainIntent, user == null ? 0: Const.tabbarRequestCode);
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

}
