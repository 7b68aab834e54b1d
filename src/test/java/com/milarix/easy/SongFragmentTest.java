/*
 * Tests the song tab (tab 2). Its layout holds, per category, a header and two rows of three
 * items, so two categories give six children and sixteen texts. Tapping an item opens
 * MusicActivity with that category's six items and the tapped index. Tapping a header opens
 * ListenDetailActivity for the category, and each of the three banners opens its own cover.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.milarix.easy.domain.MusicPojo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongFragmentTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void oneGridOfSixPerCategoryInTurnEachOpeningItsOwn() throws Exception {
		MoreTabActivity tabs = AppSupport.openTabs();
		View song = AppSupport.showTab(tabs, 2).getView();
		final ViewGroup layout = (ViewGroup) song.findViewById(R.id.layout);
		AppSupport.waitFor(() -> layout.getChildCount() == 6); // per category: header and two rows of three
		List<String> texts = AppSupport.texts(layout);
		// Each category has two header texts and six item titles, so the second category's header
		// starts at 8 and its last title is at 15.
		assertEquals(2 * (2 + 6), texts.size());
		assertEquals("七彩童年故事汇", texts.get(0));
		assertEquals("让我为你唱首歌", texts.get(8));
		assertEquals(3, ((ViewGroup) song.findViewById(R.id.guideDots)).getChildCount());

		// the second category's last item and header
		((ViewGroup) layout.getChildAt(5)).getChildAt(2).findViewById(R.id.layout).performClick();
		Intent player = AppSupport.waitForStart(tabs, MusicActivity.class);
		assertEquals(5, player.getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		List<MusicPojo> list = (List<MusicPojo>) player.getSerializableExtra("list");
		assertEquals(6, list.size());
		assertEquals(texts.get(15), list.get(5).getTitle());
		for (MusicPojo pojo : list) {
			assertEquals("让我为你唱首歌", pojo.getType());
		}

		// Child 3 is the second category's header.
		layout.getChildAt(3).performClick();
		assertEquals("让我为你唱首歌", AppSupport.waitForStart(tabs, ListenDetailActivity.class).getStringExtra("title"));
		assertEquals(3, AppSupport.bannerCovers(tabs, song).size()); // each banner opens its own cover
	}
}
