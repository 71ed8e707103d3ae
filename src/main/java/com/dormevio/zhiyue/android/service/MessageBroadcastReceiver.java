/*
 * Handles broadcasts from a second push channel whose extras carry an integer action code. Code
 * 10001 carries a byte payload that is decoded and passed to the notify service. Code 10002
 * carries a client id that is committed to the server only when it differs from the cached one.
 * Any other code is ignored.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class MessageBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageBroadcastReceiver";

	MessageNotifyServiceImpl getNotifyService(Context context) {
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		return application.getNoticeServiceImpl();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
		Log.d(TAG, "packageName = " + pkg);

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();

		// stopUnusedPush runs for every broadcast, before the action code is examined.
		application.stopUnusedPush();

		switch (bundle.getInt("action")) {
		// message payload
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes the payload bytes with the platform default charset.
				String data = new String(payload);
				Log.d(TAG, "Got Payload:" + data);
				getNotifyService(context).start(data);
			}
			break;
		// client id
		case 10002:
			String cid = bundle.getString("clientid");
			Log.d(TAG, cid);
			// The cache is updated right after the commit starts, so a repeat broadcast with the
			// same id is skipped while the commit is still running.
			if (!application.getUserSettings().getLastCid().equals(cid)) {
				commitClientId(application.getZhiyueModel(), cid, application.getUserSettings());
				application.getUserSettings().setLastCid(cid);
			}
			break;
		default:
			break;
		}
	}

	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid, final UserSettings userSettings) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Passes null as the second argument, unlike the Baidu receiver.
					zhiyueModel.commitToken(cid, null);
				} catch (Exception e) {
					// A failed commit clears the cached id, so the same id is committed again.
					userSettings.setLastCid(null);
				}
				return null;
			}
		}.execute();
	}
}
