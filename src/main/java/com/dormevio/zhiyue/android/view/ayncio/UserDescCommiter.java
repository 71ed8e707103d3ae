/*
 * Sends a new user description in the background. onPreExecute calls onBeginCommit, doInBackground
 * calls zhiyueModel.updateUserDesc and keeps the ActionMessage or the exception, and onPostExecute
 * hands both to handle. Neither hook fires unless setCallback is called before execute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserDescCommiter extends
		AsyncTask<Void, Void, UserDescCommiter.Result> {
	final ZhiyueModel zhiyueModel;
	final String desc;
	Callback callback;

	public UserDescCommiter(ZhiyueModel zhiyueModel, String desc) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.desc = desc;
	}

	public UserDescCommiter setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * onBeginCommit is called as the commit starts, handle when it ends.
	 */
	public static interface Callback {
		public void onBeginCommit();

		public void handle(Exception e, ActionMessage result);
	}

	public static class Result {
		ActionMessage result;
		Exception e;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.result = zhiyueModel.updateUserDesc(desc);
		} catch (Exception e) {
			// The exception is printed and also stored, so the callback still receives it.
			e.printStackTrace();
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBeginCommit();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.e, result.result);
	}

}
