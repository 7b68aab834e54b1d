/*
 * Turns a paged event-list response into EventPojo objects and appends them to a list the caller
 * supplies. It also records a page count in the public pageMax field, which the caller reads after
 * the call. setEventJson reads data.rows. setHotJson reads the optional data.first and data.second
 * arrays and hands each one to setValues, which builds pojos the same way but without the name
 * filter. Every field is looked up through getValues, which yields "" for keys that are absent or
 * read "null". Both entry points swallow any exception, so a bad response returns the list holding
 * whatever rows were added before the failure.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.utils.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListJson {
    /**
     * Overwritten by each parse: setEventJson stores totalPages, and setHotJson stores the length
     * of the first array. It keeps its previous value when parsing fails before it is assigned.
     */
    public int pageMax = 0;

    public int getPageMax() {
        return pageMax;
    }

    /**
     * 获取 eventList 列表
     */
    public List<EventPojo> setEventJson(List<EventPojo> list, String result) {
        // Appends to and returns the same list instance passed in. data, data.totalPages and
        // data.rows are required; if one is missing, control jumps to the empty catch and nothing
        // is added.
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject data = jsonObj.getJSONObject("data");
            pageMax = data.getInt("totalPages");//页码
            JSONArray results = data.getJSONArray("rows");
            if (results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject r = results.getJSONObject(i);
                    // createUser is required in every row. A row without it throws, which ends the
                    // loop, so the rows after it are not added either.
                    JSONObject createUser = r.getJSONObject("createUser");
                    String img = "";
                    // Presence is tested by a substring search on the whole serialized row. A key
                    // name that also appears inside some value or nested object passes the check,
                    // and the getter that follows can then throw.
                    if (r.toString().contains("imgPath")) {
                        img = r.getString("imgPath");
                    }
                    String startDate = "";
                    if (r.toString().contains("startDate")) {
                        // Tools.getStrTime_mmdd reformats dates that are present; absent dates
                        // stay "".
                        startDate = Tools.getStrTime_mmdd(r.getString("startDate"));
                    }
                    String endDate = "";
                    if (r.toString().contains("endDate")) {
                        endDate = Tools.getStrTime_mmdd(r.getString("endDate"));
                    }
                    // Numeric fields default to 0 when their key is not found.
                    int ageRange = 0;
                    if (r.toString().contains("ageRange")) {
                        ageRange = r.getInt("ageRange");
                    }
                    int dateType = 0;
                    if (r.toString().contains("dateType")) {
                        dateType = r.getInt("dateType");
                    }
                    int minAge = 0;
                    if (r.toString().contains("minAge")) {
                        minAge = r.getInt("minAge");
                    }
                    int maxAge = 0;
                    if (r.toString().contains("maxAge")) {
                        maxAge = r.getInt("maxAge");
                    }

                    String avatar = Tools.getHTTPUrlDomain(getValues(createUser, "avatar"));

                    String dataOrigin = getValues(r, "dataOrigin");
                    String description = getValues(r, "description");
                    String descriptionV2 = getValues(r, "descriptionV2");
                    // descriptionV2 is used only when both dataOrigin and description are empty.
                    // For example, dataOrigin "", description "" and descriptionV2 "abc" give
                    // "abc". A non-empty dataOrigin keeps the empty description instead.
                    String content = description;
                    if (dataOrigin.equals("") && description.equals("")) {
                        content = descriptionV2;
                    }
                    // Tools.getList turns the imgPath string into the image list; an empty imgPath
                    // still goes through it.
                    List<String> imgList = Tools.getList(img);

                    String logo = getValues(r, "logo");
                    // With no logo, the first image stands in. Either value is then passed through
                    // Tools.getHTTPUrlDomain in the constructor call, as the avatar is.
                    if (logo.equals("") && imgList.size() > 0) {
                        logo = imgList.get(0);
                    }

                    String name = getValues(r, "name");
                    // Rows whose name equals this exact string are skipped and never reach the
                    // list.
                    if (!name.equals("六一免费带哆啦A梦回家")) {
                        // The constructor arguments are positional and must follow EventPojo's
                        // parameter order. setValues repeats this same call, so any change here
                        // must be mirrored there.
                        EventPojo eventContentPojo = new EventPojo(getValues(r, "id"), name, content, imgList, startDate, endDate, getValues(r, "startTime"), getValues(r, "endTime"), getValues(r, "address"), getValues(r, "infoTel"), getValues(r, "priceRange"), getValues(r, "tags"), ageRange, getValues(r, "favoriteCount"), getValues(r, "road"), getValues(r, "district"), getValues(r,"city"), dateType, avatar, getValues(createUser, "id"), getValues(createUser, "name"), getValues(r, "collected"), getValues(createUser, "followed"), dataOrigin, getValues(r, "signedUp"), getValues(r, "distance"), getValues(r, "userLimit"), getValues(r, "gps"), minAge, maxAge, getValues(r, "chargeMethod"), Tools.getHTTPUrlDomain(logo), getValues(r, "addressDetail"), getValues(r, "signUpReason"));
                        list.add(eventContentPojo);
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 获取 热门+活动城市 列表
     */
    public List<EventPojo> setHotJson(List<EventPojo> list, String result) {
        // Both arrays are optional and are appended in order, first then second. pageMax becomes
        // the length of the first array, not a page count, and is left unchanged when "first" is
        // absent.
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject data = jsonObj.getJSONObject("data");

            // The key is found by a substring test on the serialized data object, not by a key
            // lookup.
            if (data.toString().contains("first")) {
                JSONArray results = data.getJSONArray("first");
                pageMax = results.length();
                setValues(list, results);
            }

            if (data.toString().contains("second")) {
                JSONArray results = data.getJSONArray("second");
                setValues(list, results);
            }

        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Declares JSONException instead of catching it, so one failing row aborts the rest of this
     * array. The exception reaches setHotJson's catch, and rows already added stay in the list.
     */
    public void setValues(List<EventPojo> list, JSONArray results) throws JSONException {
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                JSONObject createUser = r.getJSONObject("createUser");
                String img = "";
                if (r.toString().contains("imgPath")) {
                    img = r.getString("imgPath");
                }
                String startDate = "";
                if (r.toString().contains("startDate")) {
                    startDate = Tools.getStrTime_mmdd(r.getString("startDate"));
                }
                String endDate = "";
                if (r.toString().contains("endDate")) {
                    endDate = Tools.getStrTime_mmdd(r.getString("endDate"));
                }
                int ageRange = 0;
                if (r.toString().contains("ageRange")) {
                    ageRange = r.getInt("ageRange");
                }
                int dateType = 0;
                if (r.toString().contains("dateType")) {
                    dateType = r.getInt("dateType");
                }
                int minAge = 0;
                if (r.toString().contains("minAge")) {
                    minAge = r.getInt("minAge");
                }
                int maxAge = 0;
                if (r.toString().contains("maxAge")) {
                    maxAge = r.getInt("maxAge");
                }

                String avatar = Tools.getHTTPUrlDomain(getValues(createUser, "avatar"));

                String dataOrigin = getValues(r, "dataOrigin");
                String description = getValues(r, "description");
                String descriptionV2 = getValues(r, "descriptionV2");
                String content = description;
                if (dataOrigin.equals("") && description.equals("")) {
                    content = descriptionV2;
                }

                List<String> imgList = Tools.getList(img);

                String logo = getValues(r, "logo");
                if (logo.equals("") && imgList.size() > 0) {
                    logo = imgList.get(0);
                }

                EventPojo eventContentPojo = new EventPojo(getValues(r, "id"), getValues(r, "name"), content, imgList, startDate, endDate, getValues(r, "startTime"), getValues(r, "endTime"), getValues(r, "address"), getValues(r, "infoTel"), getValues(r, "priceRange"), getValues(r, "tags"), ageRange, getValues(r, "favoriteCount"), getValues(r, "road"), getValues(r, "district"), getValues(r,"city"), dateType, avatar, getValues(createUser, "id"), getValues(createUser, "name"), getValues(r, "collected"), getValues(createUser, "followed"), dataOrigin, getValues(r, "signedUp"), getValues(r, "distance"), getValues(r, "userLimit"), getValues(r, "gps"), minAge, maxAge, getValues(r, "chargeMethod"), Tools.getHTTPUrlDomain(logo), getValues(r, "addressDetail"), getValues(r, "signUpReason"));
                list.add(eventContentPojo);
            }
        }
    }

    /**
     * Returns the value as a string. It returns "" when the key text is not found in the
     * serialized object, when the value reads as the text "null", or when getString throws.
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
