/*
 * Follows or unfollows users and clips, and loads a user's follow list, each as a background task.
 * Every task extends AbsTask, which calls onBegin before the work starts. Task subclasses produce
 * an ActionMessage and call handle(Exception, ActionMessage), while LoadFollowsTask produces a
 * UserFollowMetaList and calls the other handle overload. The two abstract callback classes stub
 * out the overload their task never calls, so a caller implements only onBegin and the handle that
 * matters.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.UserFollowManager;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import org.apache.http.HttpException;

public class UserFollowTask {
	final ZhiyueModel zhiyueModel;

	public UserFollowTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * The UserFollowManager type constant tells follow and unFollow whether targetId names a user
	 * or a clip.
	 */
	public void followUser(String uid, FollowTaskCallback callback) {
		new FollowTask(UserFollowManager.TYPE_USER, uid).setCallback(callback).execute();
	}

	public void unfollowUser(String uid, FollowTaskCallback callback) {
		new UnFollowTask(UserFollowManager.TYPE_USER, uid).setCallback(callback).execute();
	}

	public void followClip(String clipid, FollowTaskCallback callback) {
		new FollowTask(UserFollowManager.TYPE_CLIP, clipid).setCallback(callback).execute();
	}

	public void unfollowClip(String clipid, FollowTaskCallback callback) {
		new UnFollowTask(UserFollowManager.TYPE_CLIP, clipid).setCallback(callback).execute();
	}

	public void loadUserFollows(String uid, UserFollowsCallback callback) {
		new LoadFollowsTask(uid).setCallback(callback).execute();
	}

	/**
	 * Pass this to the follow and unfollow methods. Its list overload does nothing, which leaves
	 * onBegin and handle(Exception, ActionMessage) to implement.
	 */
	public static abstract class FollowTaskCallback implements Callback {
		@Override
		public void handle(Exception e, UserFollowMetaList follows) {
		}
	}

	/**
	 * Pass this to loadUserFollows. Its ActionMessage overload does nothing, which leaves onBegin
	 * and the list handle to implement.
	 */
	public static abstract class UserFollowsCallback implements Callback {
		@Override
		public void handle(Exception e, ActionMessage result) {
		}
	}

	public static interface Callback {
		public void onBegin();

		public void handle(Exception e, UserFollowMetaList follows);

		public void handle(Exception e, ActionMessage result);
	}

	private abstract class AbsTask extends
			AsyncTask<Void, Void, UserFollowTask.Result> {
		Callback callback;

		public AbsTask setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}
	}

	private class LoadFollowsTask extends AbsTask {
		final String uid;

		private LoadFollowsTask(String uid) {
			super();
			this.uid = uid;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.list = zhiyueModel.getUserFollowManager()
						.getUserFollowMetaList(uid);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserFollowTask.Result result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(result.e, result.list);
		}
	}

	/**
	 * Holds the target kind and id for following and unfollowing. Its subclasses differ only in
	 * which manager call excute() makes.
	 */
	private abstract class Task extends AbsTask {
		final int type;
		final String targetId;

		private Task(int type, String targetId) {
			super();
			this.type = type;
			this.targetId = targetId;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// excute declares only HttpException and DataParserException, but the catch takes
				// any Exception, so runtime failures also reach the callback.
				result.message = excute();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract ActionMessage excute() throws HttpException,
				DataParserException;

		@Override
		protected void onPostExecute(UserFollowTask.Result result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(result.e, result.message);
		}
	}

	private class FollowTask extends Task {
		private FollowTask(int type, String targetId) {
			super(type, targetId);
		}

		@Override
		protected ActionMessage excute() throws HttpException,
				DataParserException {
			return zhiyueModel.getUserFollowManager().follow(type, targetId);
		}
	}

	private class UnFollowTask extends Task {
		private UnFollowTask(int type, String targetId) {
			super(type, targetId);
		}

		@Override
		protected ActionMessage excute() throws HttpException,
				DataParserException {
			return zhiyueModel.getUserFollowManager().unFollow(type, targetId);
		}
	}

	/**
	 * Both task kinds share this holder: follow and unfollow fill message, loading follows fills
	 * list, and either sets e on failure.
	 */
	public static class Result {
		ActionMessage message;
		UserFollowMetaList list;
		Exception e;
	}
}
