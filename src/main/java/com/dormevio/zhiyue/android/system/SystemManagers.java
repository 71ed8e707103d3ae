package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The device services the app reads: screen metrics, dimensions, the cache folder, the network
 * state, the activities that take an intent and the Android version.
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
		// The folder lives under the app's external files folder, which Android removes with the
		// app.
		File dir = new File(context.getExternalFilesDir(null), "images");
		// The result is not checked; an existing folder is left as it is.
		dir.mkdirs();
		return dir;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as unavailable, and so does a network that is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * Whether an activity of the device takes the intent.
	 */
	public static boolean intentCanBeHandled(Context context, Intent intent) {
		// Checked before startActivity, which throws when no activity takes the intent.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public boolean netWorkable() {
		// Gives the same answer as isNetworkAvailable.
		return isNetworkAvailable();
	}
}
