/*
 * Exercises TagMusicActivity opened from an Intent with a title, a status flag and, in one case,
 * an index. The three tests cover an age tag, a tag with more than one page and a tag with no
 * results. setUp runs AppSupport.backend() and AppSupport.newUser(). open() waits until the list
 * has rows or the prompt is visible, so each test starts after the first load whatever its
 * outcome.
 */
package com.milarix.easy;

import static com.milarix.easy.AppSupport.rows;
import static com.milarix.easy.AppSupport.waitFor;
import static com.milarix.easy.AppSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagMusicActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	/** Opened as the search screen's tags open it. */
	private static TagMusicActivity open(Intent intent) throws Exception {
		final TagMusicActivity a = Robolectric.buildActivity(TagMusicActivity.class, intent).setup().get();
		// Either condition ends the wait: rows for a tag with audios, the visible prompt for an
		// empty result. Waiting for rows alone would never succeed in the empty case.
		waitFor(() -> rows((ListView) a.findViewById(R.id.listView)) > 0
				|| a.findViewById(R.id.prompt).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void anAgeTagListsTheAudiosForThatAgeAndTapPlays() throws Exception {
		// This test passes status false with index 6, while the others pass status true with only
		// a title.
		TagMusicActivity a = open(new Intent().putExtra("title", "0-2岁").putExtra("status", false).putExtra("index", 6));
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals("0-2岁", ((TextView) a.findViewById(R.id.titleName)).getText().toString());
		// 0-730 days: the lullabies and the English songs
		assertEquals(8, rows(list));
		assertEquals("摇篮曲（勃拉姆斯）", AppSupport.texts(list).get(0));
		list.performItemClick(null, 2, 2);
		// Tapping position 2 must start MusicActivity with the same index, 2.
		assertEquals(2, waitForStart(a, MusicActivity.class).getIntExtra("index", -1));
	}

	@Test
	public void aTagPagesBy30AndStopsAtTheEnd() throws Exception {
		TagMusicActivity a = open(new Intent().putExtra("title", "哄睡").putExtra("status", true));
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// The first page holds 30 rows. One scroll to the end loads the 31st row; a second scroll
		// finds nothing more, which shows as the footer being removed while the count stays at 31.
		assertEquals(30, rows(list));
		AppSupport.scrollToEnd(list);
		waitFor(() -> rows(list) == 31);
		AppSupport.scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(31, rows(list));
		assertEquals(View.GONE, a.findViewById(R.id.prompt).getVisibility());
		AppSupport.refreshWhileDown(a, R.id.swipe_container);
	}

	@Test
	public void nothingFoundShowsThePromptWhoseButtonCloses() throws Exception {
		TagMusicActivity a = open(new Intent().putExtra("title", "没有这个标签").putExtra("status", true));
		assertEquals(0, rows((ListView) a.findViewById(R.id.listView)));
		assertTrue(AppSupport.texts(a.findViewById(R.id.prompt)).contains("没有搜索到任何东西哦~"));
		a.findViewById(R.id.btn).performClick();
		assertTrue(a.isFinishing());
	}
}
