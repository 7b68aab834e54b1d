/*
 * Runs the forgotten-password flow against the test backend: an account registered with one
 * password is reset to another through ForgetActivity, which toasts and finishes, and the new
 * password then logs in. A phone with no account gets a refusal toast, and the screen stays open.
 */
package com.milarix.easy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void newPasswordIsSetAndLogsIn() throws Exception {
		// Registers a fresh phone with the old password, so the reset has an account to change.
		String phone = LoginActivityTest.newAccount("old123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		Intent open = AppSupport.waitForStart(login, ForgetActivity.class);
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, open).setup().get();

		// Fills the phone and the new password into the reset form with the same helper the login
		// screen uses.
		LoginActivityTest.fill(forget, phone, "new456");
		forget.findViewById(R.id.reset).performClick();
		AppSupport.waitToast("密码修改成功~");
		// A successful reset finishes the screen, returning the user to login.
		assertTrue(forget.isFinishing());

		LoginActivityTest.fill(login, phone, "new456");
		login.findViewById(R.id.Login).performClick();
		// Reaching the tabs screen proves the new password was accepted.
		AppSupport.waitForStart(login, MoreTabActivity.class);
	}

	@Test
	public void anUnknownPhoneIsRefused() throws Exception {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		LoginActivityTest.fill(forget, LoginActivityTest.newPhone(), "abc123");
		forget.findViewById(R.id.reset).performClick();
		AppSupport.waitToast("找不到这个用户");
		// A failed reset leaves the screen open for another try.
		assertFalse(forget.isFinishing());
	}
}
