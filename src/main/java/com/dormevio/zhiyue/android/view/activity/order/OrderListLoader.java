package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loads the current user's orders of one type into a list, from the start: the first page, a
 * pull for them anew from the server, the list's footer for the next page. Each load hands the
 * callback all the orders loaded so far. Other lists of orders override query and forget.
 */
public class OrderListLoader {

	public interface Callback {
		void onNewData(OrderItemMetas items, boolean hasMore);

		void onFail(String message);
	}

	final ZhiyueModel zhiyueModel;
	final LoadMoreListView listView;
	final View headerProgress;
	final String typeId;
	final Callback callback;

	public OrderListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, View headerProgress, String typeId,
			Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.listView = listView;
		this.headerProgress = headerProgress;
		this.typeId = typeId;
		this.callback = callback;
		// A pull drops the kept orders and loads from the server.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload(true);
			}
		});
		// Loads from the constructor. An overriding query or forget runs before the subclass's own
		// fields are set, so it must not rely on them.
		reload(false);
	}

	/**
	 * Loads the first page again: with fromServer the kept orders of the type are dropped first,
	 * else they are shown as they are kept (with an order just made or saved).
	 */
	public void reload(boolean fromServer) {
		if (fromServer) {
			forget();
		}
		load(false);
	}

	/**
	 * Drops the kept orders of the type.
	 */
	void forget() {
		zhiyueModel.getOrderManagers().getOrderDefinedListManager().clear(typeId);
	}

	/**
	 * Loads the first page of the orders or (more) the next one.
	 */
	void query(boolean more, OrderAsyncTask.DefinedOrdersCallback callback) {
		new OrderAsyncTask(zhiyueModel).loadDefinedOrders(typeId, more, callback);
	}

	void load(final boolean more) {
		query(more, new OrderAsyncTask.DefinedOrdersCallback() {
			@Override
			public void onBegin() {
				// A pull shows its own indicator, and a next page shows the list's footer.
				if (!more && !listView.isRefreshing()) {
					headerProgress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void handle(Exception e, OrderItemMetas items, boolean hasMore) {
				// Both indicators end on every outcome.
				headerProgress.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (e != null) {
					callback.onFail(e.getMessage());
					// A failed next page puts the footer back so it can be tried again; a failed
					// first page does not.
					if (more) {
						setMore();
					}
					return;
				}
				// A null result counts as no orders, so the callback never gets null.
				if (items == null) {
					items = new OrderItemMetas(null);
				}
				callback.onNewData(items, hasMore);
				if (hasMore) {
					setMore();
				} else if (items.size() == 0) {
					listView.setNoData();
				} else {
					listView.setNoMoreData();
				}
			}
		});
	}

	private void setMore() {
		listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public boolean onLoadMore() {
				load(true);
				return true;
			}
		});
	}
}
