/*
 * Holds one search tag: its id, its name, the group title it appears under and that group's index.
 * name and type start non-null.
 */
package com.milarix.easy.domain;

/**
 * 搜索页标签：热词与条件搜索
 */
public class AlbumPojo {

	private String id;
	private String name = "";//标签名
	private String type = "";//分组名，即吸顶标题
	/**
	 * Tags with the same section fall under one sticky header.
	 */
	private int section;//分组序号

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
