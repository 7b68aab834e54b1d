/*
 * Shows a splash screen, clears the cache folder, and on the first connected launch registers an
 * account on its own before moving on to MoreTabActivity. onCreate schedules either Register after
 * one second or a plain hand-off after three seconds, and every network path ends by sending a
 * message to handler. Message 2 saves the generated credentials, clears the frist flag and starts
 * LoginPhoneTask, while messages 0 and 1 open MoreTabActivity and finish this screen. RegisterTask
 * and CreateBabyTask share the spf, errMsg and asyncTask fields inherited from BaseActivity.
 */
package com.milarix.easy;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.utils.Urlinterface;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	
	@ViewInject(R.id.img) private ImageView img;//图标
	private String phoneStr = "",pwdStr = "";
	/**
	 * Read from preferences with a default of true, so it stays true until a successful
	 * registration writes false in message 2.
	 */
	private boolean frist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewUtils.inject(this);//注入控件
		initFolder();
		// initFolder creates the folder first, then FileDelTask deletes it off the main thread and
		// recreates it when done, so the folder exists both before and after the cleanup.
		new FileDelTask().execute();
		
		spf.edit().putInt("width", W).commit();
		frist = spf.getBoolean("frist", true);
		img.setImageURI(Uri.parse("res://" + this.getPackageName() + "/"
				+ R.drawable.welcome));
		
		// Registration is tried only when connected on a run where frist is still true; otherwise
		// the screen waits three seconds and sends message 1.
		if(isConnect() && frist){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//注册
					Register();
				}
			}, 1000);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 3000);
		}
		
	}
	
	/**
	 * Field initializers run when the activity is constructed, so handler exists before onCreate
	 * posts to it, and its callbacks run on the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			// Cases 0 and 1 fall through to the same navigation, so error and success results
			// leave this screen the same way.
			case 1:
				intent.setClass(WelcomeActivity.this, MoreTabActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				// Each commit writes synchronously, and the stored phone is the UUID that was sent
				// as the username.
				spf.edit().putString("phone", phoneStr).commit();
				spf.edit().putString("pwd", pwdStr).commit();
				spf.edit().putBoolean("frist", false).commit();
				spf.edit().putString("loginType", "phone").commit();
				// A fresh CreateBabyTask is stored because an AsyncTask instance can be executed
				// only once.
				asyncTask = new CreateBabyTask();
				new LoginPhoneTask().execute();
				break;
			}
		}
	};
	
	/** 自动注册 **/
	public void Register(){
		// The username is a random UUID and the password is fixed, so each first run creates a
		// distinct account.
		phoneStr = UUID.randomUUID().toString();
		pwdStr = "123456";
		if(isConnect()){
			new RegisterTask().execute();
		}
	}
	
	/** 注册账号 (异步)**/
	private class RegisterTask extends AsyncTask<String, String, Boolean> {
		private String json = "";
		protected Boolean doInBackground(String... params) {
			Boolean result;
			JSONObject paramsJson = new JSONObject();
			try {
				paramsJson.put("password", pwdStr);
				paramsJson.put("username", phoneStr);
				json = OkHttpClientFactory.getDefault(WelcomeActivity.this)
						.postJson("http://203.0.113.10/parents/save",paramsJson.toString());
				// result only reports that the request threw nothing; the server's verdict is read
				// from json in onPostExecute.
				result = true;
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
		protected void onPostExecute(Boolean result) {
			if (result) {// 连接无异常
				try {
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {// 成功
						spf.edit().putString("uuid", phoneStr).commit();
						handler.sendEmptyMessage(2);
					} else {// 失败
						// A response containing a quoted error key gets a fixed message; any other
						// failure text is passed on as errMsg.
						if(json.contains("\"error\"")){
							errMsg = "手机号码已存在..";
						} else {
							errMsg = jsonResult;
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			} else {// 连接异常
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	/** 创建宝宝 (异步)**/
	private class CreateBabyTask extends AsyncTask<String, String, Boolean> {
		private String json = "";
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {
				JSONObject obj = new JSONObject();
				obj.put("name", "绘声绘色");
				obj.put("birthDate", "2016-01-13T16:00:00Z");
				obj.put("gender", "Boy");
				json = OkHttpClientFactory.getDefault(WelcomeActivity.this)
						.postJson("http://203.0.113.10/client/createBaby",obj.toString());
				result = true;
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
		protected void onPostExecute(Boolean result) {
			if (result) {// 连接无异常
				try {
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {// 成功
						handler.sendEmptyMessage(1);
					} else if(jsonResult.equals("session")){
						// A new task instance replaces the stored one, since the earlier instance
						// cannot be executed again.
						asyncTask = new CreateBabyTask();
						handler.sendEmptyMessage(1);
					} else {// 失败
						errMsg = jsonResult;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			} else {// 连接异常
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	
	
	/*************************************************************************************************
	 ** 文件夹****
	*************************************************************************************************/
	//初始化文件
	private void initFolder(){
		File file = new File(Urlinterface.CacheDir);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	//删除缓存文件
	private class FileDelTask extends AsyncTask<String, String, Boolean> {
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread; onPostExecute recreates the folder whatever deleteDir
			// returns.
			return deleteDir(new File(Urlinterface.CacheDir));//删除缓存文件夹
		}
		protected void onPostExecute(Boolean result) {
			File file = new File(Urlinterface.CacheDir);//重新建立新的文件夹
			if(!file.exists()){
				file.mkdirs();
			}
		}
	}

}
