/*
 * Parses live-channel responses into LivePojo objects. One setJson overload reads the "lives"
 * array into a list the caller supplies. The other reads a single channel's playback state and its
 * "sources" array into a new LivePojo. Optional text goes through getValues and URLs through
 * Tools.getHTTPUrl, while required keys use direct getters whose JSONException is passed to the
 * caller.
 */
package com.milarix.easy.json;

import com.milarix.easy.domain.LivePojo;
import com.milarix.easy.domain.LiveSourcesPojo;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveJson {

    /**
     * 电台列表
     */
    public List<LivePojo> setJson(String result, List<LivePojo> list) throws JSONException {
        // Appends to and returns the given list. A missing "lives" key throws before anything is
        // added.
        JSONObject json = new JSONObject(result);
        JSONArray results = json.getJSONArray("lives");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject data = results.getJSONObject(i);
                LivePojo livePojo = new LivePojo();
                livePojo.setId(getValues(data, "id"));
                livePojo.setName(getValues(data, "name"));
                livePojo.setCover(Tools.getHTTPUrl(getValues(data, "cover")));
                String availableTime = getValues(data, "availableTime");
                // Only the part before the first colon is kept, so "08:30" becomes "08". Values
                // without a colon are stored unchanged.
                if (!availableTime.equals("") && availableTime.contains(":")) {
                    livePojo.setAvailableTime(availableTime.split(":")[0]);
                } else {
                    livePojo.setAvailableTime(availableTime);
                }
                list.add(livePojo);
            }
        }
        return list;
    }

    /**
     * 电台详情
     */
    public LivePojo setJson(String result) throws JSONException {
        LivePojo livePojo = new LivePojo();
        JSONObject json = new JSONObject(result);
        // onlineCount, currentIndex and currDuration are required. If any one is missing the
        // method throws and no LivePojo is returned.
        livePojo.setOnlineCount(json.getString("onlineCount"));
        livePojo.setCurrentIndex(json.getInt("currentIndex"));
        livePojo.setCurrDuration(json.getInt("currDuration"));
        List<LiveSourcesPojo> sourcesList = new ArrayList<>();
        JSONArray results = json.getJSONArray("sources");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject data = results.getJSONObject(i);
                LiveSourcesPojo sourcesPojo = new LiveSourcesPojo();
                sourcesPojo.setId(getValues(data, "id"));
                sourcesPojo.setTitle(getValues(data, "title"));
                sourcesPojo.setSourceUri(Tools.getHTTPUrl(getValues(data, "sourceUri")));
                sourcesPojo.setStreamUri(Tools.getHTTPUrl(getValues(data, "streamUri")));
                // Unlike the other source fields, duration is required, so a single source without
                // it fails the whole parse.
                sourcesPojo.setDuration(data.getInt("duration"));
                sourcesPojo.setCover(Tools.getHTTPUrl(getValues(data, "cover")));
                sourcesList.add(sourcesPojo);
            }
        }
        livePojo.setSourcesList(sourcesList);
        return livePojo;
    }

    /**
     * Same lookup as the other parsers, with one extra guard: a null key yields "" without the
     * object being examined.
     */
    public String getValues(JSONObject r, String value) {
        String str = "";
        if (value != null) {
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
        }
        return str;
    }


}
