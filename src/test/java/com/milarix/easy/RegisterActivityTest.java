/*
 * Tests registration. From the login screen, a valid phone and password register, log in, save the
 * credentials in preferences, and close both screens to open the tabs. Invalid inputs are refused
 * by checks in a fixed order, each with its own toast, and an already registered phone is refused
 * after the server answers. Helpers for phones, accounts and the form come from LoginActivityTest.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void registerFromLoginLogsInClosesLoginAndOpensTheTabs() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent open = AppSupport.waitForStart(login, RegisterActivity.class);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();

		String phone = LoginActivityTest.newPhone();
		LoginActivityTest.fill(register, phone, "Abc1234");
		register.findViewById(R.id.register).performClick();
		AppSupport.waitForStart(register, MoreTabActivity.class);
		// Registration must finish both itself and the login screen that opened it.
		assertTrue(register.isFinishing());
		assertTrue(login.isFinishing());
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(register);
		assertEquals(phone, spf.getString("phone", ""));
		assertEquals("Abc1234", spf.getString("pwd", ""));
		// The default of true makes the assertion require a stored false.
		assertFalse(spf.getBoolean("temporary", true));
		assertTrue(LoginActivityTest.currentUser().contains("\"username\":\"" + phone + "\""));
	}

	@Test
	public void checksRunInOrderAndATakenPhoneIsRefused() throws Exception {
		String taken = LoginActivityTest.newAccount("abc123");
		// Each case passes every earlier check and fails exactly one: a ten-digit phone, then an
		// empty, a three-character and a space-containing password. A toast from the wrong check
		// would therefore fail the case.
		String[][] cases = {
				{ "1380000000", "abc123", "手机格式不正确" },
				{ taken, "", "密码不能为空" },
				{ taken, "a1!", "密码不能少于6位" },
				{ taken, "abc 123", "密码只能为大小写字母与数字" } };
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		for (String[] c : cases) {
			LoginActivityTest.fill(register, c[0], c[1]);
			register.findViewById(R.id.register).performClick();
			// These toasts are read right after the click with no wait, so the checks must run
			// before any request.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		LoginActivityTest.fill(register, taken, "xyz789");
		register.findViewById(R.id.register).performClick();
		// The server's refusal arrives later, hence waitToast here.
		AppSupport.waitToast("手机号码已存在..");
		// A refused registration starts nothing and keeps the screen open.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(register.isFinishing());
	}
}
