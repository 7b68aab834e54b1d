/*
 * Tests renewal when the played list's first request has no session. With saved phone or WeChat
 * login values, the app logs in again and reruns the task, which then shows the empty prompt
 * without opening another screen. With no saved values, or with a password the server refuses, it
 * opens LoginActivity instead. spf is the default preferences that hold these values; they are
 * written with commit so they are in place before the activity starts.
 */
package com.milarix.easy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity.startLogin: the app keeps what it saved at login but has no live session (a fresh
 * install of its settings, no cookie), so the played list's first request gets the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {

	private SharedPreferences spf;

	@Before
	public void setUp() {
		AppSupport.backend();
		spf = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the played list and waits until its task has run again and shown the empty prompt. */
	private MyPlayerActivity playedListRenewed() throws Exception {
		final MyPlayerActivity played = Robolectric.buildActivity(MyPlayerActivity.class).setup().get();
		AppSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return played.findViewById(R.id.prompt).getVisibility() == View.VISIBLE;
			}
		});
		// Nothing started means the login screen was never opened.
		assertNull(shadowOf(played).getNextStartedActivity());
		return played;
	}

	@Test
	public void sessionReplyLogsInWithSavedPhoneAndRerunsTheTask() throws Exception {
		String phone = LoginActivityTest.newAccount("abc123");
		// loginType "phone" makes renewal use the saved phone and password.
		spf.edit().putString("phone", phone).putString("pwd", "abc123").putString("loginType", "phone").commit();
		playedListRenewed();
		assertTrue(LoginActivityTest.currentUser().contains("\"username\":\"" + phone + "\""));
	}

	@Test
	public void sessionReplyLogsInWithSavedWeChatValues() throws Exception {
		String openid = UUID.randomUUID().toString();
		// The "wx" type uses the saved token, openid and URL. The server names the user "wx_" plus
		// the openid, so a random openid keeps test accounts apart.
		spf.edit().putString("access_token", "t1").putString("openid", openid).putString("loginType", "wx")
				.putString("httpURL", "http://203.0.113.10/sign/weixinLogin").commit();
		playedListRenewed();
		assertTrue(LoginActivityTest.currentUser().contains("\"username\":\"wx_" + openid + "\""));
	}

	@Test
	public void withoutSavedValuesOrWhenRefusedItOpensLogin() throws Exception {
		MyPlayerActivity played = Robolectric.buildActivity(MyPlayerActivity.class).setup().get();
		// With no saved values, the login screen opens at once.
		AppSupport.waitForStart(played, LoginActivity.class);

		String phone = LoginActivityTest.newAccount("abc123");
		// A wrong saved password is refused, so login opens and the prompt stays hidden.
		spf.edit().putString("phone", phone).putString("pwd", "abc999").putString("loginType", "phone").commit();
		played = Robolectric.buildActivity(MyPlayerActivity.class).setup().get();
		AppSupport.waitForStart(played, LoginActivity.class);
		assertTrue(played.findViewById(R.id.prompt).getVisibility() != View.VISIBLE);
	}
}
