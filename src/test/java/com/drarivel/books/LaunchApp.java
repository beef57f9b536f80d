package com.drarivel.books;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app's launcher under Robolectric (its JUnit runner builds the sandbox),
 * with the replacement server up; screenshots (native graphics) go to target/screenshots.
 * Under mvn test the same test runs in the default graphics mode, so all tests share one sandbox.
 */
public final class LaunchApp {
	public static void main(String[] args) {
		// This must be set before runClasses, because Robolectric reads it when it builds the
		// sandbox.
		System.setProperty("robolectric.graphicsMode", "NATIVE");
		Result r = JUnitCore.runClasses(LaunchAppTest.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.out.println("LaunchApp: " + (r.wasSuccessful() ? "ok" : "failed"));
		// The exit status is 0 only when every test passed and 1 otherwise, so scripts can check
		// it.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
