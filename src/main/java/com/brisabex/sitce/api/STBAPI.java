package com.brisabex.sitce.api;

/**
 * Every caller of getInstance shares one instance and therefore one cache.
 */
public class STBAPI extends BaseAPI {
	
	private static STBAPI instance;
	
	/** Get an instance from STBAPI (singleton)
	 * 
	 * @return an instance of STBAPI
	 */
	public static STBAPI getInstance() {
		if (instance == null)
			instance = new STBAPI();
		
		return instance;
	}
	
	/** Default constructor for STBAPI */
	protected STBAPI() { }
	
	/** Gets the video feed data
	 * 
	 * @param id video id
	 * @return the video feed data
	 */
	public Object getVideoData(String id) {
		// Cached under the full url, so repeating the same id within CACHE_DURATION returns the
		// cached result.
		String url = "http://gdata.youtube.com/feeds/api/videos?vq=" + id + "&alt=json";
		return this.getData(url, "GET", true);
	}
	
	public Object getImage(String url) {
		return this.getData(url, "IMAGE", true);
	}
	
}
