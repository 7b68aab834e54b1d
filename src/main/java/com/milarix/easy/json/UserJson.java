/*
 * Builds a UserPojo from a user response. id, username and the baby key are required. A baby
 * object, when present, fills the baby fields and sets babyNull to false; otherwise babyNull is
 * set to true.
 */
package com.milarix.easy.json;

import com.milarix.easy.crop.Log;
import com.milarix.easy.domain.UserPojo;
import com.milarix.easy.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJson {


    public UserPojo setJson(String result) throws JSONException {
        UserPojo userPojo = new UserPojo();
        JSONObject json = new JSONObject(result);
        userPojo.setId(json.getString("id"));
        userPojo.setUserName(json.getString("username"));
        // getString requires the baby key to exist. The checks below treat "null", "" and "[]" (an
        // empty array) as having no baby.
        String baby = json.getString("baby");
        if (baby != null && !baby.equals("null") && !baby.equals("") && !baby.equals("[]")) {
            Log.e("test", "有宝宝");
            // Inside a baby object, id, name, birthDate, gender.name and age.displayMessage are
            // all required. Only avatar is optional; it goes through getValues and then
            // Tools.getAvatarUrl.
            JSONObject babyJson = json.getJSONObject("baby");
            userPojo.setBabyId(babyJson.getString("id"));
            userPojo.setBabyName(babyJson.getString("name"));
            userPojo.setBirthDate(babyJson.getString("birthDate"));
            JSONObject gender = babyJson.getJSONObject("gender");
            userPojo.setBabySex(gender.getString("name"));
            JSONObject age = babyJson.getJSONObject("age");
            userPojo.setDisplayMessage(age.getString("displayMessage"));
            userPojo.setAvatar(Tools.getAvatarUrl(getValues(babyJson, "avatar")));
            userPojo.setBabyNull(false);
        } else {
            Log.e("test", "没宝宝");
            userPojo.setBabyNull(true);
        }
        return userPojo;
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
