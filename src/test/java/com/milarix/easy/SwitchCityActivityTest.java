/*
 * Checks the city picker reached from the events tab. open() clicks the tab's city view, captures
 * the Intent it starts and builds SwitchCityActivity from it. The test loads the events tab and
 * picks another city. It then pauses and resumes the MoreTabActivity controller so the tab shows
 * the new city and its events. Finally it checks that the top row only closes the picker.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.base.BaseApplication;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityActivityTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	private static SwitchCityActivity open(MoreTabActivity tabs) throws Exception {
		EventFragmentTest.eventsTab(tabs).findViewById(R.id.city).performClick();
		Intent intent = AppSupport.waitForStart(tabs, SwitchCityActivity.class);
		return Robolectric.buildActivity(SwitchCityActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheCityWithATickAndThePickIsSavedAndFollowedByTheTab() throws Exception {
		ActivityController<MoreTabActivity> controller = Robolectric.buildActivity(MoreTabActivity.class).setup();
		MoreTabActivity tabs = EventFragmentTest.openEventsTab(controller.get());
		EventFragmentTest.waitForEvents(tabs, 7);

		SwitchCityActivity cities = open(tabs);
		ListView list = (ListView) cities.findViewById(R.id.listView);
		// Row 0 is the current-city header, holding a label and the city in use before the pick.
		assertEquals(Arrays.asList("当前城市", "上海"), AppSupport.texts(list.getAdapter().getView(0, null, list)));
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.content)).getText().toString();
			// Only the current city's row shows its tick. The city name is the assertion message,
			// so a failure names the row.
			assertEquals(name, name.equals("上海"), row.findViewById(R.id.icon).getVisibility() == View.VISIBLE);
			assertEquals(name, list.getItemAtPosition(i));
		}

		// Position 1 is the first city after the header. A null view is enough for the item-click
		// handling tested here.
		list.performItemClick(null, 1, 1); // 北京
		assertTrue(cities.isFinishing());
		assertEquals("北京", ((BaseApplication) cities.getApplication()).getCity());
		assertEquals("北京", PreferenceManager.getDefaultSharedPreferences(cities).getString("gpsCity", ""));

		// The tab is checked only after this pause/resume cycle, which is how the test makes it
		// show the picked city and its three events.
		controller.pause().resume();
		assertEquals("北京", EventFragmentTest.city(tabs));
		EventFragmentTest.waitForEvents(tabs, 3);
		assertEquals("故宫亲子游", EventFragmentTest.event(tabs, 0));

		// the top row only closes
		cities = open(tabs);
		((ListView) cities.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// Row 0 finishes the picker and leaves the city as it was.
		assertTrue(cities.isFinishing());
		assertEquals("北京", ((BaseApplication) cities.getApplication()).getCity());
	}
}
