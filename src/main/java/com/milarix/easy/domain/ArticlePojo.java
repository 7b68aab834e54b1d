/*
 * Carries one article: its ids, text, cover, favourite state and reading date. dateTitle marks
 * whether a list shows a date header above this entry, which lets a reading history be grouped by
 * recordDate.
 */
package com.milarix.easy.domain;

/**
 * 文章
 */
public class ArticlePojo {

	private String id;
	/**
	 * Kept apart from id, so both can be set and read on their own.
	 */
	private String articleID;//文章id
	private String title;
	private String description;
	private boolean isFavorite;//是否收藏
	private String content;
	private String cover;
	private String recordDate;//阅读日期
	private boolean dateTitle;//是否显示日期标题

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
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

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public boolean isDateTitle() {
		return dateTitle;
	}

	public void setDateTitle(boolean dateTitle) {
		this.dateTitle = dateTitle;
	}
}
