/*
 * Drives the second tab of MoreTabActivity (index 1) through three things: its picture-book grid,
 * its banners that turn by themselves, and a login retry. setUp runs AppSupport.backend(), and
 * each test calls open() to get the tab. The tests then wait with AppSupport.waitFor on views the
 * fragment fills later before asserting on them. Intents the fragment starts are captured with
 * AppSupport.waitForStart rather than launched; only the banner test builds the next activity
 * itself, from the captured Intent.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.easy.domain.MusicPojo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

	private MoreTabActivity tabs;
	private View story;

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
	}

	/**
	 * Sets both tabs and story, so every test must call it before reading either. The last test
	 * calls it only after writing preferences, so the tab starts with those values in place.
	 */
	private void open() throws Exception {
		tabs = AppSupport.openTabs();
		story = AppSupport.showTab(tabs, 1).getView();
	}

	@Test
	public void theNinePictureBooksOfItsCategoryOpenTheBookAndTheHeaderTheCategory() throws Exception {
		open();
		final ViewGroup layout = (ViewGroup) story.findViewById(R.id.layout);
		AppSupport.waitFor(() -> layout.getChildCount() == 4); // header and three rows of three
		List<String> texts = AppSupport.texts(layout);
		assertEquals("中英绘本视听集", texts.get(0));
		// The first two texts come before the cells, so cell i's title sits at text index 2 + i,
		// which the check on item 4 below relies on.
		assertEquals(2 + 9, texts.size());

		((ViewGroup) layout.getChildAt(2)).getChildAt(1).findViewById(R.id.layout).performClick();
		// The click above was on child 2 (the second row, since child 0 is the header) and its
		// child 1 (the middle cell). That is cell 4 counting from 0, hence the expected index 4.
		Intent book = AppSupport.waitForStart(tabs, PictureBooksActivity.class);
		assertEquals(4, book.getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		List<MusicPojo> list = (List<MusicPojo>) book.getSerializableExtra("list");
		assertEquals(9, list.size());
		assertEquals(texts.get(2 + 4), list.get(4).getTitle());
		for (int i = 0; i < list.size(); i++) {
			assertEquals("中英绘本视听集", list.get(i).getType());
			// Weights must never increase down the list; the i == 0 guard skips the first item,
			// which has nothing before it.
			assertTrue(i == 0 || list.get(i - 1).getWeight() >= list.get(i).getWeight()); // most played first
		}

		layout.getChildAt(0).performClick();
		assertEquals("中英绘本视听集", AppSupport.waitForStart(tabs, ListenDetailActivity.class).getStringExtra("title"));
	}

	@Test
	public void bannersTurnByThemselvesWithTheirDotAndOpenTheCoverThatCloses() throws Exception {
		open();
		final ViewPager banners = (ViewPager) story.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) story.findViewById(R.id.guideDots);
		AppSupport.waitFor(() -> banners.getAdapter() != null);
		assertEquals(View.VISIBLE, story.findViewById(R.id.viewPagerLayout).getVisibility());
		assertEquals(3, banners.getAdapter().getCount()); // the data's three banner tags
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		// No click is involved: the test waits for the pager to move to item 1 on its own, and the
		// selected dot must follow it.
		AppSupport.waitFor(() -> banners.getCurrentItem() == 1);
		assertFalse(dots.getChildAt(0).isSelected());
		assertTrue(dots.getChildAt(1).isSelected());

		banners.getChildAt(0).performClick();
		Intent open = AppSupport.waitForStart(tabs, ProficientActivity.class);
		assertTrue(open.getStringExtra("cover").startsWith("http"));
		// The captured Intent is built into a real ProficientActivity. This checks that its cover
		// view requests the same URI as the "cover" extra and that tapping the cover finishes the
		// activity.
		ProficientActivity proficient = Robolectric.buildActivity(ProficientActivity.class, open).setup().get();
		SimpleDraweeView cover = (SimpleDraweeView) proficient.findViewById(R.id.cover);
		assertTrue(cover.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(open.getStringExtra("cover"))).build()));
		cover.performClick();
		assertTrue(proficient.isFinishing());
		assertEquals(3, AppSupport.bannerCovers(tabs, story).size()); // each banner opens its own cover
	}

	@Test
	public void anExpiredSessionLogsInAgainWithTheSavedPhoneAndTheGridLoads() throws Exception {
		// The preferences get the account made by LoginActivityTest.newAccount and "frist" set to
		// false. The app therefore has saved credentials but no session yet.
		String phone = LoginActivityTest.newAccount("abc123");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("frist", false)
				.putString("phone", phone).putString("pwd", "abc123").putString("loginType", "phone").commit();
		open(); // no session: the banners' and the grid's requests get the login page first
		final ViewGroup layout = (ViewGroup) story.findViewById(R.id.layout);
		AppSupport.waitFor(() -> layout.getChildCount() == 4);
		// A loaded grid shows the requests went through after the login page. currentUser naming
		// the phone account shows the new login used the saved phone.
		assertTrue(LoginActivityTest.currentUser().contains("\"username\":\"" + phone + "\""));
	}
}
