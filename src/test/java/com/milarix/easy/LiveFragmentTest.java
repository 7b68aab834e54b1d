/*
 * Checks the live list pager with the device clock moved 12 hours forward, so the four lives'
 * start hours fall on different sides of the current hour. For each page, the test turns the pager
 * and finds the child actually on screen, compares its tag image with the one chosen by comparing
 * the start hour with Time's current hour, then taps the cover. A live that has not started yet
 * only shows a toast, while the others start the room with the live's name.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

	/** the lives of the data, by start time */
	private static final String[] NAMES = { "宝贝全天电台", "早安儿歌", "午睡故事会", "晚安电台" };
	/**
	 * The start hour of each entry in NAMES, in the same order.
	 */
	private static final int[] HOURS = { 0, 8, 12, 19 };

	private MoreTabActivity tabs;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		// the device's clock 12 hours on: lives before, at and after its hour
		ShadowSystemClock.advanceBy(Duration.ofHours(12));
		tabs = AppSupport.openTabs();
		pager = (ViewPager) tabs.findViewById(R.id.guide_viewPager);
		AppSupport.waitFor(() -> pager.getAdapter() != null);
	}

	@Test
	public void eachLiveIsTaggedAndOpensByItsStartHourAgainstTheHourNow() throws Exception {
		assertEquals(NAMES.length, pager.getAdapter().getCount());
		Time now = new Time();
		// Tag rule: earlier when the start hour is below the current hour, now when equal, later
		// when above; for example, at hour 12 the 8 o'clock live is earlier, the 12 o'clock one is
		// now and the 19 o'clock one is later.
		now.setToNow(); // the hour as the fragment takes it
		for (int i = 0; i < NAMES.length; i++) {
			View page = page(i);
			int tag = HOURS[i] < now.hour ? R.drawable.live_tag_earlier
					: HOURS[i] == now.hour ? R.drawable.live_tag_now : R.drawable.live_tag_later;
			SimpleDraweeView shown = (SimpleDraweeView) page.findViewById(R.id.tag);
			assertTrue(NAMES[i], shown.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
					.setUri(Uri.parse("res://" + tabs.getPackageName() + "/" + tag)).build()));

			// Reset so that a toast left by an earlier page cannot satisfy this page's check.
			ShadowToast.reset();
			page.findViewById(R.id.cover).performClick();
			Intent room = shadowOf(tabs).getNextStartedActivity();
			// Only a live whose start hour is still ahead is refused; at or past its hour the room
			// opens.
			if (HOURS[i] > now.hour) {
				assertEquals("亲，直播还没开始 请耐心等待~", ShadowToast.getTextOfLatestToast());
				assertNull(room);
			} else {
				assertEquals(NAMES[i], room.getStringExtra("titleName"));
			}
		}
	}

	/** the page shown after turning to position i */
	private View page(int i) throws Exception {
		// Turns without a smooth scroll so the page lands at once, though its layout still takes
		// looper steps.
		pager.setCurrentItem(i, false);
		// A one-slot array lets the lambda hand the found view out.
		final View[] shown = new View[1];
		AppSupport.waitFor(() -> {
			for (int c = 0; c < pager.getChildCount(); c++) {
				View child = pager.getChildAt(c);
				// The pager also keeps its neighbours as children, so the shown page is the
				// laid-out child whose left edge equals the pager's scroll offset.
				if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
					shown[0] = child;
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}
}
