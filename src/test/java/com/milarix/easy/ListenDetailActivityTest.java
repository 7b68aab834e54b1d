/*
 * Drives the category detail screen under Robolectric against the AppSupport backend, with a new
 * user made before every test. open builds the screen with the category as its "title" extra and
 * returns only once the song list has rows and the album tab label carries its count in
 * parentheses, so no assertion runs against a half-loaded screen. The tests then check the counted
 * tab labels, a first song page of 30 rows, that a row tap starts the player or the picture-book
 * screen with the tapped index, tab switching to the album list, and that paging and refresh keep
 * the row counts consistent.
 */
package com.milarix.easy;

import static com.milarix.easy.AppSupport.rows;
import static com.milarix.easy.AppSupport.waitFor;
import static com.milarix.easy.AppSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.domain.MusicPojo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	/**
	 * Builds and sets up the screen for one category and blocks until both of its first loads have
	 * landed.
	 */
	private static ListenDetailActivity open(String category) throws Exception {
		final ListenDetailActivity a = Robolectric.buildActivity(ListenDetailActivity.class,
				new Intent().putExtra("title", category)).setup().get();
		// Both conditions are needed because the song rows and the album count arrive separately,
		// and the "(" only appears once a count is filled in, as in "专辑(3)".
		waitFor(() -> rows((ListView) a.findViewById(R.id.listView)) > 0
				&& text(a, R.id.listenAlbum).contains("("));
		return a;
	}

	private static String text(ListenDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void songsAndAlbumsWithCountsOpenPlayerAlbumAndSearch() throws Exception {
		ListenDetailActivity a = open("七彩童年故事汇");
		ListView songs = (ListView) a.findViewById(R.id.listView);
		assertEquals("七彩童年故事汇", text(a, R.id.titleName));
		assertEquals("单曲(36)", text(a, R.id.listenMusic));
		assertEquals("专辑(3)", text(a, R.id.listenAlbum));
		// At open only the first page is loaded, which is 30 of the 36 songs the label counts; the
		// other 6 arrive by paging, as the second test shows.
		assertEquals(30, rows(songs));
		// Position 1 is the second row, and the player gets that index together with the whole
		// list, so list.get(1) is the tapped song.
		songs.performItemClick(null, 1, 1);
		Intent play = waitForStart(a, MusicActivity.class);
		assertEquals(1, play.getIntExtra("index", -1));
		assertEquals("丑小鸭", ((List<MusicPojo>) play.getSerializableExtra("list")).get(1).getTitle());

		// Switching to albums animates the cursor and turns the album label pink; the albums live
		// in a separate ListView.
		a.findViewById(R.id.listenAlbum).performClick();
		assertNotNull(a.findViewById(R.id.cursor).getAnimation());
		assertEquals(a.getResources().getColor(R.color.pink), ((TextView) a.findViewById(R.id.listenAlbum)).getCurrentTextColor());
		final ListView albums = (ListView) a.findViewById(R.id.album_listView);
		// The rows are counted only after the footer is gone, that is, once loading has finished.
		waitFor(() -> albums.getFooterViewsCount() == 0);
		// the first page came once: no album twice
		assertEquals(3, rows(albums));
		// Position 2 is the third album, and its MusicPojo is handed over as the "pojo" extra.
		albums.performItemClick(null, 2, 2);
		MusicPojo album = (MusicPojo) waitForStart(a, AlbumDetailActivity.class).getSerializableExtra("pojo");
		assertEquals("晚安小故事", album.getTitle());

		a.findViewById(R.id.select).performClick();
		waitForStart(a, SearchMainActivity.class);
	}

	@Test
	public void pagingLoadsTheSecondPageStopsAtTheEndAndRefreshStartsOver() throws Exception {
		final ListenDetailActivity a = open("七彩童年故事汇");
		final ListView songs = (ListView) a.findViewById(R.id.listView);
		// Scrolling to the end loads the second page: 30 plus 6 gives 36. The second scroll must
		// load nothing more, so the count stays at 36 once the footer has gone.
		AppSupport.scrollToEnd(songs);
		waitFor(() -> rows(songs) == 36);
		AppSupport.scrollToEnd(songs);
		waitFor(() -> songs.getFooterViewsCount() == 0);
		assertEquals(36, rows(songs));

		// pulled down at the top of the list
		songs.setSelection(0);
		// onRefresh is called directly, as a pull at the top of the list would call it; it starts
		// again from the first page, so the rows drop back to 30 while the label still shows the
		// total of 36.
		a.onRefresh();
		waitFor(() -> rows(songs) == 30);
		assertEquals("单曲(36)", text(a, R.id.listenMusic));

		a.findViewById(R.id.listenAlbum).performClick();
		// The album tab is shown first so that the refresh acts on the album list's own swipe
		// container.
		AppSupport.refreshWhileDown(a, R.id.album_swipe_container);
	}

	@Test
	public void aPictureBookOpensThePictureBookScreen() throws Exception {
		// This category holds picture books, so a row tap starts PictureBooksActivity rather than
		// the player, still passing the tapped index.
		ListenDetailActivity a = open("中英绘本视听集");
		((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Intent book = waitForStart(a, PictureBooksActivity.class);
		assertEquals(0, book.getIntExtra("index", -1));
	}
}
