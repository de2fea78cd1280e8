/*
 * Sends blocking HTTP requests with the Apache client to pages under Constants.URL. A GET carries
 * no parameters, and a POST carries UTF-8 form-encoded parameters. Both go through execute, which
 * returns the body decoded as UTF-8. A failure to encode, a transport error or a non-200 status
 * all come back as null, so callers must check for null.
 */
package com.brisabex.sitce.db;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Requests a page under Constants.URL and returns its body, or null when the request fails or the
 * status is not 200.
 */
public class RequestData
{
	public static String getData(String page)
	{
		return execute(new HttpGet(Constants.URL + page));
	}

	public static String getData(String page, List<NameValuePair> params)
	{
		HttpPost request = new HttpPost(Constants.URL + page);
		try
		{
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		catch (IOException e)
		{
			return null;
		}
		return execute(request);
	}

	private static String execute(HttpRequestBase request)
	{
		try
		{
			// A new client is made for each request, and the call blocks, so it must run off the
			// UI thread.
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		catch (IOException e)
		{
			System.out.println("RequestData: " + e);
			return null;
		}
	}
}
