/*
 * Keeps the app's user, scanned products, visitors, exhibitor data and a queue of unposted
 * visitors in one private SharedPreferences file, each as a JSON string, with a parsed in-memory
 * cache for each. init must run once before getInstance, which returns null until then. The list
 * getters parse their stored string on first use. Each mutator edits the cached JSONArray in
 * place, serializes the whole array back and commits synchronously. Visitors are matched on Name
 * and Email, and some operations also match the timestamp. Removing a visitor also drops its
 * queued unposted entries, matched by its "id" against their "QR" or "visitorQR" field.
 */
package com.brisabex.sitce.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brisabex.sitce2015.R;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DatabaseHandler {
	/**
	 * Preference keys. All but splashName and manualName hold JSON text, and those two hold raw
	 * strings.
	 */
	private final static String userTypeName = "brisabexUserTypeName";
	private final static String listName = "brisabexProductList";
	private final static String visitorListName = "brisabexVisitorList";
	private final static String unpostName = "brisabexUnpostName";
	private final static String exhibitorActionsName = "brisabexExhibitorActionsName";
	private final static String exhibitorProductsName = "brisabexExhibitorProductsName";
	private final static String splashName = "brisabexSplashName";
	private final static String manualName = "brisabexManualName";

	/**
	 * The single shared instance, which stays null until init runs.
	 */
	private static DatabaseHandler handler = null;
	/**
	 * Only the first call builds the instance, so any later call ignores its context and keeps the
	 * first preferences file.
	 */
	public static void init(Context context){
		if(handler == null){
			handler = new DatabaseHandler(context);
		}
	}

	// setting keys
	public static int USER_VISITOR = 1;
	/**
	 * These values select how setUser builds the stored user object: 1 for a visitor, 2 for an
	 * exhibitor.
	 */
	public static int USER_EXHIBITOR = 2;

	// fields keys
	public static String FIELD_VISITOR_NAME = "Name";
	/**
	 * Keys read from each visitor JSON object. Name and Email identify a visitor, and the
	 * timestamp separates repeat entries for the same person.
	 */
	public static String FIELD_VISITOR_EMAIL = "Email";
	public static String FIELD_VISITOR_COMPANY = "Company";
	public static String FIELD_VISITOR_COUNTRY = "Country";
	public static String FIELD_VISITOR_JOBTITLE = "Jobtitle";
	public static String FIELD_VISITOR_REGISTER_ID = "RegisterID";
	public static String FIELD_VISITOR_PHONE = "phone";
	/**
	 * Lookups compare this value through String.valueOf, so a stored number 1700 and the text
	 * "1700" match.
	 */
	public static String timestamp = "timestamp";
	
	public static String FIELD_PRODUCT_NAME = "Name";
	public static String FIELD_PRODUCT_COMPANY = "Company";
	public static String FIELD_PRODUCT_BOOTH = "Booth";
	public static String FIELD_PRODUCT_CONTACT = "Contact";
	public static String FIELD_PRODUCT_WEBSITE = "Website";
	

	/**
	 * One editor serves every write, and each write calls commit, which blocks until the data is
	 * saved and returns whether it succeeded.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * A static cache of the parsed user, where null means not yet read or just reset.
	 */
	private static JSONObject user;
	/**
	 * The list caches: mutators change these arrays in place and then store the whole serialized
	 * array again.
	 */
	private JSONArray visitorList;
	private JSONArray productList;
	private JSONArray exhibitorActionList;
	private JSONArray exhibitorProductList;
	private JSONArray unpostList;

	/**
	 * All caches load here, so each list field is non-null unless its
	 * stored string failed to parse.
	 */
	private DatabaseHandler(Context context){
		String prefName = context.getString(R.string.appPrefName);
		pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		editor = pref.edit();
		getProductList();
		getVisitorList();
		getExhibitorActions();
		getExhibitorProducts();
		getUnpostList();
	}
	
	/**
	 * Removes the user, product, visitor, exhibitor, splash and manual keys in one commit and then
	 * resets those caches. The unpost key and unpostList are left untouched, so queued visitors
	 * stay after logout.
	 */
	private void clearStoreData(){
		editor.remove(listName);
		editor.remove(visitorListName);
		editor.remove(userTypeName);
		editor.remove(exhibitorActionsName);
		editor.remove(exhibitorProductsName);
		editor.remove(splashName);
		editor.remove(manualName);
		
		boolean result = editor.commit();
		Log.e("", "clearStoreData " + result);
		user = null;
		productList = null;
		visitorList = null;
		exhibitorActionList = null;
		exhibitorProductList = null;
		
		// The keys are now gone, so each reload sets its list to a new empty JSONArray.
		getProductList();
		getVisitorList();
		getExhibitorActions();
		getExhibitorProducts();
	}
	
	public final static DatabaseHandler getInstance(){
		return handler;
	}
	
	/**
	 * A null id logs out. For an exhibitor, the id is turned into text under "id", so an id of 42
	 * is stored as {"id":"42","type":2}.
	 */
	@SuppressWarnings("unchecked")
	public void setUser(int userType, Object id){
		if(id == null){
			clearStoreData();
			Log.e("", "USER LOGOUT");
		}else{
			JSONObject jObject = null;
			// For a visitor, id must be the JSONObject to store itself. The put of "type" below
			// changes the caller's object too.
			if(userType == USER_VISITOR){
				jObject = (JSONObject) id;
			}else if(userType == USER_EXHIBITOR){
				jObject = new JSONObject();
				jObject.put("id", "" + id);
			}
			jObject.put("type", userType);
			// The static user cache is reset, so the next getUser parses the user stored here.
			editor.putString(userTypeName, jObject.toJSONString());
			boolean result = editor.commit();
			user = null;
			Log.e("", "setUser " + userType + " " + jObject.get("id") + " " + result);
		}
	}

	/**
	 * Parses the stored user once and caches it. It returns null when nothing is stored or parsing
	 * fails, and in that case it tries again on the next call.
	 */
	public final JSONObject getUser(){
		if(user == null){
			String userStr = pref.getString(userTypeName, null);
			if(userStr != null){
				JSONParser parser = new JSONParser();
				try{
					user = (JSONObject) parser.parse(userStr);
				}catch(ParseException e){

				}
			}
		}
		if(user != null) 
			Log.e("", "getUser: " + user.toJSONString());

		return user;
	}

	/**
	 * A missing key gives a new empty array, while a parse failure leaves the cache null, which is
	 * why getProductTotal checks for null.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getProductList() {
		if(productList == null){
			String listStr = pref.getString(listName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					productList = (JSONArray) parser.parse(listStr);
					Log.i("", productList.toJSONString());
				}catch(ParseException e){
					System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
				}
			}else{
				productList = new JSONArray();
			}
		}
		return productList;
	}
	
	/**
	 * The second getProductList call returns the already cached array.
	 */
	public int getProductTotal(){
		return getProductList() != null ? getProductList().size() : 0;
	}
	
	public int getVisitorTotal(){
		return getVisitorList() != null ? getVisitorList().size() : 0;
	}
	
	/**
	 * Scans the cache field directly for an exact "id" match. When that cache is null, the method
	 * reports false and does no load.
	 */
	public boolean isProductAdded(String code){
		Log.e("", "isProductAdded ? " + code);
		if(productList != null && productList.size() > 0){
			Iterator<JSONObject> iterator = productList.iterator();
			while (iterator.hasNext()) {
				JSONObject jObject = iterator.next();
				String productId = (String)jObject.get("id");
				if(productId.equals(code)){
					Log.i("", "isAdded " + code);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no entry's "id" equals code.
	 */
	public JSONObject getProductByCode(String code){
		Log.e("", "getProductByCode: " + code);
		
		Iterator<JSONObject> iterator = productList.iterator();
		while (iterator.hasNext()) {
			JSONObject jObject = iterator.next();
			String productId = (String)jObject.get("id");
			// An exact match, as in isProductAdded, and the first hit in list order wins. Since
			// adds go to the front, the newest matching entry is returned.
			if(productId.equals(code)){
				return jObject;
			}
		}
		Log.e("", "getProductByCode: null");
		return null;
	}
	
	public boolean isProduct(JSONObject json){
		return isProductAdded((String) json.get("id"));
	}
	
	/**
	 * Inserts at index 0, so the list runs newest first. No duplicate check is made here, and
	 * isProductAdded serves that purpose.
	 */
	@SuppressWarnings("unchecked")
	public void addProduct(JSONObject product){
		Log.e("", "addProduct ? " + product.get("id"));
		productList.add(0, product);
		editor.putString(listName, productList.toJSONString());
		boolean result = editor.commit();
		Log.i("", "addProduct " + product.get("id") + " " + result);
	}

	/**
	 * Only the first entry with a matching id is removed. The method returns right after the
	 * removal, so the iterator never moves on over the changed list. When isProductAdded is false,
	 * nothing is written.
	 */
	@SuppressWarnings("unchecked")
	public void removeProduct(String productId){
		if(isProductAdded(productId)){
			if(productList.size() > 0){
				Iterator<JSONObject> iterator = productList.iterator();
				while (iterator.hasNext()) {
					JSONObject jObject = iterator.next();
					String id = (String)jObject.get("id");
					if(id.equals(productId)){
						productList.remove(jObject);
						editor.putString(listName, productList.toJSONString());
						boolean result = editor.commit();
						Log.d("", "removeProduct " + productId + " " + result);
						return;
					}
				}				
			}
			Log.i("", "removeVideoId failed");
		}
	}
	
	/**
	 * putString with null removes the key in SharedPreferences, so a later load starts from an
	 * empty array.
	 */
	public void removeAllProducts(){
		if(productList != null){
			productList.clear();
			productList = new JSONArray();
			editor.putString(listName, null);
			boolean result = editor.commit();
			Log.d("", "removeAllVideos " + result);
		}
	}
	
	/**
	 * Loads the same way as getProductList: a missing key gives an empty array, and a failed parse
	 * leaves null.
	 */
	public JSONArray getVisitorList() {
		if(visitorList == null){
			String listStr = pref.getString(visitorListName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					visitorList = (JSONArray) parser.parse(listStr);
				}catch(ParseException e){
					
				}
			}else{
				visitorList = new JSONArray();
			}
		}
		Log.i("", "getVisitorList: " + visitorList);
		return visitorList;
	}
	/**
	 * Parses a fresh copy from storage on every call and never touches the cache. It returns an
	 * empty array when nothing is stored or parsing fails, and changes made to the result are not
	 * saved.
	 */
	public JSONArray readVisitorList() {
		JSONArray vList = new JSONArray();
		
			String listStr = pref.getString(visitorListName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					vList = (JSONArray) parser.parse(listStr);
				}catch(ParseException e){
					
				}
			}
		
		return vList;
	}
	
	/**
	 * Matches on Name and Email only and ignores the timestamp, so several entries for one person
	 * count as one.
	 */
	public boolean isVisitorAdded(String name, String email){
		if(visitorList != null && visitorList.size() > 0){
			Iterator<JSONObject> iterator = visitorList.iterator();
			while (iterator.hasNext()) {
				JSONObject each = iterator.next();
				
				String vName = (String)each.get(FIELD_VISITOR_NAME);
				String vEmail = (String)each.get(FIELD_VISITOR_EMAIL);
				
				if(vName.equals(name) && vEmail.equals(email)){
					Log.i("", "isAdded " + vName);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * All three of Name, Email and timestamp must match, and the timestamp is compared as text.
	 */
	public JSONObject getVisitorByName(String name, String email,String timestampName){
		Log.i("", "getVisitorByName " + name + ", " + email);
		
		Iterator<JSONObject> iterator = visitorList.iterator();
		while (iterator.hasNext()) {
			JSONObject jObject = iterator.next();
			String vName = (String)jObject.get(FIELD_VISITOR_NAME);
			String vEmail = (String)jObject.get(FIELD_VISITOR_EMAIL);
			String time = String.valueOf(jObject.get(timestamp));//必须要转换
			if(vName.equals(name) && vEmail.equals(email) && time.equals(timestampName)){
				return jObject;
			}
		}
		return null;
	}
	
	/**
	 * The latest Name/Email match before the limit: a match is taken when its time is strictly
	 * between the best time kept so far (starting at 0) and the limit. For limit 100 and matches at
	 * 50, 120, 30, 70, the result is 70; with no match before the limit it is null. Non-numeric
	 * times throw NumberFormatException.
	 */
	public JSONObject getLatestVisitorBefore(String name, String email,String timestampName){
		
		JSONObject maxVisitor =null;
		
		//字符串时间转换成时间
		Long limit = Long.valueOf(timestampName);
		Long latest = 0L;
		
		// Reads through the singleton, which is this same object once init has run.
		JSONArray vList = DatabaseHandler.getInstance().getVisitorList();
		Iterator<JSONObject> iterator = vList.iterator();
		while (iterator.hasNext()) {
			JSONObject jObject = iterator.next();
			String vName = (String)jObject.get(FIELD_VISITOR_NAME);
			String vEmail = (String)jObject.get(FIELD_VISITOR_EMAIL);
			// Every entry's timestamp is parsed, including entries whose Name or Email differ. A
			// missing one becomes "null" and also throws.
			Long time = Long.valueOf(String.valueOf(jObject.get(timestamp)));
			
			if(vName.equals(name) && vEmail.equals(email)){
				
				if(time > latest && time < limit){
					maxVisitor = jObject;
					latest = time;
				}
			}
		}
		return maxVisitor;
	}
	
	public boolean isVisitor(JSONObject json){
		return isVisitorAdded((String) json.get(FIELD_VISITOR_NAME), (String) json.get(FIELD_VISITOR_EMAIL));
	}
	
	/**
	 * Inserts at the front with no duplicate check, so one Name/Email pair can appear several
	 * times with different timestamps.
	 */
	@SuppressWarnings("unchecked")
	public void addVisitor(JSONObject visitor){
		System.out.println("----添加-------");
		visitorList.add(0, visitor);
		System.out.println("数组个数："+visitorList.size());
		editor.putString(visitorListName, visitorList.toJSONString());
		boolean result = editor.commit();
		System.out.println("添加访问者： " + visitor + ", " + visitor + " " + result);
	}
	
	/**
	 * Replaces "actions" and "products" on the first entry matching Name, Email and timestamp,
	 * then saves the whole list. When nothing matches, nothing is written.
	 */
	@SuppressWarnings("unchecked")
	public void addProductAndActionForVisitor(String name, String email,String timestampName,JSONArray product,JSONArray action){
		
		if(visitorList.size() > 0){
			Iterator<JSONObject> iterator = visitorList.iterator();
			while (iterator.hasNext()) {
				JSONObject each = iterator.next();
				String vName = (String)each.get(FIELD_VISITOR_NAME);
				String vEmail = (String)each.get(FIELD_VISITOR_EMAIL);
				String time = String.valueOf(each.get(timestamp));
				System.out.println("第一个时间："+time);
				System.out.println("第二个时间："+timestampName);
				
				if(vName.equals(name) && vEmail.equals(email) && time.equals(timestampName)){
					each.put("actions", action);
					each.put("products", product);
					editor.putString(visitorListName, visitorList.toJSONString());
					editor.commit();
					return;
				}
			}				
		}
	}
	
	/**
	 * Uses the same three-field match, overwrites any earlier remark and writes nothing when no
	 * entry matches.
	 */
	@SuppressWarnings("unchecked")
	public void saveRemarkForVisitor(String name, String email,String timestampName, String remark){
		
		if(visitorList.size() > 0){
			Iterator<JSONObject> iterator = visitorList.iterator();
			while (iterator.hasNext()) {
				JSONObject each = iterator.next();
				String vName = (String)each.get(FIELD_VISITOR_NAME);
				String vEmail = (String)each.get(FIELD_VISITOR_EMAIL);
				String time = String.valueOf(each.get(timestamp));
				if(vName.equals(name) && vEmail.equals(email) && time.equals(timestampName)){
					each.put("remark", remark);
					editor.putString(visitorListName, visitorList.toJSONString());
					editor.commit();
					return;
				}
			}				
		}
	}
	
	/**
	 * Removes the first Name/Email match whatever its timestamp and saves the list. It then passes
	 * that entry's "id" to removeUnpost, which drops its queued entries.
	 */
	public void removeVisitor(String name, String email){
		if(isVisitorAdded(name, email)){
			if(visitorList.size() > 0){
				Iterator<JSONObject> iterator = visitorList.iterator();
				while (iterator.hasNext()) {
					JSONObject jObject = iterator.next();
					String vName = (String)jObject.get(FIELD_VISITOR_NAME);
					String vEmail = (String)jObject.get(FIELD_VISITOR_EMAIL);
					if(vName.equals(name) && vEmail.equals(email)){
						visitorList.remove(jObject);
						editor.putString(visitorListName, visitorList.toJSONString());
						boolean result = editor.commit();
						Log.d("", "removeVisitor " + name + " " + email + " " + result);
						String qr = (String)jObject.get("id");
						removeUnpost(qr);
						return;
					}
				}				
			}
			Log.i("", "removeVisitor failed");
		}
	}
	
	/**
	 * Stores null, which removes the key, and leaves the unposted queue untouched.
	 */
	public void removeAllVisitors(){
		if(visitorList != null){
			visitorList.clear();
			visitorList = new JSONArray();
			editor.putString(visitorListName, null);
			boolean result = editor.commit();
			Log.d("", "removeAllVisitors " + result);
		}
	}

	/**
	 * Stored as given, without parsing, and cleared on logout.
	 */
	public void storeSplashString(String str){
		editor.putString(splashName, str);
		editor.commit();
	}
	public final String getSplashString(){
		return pref.getString(splashName, null);
	}

	public void storeManual(String str){
		editor.putString(manualName, str);
		editor.commit();
	}
	public final String getManual(){
		return pref.getString(manualName, null);
	}

	/**
	 * The cache becomes the caller's own array, so later changes to it show in getExhibitorActions
	 * but are only saved by the next set call.
	 */
	public void setExhibitorActions(JSONArray actions) {
		exhibitorActionList = actions;
		editor.putString(exhibitorActionsName, actions.toJSONString());
		editor.commit();
	}

	public final JSONArray getExhibitorActions(){
		if(exhibitorActionList == null){
			String listStr = pref.getString(exhibitorActionsName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					exhibitorActionList = (JSONArray) parser.parse(listStr);
				}catch(ParseException e){
					System.out.println("VideoHandler: getVideoList: Error parsing data: " + e.toString());
				}
			}else{
				exhibitorActionList = new JSONArray();
			}
		}
		return exhibitorActionList;
	}

	public void setExhibitorProducts(JSONArray exhibitorProducts) {
		exhibitorProductList = exhibitorProducts;
		editor.putString(exhibitorProductsName, exhibitorProducts.toJSONString());
		editor.commit();
	}

	public final JSONArray getExhibitorProducts(){
		if(exhibitorProductList == null){
			String listStr = pref.getString(exhibitorProductsName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					exhibitorProductList = (JSONArray) parser.parse(listStr);
				}catch(ParseException e){
					System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
				}
			}else{
				exhibitorProductList = new JSONArray();
			}
		}
		return exhibitorProductList;
	}

	//post later visitors
	public JSONArray getUnpostList() {
		if(unpostList == null){
			String listStr = pref.getString(unpostName, null);
			if(listStr!=null){
				JSONParser parser = new JSONParser();
				try{
					unpostList = (JSONArray) parser.parse(listStr);
				}catch(ParseException e){
					System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
				}
			}else{
				unpostList = new JSONArray();
			}
		}
		Log.i("", "getUnpostList: " + unpostList);
		return unpostList;
	}

	/**
	 * An empty array removes the key, and in both cases the cache becomes the given array.
	 */
	public void setUnpostList(JSONArray visitors){
		unpostList = visitors;
		if(unpostList.size() == 0){
			editor.remove(unpostName);
		}else{
			editor.putString(unpostName, unpostList.toJSONString());	
		}
		boolean result = editor.commit();
		Log.i("", "setUnpostList " + result);
	}
	
	/**
	 * Walks from the last index down, so a removal never shifts an entry still to be checked. Each
	 * QR is read from "QR", or else from "visitorQR", and entries with neither are kept. For QRs
	 * a, b, a and qr a, indices 2, 1 and 0 are checked, and only b is left.
	 */
	public void removeUnpost(String qr){
		Log.d("", "removeVisitor " + qr);
		if(getUnpostList() != null){
			int total = getUnpostList().size();
			Log.d("", "removeVisitor total " + total);
			while(total > 0){
				JSONObject visitor = (JSONObject) getUnpostList().get(total - 1);
				
				String vQR = null;
				if(visitor.containsKey("QR")){
					vQR = (String) visitor.get("QR");
				}else if(visitor.containsKey("visitorQR")){
					vQR = (String) visitor.get("visitorQR");
				}
				if(vQR != null){
					if(vQR.equals(qr)){
						getUnpostList().remove(visitor);
					}
				}
				total--;
			}
			Log.d("", "removeVisitor finished total" + getUnpostList().size());
			setUnpostList(getUnpostList());
		}
	}

	@SuppressWarnings("unchecked")
	public void addUnpost(JSONObject visitor){
		// Appends at the end, unlike products and visitors, so the queue keeps its arrival order.
		unpostList.add(visitor);
		editor.putString(unpostName, unpostList.toJSONString());
		boolean result = editor.commit();
		Log.i("", "addUnpost " + result);
	}

}
