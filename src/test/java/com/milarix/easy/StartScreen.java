/*
 * Opens the start screen the way a user reaches it. WelcomeActivity is set up after
 * AppSupport.backend(), and the Intent it starts for MoreTabActivity is used to build that
 * activity visibly. The main looper then runs so the tab content can load, and every text under
 * the decor view is printed. Nothing is asserted, so only an exception fails the run.
 */
package com.milarix.easy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Run by Start: WelcomeActivity, followed to MoreTabActivity; prints its texts and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void launch() throws Exception {
		AppSupport.backend();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = AppSupport.waitForStart(welcome, MoreTabActivity.class);
		MoreTabActivity tabs = Robolectric.buildActivity(MoreTabActivity.class, next).setup().visible().get();
		// Each round sleeps 50 ms of real time so other threads can post back, then advances the
		// main looper 100 ms so those callbacks run; 30 rounds give about 1.5 s real and 3 s
		// looper time.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = tabs.getWindow().getDecorView();
		System.out.println("MoreTabActivity shows:");
		for (String text : AppSupport.texts(root)) {
			System.out.println("  " + text);
		}
		// The PNG is drawn and written only when the robolectric.graphicsMode property names
		// NATIVE; in any other mode this block is skipped.
		if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// a first frame starts the images' fade-in (Fresco), the shot is a frame after it
			root.draw(new android.graphics.Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			root.draw(new android.graphics.Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getAbsolutePath());
		}
	}
}
