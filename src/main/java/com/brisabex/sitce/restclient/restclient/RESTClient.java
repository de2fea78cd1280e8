/*
 * Sends HTTP requests built from a URL, a method constant and an optional JSON body, then returns
 * either the parsed JSON value or a decoded bitmap. The public verb methods pass their arguments
 * to getData, which calls getHTTPBody. getHTTPBody calls execute, which builds the request with
 * getHTTPRequest and sends it through getHTTPResponse. Failures along this path are logged and
 * come back as a null return rather than an exception. The only state shared across calls is the
 * Basic authentication header that setCredentials builds and that is then added to every later
 * request.
 */
package com.brisabex.sitce.restclient.restclient;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.brisabex.sitce.restclient.basic.BasicAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/*
 * RESTClient is a class that uses the Apache HTTPClient and HTTPResponse
 * to support GET, POST, PUT and DELETE HTTP Requests. The basic usage of this class
 * is very simple.
 * 
 * (1) Instantiate the RESTClient
 * 
 * RESTClient client = new RESTClient();
 * 
 * (2) Call the web service
 * 
 * JSONObject jsonData = (JSONObject)client.get(url);
 * 
 * (3) Use the JSONObject
 * 
 * jsonData.get("onePanelText");
 */


public class RESTClient
{
   // Logging and HTTP methods supported
	public static final String LOG_NAME="RESTClient";
	/**
	 * getHTTPRequest matches the method argument against these constants by reference, and any
	 * unmatched value, IMAGE included, produces a GET request.
	 */
	public static final String GET="GET";
	public static final String POST="POST";
	public static final String PUT="PUT";
	public static final String DELETE="DELETE";
	public static final String IMAGE="IMAGE";
	
	// Vars for adding authentication to HTTPRequests
	public String username;
	/**
	 * Assigning username or password directly does not refresh basicAuth; only setCredentials
	 * rebuilds the header value.
	 */
	public String password;
	public String basicAuth;
	
	
	// Constructor
	public RESTClient(){
		
	}
	
	/**
	 * Returns the parsed JSON value of the response body, or null when the request, the status
	 * check or parsing fails.
	 */
	public Object get(String url) {
		Log.d("get",url);
		return getData(url,GET,null);
	}
	 
	public Object post(String url, JSONObject json) {
		return getData(url,POST,json);
	}
	
	public Object put(String url, JSONObject json)
	{
		return getData(url,PUT,json);
	}
	
	public Object delete(String url)
	{
		return getData(url,DELETE,null);
	}
	
	/**
	 * Sent as a GET; the image flag skips JSON parsing and returns the decoded Bitmap, or null if
	 * decoding fails or runs out of memory.
	 */
	public Object image(String url) {
		return getData(url,GET,null,true);
	}
	
	public void setCredentials(String usr, String pass)
	{
		username = usr;
		password = pass;
		setEncodedAuthentication();
	}
	
	private void setEncodedAuthentication() 
	{
		// If either value is null the stored header is left unchanged, so any earlier credentials
		// keep being sent.
		if ((username!=null)&&(password!=null))
		{
			String encoded = BasicAuth.encode(username,password)	;		
			// The scheme prefix plus the encoded pair forms the full Authorization header value
			// that getHTTPRequest attaches.
			this.basicAuth = "Basic " + encoded;
		}
	} 
	
	private Object getData(String url, String method, JSONObject json) {
		return getData(url, method, json, false);
	}
	

	private Object getData(String url, String method, JSONObject json, 
			boolean image) {
		final Object dataBody = getHTTPBody(url,method,json,image);
		Object jsonData=null;
		
		if (dataBody!=null)
		{
			// In image mode the Bitmap from getHTTPBody is returned as is, with no parsing.
			if (image) jsonData = dataBody;
			else
			{
				JSONParser parser = new JSONParser();
				try {
					// Any JSON value: an object, or an array at the top level.
					jsonData = parser.parse((String) dataBody);
					Log.i("jsonData", "" + jsonData);
				} catch (ParseException e) {
					// A malformed body is only logged, which leaves jsonData null for the caller.
					System.out.print("RESTClient getData: Error parsing data: " + e.toString());
				}
			}
		}
		
		return jsonData;
	}
	
 
	public HttpRequestBase getHTTPRequest(String url, String method, JSONObject json) {
		
		HttpRequestBase request;
		
		if (method == POST) request = new HttpPost(url);
		else if (method == PUT) request = new HttpPut(url);
		else if (method == DELETE) request = new HttpDelete(url);
		else request = new HttpGet(url);
		
		// Set headers
		request.setHeader("Accept", "application/json");	
		
		// append json data to request
		if ((json!=null) && ((method==POST) || method==PUT))
		{					
			try 
			{				
				// The body is the JSON text encoded as UTF-8, and it is attached only for POST and
				// PUT; a JSON argument passed with GET or DELETE is ignored.
				StringEntity se = new StringEntity(json.toJSONString(), "application/json", "UTF-8");
				
				if (method == POST) ((HttpPost) request).setEntity(se); 
				else if (method == PUT) ((HttpPut) request).setEntity(se);
					
				request.setHeader("Content-Type","application/json");
			} 
			catch (UnsupportedEncodingException e) 
			{
				// If encoding fails, the request is still returned and sent without a body.
				System.out.print("RESTClient getHTTPRequest: There was a protocol based error" + e);
			}
		}
		
	     // Check to see if username and password are set and add encoded auth
		 if (basicAuth!=null)
			 request.setHeader("Authorization", basicAuth);

		
		return request;	
	}
	
