package com.brisabex.sitce.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.brisabex.sitce.restclient.restclient.RESTClient;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;

/**
 * Base for the API classes. Fetches through one RESTClient and caches results by url: bitmaps
 * behind soft references, everything else by strong reference.
 */
public class BaseAPI {
    
    private static final int CACHE_DURATION = 300;
    
    private boolean allowCache = true;
    private LinkedHashMap<String, SoftReference<Bitmap>> cacheImage = new LinkedHashMap<String, SoftReference<Bitmap>>();
    protected RESTClient client = new RESTClient();
    // Synchronized: the expiry timers remove entries from their own threads.
    private Map<String, Object> cacheObject = Collections.synchronizedMap(new HashMap<String, Object>());
    
    /** Set allow caching
     * 
     * @param cache allow cache or not allow cache
     */
    public void setAllowCache(boolean cache) {
        this.allowCache = cache;
        
        // Turning caching off clears only object entries. Cached bitmaps stay until they are
        // evicted or collected.
        if (!this.allowCache)
            this.cacheObject.clear();
    }
    
    public void setCredentials(String username, String password) {
        this.client.setCredentials(username, password);
    }
    
    /** Get data from url / catched data
     * 
     * @param url url requested
     * @param method method of requested data
     * @param cache catch or not catch the requested data
     * @return the requested data
     */
    public Object getData(final String url, final String method,
    		final boolean cache) {
    	return this.getData(url, method, null, cache);
    }
    
    /** Get catched data
     * 
     * @param url catch-key
     * @return catched data
     */
    public final Object getCachedData(final String url) {
    	Log.d("@@@@@ " + this.getClass().getSimpleName(), "getCachedData: "+url);
    	Object cachedObj = this.cacheObject.get(url);
    	
    	// The object cache is checked first. A bitmap whose soft reference has been cleared reads
    	// as null, so it is fetched again.
    	if (cachedObj == null) {
    	    SoftReference<Bitmap> softRef = this.cacheImage.get(url);
    	    cachedObj = softRef != null ? softRef.get() : null;
    	}
    	
        return cachedObj;
    }
    
    /** Get data from url / catched data
     * 
     * @param url url requested
     * @param method method of requested data
     * @param cache catch or not catch the requested data
     * @return the requested data
     */
    public Object getData(final String url, final String method,
    		final JSONObject param, final boolean cache) {
    	Object cachedObj = this.getCachedData(url);
       
        /* If its not cached then load it */
	    if (cachedObj != null) {
	    	Log.d("@@@@@ " + this.getClass().getSimpleName(),
		 		 "RETURN CACHED DATA: " + url);
	    } else {
		    if (method == "GET") {
		           cachedObj = this.client.get(url);
			} else if (method == "POST") {
			      cachedObj = this.client.post(url, param);
			} else if (method == "PUT") {
			      cachedObj = this.client.put(url, param);
			} else if (method == "DELETE") {
			      cachedObj = this.client.delete(url);
			} else if (method == "IMAGE") {
			      cachedObj = this.client.image(url);
			}
				
		    // Only non-null results are cached, and only when both the instance flag and this
		    // call's flag allow it.
		    if (this.allowCache && cachedObj != null && cache)
			    this.addToCache(url, cachedObj);
	    }
        
        return cachedObj;
    }
    
    /** Add data to cache with limit
     * 
     * @param url catch-key
     * @param data data to be stored
     */
    private void addToCache(String url, Object data) {
	    // This is an exact class test, so only instances of Bitmap itself go to the image cache.
	    if (data.getClass().equals(Bitmap.class)) {
		    SoftReference<Bitmap> bmRef = new SoftReference<Bitmap>((Bitmap) data);
	    
		    this.cacheImage.put(url, bmRef);
		    // LinkedHashMap keeps insertion order, so the first entry is the oldest. The cache
		    // holds at most 15 bitmaps, so the 16th put evicts the first. Re-putting an existing
		    // key keeps its original position.
		    if (this.cacheImage.size() > 15) {
		    	String key = this.cacheImage.entrySet().iterator().next().getKey();
	    	    SoftReference<Bitmap> oldestRef = this.cacheImage.get(key);
	    	    if (oldestRef != null) {
	    	    	this.cacheImage.remove(key);
	    	    	System.gc();
	    	    }
		    }
		    
		    Timer timer = new Timer();
		    // Each entry gets its own Timer. CACHE_DURATION is in seconds: 300 * 1000 = 300000 ms.
		    timer.schedule(new RemoveCacheTask(url, timer, true), CACHE_DURATION * 1000);
    	} else {
	        this.cacheObject.put(url, data);
    	
	        Timer timer = new Timer();
	        timer.schedule(new RemoveCacheTask(url, timer, false), CACHE_DURATION * 1000);
    	}
    }
    
    /** Timer for remove cache */
    class RemoveCacheTask extends TimerTask {
        String key;
        Timer timer;
        boolean isImage;
        
        public RemoveCacheTask(String key, Timer timer, boolean isImage) {
            this.key = key;
            this.timer = timer;
            this.isImage = isImage;
        }
        
        @Override
        public void run() {
        	// Expiry removes only object entries. Image entries stay until evicted by size or
        	// collected.
        	if (!this.isImage) {
	        	Object data = BaseAPI.this.cacheObject.get(this.key);
	        	if (data != null) {
	        		BaseAPI.this.cacheObject.remove(this.key);
	        	}
	        }
        	
            this.timer = null;
        }
        
    }
    
}
