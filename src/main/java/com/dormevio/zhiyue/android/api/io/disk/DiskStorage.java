package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A disk store of text: one file per key under the configured root.
 */
public class DiskStorage {
	final StorageConfig config;

	public DiskStorage(StorageConfig config) {
		this.config = config;
	}

	public void store(String key, String content) throws IOException {
		// The key is used as the file name directly under the root directory. Storing under a key
		// that already exists replaces the earlier content, because the stream truncates the file.
		OutputStream out = new FileOutputStream(new File(config.getRootDir(), key));
		try {
			// The text is written as UTF-8.
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public String read(String key) throws IOException {
		File file = new File(config.getRootDir(), key);
		// Only a missing file gives null. A file that exists but cannot be opened throws instead.
		if (!file.exists()) {
			return null;
		}
		return FileUtils.readText(new FileInputStream(file));
	}
}
