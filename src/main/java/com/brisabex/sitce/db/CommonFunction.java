/*
 * Keeps the open loading dialog in a static field, so any code can close it later.
 */
package com.brisabex.sitce.db;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown and closed from the UI thread.
 */
public class CommonFunction
{
	private static ProgressDialog progressDialog;

	public static void showProgress(Context context)
	{
		progressDialog = ProgressDialog.show(context, "", "Loading...", true);
	}

	public static void closeProgressDiallog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		// Clearing the field makes a repeated close do nothing.
		progressDialog = null;
	}
}
