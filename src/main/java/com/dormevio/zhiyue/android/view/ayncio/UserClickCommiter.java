/*
 * Reports user clicks to the server in background tasks. CommiterBase's doInBackground runs
 * query() and wraps the ActionMessage or the thrown exception in an ActionResult, which
 * onPostExecute hands to an optional callback. Commiter sends the click as given. The local
 * subclass in commitSpTel also raises the item's times counter and stores the item back in the
 * category manager or the liked manager.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.manager.SpLikedManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserClickCommiter {
	public static interface UserClickCommiterCallback {
		public void handle(Exception e, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;

	public UserClickCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Sends type "sp" with phone as num, itemId as articleId and an empty imageId.
	 */
	public void commitSpTel(final String phone, final String itemId,
			final String catId, final SpItem spItem,
			final UserClickCommiterCallback callback) {
		class CommiterEx extends CommiterBase {
			private CommiterEx(String type, String num, String articleId,
					String imageId) {
				super(type, num, articleId, imageId);
			}

			@Override
			public ActionMessage query() throws Exception {
				// If the commit throws, the counter below is not raised and the exception goes to
				// the callback through doInBackground.
				ActionMessage actionMessage = zhiyueModel.commitUserClick(type,
						num, articleId, imageId);
				spItem.setTimes(spItem.getTimes() + 1);
				// A blank catId selects the liked manager, and a non-blank one the items manager
				// for that category. Failures while storing the item are swallowed, so the already
				// sent click still returns its message.
				try {
					if (StringUtils.isNotBlank(catId)) {
						SpItemsManager manager = zhiyueModel.getSpManagers()
								.getSpItemsManagers().grab(catId);
						manager.updateItem(spItem);
					} else {
						SpLikedManager manager = zhiyueModel.getSpManagers()
								.getSpLikedManager();
						manager.updateItem(spItem);
					}
				} catch (Exception e) {
				}
				return actionMessage;
			}

		}

		new CommiterEx("sp", phone, itemId, "").setCallback(callback).execute();
	}

	/**
	 * No callback is passed, so the result and any error are thrown away.
	 */
	public void commitTel(final String num, final String articleId,
			final String imageId) {
		commit("tel", num, articleId, imageId, null);
	}

	/**
	 * The url travels in the num slot, and imageId is null.
	 */
	public void commitUrlClick(final String url, final String articleId) {
		commit("url", url, articleId, null, null);
	}

	public void commit(final String type, final String num,
			final String articleId, final String imageId,
			UserClickCommiterCallback callback) {
		new Commiter(type, num, articleId, imageId).setCallback(callback)
				.execute();
	}

	class ActionResult {
		ActionMessage message;
		Exception e;
	}

	/**
	 * Holds the four click fields that subclasses read in query(). Only the callback is set after
	 * construction.
	 */
	private abstract class CommiterBase extends
			AsyncTask<Void, Void, ActionResult> {
		UserClickCommiterCallback callback;

		final String type;
		final String num;

		final String articleId;
		final String imageId;

		private CommiterBase(String type, String num, String articleId,
				String imageId) {
			this.type = type;
			this.num = num;
			this.articleId = articleId;
			this.imageId = imageId;
		}

		public CommiterBase setCallback(UserClickCommiterCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.message);
			}
		}

		@Override
		protected ActionResult doInBackground(Void... params) {
			ActionResult result = new ActionResult();
			try {
				result.message = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		public abstract ActionMessage query() throws Exception;
	}

	private class Commiter extends CommiterBase {
		private Commiter(String type, String num, String articleId,
				String imageId) {
			super(type, num, articleId, imageId);
		}

		@Override
		public ActionMessage query() throws Exception {
			return zhiyueModel.commitUserClick(type, num, articleId, imageId);
		}

	}
}
