/*
 * Checks the main tab screen: the indicator shows five labels in order, the outer pager's
 * FragmentPagerAdapter returns the matching fragment class at each position, and the "my" button
 * opens MyActivity. The second test shows lazy loading, where the page next to the shown one is
 * built by the pager but fills in its content only once its own tab is shown.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTabActivityTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void fiveTabsOverTheFiveFragmentsAndMyOpensMyPage() throws Exception {
		MoreTabActivity tabs = AppSupport.openTabs();
		assertEquals(Arrays.asList("直播", "双语故事", "儿歌", "国学", "活动"),
				AppSupport.texts(tabs.findViewById(R.id.indicator)));
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) tabs.findViewById(R.id.viewPager)).getAdapter();
		Class<?>[] pages = { LiveFragment.class, StoryFragment.class, SongFragment.class, ChineseFragment.class,
				EventFragment.class };
		for (int i = 0; i < pages.length; i++) {
			// getItem builds the fragment for a position, so comparing classes checks the order of
			// the positions.
			assertEquals(pages[i], adapter.getItem(i).getClass());
		}
		tabs.findViewById(R.id.my).performClick();
		AppSupport.waitForStart(tabs, MyActivity.class);
	}

	@Test
	public void aPageBesideTheShownOneStaysEmptyUntilItsTabIsShown() throws Exception {
		MoreTabActivity tabs = AppSupport.openTabs();
		final ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
		final ViewPager lives = (ViewPager) tabs.findViewById(R.id.guide_viewPager);
		// The live pager getting its adapter shows that the first tab has loaded.
		AppSupport.waitFor(() -> lives.getAdapter() != null);
		// the story page is built beside the shown live page, without content
		final ViewGroup story = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		assertEquals(0, story.getChildCount());

		AppSupport.showTab(tabs, 1);
		// Both the page root and its inner layout must gain children, which proves loading went
		// past an empty shell.
		AppSupport.waitFor(() -> story.getChildCount() > 0
				&& ((ViewGroup) story.findViewById(R.id.layout)).getChildCount() > 0);
	}
}
