// Stand-in for the app's backend and event service (see BackendServer): the catalog, lives and events read from stubs/backend-data.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据文件展开后的内容。分类、音频、标签、直播、活动按文件顺序从 1 编号。
 */
class BackendData {

	/** 大类（中英绘本视听集 等），音频的 category.parent */
	static class Kind {
		int id;
		String name;
	}

	/** 专辑，音频的 category */
	static class Album {
		int id;
		String name, description, cover;
		double weight;
		Kind kind;
		int ageFrom, ageTo;
	}

	/** 绘本的一页 */
	static class Page {
		String imgPath;
		int sequenceSeconds;
	}

	static class Audio {
		int id;
		String name, description, cover, resourceUri, resourceFemaleUri;
		double weight;
		Album album;
		List<String> tags = new ArrayList<String>();
		int ageFrom, ageTo;
		List<Page> pages = new ArrayList<Page>();
	}

	static class Tag {
		int id;
		String groupName, tagName, cover;
	}

	static class Source {
		int id, duration;
		String title, sourceUri, streamUri, cover;
	}

	static class Live {
		int id;
		String name, cover, availableTime;
		List<Source> sources = new ArrayList<Source>();
	}

	static class Event {
		int id;
		String city;
		/** 发给 app 的字段 */
		JSONObject fields;
	}

	final List<Kind> kinds = new ArrayList<Kind>();
	final List<Album> albums = new ArrayList<Album>();
	final List<Audio> audios = new ArrayList<Audio>();
	final List<Tag> tags = new ArrayList<Tag>();
	final List<Live> lives = new ArrayList<Live>();
	final List<Event> events = new ArrayList<Event>();
	int eventPageSize;

	/** 数据里出现的每个 /files/ 路径；音频路径对应其秒数，图片为 0 */
	final Map<String, Integer> files = new HashMap<String, Integer>();

	private static final Pattern FILE_PATH = Pattern.compile("/files/[^,<>\"\\s]+");

	/** 数据文件：系统属性 backend.data，否则工作目录（项目根）下的 stubs/backend-data.json */
	static File dataFile() {
		return new File(System.getProperty("backend.data", "stubs/backend-data.json"));
	}

	static BackendData load(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		BackendData data = new BackendData();
		data.read(JSON.parseObject(text, Feature.OrderedField));
		return data;
	}

