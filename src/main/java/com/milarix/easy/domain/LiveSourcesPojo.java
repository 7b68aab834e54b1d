/*
 * Holds one live programme: its id, title, two stream addresses, duration and background image.
 */
package com.milarix.easy.domain;

/**
 * 直播节目
 */
public class LiveSourcesPojo {

	private String id;
	private String title;
	private String sourceUri;//音频地址
	private String streamUri;
	/**
	 * Stored as given; the unit is decided by whoever sets it.
	 */
	private int duration;//时长
	private String cover;//背景图

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public void setStreamUri(String streamUri) {
		this.streamUri = streamUri;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
