/*
 * Base for the app's activities: onCreate sets up the shared preferences, a reusable Intent, the
 * request map, the error text, the screen width and the EventBus. Subclasses call isConnect and
 * checkPhonePwd before requests, and JsonResult or getValues on replies. asyncTask holds a task to
 * run after startLogin succeeds. startLogin logs in again with saved phone credentials or
 * third-party tokens, runs the stored task once, and opens the login screen on any failure.
 * EventBus registration happens only when a subclass declares a matching onEvent method, and
 * onDestroy undoes it.
 */
package com.milarix.easy.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.squareup.picasso.Picasso;
import com.milarix.easy.LoginActivity;
import com.milarix.easy.R;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.utils.StringHelper;
import com.milarix.easy.utils.Tools;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 界面基类：配置、网络判断、登录过期后重新登录、分享、音乐停止、图片加载
 */
public class BaseActivity extends FragmentActivity {

	private static final String LOGIN_URL = "http://203.0.113.10/j_spring_security_check";

	protected SharedPreferences spf;
	/**
	 * Created once in onCreate and shared by subclass code; extras put on it stay until removed.
	 */
	protected Intent intent;
	protected Bundle mBundle;
	/** 请求参数 */
	protected Map<String, String> map = new HashMap<String, String>();
	/** 出错提示 */
	protected String errMsg = "网络连接异常";
	/** 登录过期时保存的任务，重新登录后再执行 */
	protected AsyncTask<String, String, Boolean> asyncTask;
	/** 屏幕宽度 */
	protected int W;
	protected BaseApplication app;
	protected Context context;
	protected EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (BaseApplication) getApplication();
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		intent = new Intent();
		mBundle = new Bundle();
		W = getResources().getDisplayMetrics().widthPixels;
		// eventBus is set for every activity, even ones that never register, so onDestroy can
		// always query it.
		eventBus = EventBus.getDefault();
		// EventBus 2.4 不接受没有 onEvent 方法的类
		if (hasEventMethod()) {
			eventBus.register(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters only what onCreate registered.
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		super.onDestroy();
	}

	/** 子类是否声明了 onEvent... 方法 */
	private boolean hasEventMethod() {
		Class<?> clazz = getClass();
		// Walks from the runtime class up to, but not including, BaseActivity, accepting a public,
		// non-static, one-parameter method whose name starts with onEvent, e.g.
		// onEventMainThread(SomeEvent). BaseActivity's own methods are never checked.
		while (clazz != BaseActivity.class) {
			for (Method method : clazz.getDeclaredMethods()) {
				int modifiers = method.getModifiers();
				if (method.getName().startsWith("onEvent") && Modifier.isPublic(modifiers)
						&& !Modifier.isStatic(modifiers) && method.getParameterTypes().length == 1) {
					return true;
				}
			}
			clazz = clazz.getSuperclass();
		}
		return false;
	}

	/**
	 * 是否有网络
	 */
	public boolean isConnect() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// false when there is no active network or it is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * 返回结果判断："session"、"success" 或错误内容
	 */
	public String JsonResult(String json) throws JSONException {
		return Tools.JsonResult(json);
	}

	/**
	 * 取 JSON 的值，没有或为 null 时返回 ""
	 */
	public String getValues(JSONObject r, String value) {
		String str = "";
		try {
			// getString turns any value into text, so a JSON null arrives as "null" and is mapped
			// to ""; e.g. {"success":true} gives "true", and a missing key gives "".
			if (r.has(value)) {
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

	/**
	 * 删除文件夹及其内容
	 */
	public boolean deleteDir(File dir) {
		// Deletes children depth-first and stops at the first failure, leaving the rest in place;
		// a plain file is simply deleted.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 停止播放 (播放服务 playstate 0)
	 */
	public void closeMusic() {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.milarix.easy.music.MusicService");
		// The explicit package limits the action intent to this app's own service.
		serviceIntent.setPackage(getPackageName());
		serviceIntent.putExtra("playstate", 0);
		startService(serviceIntent);
		stopService(serviceIntent);
	}

	/**
	 * 手机号和密码的检查 (与登录页相同)：不通过时提示并返回 false
	 */
	public boolean checkPhonePwd(String phoneStr, String pwdStr) {
		String msg = null;
		// Checks run in order and only the first failure is shown; e.g. a valid phone with
		// password abc fails the length check before the letters-and-digits check.
		if (StringHelper.isBlank(phoneStr) || !StringHelper.checkMobile(phoneStr)) {
			msg = "手机格式不正确";
		} else if (StringHelper.isBlank(pwdStr)) {
			msg = "密码不能为空";
		} else if (pwdStr.length() < 6) {
			msg = "密码不能少于6位";
		} else if (!StringHelper.isPwd(pwdStr)) {
			msg = "密码只能为大小写字母与数字";
		}
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		return msg == null;
	}

	/**
	 * 登录过期：用保存的手机号密码或微信登录重新登录，成功后再执行 asyncTask；没有保存的登录信息时打开登录页
	 */
	public void startLogin() {
		// Chooses by the saved loginType. "phone" needs a saved phone and pwd, and any other
		// non-empty type needs access_token, openid and httpURL. A missing value, or an empty
		// type, falls through to the login screen.
		String loginType = spf.getString("loginType", "");
		if (loginType.equals("phone")) {
			if (!spf.getString("phone", "").equals("") && !spf.getString("pwd", "").equals("")) {
				new LoginPhoneTask().execute();
				return;
			}
		} else if (!loginType.equals("")) {
			if (!spf.getString("access_token", "").equals("") && !spf.getString("openid", "").equals("")
					&& !spf.getString("httpURL", "").equals("")) {
				new LoginOtherTask().execute();
				return;
			}
		}
		openLogin();
	}

	/** 打开登录页 */
	private void openLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/** 登录回复是否 {"success":true} */
	private boolean isLoginSuccess(String json) {
		try {
			return getValues(new JSONObject(json), "success").equals("true");
		} catch (JSONException e) {
			return false;
		}
	}

	/** 登录成功：执行保存的任务 */
	private void runAsyncTask() {
		if (asyncTask != null) {
			AsyncTask<String, String, Boolean> task = asyncTask;
			// The field is cleared before execute so the stored task runs only once; an AsyncTask
			// instance can't be executed twice anyway.
			asyncTask = null;
			task.execute();
		}
	}

	/**
	 * 分享
	 *
	 * @param url      分享的网页
	 * @param text     内容
	 * @param title    标题
	 * @param musicUrl 音乐地址，可为 ""
	 * @param imageUrl 图片地址
	 */
	public void showShare(String url, String text, String title, String musicUrl, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setMusicUrl(musicUrl);
		oks.show(this);
	}

	/*
	 * @param boolean boo
	 * true: list_detail_image_size 居中；false: image_height 裁剪
	 */
	public void setPicassoImg(String imgURL, ImageView img, int drawable, boolean boo) {
		// A null, empty or "null" address shows the fallback drawable itself, centered at list
		// detail size.
		if (imgURL == null || imgURL.equals("null") || imgURL.equals("")) {
			Picasso.with(this).load(drawable).tag(this)
					.resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(img);
		} else if (boo) {
			Picasso.with(this).load(imgURL).placeholder(drawable).error(R.drawable.imgerror).tag(this)
					.resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(img);
		} else {
			Picasso.with(this).load(imgURL).placeholder(drawable).error(R.drawable.imgerror).tag(this)
					.resizeDimen(R.dimen.image_height, R.dimen.image_height).centerCrop().into(img);
		}
	}

	/**
	 * 手机号登录：用保存的 phone、pwd 登录，成功后执行 asyncTask
	 */
	public class LoginPhoneTask extends AsyncTask<String, String, Boolean> {
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// A local map leaves the subclass's map field untouched, since a subclass request may
			// still be using it.
			Map<String, String> loginMap = new HashMap<String, String>();
			// Reads the credentials saved at the last successful phone login, not anything on the
			// screen.
			loginMap.put("j_username", spf.getString("phone", ""));
			loginMap.put("j_password", spf.getString("pwd", ""));
			loginMap.put("ajax", "true");
			try {
				json = OkHttpClientFactory.getDefault(BaseActivity.this).postLogin(LOGIN_URL, loginMap);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both a network failure and a reply without success true end on the login screen; the
			// stored task then stays in asyncTask.
			if (result && isLoginSuccess(json)) {
				runAsyncTask();
			} else {
				openLogin();
			}
		}
	}

	/**
	 * 第三方 (微信) 登录：用登录页保存的 access_token、openid 提交到保存的 httpURL，成功后执行 asyncTask
	 */
	private class LoginOtherTask extends AsyncTask<String, String, Boolean> {
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// LoginOtherTask is private and started only by startLogin, which has already checked
			// that the three saved values are non-empty.
			try {
				JSONObject object = new JSONObject();
				object.put("access_token", spf.getString("access_token", ""));
				object.put("openid", spf.getString("openid", ""));
				json = OkHttpClientFactory.getDefault(BaseActivity.this)
						.postJson(spf.getString("httpURL", ""), object.toString());
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Same outcome rule as the phone login: only a reply with success true runs the stored
			// task.
			if (result && isLoginSuccess(json)) {
				runAsyncTask();
			} else {
				openLogin();
			}
		}
	}
}
