/*
 * Turns server responses, given as strings or UTF-8 bytes, into fastjson objects, typed lists,
 * JSON arrays or single string values. Most methods first run isError and reject any body
 * containing '<'. Rejected bodies give null, except in getValue, which gives an empty string. The
 * string overload of parseAs skips that check and parses directly.
 */
package com.milarix.easy.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class RestUtil {
	public static String getValidCharset(String charset) {
		// A null or empty charset falls back to UTF-8.
		if ((charset == null) || (charset.length() <= 0)) {
			return "UTF-8";
		}
		return charset;
	}

	public static <T> T parseAs(Class<T> t, String obj) throws IOException {
		if (obj == null) {
			return null;
		}
		return JSON.parseObject(obj, t);
	}

	public static <T> T parseAs(Class<T> t, byte[] obj) throws IOException {
		T result = null;
		if (obj != null) {
			// The bytes are decoded only for the error check; the parse itself reads the raw
			// bytes.
			String temp = new String(obj, "UTF-8");

			if (!isError(temp)) {
				result = JSON.parseObject(obj, t);
			}
		}
		return result;
	}

	public static <T> ArrayList<T> parseArray(Class<T> t, String obj)
			throws IOException {
		if (obj == null || isError(obj)) {
			return null;
		}
		return (ArrayList<T>) JSON.parseArray(obj, t);
	}
	
	public static <T> ArrayList<T> parseArray(Class<T> t, byte[] obj)
			throws IOException {
		ArrayList<T> result = null;
		if (obj != null) {
			String temp = new String(obj, "UTF-8");
			if (!isError(temp)) {
				result = (ArrayList<T>) JSON.parseArray(
						new String(obj, "UTF-8"), t);
			}
		}
		return result;
	}

	public static JSONArray getJsonArray(String key, String obj)
			throws IOException {
		JSONArray result = null;
		if ((key != null) && (obj != null)){
			if (!isError(obj)){
				JSONObject jsonObj = JSON.parseObject(obj);
				result = jsonObj.getJSONArray(key);
			} 
		}
		return result;
	}

	public static String getValue(String key, String obj) throws IOException {
		// Starts empty, so a null key, a null body and an error body all give an empty string.
		String result = "";
		if ((key != null) && (obj != null)) {
			if (isError(obj)) {
				result = "";
			} else {
				JSONObject jsonObj = JSON.parseObject(obj);
				result = jsonObj.getString(key);
			}	
		} 
		
		return result;
	}

	public static String getValue(String key, byte[] obj) throws IOException {
		String result = "";
		if ((key != null) && (obj != null)) {
			String temp = new String(obj, "UTF-8");
			if (isError(temp)) {
				result = "";
			} else {
				JSONObject jsonObj = JSON.parseObject(temp);
				result = jsonObj.getString(key);
			}
		} 
		return result;
	}
	
	public static String convertByteToString(byte[] obj) throws IOException {
		String result = "";
		if (obj != null) {
			// Null input gives an empty string rather than null.
			result = new String(obj, "UTF-8");
		} 
		return result;
	}
	
	private static boolean isError(String temp) {
		// Any '<' anywhere marks the body as an error, whether it comes from an HTML page or sits
		// inside a JSON string value.
		return temp.indexOf("<") != -1;
	}
}
