/*
 * Reads one child profile from JSON into a UserPojo. The sex comes from the name in the nested
 * gender object and the age text from displayMessage in the nested age object. A missing gender or
 * age object throws JSONException, while other fields fall back to empty strings through
 * getValues, which works like the one in ArticleJson.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.UserPojo;
import com.milarix.easy.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyJson {
	public UserPojo setJson(String json) throws JSONException {
		UserPojo bPojo = new UserPojo();
		JSONObject obj = new JSONObject(json);
		JSONObject gender = obj.getJSONObject("gender");
		bPojo.setBabySex(getValues(gender, "name"));
		bPojo.setBabyId(getValues(obj, "id"));
		JSONObject age = obj.getJSONObject("age");
		bPojo.setDisplayMessage(getValues(age, "displayMessage"));
		bPojo.setAvatar(Tools.getHTTPUrl(getValues(obj, "avatar")));
		bPojo.setBabyName(getValues(obj, "name"));
		bPojo.setBirthDate(getValues(obj, "birthDate"));
		
		return bPojo;
	}
	
	public String getValues(JSONObject jobj, String targetStr) {
		String data = "";
		try {
			if(jobj.toString().contains(targetStr)) {
				data = jobj.getString(targetStr);
				if(data.equals("null")) {
					data = "";
				}
			} 
		} catch(Exception e) {
			data = "";
		}
		return data;
	}
}
