package com.brisabex.sitce.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's SQLite database, creating the visitor, product record, product and action
 * tables that GetDataFromSQL reads and writes when they are missing.
 */
public class HandleDatabase
{
	private static final String DATABASE_NAME = "brisabex.db";

	private static final String[] SCHEMA = {
			"CREATE TABLE IF NOT EXISTS brisabexVisitorList (_id integer primary key autoincrement, id text, Name text,"
					+ " Email text, Company text, Country text, Jobtitle text, actions text, products text, timestamp text,"
					+ " remark text, Send text, RegisterID text, phone text)",
			"CREATE TABLE IF NOT EXISTS brisabexProductList (_id integer primary key autoincrement, id text, timestamp text,"
					+ " Name text, Booth text, Company text, Website text, Contact text)",
			"CREATE TABLE IF NOT EXISTS products (_id integer primary key autoincrement, id text, name text,"
					+ " visitorName text, visitorEmail text, time text)",
			"CREATE TABLE IF NOT EXISTS actions (_id integer primary key autoincrement, id text, name text,"
					+ " visitorName text, visitorEmail text, time text)" };

	public static SQLiteDatabase openDatabase(Context context)
	{
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		for (String sql : SCHEMA)
		{
			db.execSQL(sql);
		}
		return db;
	}

	public static void closeCusorAndDB(Cursor cursor, SQLiteDatabase db)
	{
		if (cursor != null)
		{
			cursor.close();
		}
		db.close();
	}
}
