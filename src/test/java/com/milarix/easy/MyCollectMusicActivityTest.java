/*
 * Drives the favourites screen against the backend replacement: a fresh user first sees the empty
 * prompt, then two audios favourited through the server appear after a refresh. It reuses
 * MyPlayerActivityTest's row wait and date-title check, since both screens show the same dated
 * list. setUp must call backend() before newUser() so that the user is created on that server.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.milarix.easy.domain.MusicPojo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectMusicActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	@Test
	public void emptyPromptThenFavouritesListedWithDateTitles() throws Exception {
		MyCollectMusicActivity screen = Robolectric.buildActivity(MyCollectMusicActivity.class).setup().get();
		View prompt = screen.findViewById(R.id.prompt);
		AppSupport.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		assertTrue(AppSupport.texts(prompt).contains("没有收藏任何东西哦~"));

		AppSupport.callServer("/client/favoriteAudio/1");
		AppSupport.callServer("/client/favoriteAudio/53");
		// The screen loaded before the favourites existed, so without this refresh the list would
		// stay empty and the row wait would time out.
		screen.onRefresh();
		ListView list = MyPlayerActivityTest.waitForRows(screen, 2);
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals("两只老虎", ((MusicPojo) list.getAdapter().getItem(0)).getTitle());
		MyPlayerActivityTest.checkDateTitles(list);
		AppSupport.refreshWhileDown(screen, R.id.swipe_container);
	}
}
