/*
 * Turns raw push JSON into system or in-app notifications. start parses the message on a new
 * thread. It drops the push unless its type maps to a NoticeType and its pid is an app id this
 * application handles. addNotify then bumps the shared noticeId and routes by type: articles load
 * their content first, chat and system types go through NoticeManager so pushes of one show type
 * collapse into one notification, and a ban posts a dialog to the handler and logs the VIP user
 * out. Whether anything is shown depends on the user's notice settings and the night window.
 */
package com.dormevio.zhiyue.android.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import java.util.Calendar;

public class MessageNotifyServiceImpl {

	private static final String TAG = "MessageNotifyServiceImpl";

	/**
	 * Incremented once per accepted push under the instance lock; its current value is the id
	 * given to the notification made for that push.
	 */
	int noticeId = 0;
	ZhiyueApplication application;
	NotificationManager mNotificationManager;
	UserSettings userSettings;
	ArticleInfoLoader articleInfoLoader;
	NoticeManager noticeManager;

	public MessageNotifyServiceImpl(ZhiyueApplication application,
			UserSettings userSettings) {
		this.application = application;
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		articleInfoLoader = new ArticleInfoLoader(zhiyueModel);
		mNotificationManager = application.getSystemManager()
				.getNotificationManager();
		noticeManager = new NoticeManager();
		this.userSettings = userSettings;
	}

	public void clearHistory() {
		noticeManager.clear();
	}

