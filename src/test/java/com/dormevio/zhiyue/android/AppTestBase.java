package com.dormevio.zhiyue.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.service.HomeKeyEventBroadCastReceiver;
import com.dormevio.zhiyue.server.StubServer;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the stand-in server, reset to its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	/** The home-key receiver a main frame registers is static: it goes with the test's app. */
	@After
	public void unregisterHomeKey() {
		HomeKeyEventBroadCastReceiver.unresister(app());
	}

	/** Logs this device in as the user on the server and reloads the current app's user. */
	protected void loginAs(String userId) throws Exception {
		// Devices map a device id to a user id; the remote query is what makes the app read the
		// new mapping.
		server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
		app().getZhiyueModel().getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, true,
				false);
	}

	protected Map<String, Object> user(String userId) {
		return server.find("users", "userId", userId);
	}

	protected ZhiyueApplication app() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	/** Points the app at a loopback port where nothing answers. */
	protected static void serverDown() throws Exception {
		// Port 0 gets a free port from the system; closing the socket at once leaves that port
		// with no listener.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// The address is process-wide and stays set: a test that needs the server again saves and
		// restores the property itself.
		System.setProperty("zhiyue.server", "http://127.0.0.1:" + socket.getLocalPort());
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Work on other threads posts back to the main looper, so each round idles it before
			// checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
