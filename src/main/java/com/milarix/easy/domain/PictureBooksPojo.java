/*
 * Holds one picture-book page: its image, and how many seconds it stays before the book turns to
 * the next page.
 */
package com.milarix.easy.domain;

import java.io.Serializable;

/**
 * 绘本的一页
 */
public class PictureBooksPojo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cover;//图片
	private int time;//翻到下一页的秒数

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
