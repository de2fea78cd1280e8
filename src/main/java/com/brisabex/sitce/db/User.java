/*
 * Public-field record of a visitor; HistoryFragment copies its fields into rows.
 */
package com.brisabex.sitce.db;

public class User {

	public Integer _id;

	public String id, timestamp, remark, actions, Name, Email, Company, Country, Jobtitle, phone, Send, RegisterID,
			products;

}
