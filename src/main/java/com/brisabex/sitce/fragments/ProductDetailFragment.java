/*
 * Shows one product, looked up by the code passed as the id argument, plus a button that opens a
 * fixed web page in the browser. With no arguments or no id, the button is still wired but every
 * label keeps its layout text. Captions are built from the DatabaseHandler field-key constants
 * with a trailing colon, and the values are read from the product under the same keys.
 */
package com.brisabex.sitce.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;

public class ProductDetailFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.detail_fragment, container, false);
	
		Button btn = (Button)v.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The implicit ACTION_VIEW intent lets the system choose the app that handles the
				// link.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.event.example"));
				getActivity().startActivity(browserIntent);
			}		
		});
		
		
		String code = null;
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			code = bundle.getString("id");
		}
		
		if(code != null) {
			JSONObject product = DatabaseHandler.getInstance().getProductByCode(code);
			
			TextView label;
			
			label = (TextView) v.findViewById(R.id.name);
			// Each value is read by its FIELD_PRODUCT_ key and cast to String. A stored non-String
			// value throws ClassCastException.
			label.setText((String)product.get(DatabaseHandler.FIELD_PRODUCT_NAME));
			
			label = (TextView) v.findViewById(R.id.companyLabel);
			// The field key string itself is the caption, so changing a key constant changes the
			// visible label as well as the lookup.
			label.setText(DatabaseHandler.FIELD_PRODUCT_COMPANY+":");
			
			label = (TextView) v.findViewById(R.id.boothLabel);
			label.setText(DatabaseHandler.FIELD_PRODUCT_BOOTH+":");
			
			label = (TextView) v.findViewById(R.id.contactLabel);
			label.setText(DatabaseHandler.FIELD_PRODUCT_CONTACT+":");
			
			label = (TextView) v.findViewById(R.id.websiteLabel);
			label.setText(DatabaseHandler.FIELD_PRODUCT_WEBSITE+":");
			
			label = (TextView) v.findViewById(R.id.companyText);
			label.setText((String)product.get(DatabaseHandler.FIELD_PRODUCT_COMPANY));
			
			label = (TextView) v.findViewById(R.id.BoothText);
			label.setText((String)product.get(DatabaseHandler.FIELD_PRODUCT_BOOTH));
			
			label = (TextView) v.findViewById(R.id.contactText);
			label.setText((String)product.get(DatabaseHandler.FIELD_PRODUCT_CONTACT));
			
			label = (TextView) v.findViewById(R.id.websiteText);
			label.setText((String)product.get(DatabaseHandler.FIELD_PRODUCT_WEBSITE));
			
			
		}
        
		return v ;
	}
}
