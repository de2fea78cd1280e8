/*
 * Public-field record of a product listing; HistoryFragment copies its fields into rows.
 */
package com.brisabex.sitce.db;

public class brisabexProductList {

	public Integer _id;

	public String id, timestamp, Booth, Name, Company, Contact, Website;

}
