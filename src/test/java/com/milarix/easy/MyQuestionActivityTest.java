/*
 * Tests the feedback form. pick() drives the grid's add cell through SelectPhotoActivity and a
 * faked gallery result, send() types text and taps send, and the tests then check what the backend
 * replacement kept. The fields hold the activity, its picture grid, the user id read from the
 * server, and a running count of pictures made. That count keeps file names, image widths and
 * content URIs distinct across several pick calls in one test.
 */
package com.milarix.easy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionActivityTest {

	private MyQuestionActivity question;
	private GridView grid;
	private String userId;
	private int pictures;

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
		// The regex keeps only the digits of a leading "id" field in the user JSON; a reply of
		// another shape comes back unchanged.
		userId = AppSupport.callServer("/client/user").replaceAll("^\\{\"id\":(\\d+),.*", "$1");
		question = Robolectric.buildActivity(MyQuestionActivity.class, new Intent().putExtra("id", userId)).setup().get();
		grid = (GridView) question.findViewById(R.id.myGrid);
	}

	/** Taps the add cell (the last) and picks n new pictures in the gallery; returns their files. */
	private List<File> pick(int n) throws Exception {
		// The add cell is always the last child, so the grid must already have laid out all its
		// cells.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		Intent selectIntent = AppSupport.waitForStart(question, SelectPhotoActivity.class);
		// The default of true makes a missing "type" extra fail the assertion, so the form must
		// pass false.
		assertFalse(selectIntent.getBooleanExtra("type", true));
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, selectIntent).setup().get();
		select.findViewById(R.id.album).performClick();
		Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
		List<File> files = new ArrayList<File>();
		Intent picked = new Intent();
		for (int i = 0; i < n; i++) {
			File png = new File(select.getCacheDir(), "p" + ++pictures + ".png");
			// Each picture's width, 10 + pictures, is different, so the PNG bytes differ and the
			// byte comparison against the server can tell the images apart.
			ImageIO.write(new BufferedImage(10 + pictures, 10, BufferedImage.TYPE_INT_RGB), "png", png);
			Uri uri = Uri.parse("content://media/external/images/media/" + pictures);
			// The shadow content resolver serves this file's bytes for the content URI named in
			// the gallery result.
			shadowOf(select.getContentResolver()).registerInputStream(uri, new FileInputStream(png));
			if (i == 0) {
				// The first item creates the ClipData and later items are appended to it, which
				// mimics a multi-select result.
				picked.setClipData(ClipData.newRawUri("", uri));
			} else {
				picked.getClipData().addItem(new ClipData.Item(uri));
			}
			files.add(png);
		}
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, picked);
		// Waiting for the selector to finish and the grid to lay out again lets callers count grid
		// children straight away.
		AppSupport.waitFor(() -> select.isFinishing() && !grid.isLayoutRequested());
		return files;
	}

	/** Types the text and taps send; waits for the thanks when thanks. */
	private void send(String text, boolean thanks) throws Exception {
		((EditText) question.findViewById(R.id.content)).setText(text);
		question.findViewById(R.id.ok).performClick();
		if (thanks) {
			AppSupport.waitFor(() -> "感谢您的反馈~".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void textAndPickedImagesGoOutInOnePostAndTheFormClears() throws Exception {
		List<File> files = pick(2);
		// Two pictures plus the add cell make three cells.
		assertEquals(3, grid.getChildCount());
		send(" 希望多一些英文儿歌 ", true);
		assertEquals("", ((EditText) question.findViewById(R.id.content)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());

		List<String> kept = AppSupport.server().lastFeedback();
		assertEquals(userId, kept.get(0));
		// The text is kept trimmed of its surrounding spaces. Items 2 and 3 are server paths of
		// the uploads, fetched back and compared byte for byte with the local files.
		assertEquals("希望多一些英文儿歌", kept.get(1));
		assertEquals(4, kept.size());
		for (int i = 0; i < 2; i++) {
			byte[] served = new URL("http://" + System.getProperty("easy.server") + kept.get(2 + i)).openStream().readAllBytes();
			assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), served);
		}
	}

	@Test
	public void blankTextIsRefusedAtMostFiveImagesAndANewFormStartsEmpty() throws Exception {
		List<String> before = AppSupport.server().lastFeedback();
		send("   ", false);
		assertEquals("不可为空哦~", ShadowToast.getTextOfLatestToast());
		// A blank text sends nothing, so the last kept feedback is unchanged.
		assertEquals(before, AppSupport.server().lastFeedback());

		pick(3);
		pick(3);
		// Two picks of three give six pictures, but the grid keeps five. Item 4 is then a picture
		// rather than the camera_default entry, so at the cap no add cell remains.
		assertEquals(5, grid.getAdapter().getCount());
		assertFalse(grid.getAdapter().getItem(4).equals("camera_default"));
		send("图片", true);
		// The seven kept values are the user id, the text and five image paths.
		assertEquals(7, AppSupport.server().lastFeedback().size());

		// after the send only the new picture is there, with the add cell
		pick(1);
		// Sending clears the form, so one new picture plus the add cell makes two items.
		assertEquals(2, grid.getAdapter().getCount());
	}
}
