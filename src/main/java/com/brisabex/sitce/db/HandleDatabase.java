/*
 * Creates and opens the app's single SQLite file at schema version 1. On the first open, onCreate
 * runs each CREATE TABLE in order. openDatabase builds a new helper on every call and returns a
 * writable handle, and callers release that handle and any cursor together through
 * closeCusorAndDB.
 */
package com.brisabex.sitce.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database; a new one gets the visitor, product record, product and action
 * tables that GetDataFromSQL reads and writes.
 */
public class HandleDatabase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "brisabex.db";

	/**
	 * These statements run only when the database file is first created. An installed database
	 * never picks up changes to them, because the version stays 1 and onUpgrade does nothing.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE brisabexVisitorList (_id integer primary key autoincrement, id text, Name text,"
					+ " Email text, Company text, Country text, Jobtitle text, actions text, products text, timestamp text,"
					+ " remark text, Send text, RegisterID text, phone text)",
			"CREATE TABLE brisabexProductList (_id integer primary key autoincrement, id text, timestamp text,"
					+ " Name text, Booth text, Company text, Website text, Contact text)",
			"CREATE TABLE products (_id integer primary key autoincrement, id text, name text,"
					+ " visitorName text, visitorEmail text, time text)",
			"CREATE TABLE actions (_id integer primary key autoincrement, id text, name text,"
					+ " visitorName text, visitorEmail text, time text)" };

	private HandleDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (String sql : SCHEMA)
		{
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public static SQLiteDatabase openDatabase(Context context)
	{
		return new HandleDatabase(context).getWritableDatabase();
	}

	public static void closeCusorAndDB(Cursor cursor, SQLiteDatabase db)
	{
		if (cursor != null)
		{
			cursor.close();
		}
		// The database is closed in every case, so db must not be null, while cursor may be.
		db.close();
	}
}
