/*
 * Drives the tabs screen to its events tab and checks that the events for the shown city load page
 * by page as the list is scrolled, and that tapping a row opens EventContentActivity with that
 * event. The static helpers locate the fragment's views so that other tests can reuse them.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.domain.EventPojo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	/** The tabs screen with its 活动 tab picked, as the user does. */
	static MoreTabActivity openEventsTab(MoreTabActivity tabs) {
		ViewGroup indicator = (ViewGroup) tabs.findViewById(R.id.indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(4).performClick();
		return tabs;
	}

	static View eventsTab(MoreTabActivity tabs) {
		// Looks the fragment up by type rather than by position, because the fragment manager's
		// order is not tied to the tab order.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof EventFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no events tab");
	}

	static String city(MoreTabActivity tabs) {
		return ((TextView) eventsTab(tabs).findViewById(R.id.city)).getText().toString();
	}

	static ListView list(MoreTabActivity tabs) {
		return (ListView) eventsTab(tabs).findViewById(R.id.listview);
	}

	/** Scrolls to the last event until the list holds count events and no "loading" footer. */
	static void waitForEvents(final MoreTabActivity tabs, final int count) throws Exception {
		AppSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = list(tabs);
				// Selecting the last real item, with the footer excluded, is what makes the list
				// fetch its next page. Polling repeats this until 7 events are present and the
				// loading footer is gone.
				list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
				return list.getCount() == count && list.getFooterViewsCount() == 0;
			}
		});
	}

	static String event(MoreTabActivity tabs, int position) {
		return ((EventPojo) list(tabs).getItemAtPosition(position)).getName();
	}

	@Test
	public void listsTheCityPageByPageAndATapOpensTheEvent() throws Exception {
		MoreTabActivity tabs = openEventsTab(Robolectric.buildActivity(MoreTabActivity.class).setup().get());
		assertEquals("上海", city(tabs));
		// 7 events at 5 a page: the second page comes when the list reaches its end
		waitForEvents(tabs, 7);
		assertEquals("周末亲子绘本阅读会", event(tabs, 0));
		assertEquals("图书馆英文故事会", event(tabs, 6));

		// Position 1 with id 1 taps the second event, as a user's tap would.
		list(tabs).performItemClick(null, 1, 1);
		Intent open = AppSupport.waitForStart(tabs, EventContentActivity.class);
		assertEquals("冬季亲子手工课", ((EventPojo) open.getSerializableExtra("pojo")).getName());
	}
}
