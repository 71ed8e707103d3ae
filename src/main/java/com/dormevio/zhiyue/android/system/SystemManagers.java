package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The device services the app reads: screen metrics, dimensions, the cache folder and the network
 * state.
 */
public class SystemManagers {
	final Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public int getDimensionPixelSize(int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	public File getAppCacheDir() {
		return context.getCacheDir();
	}

	/**
	 * The folder of the app's own pictures (taken with the camera, cropped), made when missing.
	 */
	public File getAppImageDir() {
		File dir = new File(context.getExternalFilesDir(null), "images");
		dir.mkdirs();
		return dir;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean netWorkable() {
		return isNetworkAvailable();
	}
}
