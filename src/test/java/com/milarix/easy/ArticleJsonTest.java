/*
 * Checks how ArticleJson turns server JSON into ArticlePojo objects: a single favourite record, an
 * array appended to the caller's list, bare search results, and reading records that get one date
 * title per day. The JSON is written with single quotes and converted by j before parsing. record
 * wraps the shared ARTICLE in a record envelope, and its optional read date drives the date-title
 * checks.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.milarix.easy.domain.ArticlePojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.ArticleJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleJsonTest {

	/**
	 * The article nested in every record. Its cover is a relative path, so the tests expect the
	 * parser to prefix a host and pass the result through OkHttpClientFactory.redirect.
	 */
	private static final String ARTICLE = "{'id':'a7','title':'小兔子','description':'睡前读',"
			+ "'articleContent':'从前有只兔子','cover':'/files/a7.png'}";

	/**
	 * Turns every single quote into a double quote, so no text in these tests may contain an
	 * apostrophe.
	 */
	private static String j(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * A null readDate leaves the key out entirely rather than sending null, which is how record r3
	 * tests a record without a date.
	 */
	private static String record(String id, String readDate) {
		return "{'id':'" + id + "','isFavorite':true," + (readDate == null ? "" : "'readDate':'" + readDate + "',")
				+ "'article':" + ARTICLE + "}";
	}

	@Test
	public void favouritesAndSearchResultsBecomeArticles() throws Exception {
		ArticleJson parser = new ArticleJson();
		// The id comes from the record envelope, while articleID comes from the nested article's
		// own id.
		ArticlePojo one = parser.setJson(j("{'id':'f1','isFavorite':true,'article':" + ARTICLE + "}"));
		assertEquals("f1", one.getId());
		assertEquals("a7", one.getArticleID());
		assertEquals("小兔子", one.getTitle());
		assertEquals("睡前读", one.getDescription());
		assertEquals("从前有只兔子", one.getContent());
		assertTrue(one.isFavorite());
		assertEquals(OkHttpClientFactory.redirect("http://203.0.113.10/files/a7.png"), one.getCover());

		List<ArticlePojo> list = new ArrayList<ArticlePojo>(Arrays.asList(one));
		// The list-taking overload appends to the given list and returns that same list, so
		// existing items keep their positions.
		assertSame(list, parser.setJson(j("[{'id':'f2','isFavorite':false,'article':" + ARTICLE + "}]"), list));
		assertEquals(2, list.size());
		assertEquals("f2", list.get(1).getId());
		assertEquals("a7", list.get(1).getArticleID());
		assertFalse(list.get(1).isFavorite());

		// A search row is a bare article with no envelope, so there is no record id and getId
		// stays null.
		ArticlePojo found = parser.setSearchJson(j("[" + ARTICLE + "]"), new ArrayList<ArticlePojo>()).get(0);
		assertEquals("a7", found.getArticleID());
		assertNull(found.getId());
		assertEquals("小兔子", found.getTitle());
		assertEquals("从前有只兔子", found.getContent());
		assertEquals(one.getCover(), found.getCover());
	}

	@Test
	public void readingRecordsGetOneDateTitlePerDayAndNeedADate() throws Exception {
		ArticleJson parser = new ArticleJson();
		List<String> tags = new ArrayList<String>();
		// Four records: r1 and r2 on the same day, r3 with no date, and r4 on the day before.
		List<ArticlePojo> list = parser.setRecordJson(j("[" + record("r1", "2016-05-03T08:00:00Z") + ","
				+ record("r2", "2016-05-03T09:00:00Z") + "," + record("r3", null) + ","
				+ record("r4", "2016-05-02T10:00:00Z") + "]"), new ArrayList<ArticlePojo>(), tags);
		// r3 is dropped for lacking a date, leaving 3 records. The record date is the part of the
		// timestamp before the T.
		assertEquals(3, list.size());
		assertEquals("r1", list.get(0).getId());
		assertEquals("2016-05-03", list.get(0).getRecordDate());
		assertTrue(list.get(0).isDateTitle());
		assertFalse(list.get(1).isDateTitle());
		assertEquals("r4", list.get(2).getId());
		assertTrue(list.get(2).isDateTitle());
		// tags receives each day once, in first-seen order, and is the memory that carries across
		// pages.
		assertEquals(Arrays.asList("2016-05-03", "2016-05-02"), tags);

		// next page, same day: no second title; no tag list: no titles
		parser.setRecordJson(j("[" + record("r5", "2016-05-02T07:00:00Z") + "]"), list, tags);
		// r5's day is already in tags from the first page, so it is appended without a second
		// title.
		assertEquals("a7", list.get(3).getArticleID());
		assertFalse(list.get(3).isDateTitle());
		// With no tag list at all, no record is marked as a date title.
		assertFalse(parser.setRecordJson(j("[" + record("r6", "2016-05-01T07:00:00Z") + "]"),
				new ArrayList<ArticlePojo>(), null).get(0).isDateTitle());
	}
}
