/*
 * Covers the welcome screen's start-up paths, each ending in the Intent for MoreTabActivity. The
 * first is a first run with "frist" unset. The second is a first run whose server goes down after
 * the guest has logged in. The third is a later run with "frist" already false.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		AppSupport.backend();
	}

	@Test
	public void firstRunRegistersGuestLogsInAndOpensTheTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppSupport.waitForStart(welcome, MoreTabActivity.class);

		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(welcome);
		// After a first run, "frist" is false, the password is "123456" and the phone equals the
		// stored uuid. The "-" default keeps a missing uuid from matching a missing phone's "".
		assertFalse(spf.getBoolean("frist", true));
		assertEquals("123456", spf.getString("pwd", ""));
		assertEquals(spf.getString("uuid", "-"), spf.getString("phone", ""));
		// logged in, with the default baby
		assertTrue(LoginActivityTest.currentUser().contains("\"name\":\"绘声绘色\""));
	}

	@Test
	public void aFailedBabyCreationStillOpensTheTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		SharedPreferences cookies = welcome.getSharedPreferences("cookies", Context.MODE_PRIVATE);
		// A non-empty cookies preference file marks the login as done, so the server goes down
		// between that login and the next request.
		AppSupport.waitFor(() -> !cookies.getAll().isEmpty()); // the guest logged in: the baby comes next
		AppSupport.serverDown();
		try {
			AppSupport.waitForStart(welcome, MoreTabActivity.class);
		} finally {
			// This runs in finally so that a failed wait does not leave the server down for later
			// tests.
			AppSupport.serverUp();
		}
		// Without the default baby's name the baby was never created, yet the tabs still opened.
		assertFalse(LoginActivityTest.currentUser().contains("绘声绘色"));
	}

	@Test
	public void laterRunOpensTheTabsWithoutRegistering() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("frist", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppSupport.waitForStart(welcome, MoreTabActivity.class);
		// An empty uuid shows the guest registration step was skipped.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome).getString("uuid", "").isEmpty());
	}
}
