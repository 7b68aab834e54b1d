/*
 * Drives the app under Robolectric against a local BackendServer. backend() starts the server once
 * per JVM and resets the per-test statics. waitFor is the central loop: it alternates a short real
 * sleep, delivery of queued intents to one MusicService, and 100 ms of main-looper time. The other
 * helpers build on it to wait for texts, toasts, playback and started activities, or walk view
 * trees to find and click texts.
 */
package com.milarix.easy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.music.MusicService;
import com.milarix.easy.utils.Tools;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Test helpers: the backend replacement on this machine, the main looper run on, the device's media player and services. */
public final class AppSupport {

	private static BackendServer server;
	private static ServiceController<MusicService> music;
	private static ShadowMediaPlayer player;

	private AppSupport() {
	}

	/** Starts the backend replacement once and points the app's server setting at it. */
	public static synchronized void backend() {
		// The easy.server property is unset only before the first start, so the server is reused
		// by later tests. A test that calls serverDown must restore it with serverUp, or later
		// tests stay cut off.
		if (System.getProperty("easy.server") == null) {
			server = BackendServer.start(0);
			serverUp();
		}
		// Drops the service controller left by the previous test, and runServices creates a new
		// one on the next start intent.
		music = null;
		// The device: every source plays 5 s, ready after 50 ms
		mediaLasts(5000);
		// Cleared so waitPlaying cannot match a player from an earlier test, and the listener
		// below records each new one.
		player = null;
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		// Each test is a new process, but the JVM keeps the app's statics: the click guard and the event bus start anew
		try {
			// Without this, clicks from the previous test could fall inside the 500 ms guard and
			// be swallowed. Both private fields are found by name, so renaming either one fails
			// every test with AssertionError.
			Field lastClick = Tools.class.getDeclaredField("lastClickTime");
			lastClick.setAccessible(true);
			lastClick.setLong(null, 0);
			// Clearing the bus singleton makes getDefault build a new bus, so subscribers
			// registered by earlier tests' screens receive nothing.
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Every source the device plays lasts that long, ready after 50 ms. */
	public static void mediaLasts(final int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// MediaInfo takes the duration and the preparation delay in ms. The provider
				// applies to every source prepared after this call, so a test can override the
				// 5000 set by backend().
				return new ShadowMediaPlayer.MediaInfo(millis, 50);
			}
		});
	}

	/** The backend out of reach, as when the phone is offline: a port of this machine where nothing listens. */
	public static void serverDown() {
		System.setProperty("easy.server", "127.0.0.1:1");
	}

	/** The backend replacement in reach again. */
	public static void serverUp() {
		System.setProperty("easy.server", "127.0.0.1:" + server.port());
	}

	/** A pull to refresh of the screen's list while the backend is out of reach: waits until its spinner stops. */
	public static void refreshWhileDown(Activity screen, int swipeId) throws Exception {
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(swipeId);
		runFor(300); // the answers to requests already made come first
		// The spinner is turned on first so the wait below has something to see end. onRefresh is
		// called directly, which requires the activity to implement OnRefreshListener.
		swipe.setRefreshing(true);
		serverDown();
		try {
			((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
			waitFor(() -> !swipe.isRefreshing());
		} finally {
			serverUp();
		}
	}

	/** The backend replacement started by backend(). */
	public static BackendServer server() {
		return server;
	}

	/** A new user as the app makes one: WelcomeActivity's first run registers a guest, logs in and makes the baby. */
	public static void newUser() throws Exception {
		waitForStart(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MoreTabActivity.class);
	}

	/** Waits until the device's media player plays that url. */
	public static void waitPlaying(final String url) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player != null && player.getState() == ShadowMediaPlayer.State.STARTED
						&& player.getDataSource().equals(DataSource.toDataSource(url));
			}
		});
	}

	/** Waits until the view of that id shows the text. */
	public static void waitText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) activity.findViewById(id)).getText().toString().equals(text);
			}
		});
	}

	/** Waits until the latest toast says the text. */
	public static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The media player the device made last. */
	public static ShadowMediaPlayer player() {
		return player;
	}

	/** A user's tap: the app ignores taps closer than its click guard (500 ms) to the last one. */
	public static void tap(View view) {
		// 600 ms of looper time exceeds the guard, because Robolectric's SystemClock, which
		// isFastClick reads, follows the looper clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	/** Runs the main looper (its clock 100 ms a step) until done holds, the app's tasks running meanwhile. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 300 rounds, so about 30 s of looper time and at least 3 s of real time. The real
		// sleep lets work on other threads finish between rounds, and with MusicService's 1 s
		// tick, ten rounds make one tick.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more after the loop, so a condition met on the last round still passes.
		assertTrue("condition not reached", done.call());
	}

	/** Runs the main looper and the app's tasks for that long. */
	public static void runFor(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		// The end is in real time, while each round advances the looper by 100 ms and takes at
		// least 10 ms. So runFor(300) advances the looper by up to about 3 s, and spans near 3000
		// ms or more can run out of the 300 rounds and fail.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits until the activity starts another activity of that class, and returns its intent. */
	public static Intent waitForStart(final Activity from, final Class<?> target) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the queue, so intents for other classes popped
				// while waiting are gone for later waitForStart calls.
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getClassName().equals(target.getName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The title of the share that the activity hands to the system share sheet. */
	public static String sharedTitle(Activity from) {
		Intent next;
		do {
			// Does not wait: the chooser must already be queued, because a drained queue yields
			// null and getAction then throws.
			next = shadowOf(from).getNextStartedActivity();
		} while (!Intent.ACTION_CHOOSER.equals(next.getAction()));
		return next.getCharSequenceExtra(Intent.EXTRA_TITLE).toString();
	}

	/** The covers that the tab page's banners open, each tapped in turn (the second shown, so all three are made). */
	public static Set<String> bannerCovers(Activity tabs, View page) throws Exception {
		final ViewPager banners = (ViewPager) page.findViewById(R.id.viewPager);
		waitFor(() -> banners.getAdapter() != null);
		// Covers go into a set, so two banners with the same cover count once, and each click must
		// start a ProficientActivity or the wait fails.
		banners.setCurrentItem(1);
		Set<String> covers = new HashSet<String>();
		for (int i = 0; i < banners.getChildCount(); i++) {
			banners.getChildAt(i).performClick();
			covers.add(waitForStart(tabs, ProficientActivity.class).getStringExtra("cover"));
		}
		return covers;
	}

	/** A new user's first launch (WelcomeActivity registers and logs in a guest), then the tabs it opens, shown. */
	public static MoreTabActivity openTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = waitForStart(welcome, MoreTabActivity.class);
		return Robolectric.buildActivity(MoreTabActivity.class, next).setup().visible().get();
	}

	/** Shows the tab's page through the tabs' ViewPager (a lazy page loads then) and returns its fragment. */
	public static Fragment showTab(MoreTabActivity tabs, int position) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
		pager.setCurrentItem(position);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/**
	 * The device's part: hands the intents sent to MusicService to one running service. Robolectric keeps
	 * started and stopped intents apart; the app always sends playstate 0 right before a stop, so a stop
	 * ends the service that ran before and the intents started meanwhile go to a new one.
	 */
	public static void runServices() {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// Only one controller exists at a time, and a stop with none running is simply discarded.
		while (shadowApp.getNextStoppedService() != null) {
			if (music != null) {
				music.destroy();
				music = null;
			}
		}
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (music == null) {
				// The first start intent is also given to buildService. Every intent, the first
				// included, is then delivered through startCommand with flags 0 and start id 1.
				music = Robolectric.buildService(MusicService.class, intent).create();
			}
			music.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Opens the tab, waits for the text in it and clicks it; returns the intent of the screen it starts. */
	public static Intent openFromTab(int tab, final String title, Class<?> target) throws Exception {
		final MoreTabActivity tabs = openTabs();
		((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(tab);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(tabs.getWindow().getDecorView()).contains(title);
			}
		});
		clickText(tabs.getWindow().getDecorView(), title);
		return waitForStart(tabs, target);
	}

	/** Clicks the view showing that text, or the nearest parent of it that takes clicks. */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		// Climbs to the nearest ancestor with a click listener. A text that is not found makes
		// find return null, and this line then throws NullPointerException.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first in child order with an exact full-text match. The first match wins, and
		// hidden views are included.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A GET the app makes on its backend (e.g. "/client/playAudio/3"), with the app's session. */
	public static String callServer(String path) throws Exception {
		// Goes through the app's own default client, so the request carries whatever session that
		// client holds, with no parameter map.
		return OkHttpClientFactory.getDefault(RuntimeEnvironment.getApplication())
				.get("http://203.0.113.10" + path, null);
	}

	/** Rows a paging list holds, without its loading row. */
	public static int rows(ListView list) {
		// Footers are subtracted but headers are not: 24 rows plus the loading footer give an
		// adapter count of 25 and a result of 24.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its last row, as a user does to see more. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(rows(list) - 1);
	}

	/** Every text the view shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// INVISIBLE and GONE views are skipped along with their whole subtree, and empty texts are
		// left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
