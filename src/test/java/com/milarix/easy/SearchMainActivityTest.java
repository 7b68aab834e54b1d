/*
 * Tests the search start screen, whose sticky-header grid holds two groups, hot words and
 * condition tags, and which is built without the backend replacement. tap() finds the visible cell
 * whose only text is the word, clicks it through the grid, and returns the intent that was
 * started. Typed and hot words open SearchMusicActivity with the words. Age tags open
 * TagMusicActivity by index, and other tags open it by title.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

	private SearchMainActivity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
	}

	/** Taps the grid cell showing that word, as a user does. */
	private Intent tap(String word) {
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// Only children currently laid out are searched, so a word that is not on screen ends in
		// the AssertionError.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (AppSupport.texts(cell).equals(Arrays.asList(word))) {
				// The adapter position is looked up from the view rather than taken from the child
				// index, and its item id goes with it.
				int position = grid.getPositionForView(cell);
				grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no cell " + word);
	}

	@Test
	public void typedWordsOpenTheResultsAndBlankToasts() throws Exception {
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) a.findViewById(R.id.gridView);
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Null results are skipped, so only positions holding a header add texts, in order.
			if (grid.getHeaderAt(i) != null) {
				headers.addAll(AppSupport.texts(grid.getHeaderAt(i)));
			}
		}
		// one header per group, each group's words under it
		assertEquals(Arrays.asList("大家都在听", "条件搜索"), headers);
		assertEquals(Arrays.asList("灰姑娘", "黑猫警长", "丑小鸭", "小红帽", "三字经", "摇篮曲",
				"0-2岁", "2-4岁", "4岁以上", "哄睡", "幼儿园"), AppSupport.texts(grid));

		EditText edit = (EditText) a.findViewById(R.id.selectEdit);
		// Spaces alone count as blank: they raise the toast and start nothing.
		edit.setText("  ");
		a.findViewById(R.id.select).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		edit.setText("黑猫警长");
		a.findViewById(R.id.select).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchMusicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("黑猫警长", next.getStringExtra("searchWords"));
	}

	@Test
	public void hotWordSearchesAgeTagListsByAgeOtherTagByTag() throws Exception {
		Intent hot = tap("小红帽");
		assertEquals(SearchMusicActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("小红帽", hot.getStringExtra("searchWords"));

		for (String age : new String[] { "0-2岁", "2-4岁", "4岁以上" }) {
			Intent byAge = tap(age);
			assertEquals(TagMusicActivity.class.getName(), byAge.getComponent().getClassName());
			// status false selects the age list; the tag case below requires true.
			assertFalse(byAge.getBooleanExtra("status", true));
			// the age list reads its range from this index: 6, 7, 8
			assertEquals(6 + Arrays.asList("0-2岁", "2-4岁", "4岁以上").indexOf(age), byAge.getIntExtra("index", -1));
		}

		Intent byTag = tap("哄睡");
		assertEquals(TagMusicActivity.class.getName(), byTag.getComponent().getClassName());
		assertTrue(byTag.getBooleanExtra("status", false));
		// Other tags pass their own text as the title.
		assertEquals("哄睡", byTag.getStringExtra("title"));
	}
}
