/*
 * Fetches one user by id through the model's user manager on a background thread, with the REMOTE
 * execute type. It tells the optional callback when the load begins, then hands it the user or the
 * exception caught.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads a user as the server shows them to the current user.
 */
public class UserInfoLoader extends AsyncTask<Void, Void, User> {

	public interface Callback {
		void onBeginLoad();

		void handle(Exception e, User user);
	}

	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;
	Exception exception;

	public UserInfoLoader(ZhiyueModel zhiyueModel, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}

	public UserInfoLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onBeginLoad();
		}
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return zhiyueModel.getUserManager().getUser(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE);
		} catch (Exception e) {
			// On failure the exception is kept and null returned. A null user with no exception is
			// passed on as well, so the callback must check both.
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(User user) {
		if (callback != null) {
			callback.handle(exception, user);
		}
	}
}
