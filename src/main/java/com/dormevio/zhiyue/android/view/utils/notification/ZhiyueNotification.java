/*
 * Turns a push message into a system notification whose tap starts the main frame on the user
 * feed, carrying the push JSON in the intent, or into a toast shown inside the app. notify builds
 * the intent, wraps it in a PendingIntent keyed by noticeId, registers the channel on Android 8
 * and later, then posts under tag and noticeId. notifyInApp formats the text for the notice type
 * and hands the display to the main thread.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.service.Notice;
import com.dormevio.zhiyue.android.service.NoticeManager;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * The notices of push messages: a notification whose tap opens the main frame (the user's feed)
 * with the push, which the frame then opens; and, while the app is in use, a short toast of the
 * notice's kind.
 */
public class ZhiyueNotification {
	/**
	 * The channel that is created and the one the builder names must be the same id; from Android
	 * 8 a notification whose channel does not exist is not shown.
	 */
	static final String CHANNEL = "push";

	public static void notify(Context context, UserSettings userSettings, NoticeType noticeType, int noticeId,
			String tag, String appName, String msg, String json) {
		MainMeta meta = new MainMeta();
		meta.setTitle(appName);
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		meta.setMain(true);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = MainActivityFactory.buildIntent(context, meta, false, json).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// noticeId doubles as the PendingIntent request code, so each notice id gets its own
		// pending intent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
		// id. From Android 12 one of MUTABLE or IMMUTABLE must be given.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(
				android.R.drawable.stat_notify_chat).setContentTitle(appName).setContentText(msg).setTicker(msg)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, noticeId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Channels exist only from API 26. Creating a channel that already exists does no harm, so
		// it is done on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息通知",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		// A second notice with the same tag and noticeId replaces the shown one instead of adding
		// another; setAutoCancel removes it when tapped.
		manager.notify(tag, noticeId, builder.build());
	}

	/**
	 * Shows on the main thread "你有新的系统通知" or "你有新的评论回复".
	 */
	public static void notifyInApp(final Context context, UserSettings userSettings, NoticeType noticeType,
			int noticeId, String appName) {
		// The text is built on the calling thread, and only showing it moves to the main looper,
		// so this may be called from a background thread.
		final String text = new Notice(NoticeManager.getNoticeShowType(noticeType)).formatMessage();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				com.dormevio.zhiyue.android.utils.Notice.notice(context, text);
			}
		});
	}
}
