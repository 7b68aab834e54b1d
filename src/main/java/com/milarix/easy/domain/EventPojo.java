/*
 * Holds one event, filled only through the constructor and read through getters, so no field can
 * change after creation. The class is Serializable so a whole event can travel in an Intent or
 * Bundle. Counts and yes/no states such as favorite, collected and signedUp are kept as text,
 * exactly as passed in.
 */
package com.milarix.easy.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 活动
 */
public class EventPojo implements Serializable {

	/**
	 * A fixed version ID keeps serialized forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;//活动名称
	private String content;//活动内容
	/**
	 * Serialization succeeds only if the list passed in is itself serializable.
	 */
	private List<String> image_list;//活动图片
	private String start_date;//开始日期
	private String end_date;//结束日期
	private String start_time;//开始时间
	private String end_time;//结束时间
	private String detail;//地址
	private String phone;//电话
	private String money;//费用
	private String type;//类别
	/**
	 * A separate single value from minAge and maxAge; each is stored as given.
	 */
	private int age;//年龄段，0 为不限
	private String favorite;//收藏数
	private String road;
	private String district;
	private String city;
	/**
	 * A value of 1 means start_date and end_date apply; any other value means the event runs all
	 * year.
	 */
	private int all_year;//日期类型，1 为有起止日期，其余为全年
	private String headPortrait;//发布人头像
	private String userId;//发布人id
	private String userName;//发布人名称
	private String collected;//是否收藏
	private String followed;//是否关注发布人
	private String dataOrigin;//数据来源
	private String signedUp;//是否报名
	private String distance;
	private String userLimit;
	private String gps;
	private int minAge;
	private int maxAge;
	private String chargeMethod;
	private String logo;//封面
	private String addressDetail;//详细地址
	private String signUpReason;//报名原因

	/**
	 * Arguments are positional and most are Strings, so swapping two of them still compiles and
	 * silently stores values in the wrong fields.
	 */
	public EventPojo(String id, String name, String content, List<String> image_list,
			String start_date, String end_date, String start_time, String end_time,
			String detail, String phone, String money, String type, int age, String favorite,
			String road, String district, String city, int all_year, String headPortrait,
			String userId, String userName, String collected, String followed,
			String dataOrigin, String signedUp, String distance, String userLimit, String gps,
			int minAge, int maxAge, String chargeMethod, String logo, String addressDetail,
			String signUpReason) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.image_list = image_list;
		this.start_date = start_date;
		this.end_date = end_date;
		this.start_time = start_time;
		this.end_time = end_time;
		this.detail = detail;
		this.phone = phone;
		this.money = money;
		this.type = type;
		this.age = age;
		this.favorite = favorite;
		this.road = road;
		this.district = district;
		this.city = city;
		this.all_year = all_year;
		this.headPortrait = headPortrait;
		this.userId = userId;
		this.userName = userName;
		this.collected = collected;
		this.followed = followed;
		this.dataOrigin = dataOrigin;
		this.signedUp = signedUp;
		this.distance = distance;
		this.userLimit = userLimit;
		this.gps = gps;
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.chargeMethod = chargeMethod;
		this.logo = logo;
		this.addressDetail = addressDetail;
		this.signUpReason = signUpReason;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImage_list() {
		return image_list;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getDetail() {
		return detail;
	}

	public String getPhone() {
		return phone;
	}

	public String getMoney() {
		return money;
	}

	public String getType() {
		return type;
	}

	public int getAge() {
		return age;
	}

	public String getFavorite() {
		return favorite;
	}

	public int getAll_year() {
		return all_year;
	}

	public String getDataOrigin() {
		return dataOrigin;
	}

	public int getMinAge() {
		return minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getLogo() {
		return logo;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getSignUpReason() {
		return signUpReason;
	}
}
