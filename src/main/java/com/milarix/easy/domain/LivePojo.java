/*
 * Describes a live radio channel: its identity and cover, the online count, and a list of
 * programmes, with a marker for which programme is playing and how far into it.
 */
package com.milarix.easy.domain;

import java.util.List;

/**
 * 直播电台
 */
public class LivePojo {

	private String id;
	private String name;
	private String cover;
	/**
	 * Starts as an empty string, so the getter never returns null unless a null is set.
	 */
	private String availableTime = "";//开始的小时
	private String onlineCount;//在线人数
	/**
	 * An index into sourcesList.
	 */
	private int currentIndex;//当前播放的节目
	private int currDuration;//当前节目已播放的时长
	/**
	 * Null until setSourcesList is called.
	 */
	private List<LiveSourcesPojo> sourcesList;//节目列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAvailableTime() {
		return availableTime;
	}

	public void setAvailableTime(String availableTime) {
		this.availableTime = availableTime;
	}

	public String getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(String onlineCount) {
		this.onlineCount = onlineCount;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setCurrDuration(int currDuration) {
		this.currDuration = currDuration;
	}

	public List<LiveSourcesPojo> getSourcesList() {
		return sourcesList;
	}

	public void setSourcesList(List<LiveSourcesPojo> sourcesList) {
		this.sourcesList = sourcesList;
	}
}
