package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The startup and failure branches of SplashInitTask.
 */
public class SplashInitTaskTest extends AppTestBase {
	final List<String> hooks = new ArrayList<String>();

	SplashInitTask.Result run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SplashInitTask task = new SplashInitTask(activity, app()).setCallback(new SplashInitTask.Callback() {
			public void handle(SplashInitTask.Result result) {
			}

			public void doInBackgroundOnStartupSuccess() {
				hooks.add("after");
			}

			public void doInBackgroundBeforeAppStartup() {
				hooks.add("before");
			}

			public void doInBackgroundOnStartupFailed() {
				hooks.add("failed");
			}
		});
		task.execute();
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void subAppWithoutItsBuildFailsWithoutStartingUp() throws Exception {
		app().setAppId("101");
		SplashInitTask.Result result = run();
		assertNull(result.appStartup);
		assertNull(result.e);
		assertNull(result.appClips);
		assertEquals("[before, failed, after]", hooks.toString());
	}

	@Test
	public void portalAppStartsUpWithoutABuild() throws Exception {
		app().setAppId("100");
		server.list("apps").add(server.find("apps", "id", "101"));
		server.find("apps", "id", "101").put("id", "100");
		SplashInitTask.Result result = run();
		assertNotNull(result.appStartup);
		assertEquals(5, result.appClips.size());
		assertEquals("[before, after]", hooks.toString());
	}

	@Test
	public void startupErrorIsKept() throws Exception {
		app().setAppId("100");
		serverDown();
		SplashInitTask.Result result = run();
		assertNull(result.appStartup);
		assertNotNull(result.e);
	}
}
