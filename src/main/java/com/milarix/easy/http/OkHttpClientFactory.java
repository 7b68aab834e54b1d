/*
 * Gives the whole application one OkHttpClient and a few blocking helpers that send GET, JSON,
 * form and multipart requests and return the response body as text. Every request passes through
 * an interceptor that can send fixed-server addresses to a different host named by a system
 * property. Cookies live in PrefsCookieJar, which keeps an in-memory map and a SharedPreferences
 * copy in step, so a login session survives a restart. getDefault must be called to get an
 * instance, and all calls block, so they must run off the main thread.
 */
package com.milarix.easy.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：全应用共用一个 OkHttpClient，Cookie 存在 SharedPreferences 里，重启后登录仍有效。
 * 所有方法返回服务器回复的内容。
 */
public class OkHttpClientFactory {

	/** 设置后，固定服务器地址的请求都发到 http://<值> (如 127.0.0.1:8123) */
	public static final String SERVER_PROPERTY = "easy.server";

	/** 代码里写死的服务器 */
	private static final String[] FIXED_HOSTS = { "203.0.113.10", "203.0.113.1", "www.event-service.example" };

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType FILE = MediaType.parse("application/octet-stream");

	/**
	 * One per application context; getDefault replaces it when a different application context
	 * shows up.
	 */
	private static OkHttpClientFactory instance;

	private final Context context;
	private final OkHttpClient client;

	private OkHttpClientFactory(Context context) {
		this.context = context;
		client = new OkHttpClient.Builder()
				.cookieJar(new PrefsCookieJar(context))
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						String url = request.url().toString();
						String target = redirect(url);
						if (!target.equals(url)) {
							request = request.newBuilder().url(target).build();
						}
						return chain.proceed(request);
					}
				})
				.build();
	}

	/**
	 * 共用的实例 (每个 Application 一个)
	 */
	public static synchronized OkHttpClientFactory getDefault(Context context) {
		// Only the application context is kept, so the shared instance does not hold on to an
		// Activity.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new OkHttpClientFactory(app);
		}
		return instance;
	}

	/**
	 * 服务器设置：easy.server 有值且地址的主机是固定服务器之一时，换成 http://<值>，路径和参数不变；
	 * 否则原样返回
	 */
	public static String redirect(String url) {
		// The property must be non-empty; with no property, a null URL, or a URL without a scheme,
		// the URL comes back unchanged.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.equals("") || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int hostStart = scheme + 3;
		int hostEnd = hostStart;
		// The host part ends at the first '/', '?' or '#', or at the end of the string.
		while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		String host = url.substring(hostStart, hostEnd);
		// Any port is dropped before matching, and matching ignores case.
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		for (String fixed : FIXED_HOSTS) {
			if (fixed.equalsIgnoreCase(host)) {
				return "http://" + server + url.substring(hostEnd);
			}
		}
		return url;
	}

	/** GET */
	public String get(UrlBuilder urlBuilder) throws IOException {
		Request request = new Request.Builder().url(urlBuilder.buildUrl()).build();
		return execute(request);
	}

	/** GET，map 为参数，可为 null */
	public String get(String url, Map<String, String> map) throws IOException {
		UrlBuilder urlBuilder = new UrlBuilder(url);
		// A null map sends the bare URL; otherwise parameters are added in the map's iteration
		// order.
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				urlBuilder.addParam(entry.getKey(), entry.getValue());
			}
		}
		return get(urlBuilder);
	}

	/** POST JSON */
	public String postJson(String url, String json) throws IOException {
		// The JSON media type makes the body go out as UTF-8.
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(JSON, json)).build();
		return execute(request);
	}

	/** 登录：表单提交 j_username、j_password、ajax，服务器回复的会话 Cookie 由 Cookie 存储保存 */
	public String postLogin(String url, Map<String, String> map) throws IOException {
		// Nothing special happens to the login request itself; the session cookie in the reply is
		// stored by the cookie jar, and later requests carry it.
		return postMap(url, map);
	}

	/** POST 表单 */
	public String postMap(String url, Map<String, String> map) throws IOException {
		FormBody.Builder builder = new FormBody.Builder();
		// The map must not be null, because it is iterated directly.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		return execute(request);
	}

	/** 上传文件 (multipart，每个文件一段，段名 file) */
	public String postFile(String url, File... files) throws IOException {
		return postFiles(url, files);
	}

	/**
	 * 上传多个文件 (multipart，每个文件一段，段名 file)；files 为 null 或空时提交空表单
	 */
	public String postFiles(String url, File[] files) throws IOException {
		RequestBody body;
		if (files == null || files.length == 0) {
			// A POST is still sent, just with an empty form body.
			body = new FormBody.Builder().build();
		} else {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (File file : files) {
				// Every part shares the field name "file" and takes the file's own name as its
				// filename.
				builder.addFormDataPart("file", file.getName(), RequestBody.create(FILE, file));
			}
			body = builder.build();
		}
		Request request = new Request.Builder().url(url).post(body).build();
		return execute(request);
	}

	private String execute(Request request) throws IOException {
		// Blocks until the reply arrives and returns the body whatever the HTTP status, so an
		// error page comes back as an ordinary string.
		Response response = client.newCall(request).execute();
		try {
			return response.body().string();
		} finally {
			// Closing in finally frees the connection even when reading the body throws.
			response.close();
		}
	}

	/**
	 * Cookie 存储：内存一份，SharedPreferences ("cookies") 一份，键为 域名|路径|名称，值为 Cookie 文本
	 */
	private static class PrefsCookieJar implements CookieJar {
		/**
		 * One key per cookie, built by key(); a new cookie with the same domain, path and name
		 * replaces the old one.
		 */
		private final SharedPreferences prefs;
		private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

		PrefsCookieJar(Context context) {
			prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				String key = entry.getKey();
				String[] parts = key.split("\\|", 3);
				HttpUrl url = HttpUrl.parse("http://" + parts[0] + parts[1]);
				Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
				if (cookie != null) {
					cookies.put(key, cookie);
				}
			}
		}

		private static String key(Cookie cookie) {
			return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
		}

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Cookie cookie : list) {
				String key = key(cookie);
				if (cookie.expiresAt() < System.currentTimeMillis()) {
					// 服务器让它过期：删除
					cookies.remove(key);
					editor.remove(key);
				} else {
					cookies.put(key, cookie);
					editor.putString(key, cookie.toString());
				}
			}
			// commit writes synchronously, so the file is up to date before the response is handed
			// back.
			editor.commit();
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> result = new ArrayList<Cookie>();
			long now = System.currentTimeMillis();
			// Expired keys are gathered first and removed after the loop, because removing during
			// iteration would break the map's iterator.
			List<String> expired = new ArrayList<String>();
			for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
				Cookie cookie = entry.getValue();
				if (cookie.expiresAt() < now) {
					expired.add(entry.getKey());
				} else if (cookie.matches(url)) {
					result.add(cookie);
				}
			}
			if (!expired.isEmpty()) {
				SharedPreferences.Editor editor = prefs.edit();
				for (String key : expired) {
					cookies.remove(key);
					editor.remove(key);
				}
				editor.commit();
			}
			return result;
		}
	}
}
