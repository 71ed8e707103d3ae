/*
 * Reports a splash ad impression in the background. commitSplash builds a SplashCommiter for the
 * ad id, and its doInBackground calls commitUserShow with type "splash", keeping the ActionMessage
 * or the exception. The base Commiter calls the Handler's beginCommit before the work and handle
 * after it.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserShowCommiter {
	final ZhiyueModel zhiyueModel;

	public UserShowCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void commitSplash(String adId, Handler handler) {
		new SplashCommiter(adId).setHandler(handler).execute();
	}

	public static interface Handler {
		public void beginCommit();

		public void handle(ActionMessage result, Exception e);
	}

	private abstract class Commiter extends
			AsyncTask<Void, Void, UserShowCommiter.Result> {
		Handler handler;

		public Commiter setHandler(Handler handler) {
			this.handler = handler;
			return this;
		}

		@Override
		protected void onPreExecute() {
			if (handler != null)
				handler.beginCommit();
		}

		@Override
		protected void onPostExecute(UserShowCommiter.Result result) {
			// handle takes the message first and the exception second, the opposite order from the
			// other callbacks in this package.
			if (handler != null)
				handler.handle(result.result, result.e);
		}

	}

	/**
	 * e is set only when commitUserShow threw; otherwise result holds its return value.
	 */
	public static class Result {
		ActionMessage result;
		Exception e;
	}

	private class SplashCommiter extends Commiter {
		final String adId;

		private SplashCommiter(String adId) {
			super();
			this.adId = adId;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.result = zhiyueModel.commitUserShow("splash", adId);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}
	}
}
