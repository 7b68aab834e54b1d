/*
 * Parses audio, album, play-history, banner and favorite responses into MusicPojo,
 * PictureBooksPojo and TipPojo objects. Most list methods append to a list the caller supplies,
 * then set the shared fields isNull and count, plus albumCount for the search methods. The caller
 * reads these through the getters, so they describe only the latest parse. Optional text comes
 * from getValues and URLs from Tools.getHTTPUrl, while required keys use direct getters whose
 * JSONException reaches the caller, possibly after some items were already appended. Nested
 * objects are detected by substring tests on serialized JSON.
 */
package com.milarix.easy.json;

import com.milarix.easy.crop.Log;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.PictureBooksPojo;
import com.milarix.easy.domain.TipPojo;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicJson {
    /**
     * Total reported by the last list parse, taken from totalCount or audioCount depending on the
     * method, or 0 when absent. setPlayerListJson and setJson leave it unchanged.
     */
    private int count = 0;
    /**
     * Album total from the last search parse, or 0 when absent. The other methods leave it
     * unchanged.
     */
    private int albumCount = 0;
    /**
     * True when the last parsed array was empty. It starts as true before any parse, and setJson
     * never changes it.
     */
    private boolean isNull = true;

    public int getCount() {
        return count;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public boolean isNull() {
        return isNull;
    }

    /**
     * 音频播放详情页
     */
    public MusicPojo setJson(String result) throws JSONException {
        MusicPojo musicPojo = new MusicPojo();
        JSONObject jsonObject = new JSONObject(result);
        JSONObject json = jsonObject.getJSONObject("todoAudio");
        musicPojo.setId(getValues(json, "id"));
        musicPojo.setTitle(getValues(json, "name"));
        musicPojo.setDescription(getValues(json, "description"));
        musicPojo.setResourceUri(Tools.getHTTPUrl(getValues(json, "resourceUri")));
        musicPojo.setResourceFemaleUri(Tools.getHTTPUrl(getValues(json, "resourceFemaleUri")));
        musicPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
        // Matching the text "category":{ tells an object value apart from a null or scalar one,
        // because only an object serializes with a brace right after the colon. A nested object
        // elsewhere with a key named category also matches.
        if (json.toString().contains("\"category\":{")) {
            JSONObject category = json.getJSONObject("category");
            musicPojo.setAlbumName(getValues(category, "name"));
            musicPojo.setCollectID(getValues(category, "id"));
            // parent is looked for only inside a category object, and its name becomes the type.
            if (category.toString().contains("\"parent\":{")) {
                JSONObject parent = category.getJSONObject("parent");
                musicPojo.setType(getValues(parent, "name"));
            }
        }
        musicPojo.setIsFavorites(jsonObject.getBoolean("isFavorites"));
        // albumList is required. When it is empty, no album list is set on the pojo.
        JSONArray results = jsonObject.getJSONArray("albumList");
        if (results.length() > 0) {
            List<PictureBooksPojo> list = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                PictureBooksPojo pbPojo = new PictureBooksPojo();
                pbPojo.setCover(Tools.getHTTPUrl(getValues(r, "imgPath")));
                // sequenceSeconds is required in each album entry and is stored as the time.
                pbPojo.setTime(r.getInt("sequenceSeconds"));
                list.add(pbPojo);
            }
            musicPojo.setAlbumList(list);
        }
        // Logs the whole pojo under the tag "test" on every call.
        Log.e("test", musicPojo.toString());
        return musicPojo;
    }

    /**
     * 里听列表
     */
    public ArrayList<MusicPojo> setListenJson(String result, ArrayList<MusicPojo> list) throws JSONException {
        // Appends to and returns the given list. weight is required in each item, so an item
        // without it throws and stops the loop.
        JSONObject jsonObject = new JSONObject(result);
        JSONArray results = jsonObject.getJSONArray("results");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                MusicPojo musicPojo = new MusicPojo();
                musicPojo.setId(getValues(json, "id"));
                musicPojo.setTitle(getValues(json, "name"));
                musicPojo.setDescription(getValues(json, "description"));
                musicPojo.setResourceUri(Tools.getHTTPUrl(getValues(json, "resourceUri")));
                musicPojo.setResourceFemaleUri(Tools.getHTTPUrl(getValues(json, "resourceFemaleUri")));
                musicPojo.setCategoryId(getValues(json, "categoryId"));
                musicPojo.setWeight(json.getDouble("weight"));
                // Unlike setJson, the album name is taken only when the category also contains a
                // parent object.
                if (json.toString().contains("\"category\":{")) {
                    JSONObject category = json.getJSONObject("category");
                    if (category.toString().contains("\"parent\":{")) {
                        musicPojo.setAlbumName(getValues(category, "name"));
                        JSONObject parent = category.getJSONObject("parent");
                        musicPojo.setType(getValues(parent, "name"));
                    }
                }
                musicPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
                list.add(musicPojo);
            }
            // isNull reflects only whether the results array was empty. count comes from
            // totalCount.
            isNull = false;
        } else {
            isNull = true;
        }
        if (jsonObject.toString().contains("totalCount")) {
            count = jsonObject.getInt("totalCount");
        } else {
            count = 0;
        }
        return list;
    }

    /**
     * Album items carry no resource URIs or category. The flags and count are set as in
     * setListenJson.
     */
    public ArrayList<MusicPojo> setAlbumJson(String result, ArrayList<MusicPojo> list) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray results = jsonObject.getJSONArray("results");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                MusicPojo musicPojo = new MusicPojo();
                musicPojo.setId(getValues(json, "id"));
                musicPojo.setTitle(getValues(json, "name"));
                musicPojo.setDescription(getValues(json, "description"));
                musicPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
                musicPojo.setWeight(json.getDouble("weight"));
                list.add(musicPojo);
            }
            isNull = false;
        } else {
            isNull = true;
        }
        if (jsonObject.toString().contains("totalCount")) {
            count = jsonObject.getInt("totalCount");
        } else {
            count = 0;
        }
        return list;
    }

    public ArrayList<MusicPojo> setSearchMusicJson(String result, ArrayList<MusicPojo> list) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray results = jsonObject.getJSONArray("results");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                MusicPojo musicPojo = new MusicPojo();
                musicPojo.setId(getValues(json, "id"));
                musicPojo.setTitle(getValues(json, "name"));
                musicPojo.setDescription(getValues(json, "description"));
                musicPojo.setResourceUri(Tools.getHTTPUrl(getValues(json, "resourceUri")));
                musicPojo.setResourceFemaleUri(Tools.getHTTPUrl(getValues(json, "resourceFemaleUri")));
                musicPojo.setCategoryId(getValues(json, "categoryId"));
                musicPojo.setWeight(json.getDouble("weight"));
                // Both substrings are searched for in the whole item, so the parent text may come
                // from anywhere in it. getJSONObject then requires that category itself holds a
                // parent object, or it throws.
                if (json.toString().contains("\"category\":{") && json.toString().contains("\"parent\":{")) {
                    JSONObject category = json.getJSONObject("category");
                    JSONObject parent = category.getJSONObject("parent");
                    musicPojo.setType(getValues(parent, "name"));
                }
                musicPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
                list.add(musicPojo);
            }
            isNull = false;
        } else {
            isNull = true;
        }
        // Search responses report audioCount and albumCount instead of totalCount.
        if (jsonObject.toString().contains("audioCount")) {
            count = jsonObject.getInt("audioCount");
        } else {
            count = 0;
        }
        if (jsonObject.toString().contains("albumCount")) {
            albumCount = jsonObject.getInt("albumCount");
        } else {
            albumCount = 0;
        }
        return list;
    }

    public ArrayList<MusicPojo> setPlayerListJson(String result, ArrayList<MusicPojo> list, List<String> date_tag) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray audios = jsonObject.getJSONArray("audios");
        if (audios.length() > 0) {
            for (int i = 0; i < audios.length(); i++) {
                MusicPojo musicPojo = new MusicPojo();

                JSONObject audio = audios.getJSONObject(i);
                musicPojo.setIsFavorites(audio.getBoolean("isFavorite"));
                // Tools.removeTZ normalises finishDate before it serves as the grouping key.
                String finishDate = Tools.removeTZ(getValues(audio, "finishDate"));
                JSONObject todo = audio.getJSONObject("todo");
                musicPojo.setId(getValues(todo, "id"));
                musicPojo.setTitle(getValues(todo, "name"));
                musicPojo.setDescription(getValues(todo, "description"));
                musicPojo.setResourceUri(Tools.getHTTPUrl(getValues(todo, "resourceUri")));
                musicPojo.setResourceFemaleUri(Tools.getHTTPUrl(getValues(todo, "resourceFemaleUri")));
                musicPojo.setCategoryId(getValues(todo, "categoryId"));
                musicPojo.setWeight(todo.getDouble("weight"));
                // The type is set to "" explicitly when either category or parent is missing.
                if (todo.toString().contains("\"category\":{")) {
                    JSONObject category = todo.getJSONObject("category");
                    if (category.toString().contains("\"parent\":{")) {
                        JSONObject parent = category.getJSONObject("parent");
                        musicPojo.setType(getValues(parent, "name"));
                    } else {
                        musicPojo.setType("");
                    }
                } else {
                    musicPojo.setType("");
                }
                musicPojo.setCover(Tools.getHTTPUrl(getValues(todo, "cover")));
                musicPojo.setDate(finishDate);
                // Audios without a finishDate are dropped.
                if (!finishDate.equals("")) {
                    // The first entry with a given date is marked as a date title and its date is
                    // recorded; later entries with that date are not marked. This holds across
                    // calls that share date_tag. For example, dates A, A, B give title flags true,
                    // false, true. When date_tag is null, no entry is a title.
                    if (date_tag != null) {
                        if (!date_tag.contains(finishDate)) {
                            date_tag.add(finishDate);
                            musicPojo.setDateTitle(true);
                        } else {
                            musicPojo.setDateTitle(false);
                        }
                    } else {
                        musicPojo.setDateTitle(false);
                    }
                    list.add(musicPojo);
                }

            }
            // isNull becomes false whenever audios is non-empty, even if every entry was dropped
            // for lacking a finishDate.
            isNull = false;
        } else {
            isNull = true;
        }
        return list;
    }


    /**
     * Items have the same shape as in setAlbumJson, but the counts come from audioCount and
     * albumCount, as in setSearchMusicJson.
     */
    public ArrayList<MusicPojo> setSearchAlbumJson(String result, ArrayList<MusicPojo> list) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray results = jsonObject.getJSONArray("results");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                MusicPojo musicPojo = new MusicPojo();
                musicPojo.setId(getValues(json, "id"));
                musicPojo.setTitle(getValues(json, "name"));
                musicPojo.setDescription(getValues(json, "description"));
                musicPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
                musicPojo.setWeight(json.getDouble("weight"));
                list.add(musicPojo);
            }
            isNull = false;
        } else {
            isNull = true;
        }
        if (jsonObject.toString().contains("audioCount")) {
            count = jsonObject.getInt("audioCount");
        } else {
            count = 0;
        }
        if (jsonObject.toString().contains("albumCount")) {
            albumCount = jsonObject.getInt("albumCount");
        } else {
            albumCount = 0;
        }
        return list;
    }

    /**
     * Banner items store tagName as the title, and count comes from totalCount.
     */
    public ArrayList<TipPojo> setBannerJson(String result, ArrayList<TipPojo> mlist) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray results = jsonObject.getJSONArray("results");
        if (results.length() > 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                TipPojo tipPojo = new TipPojo();
                tipPojo.setId(getValues(json, "id"));
                tipPojo.setTitle(getValues(json, "tagName"));
                tipPojo.setCover(Tools.getHTTPUrl(getValues(json, "cover")));
                mlist.add(tipPojo);
            }
            isNull = false;
        } else {
            isNull = true;
        }
        if (jsonObject.toString().contains("totalCount")) {
            count = jsonObject.getInt("totalCount");
        } else {
            count = 0;
        }
        return mlist;
    }

    /**
     * isFavorite is required; a missing or non-boolean value throws.
     */
    public boolean getCollectJson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getBoolean("isFavorite");
    }

    /**
     * Returns "" for a null key, for a key whose text is absent from the serialized object, for a
     * value reading "null", or when getString throws.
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
