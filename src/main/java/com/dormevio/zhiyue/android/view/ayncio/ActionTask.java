package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Runs an action off the main thread; its message, or the exception it threw, reaches the
 * callback on the main thread.
 */
public abstract class ActionTask extends AsyncTask<Void, Void, ActionTask.ActionResult> {
	public static interface ActionCallback {
		public void handle(Exception e, ActionMessage message);
	}

	/**
	 * This carries both the message and the exception from the background thread to the main
	 * thread in one value.
	 */
	static class ActionResult {
		Exception e;
		ActionMessage message;
	}

	ActionCallback callback;

	public ActionTask setCallback(ActionCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionResult doInBackground(Void... params) {
		ActionResult result = new ActionResult();
		try {
			result.message = query();
		} catch (Exception e) {
			// When query throws, message stays null and the callback gets only the exception.
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ActionResult result) {
		super.onPostExecute(result);
		// With no callback, the result is dropped.
		if (callback != null) {
			callback.handle(result.e, result.message);
		}
	}

	protected abstract ActionMessage query() throws Exception;
}
