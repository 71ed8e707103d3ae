/*
 * Holds the last PortalAll fetched from the API; queryPortalAll replaces it on each successful
 * call, using the caller's execute type to choose store or server order. A query that throws
 * leaves the previous value in place, and getPortalAll only reads what is held.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The portal's categories and apps, kept in memory once loaded.
 */
public class PortalAppsManager {
	final ZhiyueApi api;
	PortalAll portalAll;

	public PortalAppsManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Null until a load has succeeded.
	 */
	public PortalAll getPortalAll() {
		return portalAll;
	}

	public synchronized PortalAll queryPortalAll(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		portalAll = api.getPortalAll(excuteType);
		return portalAll;
	}
}
