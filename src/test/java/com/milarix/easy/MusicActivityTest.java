/*
 * Tests the player screen opened as a user opens it: openFromTab taps the song on tab 2, and the
 * screen is built from the intent that tap started. open() keeps the passed list and waits for the
 * first item's audio, so every test starts with playback running. The tests follow played time and
 * progress, moving on to the next song, loop mode and wrap-around with the left and right buttons,
 * the female-voice source, share, and favourite toggling checked against the server, plus handing
 * over to the picture-book screen when the next item is a book.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.milarix.easy.base.BaseApplication;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.http.OkHttpClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	private MusicActivity music;
	/**
	 * The list exactly as the player received it; index 0 is the tapped song.
	 */
	private List<MusicPojo> list;

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	private void open() throws Exception {
		Intent intent = AppSupport.openFromTab(2, "灰姑娘", MusicActivity.class);
		list = (List<MusicPojo>) intent.getSerializableExtra("list");
		music = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
		AppSupport.waitPlaying(list.get(0).getResourceUri());
	}

	/** The server's list of played or favourite audios. */
	private String audios(String which) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("max", "10");
		map.put("offset", "0");
		// Asks for the first page of up to 10 entries (max 10, offset 0), where which is a path
		// segment such as playedAudios.
		return OkHttpClientFactory.getDefault(music).postMap("http://203.0.113.10/client/" + which, map);
	}

	@Test
	public void songFromTheTabPlaysShowsProgressIsReportedAndTheNextFollows() throws Exception {
		open();
		// After 2 s of playback, the time label, the application's counter and the seek bar all
		// read 2, and the end label shows the audio's length of 00:05.
		AppSupport.waitText(music, R.id.playerStartTime, "00:02");
		assertEquals(2, ((BaseApplication) music.getApplication()).getTime());
		assertEquals(2, ((SeekBar) music.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("00:05", ((TextView) music.findViewById(R.id.playerEndTime)).getText().toString());

		// When the first song ends, the second one plays with its title shown, and the server's
		// played list holds both.
		AppSupport.waitPlaying(list.get(1).getResourceUri());
		AppSupport.waitText(music, R.id.playerName, list.get(1).getTitle());
		String played = audios("playedAudios");
		assertTrue(played, played.contains("灰姑娘") && played.contains(list.get(1).getTitle()));
	}

	@Test
	public void loopRepeatsTheSongAndPreviousAndNextWrapAround() throws Exception {
		open();
		// Loop mode is written to preferences as soon as it is tapped.
		AppSupport.tap(music.findViewById(R.id.playerXH));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(music).getBoolean("xhStatus", false));
		// A repeat shows up as a new player object replacing the first one, which then plays the
		// first URI again.
		final ShadowMediaPlayer first = AppSupport.player();
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppSupport.player() != first;
			}
		});
		AppSupport.waitPlaying(list.get(0).getResourceUri());

		// From index 0, previous wraps round to the last item, and next from the last item wraps
		// back to index 0.
		AppSupport.tap(music.findViewById(R.id.playerLeft));
		AppSupport.waitPlaying(list.get(list.size() - 1).getResourceUri());
		AppSupport.waitText(music, R.id.playerName, list.get(list.size() - 1).getTitle());
		AppSupport.tap(music.findViewById(R.id.playerRight));
		AppSupport.waitPlaying(list.get(0).getResourceUri());
		AppSupport.waitText(music, R.id.playerName, "灰姑娘");
	}

	@Test
	public void femaleVoiceShareAndFavourite() throws Exception {
		open();
		AppSupport.tap(music.findViewById(R.id.playerType));
		// Switching the voice restarts the same song from its female-voice URI.
		AppSupport.waitPlaying(list.get(0).getResourceFemaleUri());
		AppSupport.tap(music.findViewById(R.id.playerShare));
		assertEquals("灰姑娘", AppSupport.sharedTitle(music));

		// The collect button toggles: the first tap adds a favourite and the second removes it,
		// each checked against the server's list.
		AppSupport.tap(music.findViewById(R.id.playerCollect));
		AppSupport.waitToast("收藏成功~");
		assertTrue(audios("favoriteAudios").contains("灰姑娘"));
		AppSupport.tap(music.findViewById(R.id.playerCollect));
		AppSupport.waitToast("取消收藏成功~");
		assertFalse(audios("favoriteAudios").contains("灰姑娘"));
	}

	@Test
	public void aPictureBookNextInTheListIsHandedToItsScreenAndBack() throws Exception {
		AppSupport.openTabs();
		// A tag list is used because it can mix picture books and songs.
		Intent byTag = new Intent(RuntimeEnvironment.getApplication(), TagMusicActivity.class).putExtra("title", "幼儿园");
		TagMusicActivity tags = Robolectric.buildActivity(TagMusicActivity.class, byTag).setup().visible().get();
		final ListView listView = (ListView) tags.findViewById(R.id.listView);
		AppSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getCount() > 1;
			}
		});
		int song = 0;
		// Finds the first song directly followed by a picture book; for example, song, song, book
		// gives song = 1. The list must contain such a pair.
		while (isBook(listView.getItemAtPosition(song)) || !isBook(listView.getItemAtPosition(song + 1))) {
			song++;
		}
		listView.performItemClick(null, song, 0);
		music = Robolectric.buildActivity(MusicActivity.class, AppSupport.waitForStart(tags, MusicActivity.class)).setup().get();
		// Next, on a song followed by a book, finishes the player and starts the book screen at
		// the next index.
		AppSupport.tap(music.findViewById(R.id.playerRight));
		Intent book = AppSupport.waitForStart(music, PictureBooksActivity.class);
		assertEquals(song + 1, book.getIntExtra("index", -1));
		assertTrue(music.isFinishing());

		PictureBooksActivity books = Robolectric.buildActivity(PictureBooksActivity.class, book).setup().get();
		// Previous on the book screen goes back to the player at the song's index.
		AppSupport.tap(books.findViewById(R.id.playerLeft));
		assertEquals(song, AppSupport.waitForStart(books, MusicActivity.class).getIntExtra("index", -1));
	}

	private static boolean isBook(Object item) {
		return PictureBooksActivity.TYPE_KEY.equals(((MusicPojo) item).getType());
	}
}
