/*
 * Tests the settings screen, UpdatePersonalActivity, which settings() reaches from MyActivity by
 * tapping mySet once the name has loaded. The MyActivity is kept in the my field so a later
 * assertion can watch its name refresh. Renaming goes through UpdateResourceActivity, which the
 * test builds from the captured Intent. The test types a name and hands the result back to the
 * settings screen itself with receiveResult. Other tests cover the nickname rules and the cache
 * size display.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;


import com.milarix.easy.utils.Urlinterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePersonalActivityTest {

	private MyActivity my;

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	/** Opens the my page and from it the settings. */
	private UpdatePersonalActivity settings() throws Exception {
		my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// A non-empty name shows the user data has arrived before mySet is tapped.
		AppSupport.waitFor(() -> text(my, R.id.myName).length() > 0);
		my.findViewById(R.id.mySet).performClick();
		Intent next = AppSupport.waitForStart(my, UpdatePersonalActivity.class);
		return Robolectric.buildActivity(UpdatePersonalActivity.class, next).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** UpdateResourceActivity with the name typed, after a tap on ok. */
	private static UpdateResourceActivity submitName(Intent intent, String typed) {
		UpdateResourceActivity edit = Robolectric.buildActivity(UpdateResourceActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.content)).setText(typed);
		edit.findViewById(R.id.ok).performClick();
		return edit;
	}

	@Test
	public void renameRefreshesMyPageAndAboutFeedbackShareUpdateOpen() throws Exception {
		AppSupport.newUser();
		UpdatePersonalActivity settings = settings();
		settings.findViewById(R.id.nameLayout).performClick();
		// The name row starts its activity for a result, so its Intent is read from the shadow's
		// started-for-result record rather than through waitForStart.
		Intent editIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("绘声绘色", editIntent.getStringExtra("name"));
		UpdateResourceActivity edit = submitName(editIntent, "  小明 ");
		// Result code 1 is what the next line passes back to the settings screen together with the
		// edit screen's result Intent.
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(settings).receiveResult(editIntent, 1, shadowOf(edit).getResultIntent());
		AppSupport.waitFor(() -> text(my, R.id.myName).equals("小明"));
		assertEquals("修改成功~", ShadowToast.getTextOfLatestToast());
		assertTrue(AppSupport.callServer("/client/user").contains("\"name\":\"小明\""));

		settings.findViewById(R.id.aboutLayout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				AppSupport.waitForStart(settings, AboutActivity.class)).setup().get();
		assertEquals("绘声绘色", text(about, R.id.appName));
		assertEquals("版本号：V3.0.0", text(about, R.id.version));

		// feedback goes out for this parent, also after the rename
		settings.findViewById(R.id.questionLayout).performClick();
		Intent question = AppSupport.waitForStart(settings, MyQuestionActivity.class);
		// The server's user JSON must begin with the id that the feedback Intent carries, tying
		// the feedback to the logged-in user even after the rename.
		assertTrue(AppSupport.callServer("/client/user").startsWith("{\"id\":" + question.getStringExtra("id") + ","));

		settings.findViewById(R.id.friendLayout).performClick();
		assertEquals("绘声绘色 有家 有爱 有故事", AppSupport.sharedTitle(settings));
	}

	@Test
	public void nicknameIsTrimmedAndMustHaveOneToFiveCharacters() {
		// No user or settings screen is needed here: UpdateResourceActivity is built straight from
		// an Intent carrying the old name.
		Intent intent = new Intent().putExtra("name", "绘声绘色");
		// Three spaces trim to empty and "abcdef" has six characters, so both keep the screen open
		// with a toast. " abcde " trims to five characters and is accepted.
		assertFalse(submitName(intent, "   ").isFinishing());
		assertEquals("不可为空哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(submitName(intent, "abcdef").isFinishing());
		assertEquals("昵称不能多余5个字~", ShadowToast.getTextOfLatestToast());
		UpdateResourceActivity edit = submitName(intent, " abcde ");
		assertTrue(edit.isFinishing());
		assertEquals("abcde", shadowOf(edit).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void cacheSizeIsShownInWholeKilobytesAndClearingEmptiesIt() throws Exception {
		AppSupport.newUser();
		File cache = new File(Urlinterface.CacheDir);
		new File(cache, "covers").mkdirs();
		// 1536 + 2048 bytes is 3584, or 3.5 KB, and the screen must show "3 kb". The size is
		// therefore rounded down to whole kilobytes and includes the nested covers folder.
		Files.write(new File(cache, "a.jpg").toPath(), new byte[1536]);
		Files.write(new File(cache, "covers/b.jpg").toPath(), new byte[2048]);
		UpdatePersonalActivity settings = settings();
		assertEquals("3 kb", text(settings, R.id.clearSize));

		settings.findViewById(R.id.clearSizeLayout).performClick();
		AppSupport.waitFor(() -> "修改成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cache.isDirectory());
		// Clearing removes the contents but keeps the cache directory itself, and it sets
		// playerIng to the string "null".
		assertEquals(0, cache.list().length);
		assertEquals("null", PreferenceManager.getDefaultSharedPreferences(settings).getString("playerIng", ""));
	}
}
