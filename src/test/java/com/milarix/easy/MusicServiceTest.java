/*
 * Follows one song through the music service: play, pause, resume, leaving and reopening the
 * player, and close. Each step is checked on the shadow media player's state and on the
 * application's played-seconds counter, which waitState checks together. mediaLasts(60000) makes
 * the song long enough never to end during the test, and the steps must run in order because each
 * one starts from the state the previous one left.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.milarix.easy.base.BaseApplication;
import com.milarix.easy.domain.MusicPojo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	@Before
	public void setUp() {
		AppSupport.backend();
		// A long song: it plays on through every step here
		AppSupport.mediaLasts(60000);
	}

	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private static void waitState(final State state, final int time) throws Exception {
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because no player exists until the service creates
				// one.
				return AppSupport.player() != null && AppSupport.player().getState() == state && app().getTime() >= time;
			}
		});
	}

	@Test
	public void playPauseResumeReattachAndStopReachTheMediaPlayer() throws Exception {
		Intent intent = AppSupport.openFromTab(2, "灰姑娘", MusicActivity.class);
		String id = ((List<MusicPojo>) intent.getSerializableExtra("list")).get(0).getId();
		ActivityController<MusicActivity> first = Robolectric.buildActivity(MusicActivity.class, intent).setup();
		waitState(State.STARTED, 1);
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(first.get());
		// While playing, the service records the song's id under playerIng.
		assertEquals(id, spf.getString("playerIng", ""));

		AppSupport.tap(first.get().findViewById(R.id.playerStart));
		waitState(State.PAUSED, 0);
		// Two seconds of idle main looper while paused must leave the counter where it was.
		int at = app().getTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(at, app().getTime());
		AppSupport.tap(first.get().findViewById(R.id.playerStart));
		// Resuming has to count on from the paused value, so the test waits for at least one more
		// second.
		waitState(State.STARTED, at + 1);

		// The user leaves the player and opens the same song again: it plays on, its time shown at once
		AppSupport.tap(first.get().findViewById(R.id.playerMin));
		// The first screen is torn down completely while the song keeps playing in the service.
		first.pause().stop().destroy();
		ShadowMediaPlayer playing = AppSupport.player();
		MusicActivity again = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
		AppSupport.runServices();
		// The new screen shows the service's current time straight away as 00:ss; 4 s, for
		// example, reads 00:04.
		AppSupport.waitText(again, R.id.playerStartTime, String.format("00:%02d", app().getTime()));
		// Still the same player object, so reopening the screen reattached to it and did not
		// restart the song.
		assertSame(playing, AppSupport.player());
		assertEquals(State.STARTED, playing.getState());

		// Close ends the player, resets the counter to 0 and empties playerIng.
		AppSupport.tap(again.findViewById(R.id.playerClose));
		waitState(State.END, 0);
		assertEquals(0, app().getTime());
		assertEquals("", spf.getString("playerIng", null));
	}
}
