/*
 * Mutable static values shared process-wide: fragment manager, user name, title height.
 */
package com.brisabex.sitce.db;

import android.support.v4.app.FragmentManager;

public class Global {
	public static FragmentManager fragmentManager;
	public static String UserName ="";
	
	public static int titleHeight = 75;
}
