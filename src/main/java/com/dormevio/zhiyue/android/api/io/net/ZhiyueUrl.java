package com.dormevio.zhiyue.android.api.io.net;

/**
 * Builds the server's request URLs.
 */
public class ZhiyueUrl {

	/**
	 * The server's address: the system property zhiyue.server, else this machine.
	 */
	public static String getServer() {
		return System.getProperty("zhiyue.server", "http://127.0.0.1:8080");
	}

	public static String genPortalAllUrl() {
		return getServer() + "/portal/all";
	}

	/**
	 * The image with this id scaled to width x height; 0 keeps its own size.
	 */
	public static String genImageUrl0(String imageId, int width, int height) {
		return getServer() + "/img/" + imageId + "?w=" + width + "&h=" + height;
	}
}
