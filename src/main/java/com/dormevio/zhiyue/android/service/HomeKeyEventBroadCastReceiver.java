/*
 * Watches for the system-dialog-close broadcast and, when its reason is the home key, logs an app
 * suspend, flushes pending posts and stops the application's message checker and background
 * posting. One static instance is registered against the application context under a lock.
 * Unregistering uses the context that instance was built with.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.utils.Log;

public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Value of the reason extra that marks a home-key press.
	 */
	final static String SYSTEM_HOME_KEY = "homekey";
	final static String SYSTEM_REASON = "reason";
	final static String TAG = "HomeKeyEventBroadCastReceiver";

	private static HomeKeyEventBroadCastReceiver receiver = null;
	private static Object lock = new Object();
	/**
	 * Kept so unregistering goes through the same context the receiver was registered with.
	 */
	final Context application;

	public HomeKeyEventBroadCastReceiver(Context application) {
		this.application = application;
	}

	public Context getApplication() {
		return this.application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_REASON);
			if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
				// Casts the stored context, not the one passed in, so register must have been
				// given the ZhiyueApplication or this cast throws.
				ZhiyueApplication zhiyueApplication = (ZhiyueApplication) application;
				zhiyueApplication.getZhiyueModel().log(LoggerProvider.Type.app,
						LoggerProvider.Action.suspend, null, null, null);
				// A failed flush is only printed, so the checker and background posting are still
				// stopped afterwards.
				try {
					zhiyueApplication.getZhiyueModel().tryPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				zhiyueApplication.stopNewMessageChecker();
				zhiyueApplication.getZhiyueModel().stopBackgroundPost();
			}
		}
	}

	public static void register(Context application) {
		synchronized (lock) {
			Log.i(TAG, "HomeKeyEventBroadCastReceiver register");
			// A second register call keeps the first instance and does not register again.
			if (receiver == null) {
				receiver = new HomeKeyEventBroadCastReceiver(application);
				application.registerReceiver(receiver, new IntentFilter(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} else {
				Log.i(TAG, "receiver all ready registed");
			}
		}
	}

	/**
	 * The argument is ignored; the receiver's own context unregisters it, and clearing the static
	 * reference lets register add a new one later.
	 */
	public static void unresister(Context application) {
		synchronized (lock) {
			if (receiver != null) {
				Context applicationContext = receiver.getApplication();
				if (applicationContext != null) {
					applicationContext.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}
	}
}
