/*
 * Receives Baidu Frontia push callbacks: a successful bind registers the returned user id with the
 * server, a successful unbind clears the cached id, and each incoming message goes to the
 * application's notification service. Tag and notification-click callbacks do nothing. The id
 * cached in UserSettings is the shared state that keeps the same id from being committed twice.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.List;

public class BaiduMessageBroadcastReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Looks up the application-wide notify service on each call instead of holding one, so the
	 * receiver keeps no state of its own.
	 */
	MessageNotifyServiceImpl getNotifyService(Context context) {
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		return application.getNoticeServiceImpl();
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Only a zero error code counts as a successful bind; any other code leaves the cached id
		// untouched.
		if (errorCode == 0) {
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplicationContext();
			// Compares the cached id with the new one so an unchanged id is not sent to the server
			// again.
			if (!application.getUserSettings().getLastBaiduCid().equals(userId)) {
				commitClientId(application.getZhiyueModel(), userId, application.getUserSettings());
				// The id is cached before the background commit finishes; a failed commit clears
				// it, so the next bind with the same id commits it again.
				application.getUserSettings().setLastBaiduCid(userId);
			}
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// A successful unbind forgets the cached id, so the next successful bind commits its id
		// even when the id is unchanged.
		if (errorCode == 0) {
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplicationContext();
			application.getUserSettings().setLastBaiduCid(null);
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// Blank messages never reach the notify service, but stopUnusedPush runs for every
		// message.
		if (StringUtils.isNotBlank(message))
			getNotifyService(context).start(message);
		((ZhiyueApplication) context.getApplicationContext()).stopUnusedPush();
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * Runs the token commit off the main thread; on an exception the cached id is cleared and the
	 * result is not reported back.
	 */
	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid, final UserSettings userSettings) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Commits with "1" as the second argument, whereas MessageBroadcastReceiver
					// commits with null.
					zhiyueModel.commitToken(cid, "1");
				} catch (Exception e) {
					userSettings.setLastBaiduCid(null);
				}
				return null;
			}
		}.execute();
	}
}
