/*
 * Holds integer request codes used to tell apart activity results.
 */
package com.brisabex.sitce.utilities;

public class Const {
	//activity Request codes
	public static final int tabbarRequestCode = 99;
	public static final int backFromDetailCode = 100;
	public static final int howToUseRequestCode = 101;

}
