// Stand-in for the app's backend (the code's http://203.0.113.10 and http://203.0.113.1, one server) and its event service (http://www.event-service.example), as ../shared/API.md describes them: one JDK HttpServer on 127.0.0.1, data from stubs/backend-data.json, accounts, babies, plays, favourites, comments and feedback kept while it runs.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台和活动服务的替身。/client/** 没有登录会话时回登录页；/files/** 是数据里的图片和声音以及上传的文件。
 */
public class BackendServer {

	/** 没有登录会话时 /client/** 回的页面，app 的 JsonResult 认它为 "session" */
	private static final String LOGIN_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head>"
			+ "<body><div class=\"login\"><form action=\"/j_spring_security_check\" method=\"post\">"
			+ "<input type=\"text\" name=\"j_username\"><input type=\"password\" name=\"j_password\">"
			+ "<button type=\"submit\">登录</button></form></div></body></html>";

	/** 在线人数算最近一分钟来过直播间的人 */
	private static final long ONLINE_MILLIS = 60 * 1000;

	/** 宝宝生日按东八区算（app 发的是当地零点） */
	private static final ZoneId BIRTH_ZONE = ZoneId.of("Asia/Shanghai");

	private final HttpServer server;
	private final ExecutorService executor;
	private final BackendData data;
	private final SecureRandom random = new SecureRandom();

	// 运行时保存的状态，都在 this 上同步
	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<Integer, User> usersById = new HashMap<Integer, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<Integer, Baby> babies = new HashMap<Integer, Baby>();
	private final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
	private final Map<Integer, Map<Integer, Long>> presence = new HashMap<Integer, Map<Integer, Long>>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int lastUserId, lastBabyId, lastCommentId, lastFeedbackId, lastUploadId;
	private long lastRecordSeq;

	private static class User {
		int id;
		String username, password;
		Baby baby;
		Map<Integer, Record> played = new HashMap<Integer, Record>();
		Map<Integer, Record> favorites = new HashMap<Integer, Record>();
	}

	private static class Baby {
		int id, ownerId;
		String name, birthDate, gender, avatar;
	}

	/** 一次播放或收藏：音频和时间（seq 分开同一秒里的先后） */
	private static class Record {
		int audioId;
		Instant date;
		long seq;
	}

	private static class Comment {
		int id;
		String createdByName, content;
	}

	private static class Feedback {
		int id, userId;
		String parentsId, text;
		List<String> files = new ArrayList<String>();
	}

	private static class Upload {
		String contentType;
		byte[] data;
	}

	/** 一个请求读出来的东西：查询串和表单参数、JSON 体、上传的文件、会话号 */
	private static class Request {
		String method, path, sessionId;
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json;
		List<Multipart.Part> files = new ArrayList<Multipart.Part>();
	}

	private static class Reply {
		int status = 200;
		String contentType;
		byte[] body;
		String cookie;
	}

