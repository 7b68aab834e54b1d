/*
 * Checks that FileUtil.saveBitmap writes a JPEG into the device camera folder and returns its
 * path, returns "" when it cannot write, and recycles the bitmap either way. The test creates the
 * folder path on this machine and deletes everything it made in finally.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.milarix.easy.camera.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	private static Bitmap picture() {
		// An 8×6 red bitmap. Its width is checked after the file is decoded again.
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	/**
	 * Deletes depth-first, because a directory must be empty before File.delete can remove it.
	 */
	private static void delete(File f) {
		File[] inside = f.listFiles();
		if (inside != null) {
			for (File c : inside) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The camera folder is a fixed device path: the test makes it on this machine and removes what it made. */
	@Test
	public void savesAJpegInTheCameraFolderOrGivesEmpty() throws Exception {
		File dir = new File("/storage/emulated/0/DCIM/Camera");
		// The test refuses to run if the folder already exists, so the cleanup never touches files
		// it did not create.
		assertFalse("the test needs no camera folder on this machine", dir.exists());
		File made = dir;
		// Climbs to the highest missing ancestor, so deleting made in finally removes every
		// directory the test creates.
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		try {
			// a file where the folder should be: nothing can be written
			assertTrue(dir.getParentFile().mkdirs() || dir.getParentFile().isDirectory());
			// A plain file at the folder's path makes the save fail: the result is "", and the
			// bitmap is recycled all the same.
			assertTrue(dir.createNewFile());
			Bitmap b = picture();
			assertEquals("", FileUtil.saveBitmap(b));
			assertTrue(b.isRecycled());
			assertTrue(dir.delete());

			b = picture();
			File saved = new File(FileUtil.saveBitmap(b));
			assertEquals(dir, saved.getParentFile());
			assertTrue(saved.getName().endsWith(".jpg"));
			assertTrue(b.isRecycled());
			byte[] jpeg = Files.readAllBytes(saved.toPath());
			// A JPEG starts with the bytes FF D8, the start-of-image marker.
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
			assertEquals(8, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		} finally {
			delete(made);
		}
	}
}