	private void read(JSONObject root) {
		JSONObject filesSpec = root.getJSONObject("files");
		int defaultSeconds = filesSpec.getIntValue("audioSeconds");
		int categoryId = 0;
		int audioId = 0;

		JSONArray kindArr = root.getJSONArray("kinds");
		for (int k = 0; k < kindArr.size(); k++) {
			JSONObject kindObj = kindArr.getJSONObject(k);
			Kind kind = new Kind();
			kind.id = ++categoryId;
			kind.name = kindObj.getString("name");
			kinds.add(kind);
			int[] kindAge = ageDays(kindObj, null);

			JSONArray albumArr = kindObj.getJSONArray("albums");
			for (int a = 0; a < albumArr.size(); a++) {
				JSONObject albumObj = albumArr.getJSONObject(a);
				Album album = new Album();
				album.id = ++categoryId;
				album.name = albumObj.getString("name");
				album.description = albumObj.getString("description");
				album.weight = albumObj.getDoubleValue("weight");
				album.kind = kind;
				album.cover = albumObj.containsKey("cover") ? albumObj.getString("cover")
						: filesSpec.getString("albumCover").replace("{id}", "" + album.id);
				int[] albumAge = ageDays(albumObj, kindAge);
				album.ageFrom = albumAge[0];
				album.ageTo = albumAge[1];
				albums.add(album);

				JSONArray audioArr = albumObj.getJSONArray("audios");
				for (int i = 0; i < audioArr.size(); i++) {
					JSONObject item = audioArr.getJSONObject(i);
					// repeat: n 展开成 n 条，{n} 从 1 数到 n
					int count = item.containsKey("repeat") ? item.getIntValue("repeat") : 1;
					for (int n = 1; n <= count; n++) {
						Audio audio = new Audio();
						audio.id = ++audioId;
						audio.name = item.getString("name").replace("{n}", "" + n);
						audio.description = item.getString("description").replace("{n}", "" + n);
						audio.weight = item.getDoubleValue("weight");
						audio.album = album;
						JSONArray tagArr = item.getJSONArray("tags");
						if (tagArr != null) {
							for (int t = 0; t < tagArr.size(); t++) {
								audio.tags.add(tagArr.getString(t));
							}
						}
						int[] audioAge = ageDays(item, albumAge);
						audio.ageFrom = audioAge[0];
						audio.ageTo = audioAge[1];
						audio.cover = path(item, "cover", filesSpec.getString("audioCover"), audio.id);
						audio.resourceUri = path(item, "resourceUri", filesSpec.getString("audio"), audio.id);
						audio.resourceFemaleUri = path(item, "resourceFemaleUri", filesSpec.getString("audioFemale"), audio.id);
						int seconds = item.containsKey("seconds") ? item.getIntValue("seconds") : defaultSeconds;
						JSONArray pageArr = item.getJSONArray("pages");
						if (pageArr != null) {
							for (int p = 0; p < pageArr.size(); p++) {
								Page page = new Page();
								page.imgPath = filesSpec.getString("page").replace("{id}", "" + audio.id)
										.replace("{n}", "" + (p + 1));
								page.sequenceSeconds = pageArr.getIntValue(p);
								audio.pages.add(page);
								files.put(page.imgPath, 0);
							}
							// 绘本的声音到最后一页的时间结束
							seconds = audio.pages.get(audio.pages.size() - 1).sequenceSeconds;
						}
						files.put(audio.cover, 0);
						files.put(audio.resourceUri, seconds);
						files.put(audio.resourceFemaleUri, seconds);
						audios.add(audio);
					}
				}
				files.put(album.cover, 0);
			}
		}

		JSONArray groupArr = root.getJSONArray("tagGroups");
		for (int g = 0; g < groupArr.size(); g++) {
			JSONObject groupObj = groupArr.getJSONObject(g);
			JSONArray tagArr = groupObj.getJSONArray("tags");
			for (int t = 0; t < tagArr.size(); t++) {
				JSONObject tagObj = tagArr.getJSONObject(t);
				Tag tag = new Tag();
				tag.id = tags.size() + 1;
				tag.groupName = groupObj.getString("name");
				tag.tagName = tagObj.getString("tagName");
				tag.cover = tagObj.getString("cover");
				tags.add(tag);
				files.put(tag.cover, 0);
			}
		}

		JSONArray liveArr = root.getJSONArray("lives");
		int sourceId = 0;
		for (int l = 0; l < liveArr.size(); l++) {
			JSONObject liveObj = liveArr.getJSONObject(l);
			Live live = new Live();
			live.id = l + 1;
			live.name = liveObj.getString("name");
			live.cover = liveObj.getString("cover");
			live.availableTime = liveObj.getString("availableTime");
			files.put(live.cover, 0);
			JSONArray sourceArr = liveObj.getJSONArray("sources");
			for (int s = 0; s < sourceArr.size(); s++) {
				JSONObject sourceObj = sourceArr.getJSONObject(s);
				Source source = new Source();
				source.id = ++sourceId;
				source.title = sourceObj.getString("title");
				source.sourceUri = sourceObj.getString("sourceUri");
				// 没写 streamUri 时直播流就是节目文件本身
				source.streamUri = sourceObj.containsKey("streamUri") ? sourceObj.getString("streamUri") : source.sourceUri;
				source.duration = sourceObj.getIntValue("duration");
				source.cover = sourceObj.getString("cover");
				live.sources.add(source);
				files.put(source.sourceUri, source.duration);
				files.put(source.streamUri, source.duration);
				files.put(source.cover, 0);
			}
			lives.add(live);
		}

		eventPageSize = root.getIntValue("eventPageSize");
		JSONArray eventArr = root.getJSONArray("events");
		for (int e = 0; e < eventArr.size(); e++) {
			JSONObject eventObj = eventArr.getJSONObject(e);
			Event event = new Event();
			event.id = e + 1;
			event.city = eventObj.getString("city");
			// 字段原样发出（日期为 yyyy-MM-dd），另加 id
			JSONObject fields = new JSONObject(true);
			fields.put("id", event.id);
			for (Map.Entry<String, Object> entry : eventObj.entrySet()) {
				fields.put(entry.getKey(), entry.getValue());
			}
			event.fields = fields;
			events.add(event);
			// 活动里提到的图片（imgPath、logo、正文的 <image>、头像）
			Matcher m = FILE_PATH.matcher(eventObj.toJSONString());
			while (m.find()) {
				if (!files.containsKey(m.group())) {
					files.put(m.group(), 0);
				}
			}
		}
	}

