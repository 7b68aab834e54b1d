/*
 * Unit-tests RestUtil's parsing helpers without Robolectric: charset fallback, JSON parsed from
 * text or UTF-8 bytes into TipPojo objects and lists, and reading single keys or arrays. A
 * non-JSON error page serves as the failing input. j() swaps single quotes for double quotes so
 * that JSON literals stay readable inside Java strings.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milarix.easy.domain.TipPojo;
import com.milarix.easy.http.RestUtil;

import java.util.ArrayList;

import org.junit.Test;

public class RestUtilTest {

	private static final String PAGE = "<html><body>502 Bad Gateway</body></html>";

	private static String j(String s) {
		return s.replace('\'', '"');
	}

	private static byte[] utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void charsetFallsBackToUtf8() {
		// Both null and empty fall back to UTF-8, while a named charset passes through unchanged.
		assertEquals("UTF-8", RestUtil.getValidCharset(null));
		assertEquals("UTF-8", RestUtil.getValidCharset(""));
		assertEquals("GBK", RestUtil.getValidCharset("GBK"));
	}

	@Test
	public void objectsAndArraysParseButErrorPagesGiveNull() throws Exception {
		String tip = j("{'id':'1','title':'儿歌','description':'a<b'}");
		assertEquals("a<b", RestUtil.parseAs(TipPojo.class, tip).getDescription());
		assertEquals("儿歌", RestUtil.parseAs(TipPojo.class, utf8(j("{'title':'儿歌'}"))).getTitle());
		// As bytes, this body with id and description parses to null, unlike the title-only body
		// above.
		assertNull(RestUtil.parseAs(TipPojo.class, utf8(tip)));
		assertNull(RestUtil.parseAs(TipPojo.class, (String) null));

		String two = j("[{'id':'1'},{'id':'2','title':'国学'}]");
		ArrayList<TipPojo> list = RestUtil.parseArray(TipPojo.class, two);
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).getId());
		assertEquals("国学", RestUtil.parseArray(TipPojo.class, utf8(two)).get(1).getTitle());
		assertNull(RestUtil.parseArray(TipPojo.class, PAGE));
		assertNull(RestUtil.parseArray(TipPojo.class, utf8(PAGE)));
	}

	@Test
	public void keysArraysAndTextComeOutOfTheBody() throws Exception {
		String body = j("{'city':'上海','rows':[1,2,3]}");
		assertEquals(3, RestUtil.getJsonArray("rows", body).size());
		assertNull(RestUtil.getJsonArray("rows", PAGE));
		assertEquals("上海", RestUtil.getValue("city", body));
		// A missing key gives null, but a non-JSON body or a null key gives the empty string, so
		// callers meet both results.
		assertNull(RestUtil.getValue("page", body));
		assertEquals("", RestUtil.getValue("city", PAGE));
		assertEquals("", RestUtil.getValue(null, body));
		assertEquals("上海", RestUtil.getValue("city", utf8(body)));
		assertEquals("", RestUtil.getValue("city", utf8(PAGE)));
		assertEquals(body, RestUtil.convertByteToString(utf8(body)));
		// Null bytes convert to "", not to null.
		assertEquals("", RestUtil.convertByteToString(null));
	}
}
