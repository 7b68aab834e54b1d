/*
 * Tests search results shown as two lists, songs and albums, each with a count in its tab label.
 * search() opens the screen for the words and waits until there are song rows and the album label
 * holds a parenthesis, as its counted form does. Songs page 30 at a time up to the count, after
 * which the footer goes away. A failed album search must still end loading and its refresh
 * spinner.
 */
package com.milarix.easy;

import static com.milarix.easy.AppSupport.rows;
import static com.milarix.easy.AppSupport.waitFor;
import static com.milarix.easy.AppSupport.waitForStart;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.domain.MusicPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	private static SearchMusicActivity search(String words) throws Exception {
		final SearchMusicActivity a = Robolectric.buildActivity(SearchMusicActivity.class,
				new Intent().putExtra("searchWords", words)).setup().get();
		// Both parts are needed, because the song rows alone could appear before the album label
		// shows its count.
		waitFor(() -> rows((ListView) a.findViewById(R.id.listView)) > 0
				&& text(a, R.id.listenAlbum).contains("("));
		return a;
	}

	private static String text(SearchMusicActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void songsAndAlbumsForTheWordsWithCounts() throws Exception {
		SearchMusicActivity a = search("黑猫警长");
		ListView songs = (ListView) a.findViewById(R.id.listView);
		assertEquals("搜索结果", text(a, R.id.titleName));
		assertEquals("单曲(6)", text(a, R.id.listenMusic));
		assertEquals("专辑(1)", text(a, R.id.listenAlbum));
		assertEquals(6, rows(songs));
		songs.performItemClick(null, 0, 0);
		assertEquals(0, waitForStart(a, MusicActivity.class).getIntExtra("index", -1));

		// Clicking the album label switches to the album list.
		a.findViewById(R.id.listenAlbum).performClick();
		ListView albums = (ListView) a.findViewById(R.id.album_listView);
		assertEquals(1, rows(albums));
		albums.performItemClick(null, 0, 0);
		Intent album = waitForStart(a, AlbumDetailActivity.class);
		assertEquals("黑猫警长", ((MusicPojo) album.getSerializableExtra("pojo")).getTitle());
	}

	@Test
	public void resultsPageBy30AndStopAtTheEnd() throws Exception {
		SearchMusicActivity a = search("第");
		final ListView songs = (ListView) a.findViewById(R.id.listView);
		assertEquals("单曲(40)", text(a, R.id.listenMusic));
		assertEquals("专辑(0)", text(a, R.id.listenAlbum));
		// Forty matches give 30 rows on the first page; scrolling to the end loads the other 10.
		assertEquals(30, rows(songs));
		AppSupport.scrollToEnd(songs);
		waitFor(() -> rows(songs) == 40);
		// A second scroll at 40 of 40 finds nothing more and removes the footer, while the label
		// keeps its count.
		AppSupport.scrollToEnd(songs);
		waitFor(() -> songs.getFooterViewsCount() == 0);
		assertEquals(40, rows(songs));
		assertEquals("单曲(40)", text(a, R.id.listenMusic));
		AppSupport.refreshWhileDown(a, R.id.swipe_container);
	}

	@Test
	public void aFailedAlbumSearchEndsTheAlbumListsLoadingAndItsRefreshSpinner() throws Exception {
		// Even with the server down, the album list's footer must go away. The finally block
		// restores the server for other tests.
		AppSupport.serverDown();
		try {
			SearchMusicActivity a = Robolectric.buildActivity(SearchMusicActivity.class,
					new Intent().putExtra("searchWords", "第")).setup().get();
			a.findViewById(R.id.listenAlbum).performClick();
			ListView albums = (ListView) a.findViewById(R.id.album_listView);
			waitFor(() -> albums.getFooterViewsCount() == 0);
			AppSupport.refreshWhileDown(a, R.id.album_swipe_container);
		} finally {
			AppSupport.serverUp();
		}
	}
}
