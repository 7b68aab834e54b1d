/*
 * Static helpers shared across screens: classifying server responses, building addresses for two
 * fixed servers, serializing lists, building dialogs, converting units, formatting counts and
 * dates, and a global double-tap guard. The address helpers share getUrl, which completes relative
 * paths and hands every non-empty result to OkHttpClientFactory.redirect, and the GET helper uses
 * the same factory's default client.
 */
package com.milarix.easy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milarix.easy.R;
import com.milarix.easy.http.OkHttpClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具
 */
public class Tools {

	/** 后台服务器 */
	private static final String HTTP_URL = "http://203.0.113.10";

	/** 活动服务器 */
	private static final String HTTP_URL_DOMAIN = "http://www.event-service.example";

	/** 两次点击的最短间隔 (毫秒) */
	private static final long FAST_CLICK_TIME = 500;

	/**
	 * Shared by every caller of isFastClick, so an accepted tap anywhere blocks taps on every
	 * screen for the next 500 ms.
	 */
	private static long lastClickTime = 0;

	/**
	 * 返回结果判断：
	 * 登录页 (session 失效) 返回 "session"；带 "error" 的 JSON 返回其内容；其它 JSON 返回 "success"
	 */
	public static String JsonResult(String json) throws JSONException {
		String str = json.trim();
		// The HTML login page, which is how an expired session comes back, is checked before JSON
		// parsing, because parsing would throw on it. Any other non-JSON text throws JSONException
		// to the caller.
		if (str.contains("登录") && str.endsWith("</div></body></html>")) {
			return "session";
		}
		JSONObject object = new JSONObject(str);
		if (object.has("error")) {
			return object.getString("error");
		}
		return "success";
	}

	/**
	 * 列表序列化为 Base64 字符串 (存 SharedPreferences)
	 */
	public static String SceneList2String(List<?> SceneList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		// Every element must be Serializable or writeObject throws NotSerializableException.
		// Base64.DEFAULT output includes line breaks, so the decoder must accept them.
		objectOutputStream.writeObject(SceneList);
		objectOutputStream.close();
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 等待框：转圈 + 提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView tipText = new TextView(context);
		tipText.setText(msg);
		tipText.setPadding(0, dip2px(context, 10), 0, 0);
		layout.addView(tipText);

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back does not dismiss it, so the caller must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
		// + 0.5 = 11, where plain truncation would give 10.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * GET 请求，返回内容
	 */
	public static String doGET(String url, Map<String, String> map, Context context) throws IOException {
		return OkHttpClientFactory.getDefault(context).get(url, map);
	}

	/**
	 * 头像地址 (后台服务器)
	 */
	public static String getAvatarUrl(String path) {
		return getUrl(HTTP_URL, path);
	}

	/**
	 * 资源地址 (后台服务器)：相对路径补全
	 */
	public static String getHTTPUrl(String path) {
		return getUrl(HTTP_URL, path);
	}

	/**
	 * 资源地址 (活动服务器)：相对路径补全
	 */
	public static String getHTTPUrlDomain(String path) {
		return getUrl(HTTP_URL_DOMAIN, path);
	}

	/** "" 不变，完整地址不补全，相对路径接在服务器后 */
	private static String getUrl(String server, String path) {
		// path must not be null. E.g. "img/a.png" and "/img/a.png" both become the server followed
		// by "/img/a.png", full http or https addresses are kept, and "" returns before redirect.
		if (path.equals("")) {
			return "";
		}
		String url;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			url = path;
		} else if (path.startsWith("/")) {
			url = server + path;
		} else {
			url = server + "/" + path;
		}
		return OkHttpClientFactory.redirect(url);
	}

	/**
	 * 逗号分隔的图片路径转列表
	 */
	public static List<String> getList(String str) {
		List<String> list = new ArrayList<String>();
		// Blank pieces are dropped, so "a, ,b," gives [a, b].
		for (String s : str.split(",")) {
			String item = s.trim();
			if (!item.equals("")) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 播放次数：一万以上显示 x.x万
	 */
	public static String getNumber(double number) {
		// 12345 gives "1.2万" and 99999 rounds up to "10.0万". Below 10000 the fraction is cut off,
		// so 9999.9 gives "9999".
		if (number >= 10000) {
			return String.format(Locale.CHINA, "%.1f万", number / 10000);
		}
		return String.valueOf((long) number);
	}

	/**
	 * "yyyy-MM-dd" 转 "MM-dd"，解析不了返回 ""
	 */
	public static String getStrTime_mmdd(String date) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			SimpleDateFormat out = new SimpleDateFormat("MM-dd", Locale.CHINA);
			// parse reads only a leading yyyy-MM-dd, so trailing time text is ignored rather than
			// failing.
			return out.format(in.parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 防连点：距上次有效点击不到 FAST_CLICK_TIME 返回 true
	 */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		// Rejected taps do not move lastClickTime: after an accepted tap at 1000 ms, taps at 1300
		// and 1600 give true and then false.
		if (lastClickTime > 0 && time - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 去掉时间部分："2016-01-13T16:00:00Z" 变为 "2016-01-13"
	 */
	public static String removeTZ(String date) {
		// Cuts at the first "T" wherever it is, and a string without one comes back unchanged.
		int index = date.indexOf("T");
		if (index >= 0) {
			return date.substring(0, index);
		}
		return date;
	}

	/**
	 * 无标题栏，状态栏用主色 (须在 setContentView 之前调用)
	 */
	public static void setBar(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setStatusBarColor exists from API 21 and takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.yellow));
		}
	}
}
