/*
 * Appends each entry of the response's comments array to the caller's list as a CommentPojo
 * holding id, author name and content, then returns that same list. A missing comments array
 * throws JSONException.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.CommentPojo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentJson {
	public List<CommentPojo> setJson(String json, List<CommentPojo> list) throws JSONException {
		JSONObject obj = new JSONObject(json);
		JSONArray comments = obj.getJSONArray("comments");
		if(comments.length() > 0) {
			for(int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				CommentPojo cPojo = new CommentPojo();
				cPojo.setId(getValues(comment, "id"));
				cPojo.setName(getValues(comment, "createdByName"));
				cPojo.setContent(getValues(comment, "content"));
				list.add(cPojo);
			}
		}
		return list;
	}
	
	public String getValues(JSONObject jobj, String targetStr) {
		String data = "";
		try {
			// Unlike the getValues in the other parsers, this one checks for a null key and
			// returns an empty string for it.
			if(targetStr != null) {
				if(jobj.toString().contains(targetStr)) {
					data = jobj.getString(targetStr);
					if(data.equals("null")) {
						data = "";
					}
				} 
			}
		} catch(Exception e) {
			data = "";
		}
		return data;
	}	
}
