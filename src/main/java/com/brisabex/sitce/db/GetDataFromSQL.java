/*
 * Static methods over a local SQLite database that holds visitor rows, their product and action
 * rows, and a separate product-list table. Public methods open a database handle, run one insert,
 * delete, update or query, and copy any result rows into plain objects such as User, Product or
 * Action. They hand the cursor and handle to HandleDatabase.closeCusorAndDB before returning.
 * Every public method is static synchronized, so each locks the class object and at most one runs
 * at a time in the process. Visitor rows are matched by name, email and a text timestamp, and a
 * Send column holds the text 'true' for rows marked sent and 'false' for rows reset to unsent.
 */
package com.brisabex.sitce.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GetDataFromSQL
{
	/**
	 * Only methods with corpitProductList in their names use this table, but the two
	 * Update...corpitProductList methods write the visitor table instead.
	 */
	private static final String PRODUCT_LIST_TABLE = "brisabexProductList";
	private static final String USER_TABLE = "brisabexVisitorList";// 用户表名
	private static final String PRODUCT_TABLE = "products";// 产品表名
	private static final String ACTION_TABLE = "actions";// 动作表名

	// 转义SQL字符串中的单引号
	private static String escape(String value)
	{
		// Doubling each single quote keeps the value inside a SQL string literal, so O'Neil
		// becomes O''Neil. String.valueOf turns a null argument into the four letters null, and
		// that text is what the query then compares against.
		return String.valueOf(value).replace("'", "''");
	}

	//插入一条 brisabexProductList的信息
	public static synchronized void insertcorpitProductList(Context context, ContentValues values)
	{
		// The ContentValues keys must be column names of the product-list table.
		// SQLiteDatabase.insert returns -1 on failure rather than throwing, and the result is not
		// checked, so callers get no sign of a failed insert.
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		db.insert(PRODUCT_LIST_TABLE, null, values);

		HandleDatabase.closeCusorAndDB(null, db);
	}
	//删除所有 brisabexProductList的信息
	public static synchronized void deletecorpitProductList(Context context)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// A null where clause makes delete remove every row of the table.
		db.delete(PRODUCT_LIST_TABLE, null, null);

		HandleDatabase.closeCusorAndDB(null, db);
	}
	//删除一个 brisabexProductList的信息
	public static synchronized void DeletecorpitProductList(Context context,String Name)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Removes each row whose Name equals the argument exactly, duplicates included. If no row
		// matches, nothing changes and no error is raised.
		db.execSQL("DELETE FROM " + PRODUCT_LIST_TABLE + " WHERE Name = '"+ escape(Name) +"'; ");
		HandleDatabase.closeCusorAndDB(null, db);
	}
	
	public static synchronized void insertProduct(Context context, ContentValues values)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Rows added here are the ones getProductList and the two timed product lookups read back.
		db.insert(PRODUCT_TABLE, null, values);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	public static synchronized void deleteProduct(Context context)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Clears the whole products table, including the rows of every visitor.
		db.delete(PRODUCT_TABLE, null, null);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	// 获取Product表里的信息
	public static synchronized List<Product> getProductList(Context context)
	{
		List<Product> product = new ArrayList<Product>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Only these five columns are read. With no selection, grouping or ORDER BY, all rows come
		// back in whatever order SQLite produces.
		Cursor cursor = db.query(PRODUCT_TABLE, new String[]
		{ "_id", "id", "name", "visitorName", "visitorEmail" }, null, null, null, null, null);

		// moveToFirst is false on an empty result, so the method returns an empty list, never
		// null.
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			// The loop runs getCount times and moves once per pass after reading, so each row is
			// copied exactly once.
			for (int i = 0; i < cursorcount; i++)
			{
				Product n = new Product();

				// getColumnIndex finds each position by name, so the mapping does not depend on
				// the order of the projection above.
				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.name = cursor.getString(cursor.getColumnIndex("name"));
				n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
				n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));

				product.add(n);
				cursor.moveToNext();
			}
		}
		// The Product objects hold copied strings, not cursor references, so closing here before
		// returning the list is required and does not affect them.
		HandleDatabase.closeCusorAndDB(cursor, db);
		return product;
	}

	// 判断当前选中的人和时间，在Product里有几条有效信息
	public static synchronized List<Product> getProductTimeOutList(Context context, String UserName, String Gmttime)
	{
		List<Product> action = new ArrayList<Product>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Step one finds the largest timestamp of this visitor that is below Gmttime. getLastTime
		// runs the same query, so both pick the same earlier time.
		String strsql = "select max(timestamp) from " + USER_TABLE + " where Name='" + escape(UserName) + "'  and timestamp<'" + escape(Gmttime) + "'";

		Cursor cursor1 = db.rawQuery(strsql, null);
		String strtime = "";
		if (cursor1.getCount() != 0)
		{
			if (cursor1.moveToFirst())
			{
				// Column 0 is the max(timestamp) value. strtime keeps its empty default only if
				// the cursor has no row.
				strtime = cursor1.getString(0);
			}

			System.out.println("这是我查出来的时间：" + strtime);
			if (!"".equals(strtime))
			{
				// Step two filters on time alone, so products of any visitor whose time equals
				// that timestamp are included. The literal products names the same table as
				// PRODUCT_TABLE.
				strsql = "select * from  products where  time= '" + escape(strtime) + "'";
				Cursor cursor = db.rawQuery(strsql, null);
				if (cursor.moveToFirst())
				{
					int cursorcount = cursor.getCount();
					for (int i = 0; i < cursorcount; i++)
					{
						Product n = new Product();
						n._id = cursor.getInt(cursor.getColumnIndex("_id"));
						n.id = cursor.getString(cursor.getColumnIndex("id"));
						n.name = cursor.getString(cursor.getColumnIndex("name"));
						n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
						n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
						action.add(n);
						cursor.moveToNext();
					}
				}
				// Both cursors are closed before the handle, and returning here keeps the shared
				// close below from running a second time.
				cursor1.close();
				HandleDatabase.closeCusorAndDB(cursor, db);
				return action;
			}
		}
		HandleDatabase.closeCusorAndDB(cursor1, db);
		// null, not an empty list, means no time was found. A found time with no matching products
		// gives an empty list instead.
		return null;
	}
	
	
	// 获取指定访客和时间在Product表里的信息
	public static synchronized List<Product> getProductTimeThisList(Context context, String UserName, String time)
	{
		List<Product> action = new ArrayList<Product>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Unlike getProductTimeOutList, this needs both the visitor name and the exact time, such
		// as one returned by getLastTime.
		String strsql = "select * from " + PRODUCT_TABLE + " where visitorName='" + escape(UserName) + "'  and time='" + escape(time) + "'";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				Product n = new Product();
				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.name = cursor.getString(cursor.getColumnIndex("name"));
				n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
				n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
				action.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		// Returns an empty list, not null, when nothing matches.
		return action;
	}

	public static synchronized void insertAction(Context context, ContentValues values)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		db.insert(ACTION_TABLE, null, values);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	public static synchronized void deleteAction(Context context)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Empties the actions table for all visitors.
		db.delete(ACTION_TABLE, null, null);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	// 获取Action表里的信息
	public static synchronized List<Action> getActionList(Context context)
	{
		// Mirrors getProductList, mapping rows of the actions table into Action objects. It
		// likewise returns an empty list rather than null when there are no rows.
		List<Action> action = new ArrayList<Action>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		Cursor cursor = db.query(ACTION_TABLE, new String[]
		{ "_id", "id", "name", "visitorName", "visitorEmail" }, null, null, null, null, null);

		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				Action n = new Action();

				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.name = cursor.getString(cursor.getColumnIndex("name"));
				n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
				n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));

				action.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return action;
	}

	
	// 获取指定访客和时间在Action表里的信息
	public static synchronized List<Action> getActionTimeThisList(Context context, String UserName, String time)
	{
		List<Action> action = new ArrayList<Action>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Same name and exact-time filter as getProductTimeThisList, applied to the actions table.
		String strsql = "select * from " + ACTION_TABLE + " where visitorName='" + escape(UserName) + "'  and time='" + escape(time) + "'";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				Action n = new Action();
				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.name = cursor.getString(cursor.getColumnIndex("name"));
				n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
				n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
				action.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return action;
	}

	// 获取指定用户在给定时间之前最近的时间值
	public static synchronized String getLastTime(Context context, String UserName, String Gmttime)
	{
		String strtime = "";

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Same lookup as step one of getProductTimeOutList and getActionTimeOutList, so all three
		// agree on which earlier timestamp is chosen.
		String strsql = "select max(timestamp) from " + USER_TABLE + " where Name='" + escape(UserName) + "'  and timestamp<'" + escape(Gmttime) + "'";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			// max() returns one row even when no visitor row matches, and getString returns SQL
			// NULL as Java null, so in that case the caller gets null rather than the empty
			// default.
			strtime = cursor.getString(0);
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return strtime;
	}

	// 判断当前选中的人和时间，在Action里有几条有效信息。
	public static synchronized List<Action> getActionTimeOutList(Context context, String UserName, String Gmttime)
	{

		List<Action> action = new ArrayList<Action>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);

		// Same two-step lookup as getProductTimeOutList: find the visitor's latest earlier
		// timestamp, then load the actions rows with that time.
		String strsql = "select max(timestamp) from " + USER_TABLE + " where Name='" + escape(UserName) + "'  and timestamp<'" + escape(Gmttime) + "'";
		Cursor cursor1 = db.rawQuery(strsql, null);
		String strtime = "";
		if (cursor1.getCount() != 0)
		{
			if (cursor1.moveToFirst())
			{
				strtime = cursor1.getString(0);
			}
			System.out.println(Gmttime + "这是我查出来的时间：" + strtime);
			if (!"".equals(strtime))
			{
				// Filters on time alone, so actions of other visitors that share that exact time
				// are returned too.
				strsql = "select * from  actions where  time= '" + escape(strtime) + "'";
				Cursor cursor = db.rawQuery(strsql, null);
				if (cursor.moveToFirst())
				{
					int cursorcount = cursor.getCount();
					for (int i = 0; i < cursorcount; i++)
					{
						Action n = new Action();
						n._id = cursor.getInt(cursor.getColumnIndex("_id"));
						n.id = cursor.getString(cursor.getColumnIndex("id"));
						n.name = cursor.getString(cursor.getColumnIndex("name"));
						n.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
						n.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
						action.add(n);
						cursor.moveToNext();
					}
				}
				// Both cursors are closed before the handle, and the early return skips the shared
				// close below.
				cursor1.close();
				HandleDatabase.closeCusorAndDB(cursor, db);
				return action;
			}
		}
		HandleDatabase.closeCusorAndDB(cursor1, db);
		// null means no time was found. A found time with no actions gives an empty list.
		return null;
	}

	public static synchronized void insertUser(Context context, ContentValues values)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Whether a repeated name or email is rejected depends on the table's schema.
		// getUserListRepeat and getUserNo both handle several rows per name.
		db.insert(USER_TABLE, null, values);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	public static synchronized void deleteUser(Context context)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Clears every visitor row but leaves the products and actions tables untouched, unlike
		// DeleteUser.
		db.delete(USER_TABLE, null, null);

		HandleDatabase.closeCusorAndDB(null, db);
	}

	public static synchronized void DeleteUser(Context context,String Name,String BuyerEmail)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// A visitor is identified by name and email together. The same pair is then used to remove
		// that visitor's action and product rows.
		db.execSQL("DELETE FROM " + USER_TABLE + " WHERE Name = '"+ escape(Name) +"'  and Email='" + escape(BuyerEmail) + "'; ");
		// The three statements run separately with no transaction around them. If a later one
		// throws, the earlier deletes are already applied.
		db.execSQL("DELETE FROM " + ACTION_TABLE + " WHERE visitorName = '"+ escape(Name) +"'  and visitorEmail='" + escape(BuyerEmail) + "'; ");
		db.execSQL("DELETE FROM " + PRODUCT_TABLE + " WHERE visitorName = '"+ escape(Name) +"'  and visitorEmail='" + escape(BuyerEmail) + "'; ");
		HandleDatabase.closeCusorAndDB(null, db);

	}
	
	
	/**
	 * This writes to the visitor table, not to brisabexProductList. Every row with exactly this
	 * timestamp is updated.
	 */
	public static synchronized void UpdatecorpitProductList(Context context,String products,String actions,String timeStamp)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// 更新一个表
		db.execSQL("UPDATE " + USER_TABLE + " SET products = '" + escape(products) + "',actions='" + escape(actions) + "' WHERE timestamp = '" + escape(timeStamp) + "'");
		HandleDatabase.closeCusorAndDB(null, db);
	}
	
	public static synchronized void UpdateSendcorpitProductList(Context context,String timeStamp)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// 更新一个表
		db.execSQL("UPDATE " + USER_TABLE + " SET Send = 'true' WHERE timestamp = '" + escape(timeStamp) + "'");
		HandleDatabase.closeCusorAndDB(null, db);
	}
	
	//更新当前Remark的信息
	public static synchronized void UpdateUser(Context context, String remark, String name, String email, String data, boolean flag)
	{
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// The remark is escaped with replaceAll rather than escape, so a null remark throws
		// NullPointerException instead of becoming the text null.
		String Remark = remark.replaceAll("'", "''");
		System.out.println("remark:"+Remark);
		// When flag is true, the send flag is left as it is. When false, send is also reset to
		// 'false', so SendUserListRepeat picks the row up again.
		if (flag)
		{
			// The row is chosen by name, timestamp and email together. If none matches, nothing
			// changes and no error is raised.
			db.execSQL("UPDATE " + USER_TABLE + " SET remark = '" + Remark + "' WHERE Name = '" + escape(name) + "' and timestamp='" + escape(data) + "' and Email='" + escape(email) + "'");
		}
		else
		{
			db.execSQL("UPDATE " + USER_TABLE + " SET remark = '" + Remark + "',send = 'false' WHERE Name = '" + escape(name) + "' and timestamp='" + escape(data) + "' and Email='" + escape(email) + "'");
		}
		HandleDatabase.closeCusorAndDB(null, db);
	}

	/**
	 * 获取当前所有User的信息
	 * 
	 * @param context
	 * @return List<User>
	 */
	public static synchronized List<User> getUserList(Context context)
	{
		List<User> user = new ArrayList<User>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Fourteen columns are read into each User. A column missing from the table makes
		// getColumnIndex return -1, and reading it then fails.
		Cursor cursor = db.query(USER_TABLE, new String[]
		{ "_id", "id", "Name", "Email", "Company", "Country", "Jobtitle", "actions", "products", "timestamp", "remark", "Send", "RegisterID", "phone" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				User n = new User();

				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.Name = cursor.getString(cursor.getColumnIndex("Name"));
				n.Email = cursor.getString(cursor.getColumnIndex("Email"));
				n.Company = cursor.getString(cursor.getColumnIndex("Company"));
				n.Country = cursor.getString(cursor.getColumnIndex("Country"));
				n.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
				n.actions = cursor.getString(cursor.getColumnIndex("actions"));
				n.products = cursor.getString(cursor.getColumnIndex("products"));
				n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				n.remark = cursor.getString(cursor.getColumnIndex("remark"));
				n.Send = cursor.getString(cursor.getColumnIndex("Send"));
				n.phone = cursor.getString(cursor.getColumnIndex("phone"));
				n.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));

				user.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		// Returns an empty list, never null, when the table has no rows.
		return user;
	}

	/**
	 * 获取当前指定名称User的信息
	 * 
	 * @param context
	 * @param name
	 * @param timestamp
	 * @return User
	 */
	public static synchronized User getUserByNameAndTime(Context context, String name,String timestamp)
	{
		User n = new User();
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Name and timestamp together select the row. If several rows match, only the first one
		// the cursor returns is copied.
		String strsql = "select * from " + USER_TABLE + " where Name='" + escape(name) +  "' and timestamp='"+ escape(timestamp) +"';";
		
		Cursor cursor = db.rawQuery(strsql, null);
		// With no match the caller gets a new User whose fields are all unset, not null, so a null
		// _id is the way to tell.
		if (cursor.moveToFirst())
		{
			n._id = cursor.getInt(cursor.getColumnIndex("_id"));
			n.id = cursor.getString(cursor.getColumnIndex("id"));
			n.Name = cursor.getString(cursor.getColumnIndex("Name"));
			n.Email = cursor.getString(cursor.getColumnIndex("Email"));
			n.Company = cursor.getString(cursor.getColumnIndex("Company"));
			n.Country = cursor.getString(cursor.getColumnIndex("Country"));
			n.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
			n.actions = cursor.getString(cursor.getColumnIndex("actions"));
			n.products = cursor.getString(cursor.getColumnIndex("products"));
			n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
			n.remark = cursor.getString(cursor.getColumnIndex("remark"));
			n.Send = cursor.getString(cursor.getColumnIndex("Send"));
			n.phone = cursor.getString(cursor.getColumnIndex("phone"));
			n.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
			cursor.moveToNext();
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return n;
	}
	
	/**
	 * 判断是否有corpitVisitorList卡片信息
	 * @param context
	 * @param name
	 * @param email
	 * @return
	 */
	public static synchronized boolean isUserAdded(Context context, String name,String email)
	{
		boolean flag = false;
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		String strsql = "select * from " + USER_TABLE + " where Name='" + escape(name) +  "' and Email='"+ escape(email) +"';";
		Cursor cursor = db.rawQuery(strsql, null);
		// Any matching row makes this true, duplicates included. Whole rows are selected only to
		// count them.
		if (cursor.getCount() > 0) 
		{
			flag = true;
		}
		else 
		{
			flag = false;
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return flag;
	}

	/**
	 * 判断是否有corpitProductList信息
	 * @param context
	 * @param name
	 * @return
	 */
	public static synchronized boolean iscorpitProductListNmeList(Context context, String name)
	{
		boolean flag = false;
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		String strsql = "select * from " + PRODUCT_LIST_TABLE + " where Name='" + escape(name) +  "';";
		Cursor cursor = db.rawQuery(strsql, null);
		// True when at least one product-list row has exactly this Name.
		if (cursor.getCount() > 0) 
		{
			flag = true;
		}
		else 
		{
			flag = false;
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return flag;
	}
	
	
	/**
	 * 获取unique brisabexVisitorList信息
	 * @param context
	 * @return
	 */
	public static synchronized List<User> getUserListRepeat(Context context)
	{
		List<User> user = new ArrayList<User>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// The subquery keeps one _id per distinct Name, the largest, so each name appears once.
		// Example: rows with _id 3 Ann, 5 Bob and 7 Ann give back rows 5 and 7.
		String strsql = "Select * From " + USER_TABLE + " Where _id In (Select Max(_id) From "+USER_TABLE+" Group By Name)";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				User n = new User();

				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.Name = cursor.getString(cursor.getColumnIndex("Name"));
				n.Email = cursor.getString(cursor.getColumnIndex("Email"));
				n.Company = cursor.getString(cursor.getColumnIndex("Company"));
				n.Country = cursor.getString(cursor.getColumnIndex("Country"));
				n.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
				n.actions = cursor.getString(cursor.getColumnIndex("actions"));
				n.products = cursor.getString(cursor.getColumnIndex("products"));
				n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				n.remark = cursor.getString(cursor.getColumnIndex("remark"));
				n.Send = cursor.getString(cursor.getColumnIndex("Send"));
				n.phone = cursor.getString(cursor.getColumnIndex("phone"));
				n.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
				user.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return user;
	}
	/**
	 * 获取Send  SendUserListRepeat信息
	 * @param context
	 * @return
	 */
	public static synchronized List<User> SendUserListRepeat(Context context)
	{
		List<User> user = new ArrayList<User>();
		
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Only rows whose send text is exactly 'false' are returned, so rows with 'true' or NULL
		// are left out. SQLite column names ignore case, so send is the Send column that
		// UpdateUser resets. Unlike getUserListRepeat, one name can appear several times.
		String strsql = "select * from "+USER_TABLE+" where send = 'false';";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				User n = new User();
				
				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.Name = cursor.getString(cursor.getColumnIndex("Name"));
				n.Email = cursor.getString(cursor.getColumnIndex("Email"));
				n.Company = cursor.getString(cursor.getColumnIndex("Company"));
				n.Country = cursor.getString(cursor.getColumnIndex("Country"));
				n.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
				n.actions = cursor.getString(cursor.getColumnIndex("actions"));
				n.products = cursor.getString(cursor.getColumnIndex("products"));
				n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				n.remark = cursor.getString(cursor.getColumnIndex("remark"));
				n.Send = cursor.getString(cursor.getColumnIndex("Send"));
				n.phone = cursor.getString(cursor.getColumnIndex("phone"));
				n.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
				user.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return user;
	}
	/**
	 * 获取unique brisabexProductList信息
	 * @param context
	 * @return
	 */
	public static synchronized List<brisabexProductList> getcorpitProductListListRepeat(Context context)
	{
		List<brisabexProductList> user = new ArrayList<brisabexProductList>();

		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		// Applies the same one-row-per-Name rule as getUserListRepeat, keeping the row with the
		// highest _id for each product-list Name.
		String strsql = "Select * From " + PRODUCT_LIST_TABLE + " Where _id In (Select Max(_id) From "+PRODUCT_LIST_TABLE+" Group By Name)";
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			int cursorcount = cursor.getCount();
			for (int i = 0; i < cursorcount; i++)
			{
				brisabexProductList n = new brisabexProductList();

				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				n.Name = cursor.getString(cursor.getColumnIndex("Name"));
				n.Booth = cursor.getString(cursor.getColumnIndex("Booth"));
				n.Company = cursor.getString(cursor.getColumnIndex("Company"));
				n.Website = cursor.getString(cursor.getColumnIndex("Website"));
				n.Contact = cursor.getString(cursor.getColumnIndex("Contact"));
				user.add(n);
				cursor.moveToNext();
			}
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return user;
	}
	/**
	 * 根据Name获取User的信息
	 * @param context
	 * @param UserNo
	 * @return
	 */
	public static synchronized User getUserNo(Context context, String UserNo)
	{
		User n = null;
		// A null or empty name skips the database entirely and leaves the result null.
		if (UserNo == null || "".equals(UserNo)) 
		{
		}
		else 
		{
			SQLiteDatabase db = HandleDatabase.openDatabase(context);
			
			// Here the name is passed as a bound argument, so no quote escaping is needed, unlike
			// the other lookups.
			Cursor cursor = db.rawQuery("select * from " + USER_TABLE + " Where Name = ?", new String[] { UserNo });
			// When several visitor rows share the name, moveToLast copies the last row the query
			// returns.
			if (cursor.moveToLast())
			{
				n = new User();
				n._id = cursor.getInt(cursor.getColumnIndex("_id"));
				n.id = cursor.getString(cursor.getColumnIndex("id"));
				n.Name = cursor.getString(cursor.getColumnIndex("Name"));
				n.Email = cursor.getString(cursor.getColumnIndex("Email"));
				n.Company = cursor.getString(cursor.getColumnIndex("Company"));
				n.Country = cursor.getString(cursor.getColumnIndex("Country"));
				n.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
				n.actions = cursor.getString(cursor.getColumnIndex("actions"));
				n.products = cursor.getString(cursor.getColumnIndex("products"));
				n.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
				n.remark = cursor.getString(cursor.getColumnIndex("remark"));
				n.Send = cursor.getString(cursor.getColumnIndex("Send"));
				n.phone = cursor.getString(cursor.getColumnIndex("phone"));
				n.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
			}
			HandleDatabase.closeCusorAndDB(cursor, db);
		}
		// null means either no name was given or no row was found.
		return n;
	}
	
	/**
	 * Only the exact text "true" limits the count to sent rows. Any other flag, null included,
	 * counts every row of the table. The count is returned as a string, and it stays "0" if no row
	 * is read.
	 */
	public static synchronized String getDateSendCount(Context context,String table,String flag)
	{
		String count = "0";
		String strsql = "";
		if ("true".equals(flag)) 
		{
			// The table name goes into the SQL text as given, so it must name an existing table.
			// When flag is true, that table also needs a Send column.
			strsql = "select count(*) from "+table+" where Send='"+flag+"';";
		}
		else 
		{
			strsql = "select count(*) from "+table+";";
		}
		SQLiteDatabase db = HandleDatabase.openDatabase(context);
		Cursor cursor = db.rawQuery(strsql, null);
		if (cursor.moveToFirst())
		{
			// count(*) always yields exactly one row, read here in text form, so 12 comes back as
			// "12".
			count = cursor.getString(0);
		}
		HandleDatabase.closeCusorAndDB(cursor, db);
		return count;
	}
}
