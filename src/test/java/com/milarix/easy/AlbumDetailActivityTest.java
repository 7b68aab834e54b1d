/*
 * Walks a new user from the category screen into one album. It checks the header texts, that all
 * 24 audios arrive in one page, and that a scroll to the end stops paging without duplicating
 * rows. It then checks that tapping a row opens the player at that index and that the detail
 * toggle swaps the list for the description.
 */
package com.milarix.easy;

import static com.milarix.easy.AppSupport.rows;
import static com.milarix.easy.AppSupport.waitFor;
import static com.milarix.easy.AppSupport.waitForStart;
import static org.junit.Assert.assertEquals;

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
public class AlbumDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	@Test
	public void albumShowsTitleDescriptionAndItsAudiosPagedToTheEndAndTapPlays() throws Exception {
		// the album as the category screen hands it over
		ListenDetailActivity category = Robolectric.buildActivity(ListenDetailActivity.class,
				new Intent().putExtra("title", "七彩童年故事汇")).setup().get();
		final ListView albums = (ListView) category.findViewById(R.id.album_listView);
		waitFor(() -> rows(albums) == 3);
		// Position 2 is the third album row. The intent it starts is fed to a freshly built
		// AlbumDetailActivity, so the screen sees exactly what the category passes.
		albums.performItemClick(null, 2, 2);
		Intent open = waitForStart(category, AlbumDetailActivity.class);

		AlbumDetailActivity a = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(list) > 0);
		assertEquals("晚安小故事", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("全部24集", ((TextView) a.findViewById(R.id.listenMusic)).getText().toString());
		assertEquals(24, rows(list));
		// one page holds them all: the next asks once more and paging stops
		AppSupport.scrollToEnd(list);
		// The footer goes only when onFinishLoading reports no more pages. The count staying at 24
		// shows the rows were replaced by the full list, not appended.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(24, rows(list));

		list.performItemClick(null, 3, 3);
		Intent play = waitForStart(a, MusicActivity.class);
		assertEquals(3, play.getIntExtra("index", -1));

		a.findViewById(R.id.listenDetail).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.detailLayout).getVisibility());
		assertEquals("简介：\n睡前五分钟的小故事，轻声慢讲",
				((TextView) a.findViewById(R.id.description)).getText().toString());
	}
}
