package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpException;

/**
 * The app's HTTP client: each request carries the current app id and answers JSON text.
 */
public class ZhiyueService {
	final String appId;

	public ZhiyueService(String appId) {
		this.appId = appId;
	}

	public String getPortalAllContent() throws HttpException {
		return get(ZhiyueUrl.genPortalAllUrl());
	}

	String get(String url) throws HttpException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url
					+ (url.indexOf('?') < 0 ? "?" : "&") + "appId="
					+ URLEncoder.encode(appId, "UTF-8")).openConnection();
			return read(connection);
		} catch (IOException e) {
			throw new HttpException(url + ": " + e.getMessage(), e);
		}
	}

	private static String read(HttpURLConnection connection) throws IOException, HttpException {
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + code);
			}
			return FileUtils.readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