	/** 写了就用数据里的路径，否则按模板 */
	private static String path(JSONObject item, String key, String template, int id) {
		if (item.containsKey(key)) {
			return item.getString(key);
		}
		return template.replace("{id}", "" + id);
	}

	private static int[] ageDays(JSONObject obj, int[] inherited) {
		JSONArray age = obj.getJSONArray("ageDays");
		if (age == null) {
			return inherited;
		}
		return new int[] { age.getIntValue(0), age.getIntValue(1) };
	}

	Audio audio(int id) {
		for (Audio audio : audios) {
			if (audio.id == id) return audio;
		}
		return null;
	}

	Live live(int id) {
		for (Live live : lives) {
			if (live.id == id) return live;
		}
		return null;
	}

	Event event(int id) {
		for (Event event : events) {
			if (event.id == id) return event;
		}
		return null;
	}

	// ---------------- 发给 app 的 JSON ----------------

	static JSONObject audioJson(Audio audio) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", audio.id);
		obj.put("name", audio.name);
		obj.put("description", audio.description);
		obj.put("resourceUri", audio.resourceUri);
		obj.put("resourceFemaleUri", audio.resourceFemaleUri);
		obj.put("categoryId", audio.album.id);
		obj.put("weight", audio.weight);
		obj.put("cover", audio.cover);
		JSONObject parent = new JSONObject(true);
		parent.put("id", audio.album.kind.id);
		parent.put("name", audio.album.kind.name);
		JSONObject category = new JSONObject(true);
		category.put("id", audio.album.id);
		category.put("name", audio.album.name);
		category.put("parent", parent);
		obj.put("category", category);
		return obj;
	}

	static JSONObject albumJson(Album album) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", album.id);
		obj.put("name", album.name);
		obj.put("description", album.description);
		obj.put("cover", album.cover);
		obj.put("weight", album.weight);
		return obj;
	}

	static JSONObject tagJson(Tag tag) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", tag.id);
		obj.put("tagName", tag.tagName);
		obj.put("cover", tag.cover);
		return obj;
	}

	static JSONObject pageJson(Page page) {
		JSONObject obj = new JSONObject(true);
		obj.put("imgPath", page.imgPath);
		obj.put("sequenceSeconds", page.sequenceSeconds);
		return obj;
	}

	static JSONObject liveJson(Live live) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", live.id);
		obj.put("name", live.name);
		obj.put("cover", live.cover);
		obj.put("availableTime", live.availableTime);
		return obj;
	}

	static JSONObject sourceJson(Source source) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", source.id);
		obj.put("title", source.title);
		obj.put("sourceUri", source.sourceUri);
		obj.put("streamUri", source.streamUri);
		obj.put("duration", source.duration);
		obj.put("cover", source.cover);
		return obj;
	}

	static JSONObject eventJson(Event event) {
		return event.fields;
	}
}
