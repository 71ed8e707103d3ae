package com.dormevio.zhiyue.android.api.io.disk.config;

import java.io.File;

/**
 * Where a disk store keeps its files, and how many it keeps (0: no limit).
 */
public interface StorageConfig {
	/**
	 * Each key becomes a file name directly inside this directory.
	 */
	File getRootDir();

	int getMaxItems();
}