	private BackendServer(int port, BackendData data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** 在 127.0.0.1 的 port 端口启动（0 为任一空闲端口） */
	public static BackendServer start(int port) {
		try {
			BackendServer backend = new BackendServer(port, BackendData.load(BackendData.dataFile()));
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 参数：端口（不给则任一空闲端口） */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer backend = start(port);
		System.out.println("backend on 127.0.0.1:" + backend.port());
	}

	// ---------------- HTTP ----------------

	private void serve(HttpExchange exchange) throws IOException {
		try {
			// 拼地址时多出的 "//" 当作一个（URI 把 "//files/x" 的 files 读成主机名）
			URI uri = exchange.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (uri.getScheme() == null && uri.getAuthority() != null) {
				path = "/" + uri.getAuthority() + path;
			}
			path = path.replaceAll("/{2,}", "/");
			Reply reply;
			if (path.startsWith("/files/")) {
				reply = file(path);
			} else {
				Request request = read(exchange, path);
				synchronized (this) {
					reply = route(request);
				}
			}
			send(exchange, reply);
		} catch (Exception e) {
			JSONObject error = new JSONObject(true);
			error.put("error", e.toString());
			send(exchange, json(error, 500));
		} finally {
			exchange.close();
		}
	}

	private Request read(HttpExchange exchange, String path) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = path;
		addParams(request.params, exchange.getRequestURI().getRawQuery());

		byte[] body = readFully(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType == null) {
			contentType = "";
		}
		if (contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			addParams(request.params, new String(body, StandardCharsets.UTF_8));
		} else if (contentType.toLowerCase().startsWith("multipart/")) {
			for (Multipart.Part part : Multipart.parse(contentType, body)) {
				if (part.filename != null) {
					request.files.add(part);
				} else {
					request.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
				}
			}
		} else {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				request.json = JSON.parseObject(text);
			}
		}

		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String c = cookie.trim();
					if (c.startsWith("JSESSIONID=")) {
						request.sessionId = c.substring("JSESSIONID=".length());
					}
				}
			}
		}
		return request;
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void addParams(Map<String, String> params, String encoded) throws UnsupportedEncodingException {
		if (encoded == null || encoded.equals("")) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.equals("")) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		Headers headers = exchange.getResponseHeaders();
		headers.set("Content-Type", reply.contentType);
		if (reply.cookie != null) {
			headers.add("Set-Cookie", reply.cookie);
		}
		if (exchange.getRequestMethod().equals("HEAD")) {
			headers.set("Content-Length", "" + reply.body.length);
			exchange.sendResponseHeaders(reply.status, -1);
			return;
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static Reply json(Object obj, int status) {
		Reply reply = new Reply();
		reply.status = status;
		reply.contentType = "application/json;charset=UTF-8";
		reply.body = JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue,
				SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	private static Reply json(Object obj) {
		return json(obj, 200);
	}

	private static Reply success() {
		JSONObject obj = new JSONObject(true);
		obj.put("success", true);
		return json(obj);
	}

	private static Reply error(String message) {
		JSONObject obj = new JSONObject(true);
		obj.put("error", message);
		return json(obj);
	}

	private static Reply loginPage() {
		Reply reply = new Reply();
		reply.contentType = "text/html;charset=UTF-8";
		reply.body = LOGIN_PAGE.getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	private static Reply notFound(String path) {
		JSONObject obj = new JSONObject(true);
		obj.put("error", "not found: " + path);
		return json(obj, 404);
	}

	// ---------------- 文件 ----------------

	private Reply file(String path) {
		Reply reply = new Reply();
		synchronized (this) {
			Upload upload = uploads.get(path);
			if (upload != null) {
				reply.contentType = upload.contentType;
				reply.body = upload.data;
				return reply;
			}
		}
		Integer seconds = data.files.get(path);
		if (seconds == null) {
			return notFound(path);
		}
		if (path.endsWith(".wav")) {
			reply.contentType = "audio/wav";
			reply.body = MediaFiles.wav(path, Math.max(seconds, 1));
		} else {
			reply.contentType = "image/png";
			reply.body = MediaFiles.png(path);
		}
		return reply;
	}

	private String keepUpload(String name, Multipart.Part part) {
		String ext = "";
		if (part.filename != null && part.filename.lastIndexOf('.') >= 0) {
			ext = part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase();
		} else if (part.contentType.equals("image/png")) {
			ext = ".png";
		} else if (part.contentType.startsWith("image/")) {
			ext = ".jpg";
		}
		String path = "/files/upload/" + name + "-" + (++lastUploadId) + ext;
		Upload upload = new Upload();
		upload.contentType = part.contentType;
		upload.data = part.data;
		uploads.put(path, upload);
		return path;
	}

	// ---------------- 路由 ----------------

	private Reply route(Request request) {
		String path = request.path;
		if (path.equals("/j_spring_security_check")) return login(request);
		if (path.equals("/parents/save")) return register(request);
		if (path.equals("/parents/resetPassword")) return resetPassword(request);
		if (path.equals("/sign/weixinLogin")) return weixinLogin(request);
		if (path.equals("/api/activity/list")) return eventList(request);
		if (path.equals("/api/activity/simple_get")) return eventGet(request);
		if (path.startsWith("/client/")) {
			User user = sessionUser(request);
			if (user == null) {
				return loginPage();
			}
			String action = path.substring("/client/".length());
			String arg = "";
			int slash = action.indexOf('/');
			if (slash >= 0) {
				arg = action.substring(slash + 1);
				action = action.substring(0, slash);
			}
			return client(request, user, action, arg);
		}
		return notFound(path);
	}

	private Reply client(Request request, User user, String action, String arg) {
		if (action.equals("user")) return userInfo(user);
		if (action.equals("createBaby")) return createBaby(request, user);
		if (action.equals("updateBaby")) return updateBaby(request, user);
		if (action.equals("updateBabyAvatar")) return updateBabyAvatar(request, user, arg);
		if (action.equals("playedAudios")) return records(request, user, user.played);
		if (action.equals("favoriteAudios")) return records(request, user, user.favorites);
		if (action.equals("liveIndex")) return liveIndex();
		if (action.equals("tagList")) return tagList(request);
		if (action.equals("categoryAudios")) return categoryAudios(request);
		if (action.equals("albumList")) return albumList(request);
		if (action.equals("albumAudios")) return albumAudios(request);
		if (action.equals("searchAudios")) return searchAudios(request);
		if (action.equals("searchAlbum")) return searchAlbum(request);
		if (action.equals("searchAudiosByAge")) return searchAudiosByAge(request);
		if (action.equals("tagAudios")) return tagAudios(request);
		if (action.equals("showAudio")) return showAudio(user, arg);
		if (action.equals("favoriteAudio")) return favoriteAudio(user, arg, true);
		if (action.equals("cancelAudio")) return favoriteAudio(user, arg, false);
		if (action.equals("playAudio")) return playAudio(user, arg);
		if (action.equals("joinChannel")) return joinChannel(request, user);
		if (action.equals("channelComment")) return channelComment(request, user);
		if (action.equals("addChannelComment")) return addChannelComment(request, user);
		if (action.equals("createFeedback")) return createFeedback(request, user);
		return notFound(request.path);
	}

	/** JSON 体里的值，没有就取查询串或表单里的 */
	private static String value(Request request, String key) {
		if (request.json != null && request.json.containsKey(key) && request.json.get(key) != null) {
			return request.json.getString(key);
		}
		return request.params.get(key);
	}

	private static int intValue(Request request, String key, int defaultValue) {
		String v = value(request, key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static int id(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------- 账号和会话 ----------------

	private User sessionUser(Request request) {
		if (request.sessionId == null) {
			return null;
		}
		Integer userId = sessions.get(request.sessionId);
		return userId == null ? null : usersById.get(userId);
	}

	private String newSession(User user) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) {
			id.append(String.format("%02X", b));
		}
		sessions.put(id.toString(), user.id);
		return "JSESSIONID=" + id + "; Path=/; HttpOnly";
	}

	private User addUser(String username, String password) {
		User user = new User();
		user.id = ++lastUserId;
		user.username = username;
		user.password = password;
		usersByName.put(username, user);
		usersById.put(user.id, user);
		return user;
	}

	private Reply login(Request request) {
		String username = value(request, "j_username");
		String password = value(request, "j_password");
		User user = username == null ? null : usersByName.get(username);
		if (user == null) {
			return error("找不到这个用户");
		}
		if (user.password == null || !user.password.equals(password)) {
			return error("密码错误");
		}
		Reply reply = success();
		reply.cookie = newSession(user);
		return reply;
	}

	private Reply register(Request request) {
		String username = value(request, "username");
		String password = value(request, "password");
		if (username == null || usersByName.containsKey(username)) {
			return error("用户名已存在");
		}
		addUser(username, password);
		return success();
	}

	private Reply resetPassword(Request request) {
		String username = value(request, "username");
		User user = username == null ? null : usersByName.get(username);
		if (user == null) {
			return error("找不到这个用户");
		}
		user.password = value(request, "password");
		return success();
	}

	/** 微信登录：第一次用这个 openid 时建账号，之后登录同一个账号 */
	private Reply weixinLogin(Request request) {
		String token = value(request, "access_token");
		String openid = value(request, "openid");
		if (token == null || token.equals("") || openid == null || openid.equals("")) {
			return error("微信登录失败");
		}
		String username = "wx_" + openid;
		User user = usersByName.get(username);
		if (user == null) {
			user = addUser(username, null);
		}
		Reply reply = success();
		reply.cookie = newSession(user);
		return reply;
	}

	// ---------------- 用户和宝宝 ----------------

	private Reply userInfo(User user) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", user.id);
		obj.put("username", user.username);
		obj.put("baby", user.baby == null ? null : babyJson(user.baby));
		return json(obj);
	}

	private static JSONObject babyJson(Baby baby) {
		JSONObject obj = new JSONObject(true);
		obj.put("id", baby.id);
		obj.put("name", baby.name);
		obj.put("birthDate", baby.birthDate);
		JSONObject gender = new JSONObject(true);
		gender.put("name", baby.gender);
		obj.put("gender", gender);
		JSONObject age = new JSONObject(true);
		age.put("displayMessage", ageMessage(birthDay(baby.birthDate)));
		obj.put("age", age);
		obj.put("avatar", baby.avatar);
		return obj;
	}

	/** "2016-01-13T16:00:00Z" 或 "2016-01-14" → 东八区的生日；认不出时为 null */
	private static LocalDate birthDay(String birthDate) {
		if (birthDate == null) {
			return null;
		}
		try {
			return Instant.parse(birthDate).atZone(BIRTH_ZONE).toLocalDate();
		} catch (Exception e) {
			try {
				return LocalDate.parse(birthDate.length() > 10 ? birthDate.substring(0, 10) : birthDate);
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/** 例如 "2岁3个月"、"5个月12天"、"20天" */
	private static String ageMessage(LocalDate birthDay) {
		Period p = Period.between(birthDay, LocalDate.now(BIRTH_ZONE));
		if (p.getYears() > 0) {
			return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
		}
		if (p.getMonths() > 0) {
			return p.getMonths() + "个月" + (p.getDays() > 0 ? p.getDays() + "天" : "");
		}
		return Math.max(p.getDays(), 0) + "天";
	}

	private Reply createBaby(Request request, User user) {
		String birthDate = value(request, "birthDate");
		if (birthDay(birthDate) == null) {
			return error("生日格式不对");
		}
		Baby baby = new Baby();
		baby.id = ++lastBabyId;
		baby.ownerId = user.id;
		baby.name = value(request, "name");
		baby.birthDate = birthDate;
		baby.gender = value(request, "gender");
		babies.put(baby.id, baby);
		user.baby = baby;
		return json(babyJson(baby));
	}

	private Baby ownBaby(User user, String babyId) {
		Baby baby = babyId == null ? null : babies.get(id(babyId));
		return baby != null && baby.ownerId == user.id ? baby : null;
	}

	private Reply updateBaby(Request request, User user) {
		Baby baby = ownBaby(user, value(request, "id"));
		if (baby == null) {
			return error("宝宝不存在");
		}
		String name = value(request, "name");
		if (name != null) {
			baby.name = name;
		}
		return json(babyJson(baby));
	}

	/** 头像是上传的第一个文件，之后在 /files/upload/ 下取 */
	private Reply updateBabyAvatar(Request request, User user, String babyId) {
		Baby baby = ownBaby(user, babyId);
		if (baby == null) {
			return error("宝宝不存在");
		}
		if (request.files.isEmpty()) {
			return error("没有收到图片");
		}
		baby.avatar = keepUpload("avatar-" + baby.id, request.files.get(0));
		return success();
	}

	// ---------------- 播放和收藏 ----------------

	private static String isoDate(Instant date) {
		return DateTimeFormatter.ISO_INSTANT.format(date.truncatedTo(ChronoUnit.SECONDS));
	}

	private Record record(int audioId) {
		Record record = new Record();
		record.audioId = audioId;
		record.date = Instant.now();
		record.seq = ++lastRecordSeq;
		return record;
	}

	/** 听过的或收藏的，按时间（finishDate）排，offset/max 分页 */
	private Reply records(Request request, User user, Map<Integer, Record> records) {
		List<Record> list = new ArrayList<Record>(records.values());
		final boolean desc = "desc".equalsIgnoreCase(value(request, "order"));
		Collections.sort(list, new Comparator<Record>() {
			@Override
			public int compare(Record a, Record b) {
				int c = a.date.compareTo(b.date);
				if (c == 0) c = Long.compare(a.seq, b.seq);
				return desc ? -c : c;
			}
		});
		JSONArray audios = new JSONArray();
		for (Record record : page(list, request)) {
			JSONObject item = new JSONObject(true);
			item.put("isFavorite", user.favorites.containsKey(record.audioId));
			item.put("finishDate", isoDate(record.date));
			item.put("todo", BackendData.audioJson(data.audio(record.audioId)));
			audios.add(item);
		}
		JSONObject obj = new JSONObject(true);
		obj.put("audios", audios);
		return json(obj);
	}

	private Reply showAudio(User user, String audioId) {
		BackendData.Audio audio = data.audio(id(audioId));
		if (audio == null) {
			return error("音频不存在");
		}
		JSONArray pages = new JSONArray();
		for (BackendData.Page page : audio.pages) {
			pages.add(BackendData.pageJson(page));
		}
		JSONObject obj = new JSONObject(true);
		obj.put("todoAudio", BackendData.audioJson(audio));
		obj.put("isFavorites", user.favorites.containsKey(audio.id));
		obj.put("albumList", pages);
		return json(obj);
	}

	private Reply favoriteAudio(User user, String audioId, boolean favorite) {
		BackendData.Audio audio = data.audio(id(audioId));
		if (audio == null) {
			return error("音频不存在");
		}
		if (!favorite) {
			user.favorites.remove(audio.id);
		} else if (!user.favorites.containsKey(audio.id)) {
			user.favorites.put(audio.id, record(audio.id));
		}
		JSONObject obj = new JSONObject(true);
		obj.put("isFavorite", favorite);
		return json(obj);
	}

	/** 记一次播放，finishDate 为现在；同一首只留最近一次 */
	private Reply playAudio(User user, String audioId) {
		BackendData.Audio audio = data.audio(id(audioId));
		if (audio == null) {
			return error("音频不存在");
		}
		user.played.put(audio.id, record(audio.id));
		return success();
	}

	// ---------------- 目录 ----------------

	private static <T> List<T> page(List<T> all, Request request) {
		int offset = Math.max(intValue(request, "offset", 0), 0);
		int max = intValue(request, "max", all.size());
		if (max < 0) max = all.size();
		if (offset >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(offset, (int) Math.min((long) offset + max, all.size())));
	}

	/**
	 * sort 为 weight、name 或 id（其余按 id），order 为 desc 时倒过来；同值的按 id 从小到大，即数据文件里的顺序。
	 */
	private static int compareBy(String sort, boolean desc, double weightA, double weightB, String nameA,
			String nameB, int idA, int idB) {
		int c;
		if ("weight".equals(sort)) {
			c = Double.compare(weightA, weightB);
		} else if ("name".equals(sort)) {
			c = nameA.compareTo(nameB);
		} else {
			c = Integer.compare(idA, idB);
		}
		if (c != 0) {
			return desc ? -c : c;
		}
		return Integer.compare(idA, idB);
	}

	private static List<BackendData.Audio> sortAudios(List<BackendData.Audio> list, Request request) {
		final String sort = value(request, "sort");
		final boolean desc = "desc".equalsIgnoreCase(value(request, "order"));
		Collections.sort(list, new Comparator<BackendData.Audio>() {
			@Override
			public int compare(BackendData.Audio a, BackendData.Audio b) {
				return compareBy(sort, desc, a.weight, b.weight, a.name, b.name, a.id, b.id);
			}
		});
		return list;
	}

	private static List<BackendData.Album> sortAlbums(List<BackendData.Album> list, Request request) {
		final String sort = value(request, "sort");
		final boolean desc = "desc".equalsIgnoreCase(value(request, "order"));
		Collections.sort(list, new Comparator<BackendData.Album>() {
			@Override
			public int compare(BackendData.Album a, BackendData.Album b) {
				return compareBy(sort, desc, a.weight, b.weight, a.name, b.name, a.id, b.id);
			}
		});
		return list;
	}

	private static JSONArray audioArray(List<BackendData.Audio> list) {
		JSONArray arr = new JSONArray();
		for (BackendData.Audio audio : list) {
			arr.add(BackendData.audioJson(audio));
		}
		return arr;
	}

	private static JSONArray albumArray(List<BackendData.Album> list) {
		JSONArray arr = new JSONArray();
		for (BackendData.Album album : list) {
			arr.add(BackendData.albumJson(album));
		}
		return arr;
	}

	/** {"results": 这一页, "totalCount": 符合条件的总数} */
	private static Reply audioResults(List<BackendData.Audio> found, Request request) {
		JSONObject obj = new JSONObject(true);
		obj.put("results", audioArray(page(sortAudios(found, request), request)));
		obj.put("totalCount", found.size());
		return json(obj);
	}

	private Reply tagList(Request request) {
		String group = value(request, "tagGroupName");
		List<BackendData.Tag> found = new ArrayList<BackendData.Tag>();
		for (BackendData.Tag tag : data.tags) {
			if (tag.groupName.equals(group)) found.add(tag);
		}
		JSONArray results = new JSONArray();
		for (BackendData.Tag tag : page(found, request)) {
			results.add(BackendData.tagJson(tag));
		}
		JSONObject obj = new JSONObject(true);
		obj.put("results", results);
		obj.put("totalCount", found.size());
		return json(obj);
	}

	/** 分类名可以是大类（中英绘本视听集 等）也可以是专辑 */
	private Reply categoryAudios(Request request) {
		String name = value(request, "categoryName");
		List<BackendData.Audio> found = new ArrayList<BackendData.Audio>();
		for (BackendData.Audio audio : data.audios) {
			if (audio.album.name.equals(name) || audio.album.kind.name.equals(name)) found.add(audio);
		}
		return audioResults(found, request);
	}

	private Reply albumList(Request request) {
		String name = value(request, "categoryName");
		List<BackendData.Album> found = new ArrayList<BackendData.Album>();
		for (BackendData.Album album : data.albums) {
			if (album.kind.name.equals(name)) found.add(album);
		}
		JSONObject obj = new JSONObject(true);
		obj.put("results", albumArray(page(sortAlbums(found, request), request)));
		obj.put("totalCount", found.size());
		return json(obj);
	}

	private Reply albumAudios(Request request) {
		String name = value(request, "albumName");
		List<BackendData.Audio> found = new ArrayList<BackendData.Audio>();
		for (BackendData.Audio audio : data.audios) {
			if (audio.album.name.equals(name)) found.add(audio);
		}
		return audioResults(found, request);
	}

	/** 每个词都出现在名字或简介里才算；没有词时什么也找不到 */
	private static boolean matches(String searchWords, String name, String description) {
		if (searchWords == null || searchWords.trim().equals("")) {
			return false;
		}
		for (String word : searchWords.trim().split("\\s+")) {
			if (!name.contains(word) && !description.contains(word)) return false;
		}
		return true;
	}

	private List<BackendData.Audio> searchAudioList(String words) {
		List<BackendData.Audio> found = new ArrayList<BackendData.Audio>();
		for (BackendData.Audio audio : data.audios) {
			if (matches(words, audio.name, audio.description)) found.add(audio);
		}
		return found;
	}

	private List<BackendData.Album> searchAlbumList(String words) {
		List<BackendData.Album> found = new ArrayList<BackendData.Album>();
		for (BackendData.Album album : data.albums) {
			if (matches(words, album.name, album.description)) found.add(album);
		}
		return found;
	}

	private Reply searchAudios(Request request) {
		String words = value(request, "searchWords");
		List<BackendData.Audio> audios = searchAudioList(words);
		JSONObject obj = new JSONObject(true);
		obj.put("results", audioArray(page(sortAudios(audios, request), request)));
		obj.put("audioCount", audios.size());
		obj.put("albumCount", searchAlbumList(words).size());
		return json(obj);
	}

	private Reply searchAlbum(Request request) {
		String words = value(request, "searchWords");
		List<BackendData.Album> albums = searchAlbumList(words);
		JSONObject obj = new JSONObject(true);
		obj.put("results", albumArray(page(sortAlbums(albums, request), request)));
		obj.put("audioCount", searchAudioList(words).size());
		obj.put("albumCount", albums.size());
		return json(obj);
	}

	/** from、to 为年龄天数；音频的年龄段 [ageFrom, ageTo) 与 [from, to) 有重叠就算 */
	private Reply searchAudiosByAge(Request request) {
		int from = intValue(request, "from", 0);
		int to = intValue(request, "to", 0);
		List<BackendData.Audio> found = new ArrayList<BackendData.Audio>();
		for (BackendData.Audio audio : data.audios) {
			if (audio.ageFrom < to && audio.ageTo > from) found.add(audio);
		}
		return audioResults(found, request);
	}

	private Reply tagAudios(Request request) {
		String tagName = value(request, "tagName");
		List<BackendData.Audio> found = new ArrayList<BackendData.Audio>();
		for (BackendData.Audio audio : data.audios) {
			if (audio.tags.contains(tagName)) found.add(audio);
		}
		return audioResults(found, request);
	}

	// ---------------- 直播 ----------------

	/** "HH:mm" 的开始时间按本机时区比较 */
	private static int startSecond(BackendData.Live live) {
		return LocalTime.parse(live.availableTime).toSecondOfDay();
	}

	private List<BackendData.Live> livesByTime() {
		List<BackendData.Live> list = new ArrayList<BackendData.Live>(data.lives);
		Collections.sort(list, new Comparator<BackendData.Live>() {
			@Override
			public int compare(BackendData.Live a, BackendData.Live b) {
				int c = Integer.compare(startSecond(a), startSecond(b));
				return c != 0 ? c : Integer.compare(a.id, b.id);
			}
		});
		return list;
	}

	/** current：正在播的直播（已开始的最后一个）从 1 数的位置，都没开始时为 0 */
	private Reply liveIndex() {
		int now = LocalTime.now().toSecondOfDay();
		int current = 0;
		JSONArray lives = new JSONArray();
		List<BackendData.Live> list = livesByTime();
		for (int i = 0; i < list.size(); i++) {
			if (startSecond(list.get(i)) <= now) current = i + 1;
			lives.add(BackendData.liveJson(list.get(i)));
		}
		JSONObject obj = new JSONObject(true);
		obj.put("current", current);
		obj.put("lives", lives);
		return json(obj);
	}

	private void seen(BackendData.Live live, User user) {
		Map<Integer, Long> users = presence.get(live.id);
		if (users == null) {
			users = new HashMap<Integer, Long>();
			presence.put(live.id, users);
		}
		users.put(user.id, System.currentTimeMillis());
	}

	private int onlineCount(BackendData.Live live) {
		Map<Integer, Long> users = presence.get(live.id);
		int count = 0;
		if (users != null) {
			long since = System.currentTimeMillis() - ONLINE_MILLIS;
			for (Long time : users.values()) {
				if (time >= since) count++;
			}
		}
		return count;
	}

	/**
	 * 进直播间。节目从开始时间起依次播放、播完从头再来：currentIndex 是现在这一个，currDuration 是它已播的秒数。
	 * 还没到开始时间时从第一个的开头算。
	 */
	private Reply joinChannel(Request request, User user) {
		BackendData.Live live = data.live(id("" + value(request, "liveId")));
		if (live == null) {
			return error("直播不存在");
		}
		seen(live, user);
		int total = 0;
		for (BackendData.Source source : live.sources) {
			total += source.duration;
		}
		int elapsed = LocalTime.now().toSecondOfDay() - startSecond(live);
		int index = 0;
		int position = 0;
		if (elapsed > 0 && total > 0) {
			position = elapsed % total;
			while (index < live.sources.size() - 1 && position >= live.sources.get(index).duration) {
				position -= live.sources.get(index).duration;
				index++;
			}
		}
		JSONArray sources = new JSONArray();
		for (BackendData.Source source : live.sources) {
			sources.add(BackendData.sourceJson(source));
		}
		JSONObject obj = new JSONObject(true);
		obj.put("onlineCount", onlineCount(live));
		obj.put("currentIndex", index);
		obj.put("currDuration", position);
		obj.put("sources", sources);
		return json(obj);
	}

	/** 评论最新的在前，offset/max 分页 */
	private Reply channelComment(Request request, User user) {
		BackendData.Live live = data.live(id("" + value(request, "liveId")));
		if (live == null) {
			return error("直播不存在");
		}
		seen(live, user);
		List<Comment> list = comments.get(live.id);
		List<Comment> newest = new ArrayList<Comment>();
		if (list != null) {
			newest.addAll(list);
			Collections.reverse(newest);
		}
		JSONArray arr = new JSONArray();
		for (Comment comment : page(newest, request)) {
			JSONObject obj = new JSONObject(true);
			obj.put("id", comment.id);
			obj.put("createdByName", comment.createdByName);
			obj.put("content", comment.content);
			arr.add(obj);
		}
		JSONObject obj = new JSONObject(true);
		obj.put("comments", arr);
		return json(obj);
	}

	/** 评论人显示宝宝的名字，没有宝宝时显示账号 */
	private Reply addChannelComment(Request request, User user) {
		BackendData.Live live = data.live(id("" + value(request, "liveId")));
		if (live == null) {
			return error("直播不存在");
		}
		seen(live, user);
		String content = value(request, "content");
		if (content == null || content.trim().equals("")) {
			return error("评论内容为空");
		}
		List<Comment> list = comments.get(live.id);
		if (list == null) {
			list = new ArrayList<Comment>();
			comments.put(live.id, list);
		}
		Comment comment = new Comment();
		comment.id = ++lastCommentId;
		comment.createdByName = user.baby != null ? user.baby.name : user.username;
		comment.content = content;
		list.add(comment);
		return success();
	}

	// ---------------- 反馈 ----------------

	/** parents.id 和 feedback 在查询串里，图片（0-5 张）是 multipart 的文件，留在 /files/upload/ 下 */
	private Reply createFeedback(Request request, User user) {
		Feedback feedback = new Feedback();
		feedback.id = ++lastFeedbackId;
		feedback.userId = user.id;
		feedback.parentsId = value(request, "parents.id");
		feedback.text = value(request, "feedback");
		for (Multipart.Part part : request.files) {
			feedback.files.add(keepUpload("feedback-" + feedback.id, part));
		}
		feedbacks.add(feedback);
		return success();
	}

	/** 最后收到的反馈：parents.id、内容，再是图片的地址；还没有时为 null */
	public synchronized List<String> lastFeedback() {
		if (feedbacks.isEmpty()) {
			return null;
		}
		Feedback feedback = feedbacks.get(feedbacks.size() - 1);
		List<String> out = new ArrayList<String>();
		out.add(feedback.parentsId);
		out.add(feedback.text);
		out.addAll(feedback.files);
		return out;
	}

	// ---------------- 活动服务 ----------------

	/** city 的活动，page 从 1 起，每页 eventPageSize 条 */
	private Reply eventList(Request request) {
		String city = value(request, "city");
		int page = Math.max(intValue(request, "page", 1), 1);
		List<BackendData.Event> found = new ArrayList<BackendData.Event>();
		for (BackendData.Event event : data.events) {
			if (event.city.equals(city)) found.add(event);
		}
		int size = data.eventPageSize;
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
			rows.add(BackendData.eventJson(found.get(i)));
		}
		JSONObject pageObj = new JSONObject(true);
		pageObj.put("totalPages", (found.size() + size - 1) / size);
		pageObj.put("rows", rows);
		JSONObject obj = new JSONObject(true);
		obj.put("result", "1");
		obj.put("data", pageObj);
		return json(obj);
	}

	/** 要登录：没有会话时 errCode 1001，没有这个活动时 errCode 1002 */
	private Reply eventGet(Request request) {
		JSONObject obj = new JSONObject(true);
		if (sessionUser(request) == null) {
			obj.put("result", "0");
			obj.put("errCode", "1001");
			obj.put("errMsg", "请先登录");
			return json(obj);
		}
		BackendData.Event event = data.event(id("" + value(request, "id")));
		if (event == null) {
			obj.put("result", "0");
			obj.put("errCode", "1002");
			obj.put("errMsg", "活动不存在");
			return json(obj);
		}
		obj.put("result", "1");
		obj.put("data", BackendData.eventJson(event));
		return json(obj);
	}
}
