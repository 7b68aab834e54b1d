/*
 * Holds one live-room comment: its id, the commenter's name and the text.
 */
package com.milarix.easy.domain;

/**
 * 直播间评论
 */
public class CommentPojo {

	private String id;
	private String name;//评论人
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
