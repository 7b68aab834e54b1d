/*
 * Feeds hand-written JSON to EventListJson and EventContentJson and checks the fields the screens
 * rely on: dates cut to month-day, images split from a comma list, the logo falling back to the
 * first image, one name filtered from a page, the page count, and the hot list reading "first"
 * then "second" until it meets a row without createUser.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;

import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.EventContentJson;
import com.milarix.easy.json.EventListJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListJsonTest {

	/**
	 * A full event row: two comma-separated images, an empty logo, dateType 1, an age range and a
	 * createUser object. Only the name varies.
	 */
	private static String row(String name) {
		return "{'id':'1','name':'" + name + "','description':'','descriptionV2':'读绘本','dataOrigin':'',"
				+ "'imgPath':'/files/e1.png,/files/e2.png','logo':'','startDate':'2026-12-19','endDate':'2027-01-10',"
				+ "'dateType':1,'minAge':3,'maxAge':6,'createUser':{'id':501,'name':'童书馆','avatar':'','followed':false}}";
	}

	private static List<String> names(List<EventPojo> list) {
		List<String> names = new ArrayList<String>();
		for (EventPojo e : list) {
			names.add(e.getName());
		}
		return names;
	}

	@Test
	public void eventDetailReadsANullAsEmpty() {
		// The detail parser is given a null description and a non-empty dataOrigin. The content
		// comes back as "" rather than descriptionV2's text, so the null is read as an empty
		// string.
		EventPojo e = new EventContentJson().setEventJson(("{'data':" + row("绘本会") + "}")
				.replace("'description':''", "'description':null").replace("'dataOrigin':''", "'dataOrigin':'web'").replace('\'', '"'));
		assertEquals("", e.getContent());
	}

	@Test
	public void eventPageKeepsPageCountAndDropsTheFilteredName() {
		EventListJson parser = new EventListJson();
		List<EventPojo> list = parser.setEventJson(new ArrayList<EventPojo>(), ("{'result':'1','data':{'totalPages':3,"
				+ "'rows':[" + row("绘本会") + "," + row("六一免费带哆啦A梦回家") + "]}}").replace('\'', '"'));
		// getPageMax keeps the page's totalPages, which the list screen needs to know when to stop
		// paging.
		assertEquals(3, parser.getPageMax());
		// The second row, with that exact name, is left out of the list.
		assertEquals(Arrays.asList("绘本会"), names(list));
		EventPojo e = list.get(0);
		assertEquals("读绘本", e.getContent());
		// The year is cut off both dates, leaving month-day.
		assertEquals("12-19", e.getStart_date());
		assertEquals("01-10", e.getEnd_date());
		assertEquals(2, e.getImage_list().size());
		// With logo empty, the first entry of imgPath becomes the logo, prefixed with the host and
		// redirected.
		assertEquals(OkHttpClientFactory.redirect("http://www.event-service.example/files/e1.png"), e.getLogo());
		// dateType 1 surfaces as all_year 1.
		assertEquals(1, e.getAll_year());
		assertEquals(6, e.getMaxAge());
	}

	@Test
	public void hotListReadsFirstThenSecondAndStopsAtARowWithoutUser() {
		EventListJson parser = new EventListJson();
		List<EventPojo> list = parser.setHotJson(new ArrayList<EventPojo>(), ("{'data':{'first':[" + row("a") + ","
				+ row("b") + "],'second':[" + row("c") + "]}}").replace('\'', '"'));
		// Rows from "first" come before rows from "second".
		assertEquals(Arrays.asList("a", "b", "c"), names(list));
		// The page max differs between the two calls on the same parser (2, then 3), so it is
		// state kept from one call to the next.
		assertEquals(2, parser.getPageMax());
		assertEquals("12-19", list.get(2).getStart_date());

		list = parser.setHotJson(new ArrayList<EventPojo>(), ("{'data':{'first':[" + row("a")
				+ ",{'id':'2','name':'x'}," + row("b") + "]}}").replace('\'', '"'));
		assertEquals(Arrays.asList("a"), names(list));
		assertEquals(3, parser.getPageMax());
	}
}
