/*
 * Tests the personal page with a new user made before each test. open waits until the played and
 * favourite counts reach the given values and the baby name has loaded, since all three come from
 * the server. The first test records plays and a favourite on the server, then checks the two
 * grids and switching between them, a tap starting the player with the played list, and settings
 * receiving the user. The second test runs the avatar flow across screens: a picked 60x40 photo is
 * cropped to 40x40, returned to the page, uploaded, and loaded back.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milarix.easy.crop.Crop;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.UserPojo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	private MyActivity my;

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		AppSupport.newUser();
	}

	private void open(String played, String favourites) throws Exception {
		my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The counts are compared as text, and the name only needs to be non-empty.
		AppSupport.waitFor(() -> text(R.id.playerNumber).equals(played) && text(R.id.collectNumber).equals(favourites)
				&& text(R.id.myName).length() > 0);
	}

	private String text(int id) {
		return ((TextView) my.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void showsBabyAndPlayedAndFavouriteGridsAndTapPlays() throws Exception {
		// Two plays and one favourite are recorded before the page opens, which gives the counts 2
		// and 1.
		AppSupport.callServer("/client/playAudio/53");
		AppSupport.callServer("/client/playAudio/54");
		AppSupport.callServer("/client/favoriteAudio/53");
		open("2", "1");
		assertEquals("绘声绘色", text(R.id.myName));
		View played = my.findViewById(R.id.playerItemLayout), favourites = my.findViewById(R.id.collectItemLayout);
		// The played grid shows first and the favourites stay hidden; each tab tap hides the other
		// grid.
		assertEquals(Arrays.asList("小兔子乖乖", "两只老虎"), AppSupport.texts(played));
		assertEquals(View.GONE, favourites.getVisibility());

		my.findViewById(R.id.collectLayout).performClick();
		assertEquals(View.GONE, played.getVisibility());
		assertEquals(Arrays.asList("两只老虎"), AppSupport.texts(favourites));

		my.findViewById(R.id.playerLayout).performClick();
		// Tapping the first played item starts the player at index 0 with the whole played list of
		// 2.
		played.findViewById(R.id.layout).performClick();
		Intent music = AppSupport.waitForStart(my, MusicActivity.class);
		assertEquals(0, music.getIntExtra("index", -1));
		List<MusicPojo> list = (List<MusicPojo>) music.getSerializableExtra("list");
		assertEquals(2, list.size());
		assertEquals("小兔子乖乖", list.get(0).getTitle());

		my.findViewById(R.id.mySet).performClick();
		Intent settings = AppSupport.waitForStart(my, UpdatePersonalActivity.class);
		assertEquals("绘声绘色", ((UserPojo) settings.getSerializableExtra("pojo")).getBabyName());
	}

	@Test
	public void avatarIsPickedCroppedToASquareUploadedAndShown() throws Exception {
		open("0", "0");
		my.findViewById(R.id.headImg).performClick();
		Intent selectIntent = AppSupport.waitForStart(my, SelectPhotoActivity.class);
		assertTrue(selectIntent.getBooleanExtra("type", false));
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, selectIntent).setup().get();
		select.findViewById(R.id.album).performClick();
		// The gallery request is captured here so the test can answer it by hand.
		Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;

		// the gallery answers with a 60x40 picture
		File png = new File(select.getCacheDir(), "photo.png");
		// A 60x40 PNG is written and registered under a content URI, so the screen's content
		// resolver reads it as the picked photo.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(select.getContentResolver()).registerInputStream(photo, new FileInputStream(png));
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		// The select screen finishes once cropping is done, and its result carries the output
		// file.
		AppSupport.waitFor(() -> select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		BufferedImage square = ImageIO.read(new File(Crop.getOutput(result).getPath()));
		// The square takes the shorter edge, so 60x40 gives 40x40.
		assertEquals(Arrays.asList(40, 40), Arrays.asList(square.getWidth(), square.getHeight()));

		// uploaded, then the baby's avatar is loaded from the server: the 40x40 square
		shadowOf(my).receiveResult(selectIntent, Activity.RESULT_OK, result);
		ImageView head = (ImageView) my.findViewById(R.id.headImg);
		// The shadow bitmap's description carries its size, which proves the 40x40 square came
		// back.
		AppSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && shadowOf(
				((BitmapDrawable) head.getDrawable()).getBitmap()).getDescription().contains("width 40 and height 40"));
		// The server's user record now points the avatar at an uploaded file.
		assertTrue(AppSupport.callServer("/client/user").contains("\"avatar\":\"/files/upload/avatar-"));
	}
}
