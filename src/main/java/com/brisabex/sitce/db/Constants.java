package com.brisabex.sitce.db;

public class Constants
{
	/**
	 * The show's server as host[:port]; the system property sitce.server points it elsewhere.
	 */
	public static final String HOST = System.getProperty("sitce.server", "203.0.113.10");

	/**
	 * Base address for server requests; the trailing slash lets a path be appended directly.
	 */
	public static final String URL = "http://" + HOST + "/iScanBex/";
}
