/*
 * Holds the content of a banner or tip: id, title, description and cover image.
 */
package com.milarix.easy.domain;

/**
 * 横幅、提示
 */
public class TipPojo {

	private String id;
	private String title;
	private String description;
	private String cover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
