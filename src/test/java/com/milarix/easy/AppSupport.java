package com.milarix.easy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.music.MusicService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helpers: the backend replacement on this machine, the main looper run on, the device's media player and services. */
public final class AppSupport {

	private static BackendServer server;
	private static ServiceController<MusicService> music;

	private AppSupport() {
	}

	/** Starts the backend replacement once and points the app's server setting at it. */
	public static synchronized void backend() {
		if (System.getProperty("easy.server") == null) {
			server = BackendServer.start(0);
			System.setProperty("easy.server", "127.0.0.1:" + server.port());
		}
		music = null;
		// The device: every source plays 5 s, ready after 50 ms
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 50);
			}
		});
	}

	/** The backend replacement started by backend(). */
	public static BackendServer server() {
		return server;
	/** A new user as the app makes one: WelcomeActivity's first run registers a guest, logs in and makes the baby. */
	public static void newUser() throws Exception {
		waitForStart(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MoreTabActivity.class);
	}

	/** Runs the main looper (its clock 100 ms a step) until done holds, the app's tasks running meanwhile. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("condition not reached", done.call());
	}

	/** Waits until the activity starts another activity of that class, and returns its intent. */
	public static Intent waitForStart(final Activity from, final Class<?> target) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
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

	/** The device's part: hands the intents sent to MusicService to one running service. */
	public static void runServices() {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (music == null) {
				music = Robolectric.buildService(MusicService.class, intent).create();
			}
			music.withIntent(intent).startCommand(0, 1);
		}
		while (shadowApp.getNextStoppedService() != null) {
			if (music != null) {
				music.destroy();
				music = null;
			}
		}
	}

	/** A new user the way the app makes one: WelcomeActivity's first run (guest account, login, default baby). */
	public static void loginAsNewUser() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitForStart(welcome, MoreTabActivity.class);
	}

	/** A GET the app makes on its backend (e.g. "/client/playAudio/3"), with the app's session. */
	public static String callServer(String path) throws Exception {
		return OkHttpClientFactory.getDefault(RuntimeEnvironment.getApplication())
				.get("http://203.0.113.10" + path, null);
	/** Rows a paging list holds, without its loading row. */
	public static int rows(ListView list) {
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
