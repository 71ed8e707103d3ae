/*
 * Each load runs as its own LoadTask. loadNew asks for the first page with the given execute type;
 * loadMore asks REMOTE_ONLY for the page after the cursor of the messages stored for that type,
 * and merges the two. The main-thread post step stores each successful result in the per-type map,
 * so the next loadMore continues from it, then calls the callback. Only the latest task is kept
 * for getStatus and cancel. Starting a load while one runs does not stop the earlier one, which
 * still writes its result to the map when it ends.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.UserMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's messages of a type page by page, one load at a time: the first page anew, or
 * the next page after those loaded so far, which the result then holds all together.
 */
public class UserMessageLoader {

	public interface Callback {
		void handle(ContentProviderTemplateMethod.ExcuteType excuteType, Result result);

		void onBeginLoad();
	}

	public static class Result {
		public Exception e;
		public UserMessages UserMessages;
	}

	final ZhiyueModel zhiyueModel;
	/**
	 * The messages loaded so far, by type.
	 */
	final Map<String, UserMessages> loaded = new HashMap<String, UserMessages>();
	LoadTask task;

	public UserMessageLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(String userId, ContentProviderTemplateMethod.ExcuteType excuteType, String type,
			Callback callback) {
		task = new LoadTask(userId, excuteType, type, null, callback);
		task.execute();
	}

	public void loadMore(String userId, String type, Callback callback) {
		// When no page of this type has been stored, loaded.get gives null, so this becomes a
		// plain first-page load that is forced to REMOTE_ONLY.
		task = new LoadTask(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, type, loaded.get(type),
				callback);
		task.execute();
	}

	/**
	 * FINISHED while no load runs.
	 */
	public android.os.AsyncTask.Status getStatus() {
		return task == null ? android.os.AsyncTask.Status.FINISHED : task.getStatus();
	}

	/**
	 * A cancelled load reports nothing.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	class LoadTask extends AsyncTask<Void, Void, Result> {
		final String userId;
		final ContentProviderTemplateMethod.ExcuteType excuteType;
		final String type;
		final UserMessages previous;
		final Callback callback;

		LoadTask(String userId, ContentProviderTemplateMethod.ExcuteType excuteType, String type,
				UserMessages previous, Callback callback) {
			this.userId = userId;
			this.excuteType = excuteType;
			this.type = type;
			this.previous = previous;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.onBeginLoad();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				UserMessages page = zhiyueModel.getUserMessages(userId, type,
						previous == null ? null : previous.getNext(), excuteType);
				if (previous != null) {
					// A new list is built so the stored previous result's list is not grown by
					// addAll. For example, 20 kept items plus 10 fetched give 30 items, with the
					// new page's next cursor.
					List<Message> items = new ArrayList<Message>(previous.getItems());
					items.addAll(page.getItems());
					page = new UserMessages(items, page.getNext());
				}
				result.UserMessages = page;
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// A failed load leaves the stored messages as they were, so a later loadMore retries
			// from the same cursor.
			if (result.UserMessages != null) {
				loaded.put(type, result.UserMessages);
			}
			callback.handle(excuteType, result);
		}
	}
}
