/*
 * Binds an external account to a user in the background. bind() packs the account details into a
 * Task, whose doInBackground calls zhiyueModel.userBind and keeps either the returned User or the
 * thrown exception. onPostExecute then passes both to the Callback's handle.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserBind {
	public static interface Callback {
		public void onBeginBind();

		public void handle(Exception e, User user);
	}

	final ZhiyueModel zhiyueModel;

	public UserBind(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	public void bind(String userType, String userId, String openId,
			String tokens, String expireTime, Callback callback) {
		new Task(userType, userId, openId, tokens, expireTime).setCallback(
				callback).execute();
	}

	/**
	 * e is set only when userBind threw; otherwise user holds whatever userBind returned.
	 */
	public static class Result {
		User user;
		Exception e;
	}

	/**
	 * Each bind call creates its own Task, which holds the five account strings and passes them to
	 * userBind in the same order.
	 */
	private class Task extends AsyncTask<Void, Void, UserBind.Result> {
		final String userType;
		final String userId;
		final String openId;
		final String tokens;
		final String expireTime;

		Callback callback;

		private Task(String userType, String userId, String openId,
				String tokens, String expireTime) {
			super();
			this.userType = userType;
			this.userId = userId;
			this.openId = openId;
			this.tokens = tokens;
			this.expireTime = expireTime;
		}

		public Task setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected UserBind.Result doInBackground(Void... params) {
			UserBind.Result result = new UserBind.Result();
			try {
				result.user = zhiyueModel.userBind(userType, userId, openId,
						tokens, expireTime);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserBind.Result result) {
			// A null callback means the result is dropped without any notice.
			if (callback != null)
				callback.handle(result.e, result.user);
		}
	}
}
