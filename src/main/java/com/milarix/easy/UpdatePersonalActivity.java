/*
 * Settings screen for the signed-in user: it shows the baby's name and the cache size and handles
 * logout, sharing, help screens, cache clearing and update checks. Renaming opens
 * UpdateResourceActivity with request code 1, and its result starts UpdateBabyTask, which posts
 * the new name to the server. Both background tasks report through one handler. There, message 0
 * shows errMsg, message 1 stores userPojo in app and posts an event, and message 2 starts login.
 */
package com.milarix.easy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.UserPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.BabyJson;
import com.milarix.easy.utils.Urlinterface;

import java.io.File;

import org.json.JSONObject;

public class UpdatePersonalActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.clearSize)
	private TextView clearSize;

	@ViewInject(R.id.updateName)
	private TextView updateName;
	
	private String babySexStr = "Boy";
	private String nameStr = "";
	private boolean ready = true;
	private UserPojo userPojo;
	
	/**
	 * Cache directory, used both to measure the size shown and as the target of FileDelTask.
	 */
	private File sizeFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_personal);
		ViewUtils.inject(this);
		initView();
	}
	public void onEventMainThread(UpdatePersonalActivity activity) {
		
	}
	private void initView() {
		userPojo = (UserPojo) getIntent().getSerializableExtra("pojo");
		
		LinearLayout include = (LinearLayout) findViewById(R.id.title);
		TextView titleName = (TextView) include.findViewById(R.id.titleName);
		titleName.setText("修改资料");
		TextView ok = (TextView) include.findViewById(R.id.ok);
		ok.setVisibility(View.GONE);
		include.findViewById(R.id.close).setOnClickListener(this);
		
		// A "pojo" extra is required, because userPojo is read here without a null check; an empty
		// name leaves the layout's text as it is.
		if (userPojo.getBabyName()!=null&&!userPojo.getBabyName().equals("")) {
			updateName.setText(userPojo.getBabyName());
		}
		sizeFile = new File(Urlinterface.CacheDir);
		// The total in kilobytes is truncated, so 1536 bytes shows as "1 kb".
		int size = (int) getDirSize(sizeFile);
		clearSize.setText(size+" kb");
	}
	
	
	/**
	 * Recursively adds each file's length divided by 1024 as a double, so fractions add up before
	 * any truncation; a path that does not exist counts as 0.
	 */
	public double getDirSize(File file) {
		double size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for (File f : children)
					size += getDirSize(f);
			} else {
				size = (double) file.length() / 1024;
			}
		}
		return size;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip everything, including the super call; the editor returns code 1,
		// which differs from RESULT_CANCELED (0), so its result is processed.
		if (resultCode != RESULT_CANCELED) {
		
			switch (requestCode) {
	
				case 1:
					nameStr = data.getStringExtra("content");
					updateName.setText(nameStr);
					// nameStr is the value UpdateBabyTask sends.
					new UpdateBabyTask().execute();
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The close button is not listed here; initView registers it with setOnClickListener.
	 */
	@OnClick({R.id.nameLayout,R.id.friendLayout,R.id.aboutLayout,R.id.questionLayout,R.id.exit,R.id.clearSizeLayout,R.id.updateCodeLayout})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.close://退出
			finish();
			break;
		case R.id.exit://退出
			// Clears the stored phone and stops the music before opening the login screen.
			spf.edit().putString("phone", "").commit();
			closeMusic();
			intent.setClass(UpdatePersonalActivity.this, LoginActivity.class);
			UpdatePersonalActivity.this.startActivity(intent);
			finish();
			break;
		case R.id.nameLayout://昵称
			// The current name is passed as "name" so the editor opens already filled.
			intent.putExtra("name", updateName.getText().toString());
			intent.setClass(this, UpdateResourceActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.aboutLayout://关于软件
			intent.setClass(UpdatePersonalActivity.this, AboutActivity.class);
			UpdatePersonalActivity.this.startActivity(intent);
			break;
		case R.id.questionLayout:
			if (userPojo != null) {
				intent.putExtra("id", userPojo.getId());
				intent.setClass(UpdatePersonalActivity.this, MyQuestionActivity.class);
				UpdatePersonalActivity.this.startActivity(intent);
			}
			break;
		case R.id.friendLayout:
			showShare("http://share.example/s/page", "可能是最好的故事儿歌软件，爸妈必备",
					"绘声绘色 有家 有爱 有故事", "", "http://img.example/share.png");
			break;
		case R.id.clearSizeLayout:
			Intent ServiceIntent = new Intent("com.milarix.easy.music.MusicService");
			// setPackage limits the service intent to this app's own package.
			ServiceIntent.setPackage(getPackageName());
			if(ServiceIntent!=null){  
		    stopService(ServiceIntent);  
			}  
			// Player state is reset in the preferences before the cache files are deleted.
			spf.edit().putBoolean("mini1", false).commit();
			spf.edit().putInt("playerStatus", 0).commit();
			spf.edit().putString("playerIng", "null").commit();
			new FileDelTask().execute();
			break;
		case R.id.updateCodeLayout:
			UmengUpdateAgent.forceUpdate(this);  
			break;
		default:
			break;
		}
	}
	/**
	 * Posts a JSON body of the baby id and nameStr, then routes the outcome through the handler.
	 */
	private class UpdateBabyTask extends AsyncTask<String, String, Boolean>{
		private String json = "";
		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject paramsJson = new JSONObject();
			try {
				paramsJson.put("id", userPojo.getBabyId());
				paramsJson.put("name", nameStr);
				
				json = OkHttpClientFactory.getDefault(UpdatePersonalActivity.this).postJson("http://203.0.113.10/client/updateBaby", paramsJson.toString());
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try {
					String jsonResult = JsonResult(json);
					if(jsonResult.equals("success")){
						BabyJson babyJson = new BabyJson();
						// The parsed reply (the baby) replaces userPojo, keeping the parent's id for
						// feedback, and message 1 then hands it to app.
						String id = userPojo.getId();
						userPojo = babyJson.setJson(json);
						userPojo.setId(id);
						handler.sendEmptyMessage(1);
					}else if (jsonResult.equals("session")) {
						asyncTask = new UpdateBabyTask();
						handler.sendEmptyMessage(2);
					}else {
						// The server's status string becomes the toast text for message 0.
						errMsg = jsonResult;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				
			}else{
				handler.sendEmptyMessage(0);
			}
			
			
		}
		
	}
	/**
	 * Deletes the cache directory in the background, then remeasures it on the main thread.
	 */
	private class FileDelTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return deleteDir(sizeFile);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			File file = new File(Urlinterface.CacheDir);
				// The directory is recreated only if it is missing after the delete.
				if (!file.exists()) {
					file.mkdirs();
				}
			clearSize.setText((int) getDirSize(sizeFile) + " kb");
			if(result){
				// A successful delete reuses message 1, which also stores userPojo in app and
				// shows the success toast.
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
			
			
		}
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// ready is reset on every message, whatever its code.
			ready = true;
			switch (msg.what) {
			case 0:
				Toast.makeText(UpdatePersonalActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				app.babyUpdate = true;
				app.setUserPojo(userPojo);
				eventBus.post(new MyActivity());
				Toast.makeText(UpdatePersonalActivity.this, "修改成功~", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				startLogin();
				break;
			default:
				break;
			}
		}
	};
	

	

}
