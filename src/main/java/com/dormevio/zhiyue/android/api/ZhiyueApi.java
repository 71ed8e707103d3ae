package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.disk.DiskStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The server's content for the model: requests go through the service, and cached content through
 * a disk store under the app cache dir in the order the ExcuteType gives.
 */
public class ZhiyueApi {
	final ZhiyueService zhiyueService;
	final SystemManagers systemManagers;

	public ZhiyueApi(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.zhiyueService = zhiyueService;
		this.systemManagers = systemManagers;
	}

	public PortalAll getPortalAll(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return load(excuteType, "portal", "all", PortalAll.class, new Fetcher() {
			@Override
			public String fetch() throws HttpException {
				return zhiyueService.getPortalAllContent();
			}
		});
	}

	interface Fetcher {
		String fetch() throws HttpException;
	}

	/**
	 * Loads the content that fetcher gets, stored as file key in the folder dir.
	 */
	<T> T load(ContentProviderTemplateMethod.ExcuteType excuteType, final String dir, final String key,
			final Class<T> cls, final Fetcher fetcher) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		final DiskStorage storage = new DiskStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File file = new File(systemManagers.getAppCacheDir(), dir);
				file.mkdirs();
				return file;
			}

			@Override
			public int getMaxItems() {
				return 0;
			}
		});
		return new ContentProviderTemplateMethod<T>(systemManagers) {
			@Override
			protected T parseContent(String content) throws DataParserException {
				return JsonParser.getValueEx(content, cls);
			}

			@Override
			protected String getFileType() {
				return dir + "-" + key;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(key, content);
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				return fetcher.fetch();
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(key);
			}
		}.execute(excuteType);
	}
}
