/*
 * Tests the live room screen, always reached as a user reaches it: the tabs are opened, the test
 * waits for the live tab's first cover, taps it and builds LiveDetailActivity from the intent that
 * tap started. That intent is kept so a test can read the room's "id" extra, and the AppSupport
 * shadow media player shows which all-day source is playing. current() waits for playback to
 * start, so tests that depend on a source call it first. The tests cover source-by-source playback
 * to the end, sending and receiving comments, the gift panel, and a room closed before its data
 * arrives.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

	/**
	 * Set by open(), and read by waitShown and waitPanel, so those helpers need open() to have run
	 * first.
	 */
	private LiveDetailActivity live;
	/**
	 * Set by tapLive(); its "id" extra names the live that a comment is posted to.
	 */
	private Intent intent;

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	/** The live tab's first page (the all-day live, always on), tapped, and its room opened. */
	private void open() throws Exception {
		live = Robolectric.buildActivity(LiveDetailActivity.class, tapLive()).setup().get();
	}

	/** The live tab's first page tapped: the intent of the room it opens. */
	private Intent tapLive() throws Exception {
		final MoreTabActivity tabs = AppSupport.openTabs();
		// The live list loads asynchronously, so the cover view exists only once its first page
		// has been built.
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.findViewById(R.id.cover) != null;
			}
		});
		tabs.findViewById(R.id.cover).performClick();
		intent = AppSupport.waitForStart(tabs, LiveDetailActivity.class);
		return intent;
	}

	@Test
	public void closedBeforeTheLiveArrivesTheRoomPlaysNothing() throws Exception {
		Intent room = tapLive();
		// The room is built, finished and fully destroyed inside the lock, so the held-back reply
		// can only arrive after destroy; runFor then gives it a second to land before the test
		// checks that no player was created.
		synchronized (AppSupport.server()) { // the backend answers only once the room is closed
			ActivityController<LiveDetailActivity> controller = Robolectric.buildActivity(LiveDetailActivity.class, room).setup();
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		AppSupport.runFor(1000);
		assertNull(AppSupport.player());
	}

	private static String source(int n) {
		// Source n is allday-n.wav on the server, with n running from 1 to 3.
		return Tools.getHTTPUrl("/files/live/allday-" + n + ".wav");
	}

	/** The number (1-3) of the all-day live's source the room plays first: the server's current one. */
	private int current() throws Exception {
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppSupport.player() != null && AppSupport.player().getState() == State.STARTED;
			}
		});
		// Tries each candidate URL from 1 upward until one matches the player's data source; for
		// example, a server in its second segment gives 2. The player must be holding one of these
		// sources.
		int n = 1;
		while (!AppSupport.player().getDataSource().equals(DataSource.toDataSource(source(n)))) {
			n++;
		}
		return n;
	}

	private void waitShown(final String text) throws Exception {
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Searches every text under the comment list, so a comment is found whichever row
				// it lands in.
				return AppSupport.texts(live.findViewById(R.id.listLayout)).contains(text);
			}
		});
	}

	@Test
	public void roomFromTheLiveTabPlaysItsCurrentSourceShowsCountAndNameAndTakesComments() throws Exception {
		open();
		current();
		assertEquals("宝贝全天电台", ((TextView) live.findViewById(R.id.playerName)).getText().toString());
		assertTrue(Integer.parseInt(((TextView) live.findViewById(R.id.playerNumber)).getText().toString()) >= 1);

		((EditText) live.findViewById(R.id.edit)).setText(" 宝宝早上好 ");
		// The surrounding spaces check trimming: the comment shows up trimmed, and the field is
		// emptied after sending.
		AppSupport.tap(live.findViewById(R.id.send));
		waitShown("宝宝早上好");
		assertEquals("", ((EditText) live.findViewById(R.id.edit)).getText().toString());
	}

	@Test
	public void blankCommentIsRejectedAndOthersCommentsShowWithinSixSeconds() throws Exception {
		open();
		((EditText) live.findViewById(R.id.edit)).setText("   ");
		// A comment of spaces only counts as blank, so a toast is shown instead of sending.
		AppSupport.tap(live.findViewById(R.id.send));
		assertEquals("不可为空哦~", ShadowToast.getTextOfLatestToast());

		Map<String, String> map = new HashMap<String, String>();
		map.put("liveId", intent.getStringExtra("id"));
		map.put("content", "另一位听众的评论");
		// Another listener's comment is posted straight to the server under this live's id,
		// without going through the screen, so the room can only show it through its periodic
		// refresh.
		OkHttpClientFactory.getDefault(live).get("http://203.0.113.1/client/addChannelComment", map);
		// Timed right after posting; the wait must end within 7500 ms, which is the 6 s refresh
		// period plus 1.5 s of slack.
		long posted = SystemClock.uptimeMillis();
		waitShown("另一位听众的评论");
		// by the next 6 s refresh (its request may take a few looper steps)
		assertTrue(SystemClock.uptimeMillis() - posted <= 7500);
	}

	@Test
	public void giftPanelOpensPlaysTheGiftAndCloses() throws Exception {
		open();
		AppSupport.tap(live.findViewById(R.id.gift));
		waitPanel(View.VISIBLE);
		final SimpleDraweeView gif = (SimpleDraweeView) live.findViewById(R.id.gifView);
		AppSupport.tap(live.findViewById(R.id.rabbit));
		final String rabbit = "uri=res://" + live.getPackageName() + "/" + R.drawable.rabbit_gif + ",";
		assertTrue(gif.getController().toString().contains(rabbit));
		long shown = SystemClock.uptimeMillis();
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !gif.getController().toString().contains(rabbit);
			}
		});
		// The gift animation has to stay on for at least 3 s before the controller moves off it.
		assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
		AppSupport.tap(live.findViewById(R.id.giftClose));
		waitPanel(View.GONE);
	}

	private void waitPanel(final int gift) throws Exception {
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The gift panel and the comment bar swap places, so whichever visibility the
				// panel has, the comment layout must not share it.
				return live.findViewById(R.id.giftLayout).getVisibility() == gift
						&& live.findViewById(R.id.commentLayout).getVisibility() != gift;
			}
		});
	}

	@Test
	public void atEachSourcesEndTheNextPlaysUntilTheLiveEnds() throws Exception {
		open();
		// Starting from whichever source current() found, the test waits for each later one to
		// play in turn up to 3; if the room opened at source 3, the loop body never runs.
		for (int n = current(); n < 3; n++) {
			AppSupport.waitPlaying(source(n + 1));
		}
		// After the last source ends, the end toast is shown and the player remains in the
		// completed state.
		AppSupport.waitToast("直播结束了~ 请查看其它直播");
		assertEquals(State.PLAYBACK_COMPLETED, AppSupport.player().getState());
	}
}
