package com.milarix.easy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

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
