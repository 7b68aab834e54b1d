/*
 * Tests the played-history screen. waitForRows scrolls to the list's end on every poll so that
 * further pages load. checkDateTitles walks the adapter rows and compares each row's date with the
 * one before, requiring exactly one visible date title per run of equal dates. Both helpers are
 * static so that the favourites test can share them.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.domain.MusicPojo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPlayerActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	/** Waits until the list of the screen holds n rows, and returns it. */
	static ListView waitForRows(Activity screen, int n) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		AppSupport.waitFor(() -> {
			// Selecting the last data row on each poll asks for the next page. Footers are
			// subtracted so that only data rows are counted. For example, 32 played audios need a
			// second page after the first 30.
			list.setSelection(list.getCount() - 1 - list.getFooterViewsCount()); // the end shown: the next page comes
			return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
		});
		return list;
	}

	/** One date title per day: a row shows its date (yyyy-MM-dd) exactly when the row before has another date. */
	static void checkDateTitles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Starting from the empty string makes the first row always show its title, because a
		// matching date is never empty.
		String previous = "";
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			String date = ((MusicPojo) adapter.getItem(i)).getDate();
			// Passing a null convertView inflates a fresh row, so the visibility seen comes only
			// from this row's binding.
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.dateText);
			assertEquals(!date.equals(previous), title.getVisibility() == View.VISIBLE);
			assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
			if (!date.equals(previous)) {
				assertEquals(date, title.getText().toString());
			}
			previous = date;
		}
	}

	@Test
	public void playedAudiosAreListedWithDateTitlesAndATapOpensTheirPlayer() throws Exception {
		AppSupport.callServer("/client/playAudio/1");
		AppSupport.callServer("/client/playAudio/53");
		MyPlayerActivity screen = Robolectric.buildActivity(MyPlayerActivity.class).setup().get();
		ListView list = waitForRows(screen, 2);
		assertEquals("两只老虎", ((MusicPojo) list.getAdapter().getItem(0)).getTitle());
		checkDateTitles(list);

		// The entry at position 0 opens MusicActivity and the one at position 1 opens
		// PictureBooksActivity, so the item's kind chooses the player. The index extra carries the
		// tapped position.
		list.performItemClick(null, 0, 0);
		assertEquals(0, AppSupport.waitForStart(screen, MusicActivity.class).getIntExtra("index", -1));
		list.performItemClick(null, 1, 1);
		assertEquals(1, AppSupport.waitForStart(screen, PictureBooksActivity.class).getIntExtra("index", -1));
	}

	@Test
	public void emptyPromptThenRefreshPagesThirtyAtATimeWithTitlesOncePerDay() throws Exception {
		MyPlayerActivity screen = Robolectric.buildActivity(MyPlayerActivity.class).setup().get();
		View prompt = screen.findViewById(R.id.prompt);
		AppSupport.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertTrue(AppSupport.texts(prompt).contains("没有浏览任何东西哦~"));

		// Ids 13 through 44 make 32 audios, more than one page of 30. waitForRows(32) therefore
		// passes only once the second page has loaded.
		for (int id = 13; id <= 44; id++) {
			AppSupport.callServer("/client/playAudio/" + id);
		}
		screen.onRefresh();
		ListView list = waitForRows(screen, 32);
		assertEquals(View.GONE, prompt.getVisibility());
		checkDateTitles(list);
		AppSupport.refreshWhileDown(screen, R.id.swipe_container);
	}
}
