/*
 * Static string checks: regex tests for mobile numbers and passwords, plus null-tolerant blank and
 * empty tests.
 */
package com.milarix.easy.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringHelper {

	/** 手机号：1开头，第二位3-9，共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 密码：只能是大小写字母与数字 */
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]+$");

	/** 是否手机号 */
	public static boolean checkMobile(String mobile) {
		// mobile must not be null. An 11-digit number starting with 13 passes, while a 10-digit or
		// "+"-prefixed one does not.
		return MOBILE.matcher(mobile).matches();
	}

	/** null、空串或只有空白 */
	public static boolean isBlank(String str) {
		// trim drops only characters up to U+0020, so a full-width space counts as content.
		return str == null || str.trim().length() == 0;
	}

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 密码只含字母与数字 */
	public static boolean isPwd(String pwd) {
		return PWD.matcher(pwd).matches();
	}

	/** 去掉首尾空白，null 返回 "" */
	public static String trimContent(String content) {
		if (content == null) {
			return "";
		}
		return content.trim();
	}
}
