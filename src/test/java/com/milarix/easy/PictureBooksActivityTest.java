/*
 * Tests the picture-book player opened from the story tab (tab 1). open() builds the activity from
 * the intent that the tab started, keeps its list and index, and waits until that book's sound
 * plays. The tests then follow page numbers driven by playback time, previous/next wrap-around,
 * the bars toggled by taps, and the favourite, share and loop buttons. Every test starts from
 * backend() and a media length of 60000.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;


import com.milarix.easy.base.BaseApplication;
import com.milarix.easy.domain.MusicPojo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureBooksActivityTest {

	private PictureBooksActivity books;
	private List<MusicPojo> list;
	private int index;

	@Before
	public void setUp() {
		AppSupport.backend();
		// A book's sound lasts past its pages: the service ends it at the last page's time
		AppSupport.mediaLasts(60000);
	}

	private void open() throws Exception {
		Intent intent = AppSupport.openFromTab(1, "小兔子起床了 Good Morning, Little Rabbit", PictureBooksActivity.class);
		// The list extra is the serialized MusicPojo list passed by the tab, and index is the
		// opened entry within it.
		list = (List<MusicPojo>) intent.getSerializableExtra("list");
		index = intent.getIntExtra("index", -1);
		books = Robolectric.buildActivity(PictureBooksActivity.class, intent).setup().get();
		AppSupport.waitPlaying(list.get(index).getResourceUri());
	}

	@Test
	public void bookFromTheStoryTabTurnsItsPagesWithTheSoundThenTheNextBookFollows() throws Exception {
		open();
		// Seeing "1/4" and then "2/4" means the counter advances while the sound plays. The
		// application's time at the second page must lie in [6, 12), which ties the page turn to
		// playback time.
		AppSupport.waitText(books, R.id.playerNumber, "1/4");
		AppSupport.waitText(books, R.id.playerNumber, "2/4");
		int time = ((BaseApplication) books.getApplication()).getTime();
		assertTrue("time " + time, time >= 6 && time < 12);
		assertEquals(View.GONE, books.findViewById(R.id.titleLayout).getVisibility());

		// With no tap, playback moves on to the next list entry after the last page, and the
		// counter restarts at "1/4".
		AppSupport.waitPlaying(list.get(index + 1).getResourceUri());
		AppSupport.waitText(books, R.id.playerName, list.get(index + 1).getTitle());
		assertEquals("1/4", ((TextView) books.findViewById(R.id.playerNumber)).getText().toString());
	}

	@Test
	public void previousAndNextWrapAndBarsFavouriteShareAndLoopAnswerTaps() throws Exception {
		open();
		// Left reaches the last list entry and right from there wraps to entry 0, so both
		// directions wrap around the list.
		AppSupport.tap(books.findViewById(R.id.playerLeft));
		AppSupport.waitPlaying(list.get(list.size() - 1).getResourceUri());
		AppSupport.waitText(books, R.id.playerName, list.get(list.size() - 1).getTitle());
		AppSupport.tap(books.findViewById(R.id.playerRight));
		AppSupport.waitPlaying(list.get(0).getResourceUri());
		AppSupport.waitText(books, R.id.playerName, list.get(0).getTitle());

		// The bars start hidden, and each tap on the background toggles the title bar and the
		// bottom layout together.
		waitBars(View.GONE);
		AppSupport.tap(books.findViewById(R.id.playerBg));
		waitBars(View.VISIBLE);
		AppSupport.tap(books.findViewById(R.id.playerBg));
		waitBars(View.GONE);

		// Two taps on favourite first add and then remove, each confirmed by its own toast.
		AppSupport.tap(books.findViewById(R.id.playerCollect));
		AppSupport.waitToast("收藏成功~");
		AppSupport.tap(books.findViewById(R.id.playerCollect));
		AppSupport.waitToast("取消收藏成功~");
		AppSupport.tap(books.findViewById(R.id.playerShare));
		assertEquals(list.get(0).getTitle(), AppSupport.sharedTitle(books));
		AppSupport.tap(books.findViewById(R.id.playerXH));
		// The loop button must store xhStatus as true; the default of false makes a missing value
		// fail.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(books).getBoolean("xhStatus", false));
	}

	@Test
	public void favouriteTappedWhenTheBooksPagesFailedToLoad() throws Exception {
		Intent intent = AppSupport.openFromTab(1, "小兔子起床了 Good Morning, Little Rabbit", PictureBooksActivity.class);
		// The server goes down only after the tab's intent exists, so the player's own detail and
		// play requests fail. The finally block restores the server even when setup throws.
		AppSupport.serverDown();
		try {
			books = Robolectric.buildActivity(PictureBooksActivity.class, intent).setup().get();
			AppSupport.runFor(1000); // its details and its play fail
		} finally {
			AppSupport.serverUp();
		}
		// Favourite still succeeds after the pages failed to load.
		AppSupport.tap(books.findViewById(R.id.playerCollect));
		AppSupport.waitToast("收藏成功~");
	}

	private void waitBars(final int visibility) throws Exception {
		// Both bars must match at once; checking only one would pass while the other lags.
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return books.findViewById(R.id.titleLayout).getVisibility() == visibility
						&& books.findViewById(R.id.Layout).getVisibility() == visibility;
			}
		});
	}
}
