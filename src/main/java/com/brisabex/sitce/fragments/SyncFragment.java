/*
 * Uploads scanned visitor records that are still unsent and shows the stored counts. updateLabels
 * reads two counts from the local store and sets total, which decides whether the button only
 * reports up-to-date or asks to confirm a sync. A confirmed sync with a connection shows a
 * cancelable progress dialog and queues postsyncNext on the shared single-thread executor. That
 * worker posts each record to upscan.aspx, marks the ones the server accepted, then signals
 * mHandler to refresh the labels on the main thread.
 */
package com.brisabex.sitce.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brisabex.sitce.db.CheckNetWork;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.db.RequestData;
import com.brisabex.sitce.db.User;
import com.brisabex.sitce2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncFragment extends BaseFragment {
	/**
	 * Syncs run one at a time, each reading what the one before it left unsent.
	 */
	private static final ExecutorService SYNC = Executors.newSingleThreadExecutor();
	private ProgressDialog progressDialog;
	List<User> sendUser;
	/**
	 * Holds the total as last read by updateLabels and starts at 0. It keeps its previous value
	 * when the count string is null or empty.
	 */
	private int total;
	View v;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.sync_fragment, container, false);

		Button remarkbtn = (Button) v.findViewById(R.id.saveRemarktBtn);
		remarkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A zero total, including when no count was ever read, skips any upload and only
				// shows the up-to-date notice.
				if (total == 0) {

					new AlertDialog.Builder(getActivity())
							.setTitle("Up-to-date")
							.setMessage("All data are synchronized.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											dialog.cancel();
										}
									}).show();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle("Confirmation")
							.setMessage(
									"Would you like to synchronize all data to server?")
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.cancel();
										}
									})
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.cancel();
											if (!CheckNetWork
													.isNetworkAvailable(getActivity())
													&& !CheckNetWork
															.isWiFiActive(getActivity())) {

												mHandler.sendEmptyMessage(9527);

											} else {
												progressDialog = ProgressDialog
														.show(getActivity(),
																"",
																"Synchronizing data...",
																true);
												// Cancelling only hides the dialog and shows a
												// toast; the queued upload keeps running.
												progressDialog.setCancelable(true);
												progressDialog
														.setOnCancelListener(new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialog) {
																Toast.makeText(
																		getActivity(),
																		"Synchronization will be done in background.",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
												progressDialog.show();
												postsyncNext();

											}
										}
									}).show();
				}
			}
		});

		updateLabels(v);
		
		return v;
	}

	// 8521: sync finished, 9527: no connection
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8521:
				updateLabels(v);
				break;
			case 9527:
				Toast.makeText(getActivity(), "Please check your connection", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void postsyncNext() {
		if (Global.UserName == null || "".equals(Global.UserName)) {
			SharedPreferences preferences = getActivity().getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// The name saved in the user preferences is used when the global is empty, because the
			// name goes into every QR code and LoginID sent below.
			Global.UserName = preferences.getString("Name", "");
		}
	
		

		// The worker may outlive this screen, so it keeps the context itself.
		final Context context = getActivity();
		SYNC.execute(new Runnable() {
			public void run() {
				sendUser = GetDataFromSQL.SendUserListRepeat(context);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				if (sendUser != null) {
					int size = sendUser.size();
					for (int i = 0; i < size; i++) {
						
						// timestamp is a numeric string of epoch milliseconds, formatted below
						// into the Date field; a non-numeric value throws NumberFormatException
						// and ends the remaining uploads.
						long time = Long.valueOf(sendUser.get(i).timestamp);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Record id and device name are joined with a caret, for example id 42 and
						// name D7 give "42^D7".
						params.add(new BasicNameValuePair("QRCode", sendUser.get(i).id +"^"+ Global.UserName));
						params.add(new BasicNameValuePair("Product",
								sendUser.get(i).products));
						params.add(new BasicNameValuePair("Action",
								sendUser.get(i).actions));
						// The remark is wrapped in $${ and }$$; a null remark is sent as the text
						// null between them.
						params.add(new BasicNameValuePair("Remark", "$${"
								+ sendUser.get(i).remark + "}$$"));
						params.add(new BasicNameValuePair("Date", sdf
								.format(new Date(time))));
						params.add(new BasicNameValuePair("LoginID",
								Global.UserName));
						

						String jsonRes = RequestData.getData("upscan.aspx",
								params);
						System.out.println("看下提交的数据：" + jsonRes);

						
						// A reply counts as accepted when it contains the device name anywhere.
						// Only then is the record marked sent, keyed by its timestamp, so refused
						// or failed records are picked up again by the next sync.
						if (jsonRes != null
								&& -1 != jsonRes.indexOf(Global.UserName)) {
							GetDataFromSQL.UpdateSendcorpitProductList(context,
									sendUser.get(i).timestamp);

						}
					}
					sendUser = GetDataFromSQL.SendUserListRepeat(context);

					mHandler.sendEmptyMessage(8521);
					progressDialog.dismiss();
				}
			}
		});
	}


	private void updateLabels(View v) {
		
	
		// An empty filter counts the rows of brisabexVisitorList for the first label, and the same
		// query with "true" fills the second label.
		String userSize = GetDataFromSQL.getDateSendCount(v.getContext(), "brisabexVisitorList", "");
		
		if (userSize != null && !"".equals(userSize))
		total = Integer.valueOf(userSize);
		
		String visitorUnpost = GetDataFromSQL.getDateSendCount(v.getContext(), "brisabexVisitorList", "true");
		
		
		
		TextView label;
		
		label = (TextView) v.findViewById(R.id.visitorTotal);
		label.setText(userSize+"");
		
		label = (TextView) v.findViewById(R.id.visitorSynced);
		label.setText(visitorUnpost+"");
	}

}
