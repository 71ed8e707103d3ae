package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;

/**
 * Tells the badges of the user centre's news.
 */
public class BadgeBroadcast {

	/**
	 * The user centre's messages were read: their counts are cleared, and the badges show the
	 * server's counts again.
	 */
	public static void clearUserCenterMsg(Context context) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		String userId = zhiyueModel.getUserId();
		AppCountsManager appCountsManager = zhiyueModel.getAppCountsManager();
		// All three of the user's counts go first; waking the checker afterwards brings the
		// server's counts back instead of the old ones.
		appCountsManager.removeUserCenterComment(userId);
		appCountsManager.removeUserCenterMessage(userId);
		appCountsManager.removeUserCenterMsg(userId);
		application.wakeUpNewMessageChecker();
	}
}
