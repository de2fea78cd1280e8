/*
 * Converts objects to and from JSON text through one shared Jackson mapper; on any failure getJson
 * returns null without reporting, while readValue prints the stack trace and returns null.
 */
package com.brisabex.sitce.db;

import java.io.StringWriter;
import java.io.Writer;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {

	private static ObjectMapper mapper = new ObjectMapper();

	public static String getJson(Object object) {
		String s = null;
		try {
			Writer strWriter = new StringWriter();
			mapper.writeValue(strWriter, object);
			s = strWriter.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public static <T> T readValue(String jsonData, Class<T> clz) {
		T o = null;
		try {
			o = mapper.readValue(jsonData, clz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

}
