package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Blocks a user for the current user, or lifts the block, on the server.
 */
public class AuthBlockList {

	public interface CommitCallback {
		void handle(CommitResult result);
	}

	/**
	 * The server's answer, or the exception that kept it from coming.
	 */
	public static class CommitResult {
		public ActionMessage message;
		public Exception e;

		public String errorMsg() {
			return e != null ? e.getMessage() : message != null ? message.getMessage() : null;
		}
	}

	final ZhiyueModel zhiyueModel;

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void removeBlockAuth(String userId, CommitCallback callback) {
		new CommitTask(zhiyueModel, userId, false, callback).execute();
	}

	public static void blockAuth(ZhiyueModel zhiyueModel, String userId, CommitCallback callback) {
		new CommitTask(zhiyueModel, userId, true, callback).execute();
	}

	static class CommitTask extends AsyncTask<Void, Void, CommitResult> {
		final ZhiyueModel zhiyueModel;
		final String userId;
		final boolean block;
		final CommitCallback callback;

		CommitTask(ZhiyueModel zhiyueModel, String userId, boolean block, CommitCallback callback) {
			this.zhiyueModel = zhiyueModel;
			this.userId = userId;
			this.block = block;
			this.callback = callback;
		}

		@Override
		protected CommitResult doInBackground(Void... params) {
			CommitResult result = new CommitResult();
			try {
				result.message = block ? zhiyueModel.blockUser(userId) : zhiyueModel.unblockUser(userId);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommitResult result) {
			if (callback != null) {
				callback.handle(result);
			}
		}
	}
}
