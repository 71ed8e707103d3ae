package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.List;

/**
 * Blocks a user for the current user, or lifts the block, on the server; loads the users the
 * current user blocks, page by page.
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
			// The exception's message comes first, then the server's; null when there is neither.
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

	/**
	 * This is static, so a caller holding only the model can block. Lifting a block needs an
	 * instance.
	 */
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
			// The kept block state changes only when the server answers with code 0, so a refusal
			// or exception leaves it as it was.
			if (result.message != null && result.message.getCode() == 0) {
				zhiyueModel.getContribManagers().onBlockChanged(userId, block);
			}
			if (callback != null) {
				// The callback gets the result on failure too, and can check e or the message
				// code.
				callback.handle(result);
			}
		}
	}

	public interface QueryCallback {
		void beginQuery();

		void handle(QueryResult result);
	}

	/**
	 * All the blocked users loaded so far, or the exception that kept the page from coming.
	 */
	public static class QueryResult {
		public List<BlockedUser> users;
		public Exception e;
	}

	/**
	 * Loads the first page of the blocked users anew.
	 */
	public void queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType excuteType, QueryCallback callback) {
		new QueryTask(excuteType, callback).execute();
	}

	/**
	 * Loads the next page of the blocked users.
	 */
	public void queryMoreBlockedUsers(QueryCallback callback) {
		// A null excuteType is what tells QueryTask to load the next page rather than the first.
		new QueryTask(null, callback).execute();
	}

	class QueryTask extends AsyncTask<Void, Void, QueryResult> {
		/** null: the next page. */
		final ContentProviderTemplateMethod.ExcuteType excuteType;
		final QueryCallback callback;

		QueryTask(ContentProviderTemplateMethod.ExcuteType excuteType, QueryCallback callback) {
			this.excuteType = excuteType;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			// callback must not be null. beginQuery runs on the main thread before the request
			// starts.
			callback.beginQuery();
		}

		@Override
		protected QueryResult doInBackground(Void... params) {
			QueryResult result = new QueryResult();
			try {
				result.users = excuteType == null ? zhiyueModel.getContribManagers().queryMoreBlockedUsers()
						: zhiyueModel.getContribManagers().queryNewBlockedUsers(excuteType);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			callback.handle(result);
		}
	}
}
