/*
 * Tests the login screen and logout against the test backend, checking the outcome in default
 * SharedPreferences and by asking the server which account the app's cookies belong to. newAccount
 * registers a user on the server only, with no session on this device, so any session comes from
 * the login under test, and currentUser shows which account that session holds. The tests cover
 * phone-and-password login, input checks in a fixed order and a wrong password, the clear buttons,
 * a guest login reused across launches, wx login, and logout from settings stopping the music.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.milarix.easy.base.BaseApplication;
import com.milarix.easy.domain.UserPojo;
import com.milarix.easy.http.OkHttpClientFactory;

import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The app's default preferences, where the login flows store their state; each test reads them
	 * afterwards.
	 */
	private SharedPreferences spf;

	@Before
	public void setUp() {
		AppSupport.backend();
		spf = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A phone number no account has yet. */
	static String newPhone() {
		// Always 11 digits: "13" followed by a nine-digit number from 100000000 to 999999999, so
		// nextInt returning 23 gives 13100000023.
		return "13" + (100000000 + new Random().nextInt(900000000));
	}

	/** An account made earlier (say on another device): only /parents/save, no session here. */
	static String newAccount(String pwd) throws Exception {
		String phone = newPhone();
		JSONObject user = new JSONObject().put("username", phone).put("password", pwd);
		// The reply is not read; the account exists only on the server.
		OkHttpClientFactory.getDefault(RuntimeEnvironment.getApplication())
				.postJson("http://203.0.113.10/parents/save", user.toString());
		return phone;
	}

	/** The reply of /client/user with the app's own cookies. */
	static String currentUser() throws Exception {
		// Uses the app's own client, so its cookies carry whatever session the login left behind.
		return OkHttpClientFactory.getDefault(RuntimeEnvironment.getApplication())
				.postJson("http://203.0.113.10/client/user", "{}");
	}

	/**
	 * Works on any activity whose layout has phone and pwd fields.
	 */
	static void fill(android.app.Activity screen, String phone, String pwd) {
		((EditText) screen.findViewById(R.id.phone)).setText(phone);
		((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
	}

	private LoginActivity login(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, phone, pwd);
		login.findViewById(R.id.Login).performClick();
		return login;
	}

	@Test
	public void phoneAndPasswordLoginOpensTheTabs() throws Exception {
		String phone = newAccount("abc123");
		LoginActivity login = login(phone, "abc123");
		AppSupport.waitForStart(login, MoreTabActivity.class);
		// A successful login finishes the login screen, stores the phone and the login type, and
		// the server then reports the session's username as this phone.
		assertTrue(login.isFinishing());
		assertEquals(phone, spf.getString("phone", ""));
		assertEquals("phone", spf.getString("loginType", ""));
		assertTrue(currentUser().contains("\"username\":\"" + phone + "\""));
	}

	@Test
	public void checksRunInOrderAndAWrongPasswordIsRefused() throws Exception {
		String phone = newAccount("abc123");
		// Each row gives the phone, the password and the expected toast. Each row breaks the next
		// check in order: a bad phone with an empty password still reports the phone, then a blank
		// password, then 3 characters under the minimum of 6, then 6 characters with a "!" that is
		// neither a letter nor a digit.
		String[][] cases = {
				{ "12345678901", "", "手机格式不正确" },
				{ phone, " ", "密码不能为空" },
				{ phone, "ab!", "密码不能少于6位" },
				{ phone, "abc12!", "密码只能为大小写字母与数字" } };
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (String[] c : cases) {
			fill(login, c[0], c[1]);
			login.findViewById(R.id.Login).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Valid in form but one character away from the stored password, so only the server can
		// refuse it.
		fill(login, phone, "abc124");
		login.findViewById(R.id.Login).performClick();
		AppSupport.waitToast("对不起，找不到这个用户名或者密码！");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login stores nothing and starts no screen.
		assertEquals("", spf.getString("phone", ""));
	}

	@Test
	public void clearButtonsShowWithTextAndEmptyTheirField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, "13800000000", "abc123");
		// Each pair holds a field id and the id of its clear button.
		for (int[] ids : new int[][] { { R.id.phone, R.id.phoneClear }, { R.id.pwd, R.id.pwdClear } }) {
			View clear = login.findViewById(ids[1]);
			assertEquals(View.VISIBLE, clear.getVisibility());
			clear.performClick();
			assertEquals("", ((EditText) login.findViewById(ids[0])).getText().toString());
			assertEquals(View.GONE, clear.getVisibility());
		}
	}

	@Test
	public void lookRegistersAGuestOnceThenLogsInAsIt() throws Exception {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.look).performClick();
		AppSupport.waitForStart(first, MoreTabActivity.class);
		String uuid = spf.getString("uuid", "");
		assertFalse(uuid.isEmpty());
		// A guest gets the fixed password and the temporary flag.
		assertEquals("123456", spf.getString("pwd", ""));
		assertTrue(spf.getBoolean("temporary", false));

		// The stored phone is emptied so the second tap has to go through guest login again; it
		// reuses the saved uuid instead of registering anew, and stores that uuid as the phone.
		spf.edit().putString("phone", "").commit();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.look).performClick();
		AppSupport.waitForStart(again, MoreTabActivity.class);
		assertEquals(uuid, spf.getString("uuid", ""));
		assertEquals(uuid, spf.getString("phone", ""));
	}

	@Test
	public void weChatLoginSignsInThroughTheServerAndOpensTheTabs() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_wx).performClick();
		AppSupport.waitForStart(login, MoreTabActivity.class);
		assertEquals("wx", spf.getString("loginType", ""));
		// The wx flow stores its login type and the server's login endpoint, and the server's
		// username for this user is "wx_" followed by the stored openid.
		assertEquals("http://203.0.113.10/sign/weixinLogin", spf.getString("httpURL", ""));
		String openid = spf.getString("openid", "");
		assertFalse(openid.isEmpty() || spf.getString("access_token", "").isEmpty());
		assertTrue(currentUser().contains("\"username\":\"wx_" + openid + "\""));
	}

	@Test
	public void logoutFromSettingsClearsThePhoneStopsTheMusicAndOpensLogin() throws Exception {
		String phone = newAccount("abc123");
		AppSupport.waitForStart(login(phone, "abc123"), MoreTabActivity.class);
		// a song playing, as a player screen starts it
		Intent play = new Intent("com.milarix.easy.music.MusicService");
		play.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		play.putExtra("playstate", 1).putExtra("id", "7").putExtra("url", "http://203.0.113.10/files/a.mp3");
		// The music service is started directly, as a player screen would start it; app.getTime()
		// rising above 0 shows that playback is counting.
		RuntimeEnvironment.getApplication().startService(play);
		final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		AppSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getTime() > 0;
			}
		});

		UserPojo user = new UserPojo();
		user.setBabyName("绘声绘色");
		// Settings is opened with a user pojo, as the personal page passes one; only the baby name
		// is set.
		Intent open = new Intent().putExtra("pojo", user);
		UpdatePersonalActivity settings = Robolectric.buildActivity(UpdatePersonalActivity.class, open).setup().get();
		settings.findViewById(R.id.exit).performClick();
		AppSupport.waitForStart(settings, LoginActivity.class);
		// Runs pending service work so that the stop has reached the music service before state is
		// checked.
		AppSupport.runServices();
		assertTrue(settings.isFinishing());
		// The "-" defaults make sure the keys were written as empty strings rather than simply
		// left missing.
		assertEquals("", spf.getString("phone", "-"));
		assertEquals("", spf.getString("playerIng", "-"));
		assertEquals(0, app.getTime());
	}
}