	public Object getHTTPBody(String url, String method, JSONObject json, boolean image)
	{
    	Log.i("getHTTPBody",url);
		Object body=null;
		HttpResponse response = execute(url,method,json);
		if (response!=null)
		{
			int statusCode = response.getStatusLine().getStatusCode();
			
			// Only 401, 404 and 500 are treated as failures that return null; any other status,
			// such as 400 or 503, still has its body read and passed on for parsing.
			if (statusCode==HttpStatus.SC_UNAUTHORIZED)
			{
				System.out.print("RESTClient getHTTPBody: SC_UNAUTHORIZED\n");
			}
			else
			if (statusCode==HttpStatus.SC_NOT_FOUND)
			{
				System.out.print("RESTClient getHTTPBody: SC_NOT_FOUND\n");
			}
			else
			if (statusCode==HttpStatus.SC_INTERNAL_SERVER_ERROR)
			{
				System.out.print("RESTClient getHTTPBody: SC_INTERNAL_SERVER_ERROR\n");
			}
			else
			{
				HttpEntity entity = response.getEntity();
		      
				if (entity!=null)
				{
					try 
					{
						InputStream instream = entity.getContent();
		          
						if (image)
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inDither = false;
							options.inInputShareable = true;
							// Decodes at half width and half height, so an 800x600 image becomes a
							// 400x300 bitmap with a quarter of the pixels.
							options.inSampleSize = 2;
							options.inPurgeable = true;
							try{
							body = BitmapFactory.decodeStream(instream,null,options);
							instream.close();
							}
							catch(OutOfMemoryError e)
							{
								// Running out of memory leaves body null, so image() returns null.
								Log.d("OUT OF MEMORY!", "OUT OF MEMORY!");
								instream.close();
							}
						}else
						{
							body = convertStreamToString(instream);
							instream.close();
						}
					} 
					catch (IOException e)
					{
						System.out.print("RESTClient getHTTPBody: There was an IO Stream related error" + e);
					}
				}
			}
		}
		return body;
	}
	
	
	public HttpResponse execute(String url, String method, JSONObject json)
	{
		// A new client is created on each call, so no connections, cookies or other client state
		// carry over between requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();		
		HttpRequestBase request = getHTTPRequest(url, method, json);		
		return getHTTPResponse(httpclient,request);		
	}

	public HttpResponse getHTTPResponse(HttpClient httpclient, HttpRequestBase request) 
	{	
		// Null arguments, or any of the network exceptions caught below, yield null, which
		// getHTTPBody treats as having no body.
		if ((httpclient!=null)&&(request!=null))
		{
						
			try
			{ 
				return httpclient.execute(request);
			}				
		catch (UnknownHostException e)
        {
          	System.out.print("RESTClient getHTTPResponse: There was an Unknown Host related error " + e + "\n");
  		}		
		catch (ClientProtocolException e)
		{
          	System.out.print("RESTClient getHTTPResponse: There was a protocol based error " + e + "\n");
		}
		catch (IOException e)
		{
		  	System.out.print("RESTClient getHTTPResponse: There was an IO Stream related error " + e + "\n");
		}
		}
		return null;

	}


	public static String convertStreamToString(InputStream is) {
	 
	    // An InputStreamReader built without a charset decodes the bytes with the platform default
	    // charset.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Each line gets a trailing newline whatever its original terminator was, so
	            // "a\r\nb" becomes "a\nb\n".
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            // Closes the caller's stream even after a read failure; text read before an
	            // IOException is still returned.
	            is.close();
	        } catch (IOException e) {
	        	 System.out.print("RESTClient convertStreamToString: Converting input sream to String fail" + e);
	        }
	    }
	    return sb.toString();
	}	
	private static final String		PROXYUID				= "proxy_user";
	private static final String		PROXYPWD				= "PROXY_PASSWORD";
	private static final String		PROXYHOST				= "203.0.113.10";
	private static final int		PROXYPORT				= 443;


}
