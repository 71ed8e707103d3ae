package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Loads one piece of content from the server, from its disk store, or both, in the order the
 * ExcuteType gives. Content is parsed before it is stored, so the store never holds what could not
 * be read.
 */
public abstract class ContentProviderTemplateMethod<T> {

	public enum ExcuteType {
		/** The store first; the server when nothing is stored. */
		LOCAL_FIRST,
		/** The server, stored; no fallback. */
		REMOTE,
		/** The server, stored; the store when the server cannot be reached. */
		REMOTE_FIRST,
		/** The server, not stored, so later pages never replace the first one. */
		REMOTE_ONLY,
		/** Marks content that came from memory; loads as LOCAL_FIRST. */
		MEMORY
	}

	final SystemManagers systemManagers;

	public ContentProviderTemplateMethod(SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
	}

	protected abstract T parseContent(String content) throws DataParserException;

	protected abstract String getFileType();

	protected abstract void storeContent(String content) throws IOException;

	protected abstract String getContentFromInternet() throws HttpException;

	protected abstract String readContentFromStore() throws IOException;

	public T execute(ExcuteType excuteType) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		switch (excuteType) {
		case REMOTE:
			return loadRemote(true);
		case REMOTE_ONLY:
			return loadRemote(false);
		case REMOTE_FIRST:
			try {
				return loadRemote(true);
			} catch (HttpException | NetworkUnusableException e) {
				T local = loadLocal();
				if (local == null) {
					// With nothing usable stored the original network error is rethrown. A read or
					// parse error of the store itself escapes here instead.
					throw e;
				}
				return local;
			}
		// LOCAL_FIRST and MEMORY; the server is asked only when the store is blank.
		default:
			T local = loadLocal();
			return local != null ? local : loadRemote(true);
		}
	}

	private T loadLocal() throws IOException, DataParserException {
		String content = readContentFromStore();
		// Blank stored text counts as nothing stored instead of being parsed.
		return StringUtils.isBlank(content) ? null : parseContent(content);
	}

	private T loadRemote(boolean store) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// Checked before any request, so an offline device fails fast with an exception naming the
		// file type.
		if (!systemManagers.isNetworkAvailable()) {
			throw new NetworkUnusableException(getFileType());
		}
		String content = getContentFromInternet();
		// Parsing first means text that cannot be read throws here and never overwrites the stored
		// copy.
		T result = parseContent(content);
		if (store) {
			// A failing store throws after a good parse, so the caller gets the IOException, not
			// the result.
			storeContent(content);
		}
		return result;
	}
}
