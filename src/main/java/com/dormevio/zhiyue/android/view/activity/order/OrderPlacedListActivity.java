/*
 * Shows the user's orders as a pull-to-refresh list that can load more, in one of two modes picked
 * by the type extra: received orders when it is "0", placed orders otherwise. onCreate builds an
 * empty adapter and, half a second later, puts the list into its refreshing state; the refresh
 * listener then calls reloadOrders, which asks OrderAsyncTask for the first page. Every load
 * reports to a LoaderCallback, which replaces the adapter rows, stores the page in lastResult and
 * rebuilds the footer. The footer's load-more handler passes lastResult back to the task as the
 * paging position. Tapping a row opens its detail screen for a result, and a RESULT_OK answer
 * triggers a fresh reload.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class OrderPlacedListActivity extends FrameActivity {

	static final String FIELDS_NAME = "name";
	/**
	 * Intent extra key for the list mode; the value is also handed on to the detail screen and to
	 * every load call.
	 */
	static final String Type = "type";
	/**
	 * onActivityResult does not check this code, so any child screen that returns RESULT_OK
	 * reloads the list.
	 */
	static final int REQUEST_SHOW_DETAIL = 0;

	String type;
	/**
	 * Last page that loaded without error; it is the paging position for loadMorePlacedOrders and
	 * stays null until the first successful load.
	 */
	OrderOrderMetas lastResult = null;

	LayoutInflater layoutInflater;
	OrderPlacedListAdapter adapter;
	LoadMoreListView listView;
	OrderAsyncTask orderAsyncTask;

	public static void start(Context context, String type) {
		Intent intent = new Intent(context, OrderPlacedListActivity.class);
		intent.putExtra(Type, type);
		context.startActivity(intent);
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		type = getIntent().getStringExtra(Type);
		// The same type test also decides, row by row, which name and time labels ViewHolder fills
		// in.
		if (isReceivedOrder(type)) {
			((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.order_received));
		} else {
			((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.order_placed));
		}

		listView = (LoadMoreListView) findViewById(R.id.list_order);
		layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

		// The adapter starts empty with haveMoreData true; if the first load fails, the error path
		// rebuilds the footer from this initial true.
		adapter = new OrderPlacedListAdapter(new ArrayList<OrderOrderMeta>(0), true, layoutInflater);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a load-more is running, a pull only ends the refresh indicator, so two
				// requests never run at the same time.
				if (!isDataLoading()) {
					// The load-more footer is removed before reloading; the callback's resetFooter
					// installs it again from the new result.
					listView.setNoMoreData();
					reloadOrders();
				} else
					cancelRefresh();
			}
		});

		// Starts the first load 500 ms after creation by putting the list into its refreshing
		// state, which the listener above turns into reloadOrders.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 500);
	}

	class OrderPlacedListAdapter extends BaseAdapter {
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");

		private boolean haveMoreData;
		private List<OrderOrderMeta> orderList = new ArrayList<OrderOrderMeta>();
		private LayoutInflater layoutInflater;
		private Activity activity;

		public OrderPlacedListAdapter(List<OrderOrderMeta> orders, boolean haveMoreData,
				LayoutInflater layoutInflater) {
			this.addListData(orders);
			this.haveMoreData = haveMoreData;
			this.layoutInflater = layoutInflater;
		}

		/**
		 * Each successful load replaces every row rather than appending, so the rows shown are
		 * exactly the filtered items of the latest result.
		 */
		public void setList(List<OrderOrderMeta> list, boolean haveMoreData) {
			this.orderList = new ArrayList<OrderOrderMeta>();
			this.addListData(list);
			this.haveMoreData = haveMoreData;
			this.notifyDataSetChanged();
		}

		public List<OrderOrderMeta> getList() {
			return orderList;
		}

		/**
		 * Null entries, orders without their item and items whose type OrderTypeMeta does not
		 * support are dropped, so getCount can be smaller than the server page.
		 */
		private void addListData(List<OrderOrderMeta> list) {
			for (OrderOrderMeta itemMeta : list) {
				if (itemMeta != null && itemMeta.getItem() != null
						&& OrderTypeMeta.isSupportedType(itemMeta.getItem().getType()))
					orderList.add(itemMeta);
			}
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// The position indexes the filtered orderList, which can hold fewer rows than the
			// server returned.
			final OrderOrderMeta orderOrderMeta = orderList.get(position);

			// Releases the images held by a recycled row before reuse; a row without a ViewHolder
			// tag is replaced by a newly inflated one.
			ImageWorker.recycleImageViewChilds(contentView);
			if (contentView == null || contentView.getTag() == null)
				contentView = createView();

			ViewHolder viewHolder = (ViewHolder) contentView.getTag();
			viewHolder.setData(orderOrderMeta);
			return contentView;
		}

		private View createView() {
			View contentView = layoutInflater.inflate(R.layout.order_placed_list_item, null);
			ViewHolder viewHolder = new ViewHolder(contentView);
			contentView.setTag(viewHolder);
			return contentView;
		}

		class ViewHolder {
			View view;
			TextView name_title, text_order_name,text_name, text_create_time, text_order_state;
			

			public ViewHolder(View contentView) {
				view = contentView;
				name_title = (TextView) view.findViewById(R.id.name_title);
				text_name = (TextView) view.findViewById(R.id.text_name);
				text_order_name = (TextView) view.findViewById(R.id.text_order_name);
				text_create_time = (TextView) view.findViewById(R.id.text_create_time);
				text_order_state = (TextView) view.findViewById(R.id.text_order_state);
			}

			public void setData(final OrderOrderMeta orderOrderMeta) {
				// For received orders the shown name is the customer's, read from the order's data
				// map under the "name" key.
				if (isReceivedOrder(type)) {
					name_title.setText(getString(R.string.order_customer_title));
					text_name.setText(orderOrderMeta.getData().get(FIELDS_NAME));
					text_create_time.setText(String.format(getString(R.string.order_placed_time),DateUtils.format(orderOrderMeta.getCreateTime())));
				} else {
					// For placed orders the owner label is set only when item and owner exist;
					// otherwise the name is left empty.
					if (orderOrderMeta.getItem() != null && orderOrderMeta.getItem().getOwner() != null) {
						name_title.setText(getString(R.string.order_owner_name_title));
						text_name.setText(orderOrderMeta.getItem().getOwnerName());
					} else {
						text_name.setText("");
					}
					text_create_time.setText(String.format(getString(R.string.order_created_time),DateUtils.format(orderOrderMeta.getCreateTime())));
				}
				text_order_name.setText(orderOrderMeta.getTitle());

				// status 0: not yet confirmed
				if (orderOrderMeta.getStatus() == 0) {
					text_order_state.setText(getString(R.string.order_state_unconfirm));
					text_order_state.setTextColor(red);
				} else {
					text_order_state.setText(getString(R.string.order_state_confirmed));
					text_order_state.setTextColor(green);
				}

				// The listener is set again on every bind, so a recycled row opens the order it
				// currently shows and not the one it showed before.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String orderId = orderOrderMeta.getOrderId();
						OrderPlacedDetailActivity.startForResult(getActivity(), orderId, type, REQUEST_SHOW_DETAIL);
					}
				});
			}
		}
	}

	/**
	 * Both the first-page load and load-more report here, so each of them replaces the rows,
	 * lastResult and the footer the same way.
	 */
	class LoaderCallback implements OrderAsyncTask.PlacedOrderListCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		/**
		 * On error the adapter and lastResult stay as they were and the footer is set again from
		 * the list shown, so a later load-more continues from the last good page.
		 */
		@Override
		public void handle(Exception e, OrderOrderMetas result, int itemCnt, boolean haveMoreData) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice(getString(R.string.order_get_failed) + ":" + e.getMessage());
				resetFooter(adapter.haveMoreData);
			} else {
				adapter.setList(result.getItems(), haveMoreData);
				lastResult = result;
				resetFooter(haveMoreData);
			}
			destoryLoading();
		}
	}

	/**
	 * Either marks the end of the list or installs a load-more handler; the handler reads
	 * lastResult only when it fires, so it always pages from the latest good result.
	 */
	private void resetFooter(boolean haveMoreData) {
		if (!haveMoreData)
			listView.setNoMoreData();
		else
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// Returning false turns down the request while another load or a refresh is
					// still running.
					if (!isDataLoading() && !isRefreshing()) {
						orderAsyncTask.loadMorePlacedOrders(type, lastResult, new LoaderCallback());
						return true;
					}
					return false;
				}
			});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageWorker.recycleImageViewChilds(listView);
	}

	private void reloadOrders() {
		orderAsyncTask.loadNewPlacedOrders(type, new LoaderCallback());
	}

	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Only the pull-to-refresh indicator is ended here; the footer state is handled by
	 * resetFooter.
	 */
	private void destoryLoading() {
		if (isRefreshing())
			listView.onRefreshComplete();
	}

	private void cancelRefresh() {
		destoryLoading();
	}
	
	/**
	 * Only the exact string "0" selects received-order mode; any other string shows placed orders.
	 */
	public static boolean isReceivedOrder(String type){
		return StringUtils.equals(type, "0");
	}
}
