/*
 * Reads a single tip response into a TipPojo. The id comes from the top level, and the title and
 * description from a required nested "tip" object.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.TipPojo;

import org.json.JSONException;
import org.json.JSONObject;

public class TipJson {


    public TipPojo setJson(String result) throws JSONException {
        TipPojo tipPojo = new TipPojo();
        JSONObject json = new JSONObject(result);
        tipPojo.setId(getValues(json, "id"));
        // A missing or non-object tip throws JSONException to the caller after the id has already
        // been set.
        JSONObject tip = json.getJSONObject("tip");
        tipPojo.setTitle(getValues(tip, "title"));
        tipPojo.setDescription(getValues(tip, "description"));
        return tipPojo;
    }

    /**
     * Yields "" when the substring search does not find the key, when the value reads "null", or
     * on any exception.
     */
    public String getValues(JSONObject r, String value) {
        String str = "";
        try {
            if (r.toString().contains(value)) {
                str = r.getString(value);
                if (str.equals("null")) {
                    str = "";
                }
            }

        } catch (Exception e) {
            str = "";
        }
        return str;
    }
}
