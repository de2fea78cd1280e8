package com.brisabex.sitce.db;

public class Constants
{
	/**
	 * Base address for server requests; the trailing slash lets a path be appended directly.
	 */
	public static final String URL = "http://203.0.113.10/iScanBex/";
}
