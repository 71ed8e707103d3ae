/*
 * Runs Sp catalog operations from the model as one-off background tasks that report to UI
 * callbacks. Each public method declares a local subclass whose query() calls a manager reached
 * through zhiyueModel.getSpManagers(), then builds a new task, attaches the callback and executes
 * it. The base tasks call onBegin in onPreExecute. doInBackground runs query() and keeps either
 * its return value or the thrown exception in a result holder, and onPostExecute hands both to the
 * callback. Like, unlike and status reuse ActionTask and MapTask in the same way.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.manager.SpLikedManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

public class SpTask {
	final ZhiyueModel zhiyueModel;

	public SpTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Loads the category list through updateSpCatList, passing remote through unchanged.
	 */
	public void updateSpCats(final boolean remote,
			final SpCatsCallback callback) {
		class SpCatsEx extends SpCatsTask {
			@Override
			protected SpCatList query() throws Exception {
				return zhiyueModel.getSpManagers().getSpCatsManager()
						.updateSpCatList(remote);
			}
		}
		// callback may be null; the task then still runs, but nobody is notified.
		new SpCatsEx().setCallback(callback).execute();

	}

	/**
	 * Same flow as updateSpCats, but it reads through querySpCatList and takes no remote flag.
	 */
	public void querySpCats(final SpCatsCallback callback) {
		class SpCatsEx extends SpCatsTask {
			@Override
			protected SpCatList query() throws Exception {
				return zhiyueModel.getSpManagers().getSpCatsManager()
						.querySpCatList();
			}
		}
		new SpCatsEx().setCallback(callback).execute();

	}

	public static interface SpCatsCallback {
		public void onBegin();

		public void handle(Exception e, SpCatList list);
	}

	/**
	 * Template for category loads where subclasses supply only query(). The order is onPreExecute
	 * (onBegin), then doInBackground (query), then onPostExecute (handle).
	 */
	private abstract class SpCatsTask extends
			AsyncTask<Void, Void, SpCatsResult> {
		SpCatsCallback callback;

		public SpCatsTask setCallback(SpCatsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(SpCatsResult result) {
			super.onPostExecute(result);
			// If query threw, handle gets e set and a null list; otherwise e is null and the list
			// is whatever query returned.
			if (callback != null)
				callback.handle(result.e, result.result);
		}

		@Override
		protected SpCatsResult doInBackground(Void... params) {
			SpCatsResult result = new SpCatsResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		abstract protected SpCatList query() throws Exception;
	}

	class SpCatsResult {
		Exception e;
		SpCatList result;
	}

	public static interface SpItemsCallback {
		public void onBegin();

		public void handle(Exception e, SpItemList list, int count,
				boolean noMore);
	}

	/**
	 * Item-list counterpart of SpCatsTask that also carries count. query() sets count during the
	 * background step, and onPostExecute passes it to the callback.
	 */
	private abstract class SpItemsTask extends
			AsyncTask<Void, Void, SpItemsResult> {
		SpItemsCallback callback;

		int count;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public SpItemsTask setCallback(SpItemsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(SpItemsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// noMore starts as true, so a failed load or a null list tells the caller to stop
				// paging. Otherwise noMore is true only when the list's next marker equals "-1":
				// next "20" gives false, next "-1" gives true.
				boolean noMore = true;
				if (result.result != null) {
					noMore = "-1".equals(result.result.getNext());
				}

				callback.handle(result.e, result.result, count, noMore);
			}
		}

		@Override
		protected SpItemsResult doInBackground(Void... params) {
			SpItemsResult result = new SpItemsResult();
			try {
				result.result = query();

			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		abstract protected SpItemList query() throws Exception;
	}

	class SpItemsResult {
		Exception e;
		SpItemList result;
		int count;
	}

	/**
	 * Loads the first page for category id: remote true calls getNewRemote, false calls getNew.
	 * Either way count becomes the size of the returned list, so 15 items give count 15.
	 */
	public void getNew(final String id, final boolean remote,
			final SpItemsCallback callback) {
		class SpItemsEx extends SpItemsTask {

			@Override
			protected SpItemList query() throws Exception {
				SpItemsManager manager = zhiyueModel.getSpManagers()
						.getSpItemsManagers().grab(id);
				SpItemList list = null;
				if (remote) {
					list = manager.getNewRemote();
					setCount(list.size());
				} else {
					list = manager.getNew();
					setCount(list.size());
				}

				return list;
			}

		}
		new SpItemsEx().setCallback(callback).execute();
	}

	/**
	 * Count here is the number manager.getMore() returns, but the list passed on is the manager's
	 * whole list from getList(), not only the newly fetched part.
	 */
	public void getMore(final String id, final SpItemsCallback callback) {
		class SpItemsEx extends SpItemsTask {
			@Override
			protected SpItemList query() throws Exception {
				SpItemsManager manager = zhiyueModel.getSpManagers()
						.getSpItemsManagers().grab(id);
				int count = manager.getMore();
				setCount(count);
				return manager.getList();
			}
		}
		new SpItemsEx().setCallback(callback).execute();
	}

	/**
	 * Same as getNew, but it uses the single liked manager instead of one per category.
	 */
	public void getLikedNew(final boolean remote,
			final SpItemsCallback callback) {
		class SpItemsEx extends SpItemsTask {
			@Override
			protected SpItemList query() throws Exception {
				SpLikedManager manager = zhiyueModel.getSpManagers()
						.getSpLikedManager();
				SpItemList list = null;
				if (remote) {
					list = manager.getNewRemote();
					setCount(list.size());
				} else {
					list = manager.getNew();
					setCount(list.size());
				}

				return list;
			}
		}
		new SpItemsEx().setCallback(callback).execute();
	}

	/**
	 * Liked-list version of getMore: count comes from getMore(), and the list is the manager's
	 * full getList().
	 */
	public void getLikedMore(final SpItemsCallback callback) {
		class SpItemsEx extends SpItemsTask {
			@Override
			protected SpItemList query() throws Exception {
				SpLikedManager manager = zhiyueModel.getSpManagers()
						.getSpLikedManager();
				int count = manager.getMore();
				setCount(count);
				return manager.getList();
			}
		}
		new SpItemsEx().setCallback(callback).execute();
	}

	/**
	 * Both like and unlike go to the liked manager with the category id and the item; the
	 * ActionMessage reaches the callback through ActionTask.
	 */
	public void like(final String catId, final SpItem item,
			final ActionTask.ActionCallback callback) {
		class ActionEx extends ActionTask {
			@Override
			protected ActionMessage query() throws Exception {
				SpLikedManager manager = zhiyueModel.getSpManagers()
						.getSpLikedManager();
				return manager.like(catId, item);
			}
		}
		new ActionEx().setCallback(callback).execute();
	}

	public void unlike(final String catId, final SpItem item,
			final ActionTask.ActionCallback callback) {
		class ActionEx extends ActionTask {
			@Override
			protected ActionMessage query() throws Exception {
				SpLikedManager manager = zhiyueModel.getSpManagers()
						.getSpLikedManager();
				return manager.unlike(catId, item);
			}
		}
		new ActionEx().setCallback(callback).execute();
	}

	/**
	 * Asks the items manager of category cateId for the status map of item id.
	 */
	public void getStatus(final String cateId, final String id,
			final MapTask.MapCallback callback) {
		class MapEx extends MapTask {
			@Override
			protected Map<String, String> query() throws Exception {
				SpItemsManager manager = zhiyueModel.getSpManagers()
						.getSpItemsManagers().grab(cateId);
				return manager.getStatusMap(id);
			}
		}
		new MapEx().setCallback(callback).execute();
	}
}
