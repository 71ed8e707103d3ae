package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

/**
 * The disk store of the users' follow lists, one file per user id.
 */
public class UserFollowStorage extends DiskStorage {

	/**
	 * Stores and reads exactly as DiskStorage does; the user id is the key.
	 */
	public UserFollowStorage(StorageConfig config) {
		super(config);
	}
}
