/*
 * Drives the tabs screen to its fourth tab against the test backend. It checks the grid of nine
 * classics under a header, that tapping a cell opens MusicActivity with the whole list and that
 * cell's index, and that the header and the banners open their own screens.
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
public class ChineseFragmentTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void theNineClassicsOfItsCategoryOpenThePlayerAndTheHeaderTheCategory() throws Exception {
		MoreTabActivity tabs = AppSupport.openTabs();
		View chinese = AppSupport.showTab(tabs, 3).getView();
		final ViewGroup layout = (ViewGroup) chinese.findViewById(R.id.layout);
		// Layout is filled asynchronously, so the test polls until the header and three rows of
		// three cells are all present.
		AppSupport.waitFor(() -> layout.getChildCount() == 4); // header and three rows of three
		List<String> texts = AppSupport.texts(layout);
		assertEquals("国学启蒙苗苗班", texts.get(0));
		// Two texts come from the header and one from each of the nine cells, so cell k's title
		// sits at texts index 2 + k.
		assertEquals(2 + 9, texts.size());
		assertEquals(3, ((ViewGroup) chinese.findViewById(R.id.guideDots)).getChildCount());

		((ViewGroup) layout.getChildAt(3)).getChildAt(0).findViewById(R.id.layout).performClick();
		Intent player = AppSupport.waitForStart(tabs, MusicActivity.class);
		assertEquals(6, player.getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		List<MusicPojo> list = (List<MusicPojo>) player.getSerializableExtra("list");
		assertEquals(9, list.size());
		assertEquals(texts.get(2 + 6), list.get(6).getTitle());

		// Tapping the header opens ListenDetailActivity titled with the category name instead of
		// playing anything.
		layout.getChildAt(0).performClick();
		assertEquals("国学启蒙苗苗班", AppSupport.waitForStart(tabs, ListenDetailActivity.class).getStringExtra("title"));
		assertEquals(3, AppSupport.bannerCovers(tabs, chinese).size()); // each banner opens its own cover
	}
}
