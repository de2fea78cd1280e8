/*
 * Mutable holder for one actions-table row, filled column by column by GetDataFromSQL.
 */
package com.brisabex.sitce.db;

public class Action {
	public Integer _id;
	public String id;
	public String name;
	public String visitorName;
	public String visitorEmail;
}
