/*
 * Keeps app-wide state for the life of the process: the active city, the image paths picked for
 * feedback, the current playback second, a baby-info-changed flag, the user, and the playback
 * screen's progress bar and two time labels. onCreate must run first, because it sets up Fresco,
 * loads the city and creates the image list. Screens register their widgets through the setters so
 * other code can reach and update the same views through the getters.
 */
package com.milarix.easy.base;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.milarix.easy.domain.UserPojo;

import java.util.ArrayList;

/**
 * 应用：当前城市、选中的图片、播放进度 (播放界面的进度条和时间由播放服务更新)、宝宝信息
 */
public class BaseApplication extends Application {

	/** 活动城市 */
	private String city;
	/** 选中的图片路径 (问题反馈) */
	private ArrayList<String> imgList;
	/** 当前播放到的时间 (秒) */
	private int time;
	/** 宝宝信息已修改 */
	public boolean babyUpdate = false;
	/** 个人信息 */
	private UserPojo userPojo;
	/** 播放界面的进度条 */
	private SeekBar progress_bar;
	/** 播放界面的已播放时间 */
	private TextView playerStartTime;
	/** 播放界面的总时间 */
	private TextView playerEndTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// Java 内存、不用 native 代码：真机与 Robolectric 上都能启动
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build();
		// Fresco has to be initialized here, before any view that uses it is inflated.
		Fresco.initialize(this, config, null, false);

		// Reads the last saved city under the "gpsCity" preference key and falls back to a fixed
		// default when none was ever stored.
		city = PreferenceManager.getDefaultSharedPreferences(this).getString("gpsCity", "上海");
		imgList = new ArrayList<String>();
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Returns the live list rather than a copy, so callers add and remove paths on the shared
	 * instance; it is null before onCreate.
	 */
	public ArrayList<String> getImgList() {
		return imgList;
	}

	/** 当前播放到的时间 (秒) */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setUserPojo(UserPojo userPojo) {
		this.userPojo = userPojo;
	}

	public SeekBar getProgress_bar() {
		return progress_bar;
	}

	public void setProgress_bar(SeekBar progress_bar) {
		this.progress_bar = progress_bar;
	}

	public TextView getPlayerStartTime() {
		return playerStartTime;
	}

	public void setPlayerStartTime(TextView playerStartTime) {
		this.playerStartTime = playerStartTime;
	}

	public TextView getPlayerEndTime() {
		return playerEndTime;
	}

	public void setPlayerEndTime(TextView playerEndTime) {
		this.playerEndTime = playerEndTime;
	}
}
