/*
 * Checks how each ExcuteType uses the local store when fetching the portal list: which modes read
 * the store, which write it, and which fall back to it when the server cannot be reached. Each
 * call builds a new ZhiyueApi, so only the store and the server data carry over between calls. The
 * server starts with three categories, and addCategory adds a fourth.
 */
package com.dormevio.zhiyue.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;

import java.util.List;

import org.apache.http.HttpException;
import org.junit.Test;

/**
 * The cache modes of ContentProviderTemplateMethod, through the portal request.
 */
public class ZhiyueApiCacheTest extends AppTestBase {

	/**
	 * A new api for each call, so no result can come from a field of a shared api object.
	 */
	ZhiyueApi api() {
		return new ZhiyueApi(new ZhiyueService("100", "test-device"), app().getSystemManager());
	}

	/**
	 * The double cast lets a string be added to the server's list whatever its declared element
	 * type.
	 */
	@SuppressWarnings("unchecked")
	void addCategory(String name) {
		((List<Object>) (List<?>) server.list("categories")).add(name);
	}

	@Test
	public void localFirstReadsTheStoreOnceSomethingIsStored() throws Exception {
		// Nothing is stored yet, so LOCAL_FIRST asks the server and stores its 3 items.
		assertEquals(3, api().getPortalAll(ExcuteType.LOCAL_FIRST).size());
		addCategory("新");
		// The fourth category is on the server, but the 3 stored items are returned.
		assertEquals(3, api().getPortalAll(ExcuteType.LOCAL_FIRST).size());
		// REMOTE fetches 4 and overwrites the store, which LOCAL_FIRST then reads.
		assertEquals(4, api().getPortalAll(ExcuteType.REMOTE).size());
		assertEquals(4, api().getPortalAll(ExcuteType.LOCAL_FIRST).size());
	}

	@Test
	public void remoteOnlyLeavesTheStoreAlone() throws Exception {
		api().getPortalAll(ExcuteType.REMOTE);
		addCategory("新");
		// REMOTE_ONLY sees the server's 4 but does not write them, so the store keeps the 3 from
		// the first call.
		assertEquals(4, api().getPortalAll(ExcuteType.REMOTE_ONLY).size());
		assertEquals(3, api().getPortalAll(ExcuteType.LOCAL_FIRST).size());
	}

	@Test
	public void remoteFirstFallsBackToTheStoreAndRemoteDoesNot() throws Exception {
		api().getPortalAll(ExcuteType.REMOTE_FIRST);
		// From here on every request fails to connect.
		serverDown();
		// REMOTE_FIRST's request fails, so it returns the 3 stored by the first call.
		assertEquals(3, api().getPortalAll(ExcuteType.REMOTE_FIRST).size());
		try {
			api().getPortalAll(ExcuteType.REMOTE);
			fail("REMOTE must not fall back");
		} catch (HttpException expected) {
		}
	}

	@Test(expected = HttpException.class)
	public void remoteFirstWithNothingStoredFails() throws Exception {
		// With an empty store there is nothing to fall back to, so the connection error is thrown.
		serverDown();
		api().getPortalAll(ExcuteType.REMOTE_FIRST);
	}
}
