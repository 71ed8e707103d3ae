/*
 * Uploads one draft in the background and mirrors its progress in a single status-bar
 * notification. doInBackground logs a retry event when asked, replaces any earlier notification
 * with an "uploading" one and registers the draft with the DraftManager. It then either fails at
 * once when there is no network, or runs the Callback's upload and classifies the returned
 * ActionMessage. Success and failure both end in finishThis, which redraws the notification and
 * broadcasts a draft-list refresh. The failure path also records the UPLOAD_FAILED status. Every
 * notification uses the same tag and id, so each update replaces the last one.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import org.apache.http.HttpException;

public class DraftUploaderTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Supplies the network call and a completion hook. upload runs on the background thread, and
	 * its two declared exception types are turned into failure messages. onPostExecute is invoked
	 * from this task's onPostExecute once the background work has returned.
	 */
	public interface Callback {
		ActionMessage upload() throws HttpException, DataParserException;
		void onPostExecute();
	}

	private NotificationManager mNotificationMgr;
	ZhiyueModel zhiyueModel;
	Draft draft;
	Context context;
	DraftManager draftManager;
	/**
	 * When true, doInBackground first logs a retry event carrying postText.
	 */
	boolean retry;
	String postText;
	private SystemManagers systemManagers;

	Callback callback;

	public DraftUploaderTask(ZhiyueModel zhiyueModel, Draft draft,
			Context context, DraftManager draftManager,
			NotificationManager mNotificationMgr, boolean retry,
			SystemManagers systemManagers, Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.draft = draft;
		this.context = context;
		this.draftManager = draftManager;
		this.mNotificationMgr = mNotificationMgr;
		this.retry = retry;
		this.systemManagers = systemManagers;
		// Captured once here so the retry and success events carry the text the draft had when the
		// task was created.
		this.postText = draft.getPostText();
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		callback.onPostExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (retry)
			ZhiyueEventTrace.foundDraftRetryEvent(context, postText);

		// Uses the same tag and id as the notify call in updateNotification, so whatever an
		// earlier upload left is cleared before the new progress notice is posted.
		mNotificationMgr.cancel("10001", 10001);
		updateNotification(draft, UploadStat.UPLOADING);
		draftManager.addDraft(draft);

		boolean successUploaded = false;

		if (!systemManagers.netWorkable())
			draft.setReason("无法连接到网络，请检查网络配置");
		else {
			ActionMessage actionMessage = null;

			// A null return from upload is replaced in the finally block, so processMessage always
			// receives a non-null message here. Code -1 marks network and unknown failures and -2
			// a parse failure.
			try {
				actionMessage = callback.upload();
			} catch (HttpException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, "网络错误");
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-2, "数据错误");
			} finally {
				if (actionMessage == null)
					actionMessage = new ActionMessage(-1, "上传失败");
			}

			successUploaded = processMessage(actionMessage);
		}

		// Covers both the offline branch and any non-zero code; the draft's reason was set by one
		// of them. resolveDraft runs before finishThis, so updateNotification reads the failure
		// count only after this draft's status is recorded.
		if (!successUploaded) {
			ZhiyueEventTrace.foundDraftFailedEvent(context, draft.getReason());
			draftManager.resolveDraft(draft, UploadStat.UPLOAD_FAILED);
			finishThis(draft, UploadStat.UPLOAD_FAILED);
		}

		return null;
	}

	/**
	 * Returns true only for code 0, after marking the draft successful, logging the success and
	 * posting the success notification. Any other code copies the message into the draft's reason
	 * and leaves the failure handling to doInBackground.
	 */
	private boolean processMessage(ActionMessage actionMessage) {
		if (actionMessage != null) {
			int code = actionMessage.getCode();

			if (code == 0) {
				draftManager.resolveDraft(draft, UploadStat.UPLOAD_SUCCESS);
				ZhiyueEventTrace.foundDraftSuccessEvent(context, postText);
				finishThis(draft, UploadStat.UPLOAD_SUCCESS);
				return true;
			} else
				draft.setReason(actionMessage.getMessage());
		} else
			draft.setReason("上传结果返回为空");

		return false;
	}

	private void finishThis(Draft upload, UploadStat status) {
		updateNotification(upload, status);
		sendDraftUpdate();
	}

	private void sendDraftUpdate() {
		context.sendBroadcast(DraftActivityFactory.buildReceiverIntent());
	}

	/**
	 * Starts from build's defaults and overwrites the content text for each status. Example: a
	 * failure where draftManager.getFailed() returns 3 shows " 3" followed by append_failed and
	 * append_draft. A success with 0 failures shows the plain success line and auto-cancels, while
	 * with 2 failures the success line appends the remaining count. The same failed value is sent
	 * as the draft badge count.
	 */
	void updateNotification(Draft upload, UploadStat status) {
		NotificationCompat.Builder mNotificationBuilder = build(upload, status);
		String text = "";
		int failed = draftManager.getFailed();

		if (status == UploadStat.UPLOAD_FAILED) {
			mNotificationBuilder.setSmallIcon(R.drawable.attitude_falseinfo_icon);
			text = context
					.getString(R.string.notification_upload_failed);
			mNotificationBuilder.setContentText(" " + failed + append_failed
					+ append_draft);
		} else if (status == UploadStat.UPLOADING) {
			mNotificationBuilder.setSmallIcon(R.drawable.upload_gif3);
			text = context
					.getString(R.string.notification_uploading_progress);
			mNotificationBuilder.setContentText("正在上传：" + upload.viewPostText());
		} else if (status == UploadStat.UPLOAD_SUCCESS) {
			mNotificationBuilder.setSmallIcon(R.drawable.post_success);
			text = context.getString(R.string.notification_uploadsuccess_post);

			String extra = failed == 0 ? "" : "，仍有 " + failed + append_failed;

			mNotificationBuilder.setContentText(" 1 " + "条上传成功" + extra);
			if (failed == 0) {
				mNotificationBuilder.setAutoCancel(true);
			}
		}

		mNotificationBuilder.setWhen(System.currentTimeMillis());

		// Title and ticker are the draft's name followed by the status string chosen above. For a
		// status that matches none of the branches, text stays empty.
		String prtext = upload.name() + text;
		mNotificationBuilder.setContentTitle(prtext);
		mNotificationBuilder.setTicker(prtext);

		mNotificationMgr.notify("10001", 10001,
				mNotificationBuilder.getNotification());
		BadgeRequestFactory.sendBadge(context, failed, BadgeRequestFactory.Type.draft);
	}

	/**
	 * An uploading notice is ongoing, so it cannot be swiped away; the others auto-cancel. Only a
	 * failure gets an intent that opens the app with this draft, and other statuses attach an
	 * empty Intent. Because the request code 10001 is fixed, FLAG_UPDATE_CURRENT makes the one
	 * PendingIntent take the newest intent's extras.
	 */
	private NotificationCompat.Builder build(Draft upload, UploadStat status) {
		NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context);
		mNotificationBuilder.setContentText(upload.viewPostText());
		if (status == UploadStat.UPLOADING)
			mNotificationBuilder.setOngoing(true);
		else
			mNotificationBuilder.setAutoCancel(true);

		Intent notificationIntent = new Intent();
		if (status == UploadStat.UPLOAD_FAILED)
			notificationIntent = SplashActivityFactory.buildIntentFromDraft(
					context, upload);

		// 点击状态栏的通知时的PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				10001, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotificationBuilder.setContentIntent(contentIntent);
		return mNotificationBuilder;
	}

	private static final String append_draft = "，点击进入草稿箱";
	private static final String append_failed = " 条上传失败";
}
