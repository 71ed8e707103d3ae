/*
 * Two loaders over the contrib managers: loadNew fetches a type's first page as a new list, using
 * the given excuteType. loadMore fetches the next page and, on the main thread, appends it to the
 * list the manager keeps for that type. Both call onBeginLoadContrib before the fetch and handle
 * after it, and neither checks the callback for null.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads the community's posts of a kind: the first page as a new list, or the next page added to
 * the list loaded.
 */
public class ContribListLoader {

	public interface Callback {
		void onBeginLoadContrib();

		void handle(ContentProviderTemplateMethod.ExcuteType ioType, Result result);
	}

	/**
	 * The list, or the exception that kept the page from coming.
	 */
	public static class Result {
		public Exception e;
		public ContribList contribList;
	}

	final ZhiyueModel zhiyueModel;

	public ContribListLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(final String userId, final ContentProviderTemplateMethod.ExcuteType excuteType,
			final ContribProvider.ContribType type, final Callback callback) {
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected void onPreExecute() {
				callback.onBeginLoadContrib();
			}

			@Override
			protected Result doInBackground(Void... params) {
				Result result = new Result();
				try {
					result.contribList = zhiyueModel.getContribManagers().loadNew(type, userId, excuteType);
				} catch (Exception e) {
					result.e = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				callback.handle(excuteType, result);
			}
		}.execute();
	}

	public void loadMore(final String userId, final ContribProvider.ContribType type, final Callback callback) {
		// The result type is Object so that one value carries either the fetched page or the
		// caught exception.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				callback.onBeginLoadContrib();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					// Only the new page comes back here; the list it joins is read later, in
					// onPostExecute.
					return zhiyueModel.getContribManagers().loadMore(type, userId);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object page) {
				Result result = new Result();
				if (page instanceof Exception) {
					result.e = (Exception) page;
				} else {
					// The page is added on the main thread to the list the manager keeps for type,
					// so handle sees every page loaded so far.
					result.contribList = zhiyueModel.getContribManagers().getContribList(type);
					result.contribList.add((ContribWithUserBvo) page);
				}
				// A next page is always reported as REMOTE_ONLY, while loadNew reports the
				// excuteType it was given.
				callback.handle(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, result);
			}
		}.execute();
	}
}
