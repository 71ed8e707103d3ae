package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Checks the current user and the third-party accounts bound to it against the server.
 */
public class VenderLoader {

	public interface AnonymousCheckCallback2 {
		void onNotAnonymous(PushVO push);
	}

	/**
	 * Reloads the current user from the server; a user who is logged in gets the callback with arg.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, Activity activity,
			final AnonymousCheckCallback2 callback, final PushVO arg, final boolean isNav, final boolean isFixNav) {
		new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				try {
					return zhiyueModel.getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE,
							isNav, isFixNav);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(User user) {
				if (user != null && !user.isAnonymous()) {
					callback.onNotAnonymous(arg);
				}
			}
		}.execute();
	}
}
