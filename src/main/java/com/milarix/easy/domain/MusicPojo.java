/*
 * Holds one audio item, picture book or album. The class is Serializable, and so is
 * PictureBooksPojo, so an item with its pages can be passed whole between screens. resourceUri and
 * resourceFemaleUri are two alternative audio sources for the same item. date and dateTitle let a
 * play-history list group entries under date headers.
 */
package com.milarix.easy.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频、绘本、专辑
 */
public class MusicPojo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	/**
	 * Both audio addresses start as empty strings, so the getters never return null unless a null
	 * is set.
	 */
	private String resourceUri = "";//原声
	private String resourceFemaleUri = "";//女声
	private String cover;
	private String albumName;//所属专辑
	private String collectID;//所属专辑id
	private String type = "";//分类名，如 中英绘本视听集
	private String categoryId;
	/**
	 * A double, stored and returned as given.
	 */
	private double weight;//播放次数
	private boolean isFavorites;//是否收藏
	/**
	 * Starts as an empty list, so callers can iterate it without a null check until setAlbumList
	 * replaces it.
	 */
	private List<PictureBooksPojo> albumList = new ArrayList<PictureBooksPojo>();//绘本图片
	private String date;//播放日期
	private boolean dateTitle;//是否显示日期标题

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

	public String getResourceUri() {
		return resourceUri;
	}

	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}

	public String getResourceFemaleUri() {
		return resourceFemaleUri;
	}

	public void setResourceFemaleUri(String resourceFemaleUri) {
		this.resourceFemaleUri = resourceFemaleUri;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setCollectID(String collectID) {
		this.collectID = collectID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean isFavorites() {
		return isFavorites;
	}

	public void setIsFavorites(boolean isFavorites) {
		this.isFavorites = isFavorites;
	}

	public List<PictureBooksPojo> getAlbumList() {
		return albumList;
	}

	/**
	 * Replaces the list reference itself, so the caller and this object then share one list.
	 */
	public void setAlbumList(List<PictureBooksPojo> albumList) {
		this.albumList = albumList;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isDateTitle() {
		return dateTitle;
	}

	public void setDateTitle(boolean dateTitle) {
		this.dateTitle = dateTitle;
	}
}
