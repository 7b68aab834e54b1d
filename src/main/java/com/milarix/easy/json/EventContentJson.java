/*
 * Builds one EventPojo from a response that holds the event under data and its creator under
 * data.createUser. Each field is read only when its key text appears in data; strings default to
 * empty and ints to 0. Dates are reformatted by Tools.getStrTime_mmdd, and the image path is split
 * into a list by Tools.getList. Any exception is printed and makes the method return null, so
 * callers must handle a null event.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.utils.Tools;

import java.util.List;

import org.json.JSONObject;

public class EventContentJson{
	public EventPojo setEventJson(String json) {
		String name = "";
        EventPojo meventPojo;
		try {
			JSONObject job = new JSONObject(json);
			JSONObject data = job.getJSONObject("data");
			JSONObject createUser = data.getJSONObject("createUser");
			name = getValues(data, "name");
			
			String imgPath = "";
			// imgPath is read raw, without the "null" to empty mapping that getValues applies.
			if(data.toString().contains("imgPath")) { imgPath = data.getString("imgPath");}

            String startDate = "";
			if(data.toString().contains("startDate")) {
                startDate = Tools.getStrTime_mmdd(data.getString("startDate"));
            }

            String endDate = "";
			if(data.toString().contains("endDate")) {
                endDate = Tools.getStrTime_mmdd(data.getString("endDate"));
            }

            int ageRange = 0;
			// getInt throws when the value is not numeric, which sends the whole parse to the
			// catch and returns null.
			if(data.toString().contains("ageRange")) { ageRange = data.getInt("ageRange"); }

            int dateType = 0;
			if(data.toString().contains("dateType")) { dateType = data.getInt("dateType"); }
			
			int minAge = 0;
			if(data.toString().contains("minAge")) { minAge = data.getInt("minAge"); }
			
			int maxAge = 0;
			if(data.toString().contains("maxAge")) { maxAge = data.getInt("maxAge"); }
			
			List<String> img = Tools.getList(imgPath);
			String logo = getValues(data, "logo");
			// When there is no logo, the first image stands in; for example, an empty logo with
			// images [a, b] gives logo a.
			if(logo.equals("") && (img.size() > 0)) {
				logo = img.get(0);
			}
			
			String headPortrait = Tools.getHTTPUrl(getValues(createUser, "avatar"));
			String dataOrigin = getValues(data, "dataOrigin");
			// without a data origin and a description, fall back to descriptionV2
			String descriptionV2 = getValues(data, "descriptionV2");
			String description = getValues(data, "description");
			if(dataOrigin.equals("") && description.equals("")) {
				description = descriptionV2;
			}
			
			// The constructor arguments are positional, so their order must match EventPojo's
			// parameter order exactly. The logo goes through Tools.getHTTPUrlDomain rather than
			// getHTTPUrl.
			meventPojo = new EventPojo(getValues(data, "id"), name, description,
							img, startDate, endDate,
							getValues(data, "startTime"), getValues(data, "endTime"),
                            getValues(data, "address"), getValues(data, "infoTel"),
                            getValues(data, "priceRange"), getValues(data, "tags"),
                            ageRange, getValues(data, "favoriteCount"), getValues(data, "road"),
                            getValues(data, "district"), getValues(data, "city"), dateType,
                            headPortrait, getValues(createUser, "id"), getValues(createUser, "name"),
                            getValues(data, "collected"), getValues(createUser, "followed"),
                            dataOrigin, getValues(data, "signedUp"), getValues(data, "distance"),
                            getValues(data, "userLimit"), getValues(data, "gps"), minAge, maxAge,
                            getValues(data, "chargeMethod"), Tools.getHTTPUrlDomain(logo),
                            getValues(data, "addressDetail"), getValues(data, "signUpReason"));
		} catch(Exception e) {
            // Null stands for any parse failure, including a missing data or createUser object.
            meventPojo = null;
			e.printStackTrace();
		}
		
        return meventPojo;
	}
	
	public String getValues(JSONObject data, String targetStr) {
		String dataStr = "";
		try {
			// Uses the same substring key test as the other parsers: a missing key and a JSON null
			// both give an empty string.
			if(data.toString().contains(targetStr)) {
				dataStr = data.getString(targetStr);
				if(dataStr.equals("null")) {
					dataStr = "";
				}
			}
		} catch(Exception e) {
			dataStr = "";
		}
		return dataStr;
	}
	
	public String getJsonString(String input) {
		return input;
	}
}
