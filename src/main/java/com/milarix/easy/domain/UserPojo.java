/*
 * Holds a user and that user's baby profile: ids, name, sex, birth date, age text and avatar.
 * babyNull marks an account with no baby.
 */
package com.milarix.easy.domain;

import java.io.Serializable;

/**
 * 用户与宝宝
 */
public class UserPojo implements Serializable {

	/**
	 * A fixed version ID keeps serialized forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String babyId;
	/**
	 * Starts as an empty string, so getBabyName never returns null unless a null is set.
	 */
	private String babyName = "";
	private String babySex;
	private String birthDate;
	/**
	 * Age text, stored as given, not worked out from birthDate.
	 */
	private String displayMessage;//年龄
	private String avatar;//宝宝头像
	private boolean babyNull;//是否没有宝宝

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBabyNull(boolean babyNull) {
		this.babyNull = babyNull;
	}
}
