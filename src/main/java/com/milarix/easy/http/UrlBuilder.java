/*
 * Builds a GET address by appending the collected parameters to the base url, with each key and
 * value percent-encoded by Uri.encode, in the order they were first added.
 */
package com.milarix.easy.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 地址拼接：地址 + 编码后的参数
 */
public class UrlBuilder {
	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public UrlBuilder(String url) {
		this.url = url;
	}

	/** 添加参数 (按添加顺序拼接) */
	public UrlBuilder addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	/** 拼出完整地址，参数按 UTF-8 编码 */
	public String buildUrl() {
		if (params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// A base that already carries a query gets "&" instead, e.g. "a?x=1" plus k="v w" gives
		// "a?x=1&k=v%20w".
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			first = false;
			sb.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
		}
		return sb.toString();
	}
}
