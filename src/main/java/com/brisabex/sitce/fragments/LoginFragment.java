/*
 * Logs an exhibitor in with a licence key. The login button checks for a connection, then asks
 * PackageDownloader to download products for the trimmed key, with this fragment as the listener.
 * onTaskResult then either saves the key as the exhibitor user, starts an actions download and
 * replaces the login screen with the tab bar, or shows a message picked by the returned result.
 */
package com.brisabex.sitce.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brisabex.sitce.controllers.TabBarActivity;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.utilities.PackageDownloader;
import com.brisabex.sitce2015.R;

/**
 * Licence login. The server checks the key while downloading the exhibitor's products; only an
 * accepted key stores the exhibitor user and opens the tab bar.
 */
public class LoginFragment extends BaseFragment implements PackageDownloader.TaskListener {

	EditText keyField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_fragment, container, false);

		keyField = (EditText) v.findViewById(R.id.keyField);
		Button btn = (Button) v.findViewById(R.id.loginBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginClicked(v);
			}
		});
		return v;
	}

	public void loginClicked(View v) {
		if (!PackageDownloader.isConnectedToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please check your connection.", Toast.LENGTH_LONG).show();
			return;
		}
		PackageDownloader.downloadProducts(this, keyField.getText().toString().trim());
	}

	@Override
	public void onTaskResult(boolean success, Object result) {
		if (success) {
			// On success the result is the key itself, and it becomes the stored user, the saved
			// preference Name and Global.UserName.
			String key = (String) result;
			DatabaseHandler.getInstance().setUser(DatabaseHandler.USER_EXHIBITOR, key);
			getActivity().getSharedPreferences("user", 0).edit().putString("Name", key).commit();
			Global.UserName = key;
			// The actions download is started with no listener, so the login goes on without
			// waiting for it.
			PackageDownloader.downloadActions(null, key);

			// The tab bar answers the screen that opened this one, once it is left.
			Intent intent = new Intent(getActivity(), TabBarActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else if ("Duplicate".equals(result)) {
			Toast.makeText(getActivity(), "This license key is already in use on another device.", Toast.LENGTH_LONG).show();
		} else if ("Invalid Company".equals(result)) {
			Toast.makeText(getActivity(), "Invalid license key.", Toast.LENGTH_LONG).show();
		} else {
			// Any other failed result, null included, is reported as a connection problem.
			Toast.makeText(getActivity(), "Please check your connection.", Toast.LENGTH_LONG).show();
		}
	}
}
