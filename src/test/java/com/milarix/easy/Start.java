/*
 * Runs the app outside the tests. It starts the backend replacement on a free port, publishes its
 * address in the easy.server property for the app and helpers, and runs StartScreen through JUnit
 * with Robolectric as the device. Native graphics is turned on only on 64-bit x86. Failures are
 * printed, the server is stopped, and the exit code reports success.
 */
package com.milarix.easy;

import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs the backend replacement from stubs/ on this machine and, with Robolectric
 * as the device, launches the app (StartScreen). Not a test: it asserts nothing.
 */
public class Start {

	public static void main(String[] args) {
		// Port 0 lets the system choose a free port, which is read back with port().
		BackendServer server = BackendServer.start(0);
		System.setProperty("easy.server", "127.0.0.1:" + server.port());
		System.out.println("backend replacement on 127.0.0.1:" + server.port());
		String arch = System.getProperty("os.arch");
		if (arch.equals("amd64") || arch.equals("x86_64")) {
			System.setProperty("robolectric.graphicsMode", "NATIVE");
		} else {
			System.out.println("Robolectric has no native graphics library on " + arch
					+ ": no screenshot, the screen's texts only");
		}
		Result result = new JUnitCore().run(StartScreen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
