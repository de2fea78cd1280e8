/*
 * Public-field record of a product with a visitor's name and email.
 */
package com.brisabex.sitce.db;

public class Product {

	public Integer _id;

	public String id, name, visitorName, visitorEmail;

}
