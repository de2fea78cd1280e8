/*
 * Shows one visitor's stored details and lets the user attach a remark, then pushes unsent visitor
 * records to the server. onCreateView reads the name, email and timestamps from the fragment
 * arguments, looks the visitor up in the local database, fills the labels and wires the remark and
 * call buttons. Saving a remark writes it locally and confirms in a dialog. That dialog's OK
 * button starts postsyncNext when a network is up, then exit closes the screen. The flag argument,
 * read in onCreateView and used by exit, decides whether the whole activity or just this fragment
 * closes.
 */
package com.brisabex.sitce.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.sitce.db.Action;
import com.brisabex.sitce.db.CheckNetWork;
import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.db.Product;
import com.brisabex.sitce.db.RequestData;
import com.brisabex.sitce.db.User;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VisitorDetailFragment extends BaseFragment {
	/**
	 * Record found by name and time; when no match is found it stays null, the labels are not
	 * filled, and no call listener is set.
	 */
	User visitor;
	/**
	 * Records returned by SendUserListRepeat; assigned on the UI thread before the sync worker
	 * starts, then only read by that worker.
	 */
	List<User> sendUser;
	 /**
	  * Remark held in the local record when the screen opened; the field text is compared with it
	  * on save.
	  */
	 String storedRemark = "";
	 /**
	  * Set from the "flag" argument; only the exact string "true" makes exit finish the activity.
	  */
	 String flag = null;
	 
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	  }
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.visitor_detail_fragment, container, false);
		
		// Fill visitor detail.
		Bundle bundle = getArguments();
		String name = null;
		String email = null;
		String timestamp = null;
		String timestamp2 = null;
		
		if (bundle != null) {
			name = bundle.getString(DatabaseHandler.FIELD_VISITOR_NAME);
			email = bundle.getString(DatabaseHandler.FIELD_VISITOR_EMAIL);
			timestamp = bundle.getString(DatabaseHandler.timestamp);
			timestamp2 = bundle.getString("time2");
			this.flag = bundle.getString("flag");
		}
		 // With neither a name nor an email, nothing is looked up or wired and the bare layout is
		 // returned.
		 if(name != null || email !=null){
		// Prefer the second timestamp for the visitor lookup when it is set.
		String strtime = timestamp;
		if (timestamp2!=null && !"".equals(timestamp2))
			strtime=timestamp2;
			
		System.out.println("看下这个时间："+strtime);
		// Only this lookup uses the preferred time; saving the remark, the UpdateUser calls and
		// the action and product lists below all keep the first timestamp.
		visitor = GetDataFromSQL.getUserByNameAndTime(getActivity(),name,strtime);
		final EditText remarkField = (EditText) v.findViewById(R.id.remarkField);
		Button remarkbtn = (Button) v.findViewById(R.id.saveRemarktBtn);
		
		// Final copies so the click listeners can capture them.
		final String finalName = name;
		final String finalEmail = email;
		final String finalTimestamp = timestamp;
		
		if(visitor != null){			
			//本地数据库是否有remark
			if(visitor.remark!=null){
				System.out.println("为什么reamark为空："+visitor.remark);
				storedRemark = visitor.remark;
			}
			//如果本地有remark则显示出来
			System.out.println("显示数据："+storedRemark);
			remarkField.setText(storedRemark);
			// Runs each time the view is built with a found visitor, passing the remark just shown
			// along with true.
			GetDataFromSQL.UpdateUser(getActivity(),storedRemark,finalName,finalEmail,finalTimestamp,true);
		}
		
		remarkbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save remark to local database.
				DatabaseHandler.getInstance().saveRemarkForVisitor(finalName, finalEmail, finalTimestamp, remarkField.getText().toString());
				
				//判断editText上的内容和数据库内的是否相同报错true 否则false
				if(storedRemark.equals(remarkField.getText().toString())){					
					GetDataFromSQL.UpdateUser(getActivity(),remarkField.getText().toString(),finalName,finalEmail,finalTimestamp,true);
				}else{					
					GetDataFromSQL.UpdateUser(getActivity(),remarkField.getText().toString(),finalName,finalEmail,finalTimestamp,false);
				}
				
				// Syncing and closing the screen happen only from the OK button of this dialog.
				new AlertDialog.Builder(getActivity())
				.setTitle("Success")
				.setMessage("The remark for visitor is successfully added.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//同步到服务器
						 if (CheckNetWork.isNetworkAvailable(getActivity())|| CheckNetWork.isWiFiActive(getActivity())) {
							 postsyncNext();					 
						 }
						dialog.cancel();
						exit();
						
					}
				})
				.show();
			}
		});
		// Appending "" turns each field into text, so a null field shows as the word null.
		if (visitor != null) {
			TextView label;
			label = (TextView) v.findViewById(R.id.name);
			label.setText(name);
			
			label = (TextView) v.findViewById(R.id.visitor_email);
			label.setText(visitor.Email + "");
			
			label = (TextView) v.findViewById(R.id.visitor_company);
			label.setText(visitor.Company + "");
			
			label = (TextView) v.findViewById(R.id.visitor_country);
			label.setText(visitor.Country + "");
			
			label = (TextView) v.findViewById(R.id.jobText);
			label.setText(visitor.Jobtitle + "");
			
			label = (TextView) v.findViewById(R.id.tv_contact);
			label.setText(visitor.phone + "");
			
			v.findViewById(R.id.ll_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials only when a non-blank number is stored and some app can handle the
					// dial intent; otherwise the tap does nothing.
					if (visitor.phone != null && !"".equals(visitor.phone.trim())) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + visitor.phone));
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						}						
					}
				}
			});
			
			label = (TextView) v.findViewById(R.id.tv_register_id);
			label.setText(visitor.RegisterID + "");
			
			label = (TextView) v.findViewById(R.id.enquiryText);
			label.setText(visitor.products);
			
			label = (TextView) v.findViewById(R.id.actionText);
			label.setText(visitor.actions);
		}
			
		// These lists replace the enquiry and action text set from the visitor above; when a
		// lookup returns null the earlier text stays, and an empty list clears it.
		List <Action> action_this=GetDataFromSQL.getActionTimeThisList(getActivity(), name, timestamp);
		List<Product> product_this=GetDataFromSQL.getProductTimeThisList(getActivity(), name, timestamp);
		if (action_this!=null)
		{
			
			String action_name = "";
    		// Joins names with a comma and space, adding the separator only once something is
    		// already in the string: actions A then B give "A, B".
    		for(int j=0; j<action_this.size(); j++)
    		{
    			String one_action_name = action_this.get(j).name;
    			if (action_name.length()>0)
        			action_name += ", ";
        		action_name += one_action_name;
    		}
			TextView actionText = (TextView) v.findViewById(R.id.actionText);
	    	actionText.setText(action_name);
		}
		
		if (product_this!=null)
		{
			String product_name = "";
    		for(int j=0; j<product_this.size(); j++)
    		{
    			String one_product_name = product_this.get(j).name;
    			if (product_name.length()>0)
        			product_name += ", ";
        		product_name += one_product_name;
    		}
			TextView enquiryText = (TextView) v.findViewById(R.id.enquiryText);
	    	enquiryText.setText(product_name);
		}
		
		 }//name != null || email !=null
       	return v;
	}
	
	
	/**
	 * Closes the host activity when the screen was opened with flag "true", otherwise leaves
	 * through finishFragment.
	 */
	private void exit(){
		 if("true".equals(flag))
		 {
			getActivity().finish();
		 }else
		 {
			finishFragment();
		 }  
	}
	 	  
   private void postsyncNext() {
	   sendUser = GetDataFromSQL.SendUserListRepeat(getActivity());
	   // Falls back to the value kept under "Name" in the "user" preferences, or "" when none is
	   // stored.
	   if(Global.UserName==null || "".equals(Global.UserName))
		 {
			Global.UserName=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("Name", "");
		 }
	   // exit() closes the screen right after this, so the worker keeps the context itself.
	   final Context context = getActivity();
	   new Thread(new Runnable() {				
			@Override
			public void run() {
				// Each stored timestamp is read as epoch milliseconds and sent in this pattern in
				// the device time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if(sendUser!=null){
				int len = sendUser.size();
				for(int i=0;i<len;i++){
					// Only records whose Send field is the exact string "false" are posted; all
					// others are skipped.
					if("false".equals(sendUser.get(i).Send)){
						// Long.valueOf throws NumberFormatException on a non-numeric timestamp,
						// which ends this worker and leaves the later records in the list
						// unposted.
						long time = Long.valueOf(sendUser.get(i).timestamp);
						List<NameValuePair> params = new ArrayList<NameValuePair>();							
						//参数填充
						params.add(new BasicNameValuePair("QRCode", sendUser.get(i).id+"^"+Global.UserName));
						params.add(new BasicNameValuePair("Product", sendUser.get(i).products));
						params.add(new BasicNameValuePair("Action", sendUser.get(i).actions));
						params.add(new BasicNameValuePair("Remark","$${"+sendUser.get(i).remark+"}$$"));
						params.add(new BasicNameValuePair("Date",sdf.format(new Date(time))));
						params.add(new BasicNameValuePair("LoginID",Global.UserName));
						String result = RequestData.getData("upscan.aspx", params);
						System.out.println("JSON:"+result);
						// A record counts as delivered only when the reply is non-null and
						// contains the user name; then it is marked by its timestamp, otherwise
						// nothing is updated for it.
						if(result!=null && -1!=result.indexOf(Global.UserName))
							GetDataFromSQL.UpdateSendcorpitProductList(context,sendUser.get(i).timestamp);
					}
				}
			   }//if(sendUser!=null)
			}//run()
		}).start();
   }
}
