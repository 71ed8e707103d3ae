/*
 * Command-line entry point. It runs only LaunchRunner.launch through JUnitCore, prints each
 * failure's stack trace to stderr and a summary line to stdout, and exits with 0 on success or 1
 * otherwise.
 */
package com.dormevio.zhiyue.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app: runs LaunchRunner under Robolectric through JUnit's API. */
public class LaunchMain {
	public static void main(String[] args) {
		// Running the method through a JUnit Request lets its RobolectricTestRunner set up the
		// Android environment that launch needs.
		Result result = new JUnitCore().run(Request.method(LaunchRunner.class, "launch"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.out.println("[launch] ok=" + result.wasSuccessful() + " in " + result.getRunTime() + " ms");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