	/**
	 * Night runs from 22:00 to 07:59 local time; for example, hour 23 or 3 gives true, and hour 8
	 * or 21 gives false.
	 */
	private boolean inNight() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return (hour >= 0 && hour < 8) || hour >= 22;
	}

	public void start(final String message) {
		if (StringUtils.isNotBlank(message)) {
			// Parsing, the article fetch and the notify calls run on a new thread, so the
			// receivers' onReceive calls return at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PushVO pushVO = JsonParser.getValue(
								JsonObjectMapper.getObjectMapper(), message,
								PushVO.class);
						if (pushVO != null) {
							NoticeType type = NoticeType
									.getNoticeType(pushVO.getType());
							if (type != null) {
								// Turns the numeric pid into a string so it can be compared with
								// the app ids this application handles.
								String appId = "" + pushVO.getPid();

								AppPackage appPackage = application
										.getAppPackage();
								if (application.inchargeAppId(appId)) {
									addNotify(application.getAppContext()
											.getContext(), type, message,
											pushVO, appPackage);
								}
							}
						}
					} catch (Exception e) {
						// Any parse or notify failure is printed and the push is dropped.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Synchronized so that one push's increment of noticeId and the notification that uses that id
	 * are not interleaved with another push's.
	 */
	private synchronized void addNotify(Context context, NoticeType type, String message,
			PushVO pushVO, AppPackage appPackage) {
		++noticeId;
		// Types with no case here are ignored, although noticeId has already been incremented.
		switch (type) {
		case ARTICLE:
			makeArticleNotify(context, pushVO.getAid(), pushVO, appPackage);
			break;
		case CHATTING:
		case SYSTEM_MESSAGE:
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
		case GROUP_CHATTING_MESSAGE:
			makeQmidNotify(context, pushVO, appPackage, type);
			break;
		case BAN:
			makeBanNotice(context, message,pushVO);
		break;
		}
	}

	/**
	 * Handler(Callback) binds to the Looper of the thread that builds this service, so the ban
	 * dialog is shown on that thread.
	 */
	Handler banHander = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Without a user activity in front no dialog appears, and the logout started in
			// makeBanNotice still goes ahead.
			if (application.getInUserActivity()!=null) {
				Bundle bundle = msg.getData();
				String message = bundle.getString("MSG");
				try {
					PushVO pushVO = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), message,
							PushVO.class);
					AlertDialog.Builder builder = new AlertDialog.Builder(application.getInUserActivity())
							.setTitle(pushVO.getMsg())
							.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Closing the dialog opens the VIP login screen from the
									// current user activity.
									VipLoginActivity.start(application.getInUserActivity());
								}
							});
					AlertDialog banDialog = builder.create();
					banDialog.setCanceledOnTouchOutside(false);
					banDialog.show();
				}catch (Exception e){
					
				}
			}
			return false;
		}
	});

	/**
	 * The raw message travels in a Bundle so the handler parses it again on its own thread; logout
	 * starts at once without waiting for the dialog.
	 */
	private void makeBanNotice(Context context, String message,PushVO pushVO) {
		Bundle bundle = new Bundle();
		bundle.putString("MSG",message);
		Message msg = new Message();
		msg.setData(bundle);
		banHander.sendMessage(msg);
		new VipLogout(context).execute();
	}

	private void makeQmidNotify(Context context, PushVO pushVO,
			AppPackage appPackage, NoticeType type) {
		// A push whose qmid is 0 produces no notification of any kind.
		if (pushVO.getQmid() == 0){
			return;
		}else{
			// Group chat never makes a system notification: it refreshes the open chat when that
			// taskid is open, otherwise it wakes the message checker.
			if (type==NoticeType.GROUP_CHATTING_MESSAGE){
				String taskid = ""+pushVO.getTaskid();
				if (application.isChattingWith(taskid)){
					application.onNewChattingMessage();
				}else{
					application.wakeUpNewMessageChecker();
				}
			}else if (type == NoticeType.CHATTING){
				// Private chat makes a notification only while the app is not in use.
				if (!application.isAppInUse()){
					makeNotify(context, type, pushVO, appPackage);
				}
			}else{
				// Other qmid types notify in-app while the app is in use and by system
				// notification otherwise, and they wake the checker in both cases.
				if (application.isAppInUse()) {
					String userId = userSettings.getUserId();
					if (needNofity(userId, type, true))
						// 应用处于激活状态
						ZhiyueNotification.notifyInApp(context, userSettings,
								type, noticeId, appPackage.getAppName());
				} else {
					makeNotify(context, type, pushVO, appPackage);
				}
				application.wakeUpNewMessageChecker();
			}
		}
	}

	private void makeArticleNotify(Context context, long aid, PushVO pushVO,
			AppPackage appPackage) {
		String json = null;
		// An aid of 0 skips the fetch and leaves json null; a nonzero aid whose content cannot be
		// loaded drops the push.
		if (aid != 0) {
			json = articleInfoLoader.getArticleJson(aid + "");
			if (json == null) {
				Log.i(TAG, "fetch json of :" + aid + " not found");
				return;
			} else {
				pushVO.setArticleContent(json);
				try {
					// Serializes the push again, now carrying the article content, as the
					// notification's JSON payload.
					json = JsonWriter.writeValue(pushVO);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		String noticeTag = NoticeManager.getNoticeShowType(NoticeType.ARTICLE)
				.toString();
		// Articles bypass NoticeManager, so each article gets its own notification under the
		// ARTICLE tag.
		makeNotify(context, NoticeType.ARTICLE, noticeTag, json,
				pushVO.getMsg(), appPackage);
	}

	private synchronized void makeNotify(Context context, NoticeType noticeType,
			PushVO pushVO, AppPackage appPackage) {

		// 如果存在已经显示的notice，则需要先删除掉
		Notice.ShowType noticeShowType = NoticeManager
				.getNoticeShowType(noticeType);
		// Reads the group's last id before adding, because after add the last id would be this
		// push's own id.
		Notice preNotices = noticeManager.get(pushVO);
		int preNoticeId = -1;
		if (preNotices != null) {
			preNoticeId = preNotices.getLastNoticeId();
		}
		Notice currentNotice = noticeManager.add(pushVO, noticeId);

		assert (currentNotice != null);
		// For a single notice this is the push itself; for several it is the merged push built by
		// Notice.
		PushVO megeredPushVo = currentNotice.megerToPush();
		String json = null;
		try {
			json = JsonWriter.writeValue(megeredPushVo);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			return;
		}
		String noticeTag = noticeShowType.toString();

		// Cancels the previous notification of the same show type so that only the newest, which
		// covers the whole group, stays visible. Example: a second reply push with noticeId 5
		// cancels id 4 under the COMMENT_REPLY tag and shows id 5 with the count text.
		if (preNoticeId != -1)
			cancelNotice(context, preNoticeId, noticeTag);

		// showType下的notice的数量大于1，需要格式化message
		String msg = currentNotice.formatMessage();
		makeNotify(context, noticeType, noticeTag, json, msg, appPackage);
	}

	private void cancelNotice(Context context, int noticeId, String tag) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling needs the same tag and id that the notification was posted with.
		notificationManager.cancel(tag, noticeId);
	}

	private boolean needNofity(String userId, NoticeType noticeType,
			boolean inuse) {
		// The master switch must be on; when the night setting is also on, nothing passes between
		// 22:00 and 08:00.
		if (userSettings.getBoolNoticeSetting(userId, "switch")) {
			boolean notNoticeInNight = userSettings.getBoolNoticeSetting(
					userId, "night");
			if (!notNoticeInNight || !inNight()) {
				Notice.ShowType noticeShowType = NoticeManager
						.getNoticeShowType(noticeType);
				switch (noticeShowType) {
				case NEW_MESSAGE:
					// New-message notices never pass while inuse is true, and otherwise pass only
					// when the msg setting is on.
					if (!inuse && userSettings.getBoolNoticeSetting(userId, "msg"))
						return true;
					break;
				case COMMENT_REPLY:
					if (userSettings.getBoolNoticeSetting(userId, "reply"))
						return true;
					break;
				case SYSTEM_MESSAGE:
					if (userSettings.getBoolNoticeSetting(userId, "sys"))
						return true;
					break;
				// Articles and any other show type pass once the switch and night checks pass.
				case ARTICLE:
					return true;
				default:
					return true;
				}
			}
		}
		return false;
	}

	private void makeNotify(Context context, NoticeType noticeType,
			String noticeTag, String json, String msg, AppPackage appPackage) {
		String userId = userSettings.getUserId();
		// System notifications pass inuse as false, so for new messages only the msg setting
		// decides here.
		if (needNofity(userId, noticeType, false))
			ZhiyueNotification.notify(context, userSettings, noticeType,
					noticeId, noticeTag, appPackage.getAppName(), msg, json);
	}
}
