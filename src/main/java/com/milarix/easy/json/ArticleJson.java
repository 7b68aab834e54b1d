/*
 * Maps server JSON into ArticlePojo objects. setJson and setRecordJson read wrapper entries that
 * hold an id, an isFavorite flag and a nested article object, while setSearchJson reads bare
 * article objects. The list forms append to the caller's list and return it. Every string field
 * goes through getValues, which turns missing or "null" values into empty strings, and cover paths
 * pass through Tools.getHTTPUrl. setRecordJson also groups read records by date and keeps the tag
 * list it was given in tagList.
 */
package com.milarix.easy.json;

import android.util.Log;

import com.milarix.easy.domain.ArticlePojo;
import com.milarix.easy.utils.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJson {
	/**
	 * Set only by setRecordJson, to whatever tag list it received, which may be null.
	 */
	private List<String> tagList;

	public ArticlePojo setJson(String json) throws JSONException {
		ArticlePojo pojo = new ArticlePojo();
		JSONObject obj = new JSONObject(json);
		pojo.setId(getValues(obj, "id"));
		// The wrapper's id becomes the pojo id, while the nested article's id becomes the article
		// id.
		pojo.setArticleID(getValues(obj.getJSONObject("article"), "id"));
		pojo.setTitle(getValues(obj.getJSONObject("article"), "title"));
		pojo.setDescription(getValues(obj.getJSONObject("article"), "description"));
		// getBoolean throws if isFavorite is missing, unlike the string fields, which fall back to
		// empty.
		pojo.setIsFavorite(obj.getBoolean("isFavorite"));
		pojo.setContent(getValues(obj.getJSONObject("article"), "articleContent"));
		pojo.setCover(Tools.getHTTPUrl(getValues(obj.getJSONObject("article"), "cover")));
		Log.e("test", pojo.toString());
		return pojo;
	}
	
	public List<ArticlePojo> setJson(String json, List<ArticlePojo> list) throws JSONException {
		JSONArray Array = new JSONArray(json);
		if(Array.length() > 0) {
			for(int i = 0; i < Array.length(); i++) {
				ArticlePojo pojo = new ArticlePojo();
				JSONObject obj = Array.getJSONObject(i);
				pojo.setId(getValues(obj, "id"));
				pojo.setArticleID(getValues(obj.getJSONObject("article"), "id"));
				pojo.setTitle(getValues(obj.getJSONObject("article"), "title"));
				pojo.setDescription(getValues(obj.getJSONObject("article"), "description"));
				pojo.setIsFavorite(obj.getBoolean("isFavorite"));
				pojo.setContent(getValues(obj.getJSONObject("article"), "articleContent"));
				pojo.setCover(Tools.getHTTPUrl(getValues(obj.getJSONObject("article"), "cover")));
				list.add(pojo);
			}
		}
		return list;
	}
	
	public List<ArticlePojo> setSearchJson(String json, List<ArticlePojo> list) throws JSONException {
		JSONArray Array = new JSONArray(json);
		if(Array.length() > 0) {
			for(int i = 0; i < Array.length(); i++) {
				ArticlePojo pojo = new ArticlePojo();
				JSONObject obj = Array.getJSONObject(i);
				// Search results are bare articles, so their own id is the article id, and no
				// record id or favourite flag is set.
				pojo.setArticleID(getValues(obj, "id"));
				pojo.setTitle(getValues(obj, "title"));
				pojo.setDescription(getValues(obj, "description"));
				pojo.setContent(getValues(obj, "articleContent"));
				pojo.setCover(Tools.getHTTPUrl(getValues(obj, "cover")));
				list.add(pojo);
			}
		}
		return list;
	}
	
	public List<ArticlePojo> setRecordJson(String json, List<ArticlePojo> list, List<String> tag) throws JSONException {
		JSONArray Array = new JSONArray(json);
		if(Array.length() > 0) {
			for(int i = 0; i < Array.length(); i++) {
				ArticlePojo pojo = new ArticlePojo();
				JSONObject obj = Array.getJSONObject(i);
				pojo.setId(getValues(obj, "id"));
				pojo.setArticleID(getValues(obj.getJSONObject("article"), "id"));
				pojo.setTitle(getValues(obj.getJSONObject("article"), "title"));
				pojo.setDescription(getValues(obj.getJSONObject("article"), "description"));
				pojo.setIsFavorite(obj.getBoolean("isFavorite"));
				pojo.setContent(getValues(obj.getJSONObject("article"), "articleContent"));
				pojo.setCover(Tools.getHTTPUrl(getValues(obj.getJSONObject("article"), "cover")));
				// The date returned by removeTZ drives grouping; any record whose date comes back
				// empty is left out of the list entirely.
				String date = Tools.removeTZ(getValues(obj, "readDate"));
				pojo.setRecordDate(date);
				if(!(date.equals(""))) {
					// The first record for each new date becomes a date header and its date is
					// added to tag. Later records with that date, and all records when tag is
					// null, are not headers. Reusing one tag list across calls means a date
					// already seen in an earlier call gets no second header.
					if((tag != null) && !(tag.contains(date))) {
						tag.add(date);
						pojo.setDateTitle(true);
					} else {
						pojo.setDateTitle(false);
					}
					list.add(pojo);
				}
			}
		}
		tagList = tag;
		return list;
	}
	
	public String getValues(JSONObject jobj, String targetStr) {
		String data = "";
		try {
			// The key test is a substring search over the whole serialized object, so a key also
			// counts as present when its name appears inside another key or value; getString then
			// throws and the catch returns an empty string.
			if(jobj.toString().contains(targetStr)) {
				data = jobj.getString(targetStr);
				// A JSON null comes back as the text "null" and is treated as empty.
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
