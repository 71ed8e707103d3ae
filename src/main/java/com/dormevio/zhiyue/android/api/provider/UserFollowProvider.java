/*
 * Loads and caches one user's follow list and passes follow and unfollow actions to ZhiyueService.
 * The constructor builds a UserFollowStorage whose root is a "uf" folder under the app cache
 * directory. getUserFollowMetaList wraps the service, the meta parser and that storage in a
 * ContentProviderTemplateMethod, so fetching, saving, reading and parsing all use the same userId
 * key.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserFollowStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class UserFollowProvider {

	private UserFollowStorage storage;
	private ZhiyueService zhiyueService;
	private SystemManagers systemManagers;

	public UserFollowProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The StorageConfig is anonymous, so getRootDir is asked for the folder each time and
		// makes the folder if it has been deleted since.
		storage = new UserFollowStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File file = new File(systemManagers.getAppCacheDir(), "uf");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			}

			@Override
			public int getMaxItems() {
				return 0;
			}

		});

	}

	/**
	 * Writes under the same userId key that the template's readContentFromStore reads, so content
	 * stored here is what a later cached read returns.
	 */
	public void store(String userId, String content) throws IOException {
		storage.store(userId, content);
	}

	public List<UserFollowMeta> getUserFollowMetaList(final String userId, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// execute chooses among these hooks according to excuteType; each hook only fetches,
		// saves, reads or parses raw content for this userId.
		return new ContentProviderTemplateMethod<List<UserFollowMeta>>(systemManagers) {

			@Override
			protected List<UserFollowMeta> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toUserFollowMetaList(content);
			}

			@Override
			protected String getFileType() {
				// For example, userId "42" gives the file type "uf-42".
				return "uf-" + userId;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(userId, content);
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getUserFollowsContent(userId);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(userId);
			}

		}.execute(excuteType);
	}

	/**
	 * Calls the service directly; nothing is cached or stored locally.
	 */
	public ActionMessage userFollow(String type, String followedUserId) throws DataParserException, HttpException {
		return zhiyueService.userFollow(type, followedUserId);
	}

	public ActionMessage userUnFollow(String type, String followedUserId) throws DataParserException, HttpException {
		return zhiyueService.userUnFollow(type, followedUserId);
	}
}
