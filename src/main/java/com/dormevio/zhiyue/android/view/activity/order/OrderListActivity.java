/*
 * Lists orders in one of two modes, chosen by the intent extras. Without a clip or the liked flag,
 * it shows the user's orders of a type through OrderListAdapter over items, ending with a
 * new-order row. Otherwise it shows shops through OrderShopAdapter. OrderListLoader drives both:
 * its callback copies each result into items and hasMore, or hands it to the shop adapter. For
 * shops, an anonymous subclass overrides forget and query to clear the clip's kept shops and to
 * load clip or liked shops. An editor result reloads from kept data, a shop result from the
 * server.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's orders of one type: a row opens the order in the editor, the last row (when
 * all are loaded) makes a new one; the list shows what the editor saved. Or a list of shops
 * (OrderShopAdapter): those of a clip, or those the user likes.
 */
public class OrderListActivity extends FrameActivity {
	static final String TYPE_ID = "TYPE_ID", TYPE_NAME = "TYPE_NAME", CLIP_ID = "CLIP_ID", LIKED = "LIKED";
	/**
	 * REQUEST_EDIT with RESULT_OK reloads without dropping kept orders; REQUEST_SHOW_SHOP with
	 * RESULT_OK reloads from the server.
	 */
	static final int REQUEST_EDIT = 0, REQUEST_SHOW_SHOP = 1;

	public static void start(Activity activity, String typeId, String typeName) {
		Intent intent = new Intent(activity, OrderListActivity.class);
		intent.putExtra(TYPE_ID, typeId);
		intent.putExtra(TYPE_NAME, typeName);
		activity.startActivity(intent);
	}

	/**
	 * The shops of a clip (the orders listed in it), each opening its shop.
	 */
	public static void startShops(Context context, String clipId, String clipName) {
		context.startActivity(new Intent(context, OrderListActivity.class).putExtra(CLIP_ID, clipId).putExtra(
				TYPE_NAME, clipName));
	}

	/**
	 * The shops the user likes: a swipe shows the delete that unlikes one.
	 */
	public static void startLiked(Context context) {
		context.startActivity(new Intent(context, OrderListActivity.class).putExtra(LIKED, true).putExtra(TYPE_NAME,
				context.getString(R.string.order_liked_shops)));
	}

	String typeId, typeName;
	OrderListLoader loader;
	final List<OrderItemMeta> items = new ArrayList<OrderItemMeta>();
	/**
	 * Starting true hides the new-order row until a load reports that nothing more is left.
	 */
	boolean hasMore = true;
	BaseAdapter adapter;
	OrderShopAdapter shops;
	/**
	 * The last result in the shop modes; for liked shops it is passed back to loadLikedShops to
	 * fetch the next page.
	 */
	OrderItemMetas shopsLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_order_list);
		super.initSlidingMenu(false);
		typeId = getIntent().getStringExtra(TYPE_ID);
		typeName = getIntent().getStringExtra(TYPE_NAME);
		((TextView) findViewById(R.id.text_header_title)).setText(typeName);
		final String clipId = getIntent().getStringExtra(CLIP_ID);
		final boolean liked = getIntent().getBooleanExtra(LIKED, false);
		LoadMoreListView list = (LoadMoreListView) findViewById(R.id.list_order);
		// Type mode only when neither a clip id nor the liked flag is given; with a clip, typeId
		// stays null.
		if (clipId == null && !liked) {
			adapter = new OrderListAdapter();
			list.setAdapter(adapter);
		} else {
			// The shop adapter starts with an empty list and receives each load's items through
			// setList.
			shops = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), liked, true, getLayoutInflater(), this,
					((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
					(ProgressBar) findViewById(R.id.header_progress), REQUEST_SHOW_SHOP);
			list.setAdapter(shops);
		}
		OrderListLoader.Callback callback = new OrderListLoader.Callback() {
			@Override
			public void onNewData(OrderItemMetas newItems, boolean more) {
				// Shop mode returns early, so items, hasMore and adapter stay unused there;
				// adapter is null in that mode.
				if (shops != null) {
					shopsLoaded = newItems;
					shops.setList(newItems.getItems(), more);
					return;
				}
				// Clear then addAll replaces the rows with exactly what the loader passed, rather
				// than appending to them.
				items.clear();
				items.addAll(newItems.getItems());
				hasMore = more;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(String message) {
				notice(getString(R.string.order_get_failed) + ":" + message);
			}
		};
		final ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		if (shops == null) {
			// The type mode uses the loader's own forget and query, keyed by typeId.
			loader = new OrderListLoader(model, list, findViewById(R.id.header_progress), typeId, callback);
			return;
		}
		// The shop loader gets a null typeId. Its forget clears only a clip's kept shops, so for
		// liked shops a server reload drops nothing first.
		loader = new OrderListLoader(model, list, findViewById(R.id.header_progress), null, callback) {
			@Override
			void forget() {
				if (clipId != null) {
					model.getOrderManagers().getOrderShopsManager().clear(clipId);
				}
			}

			@Override
			void query(boolean more, OrderAsyncTask.DefinedOrdersCallback callback) {
				if (clipId != null) {
					new OrderAsyncTask(model).loadShops(clipId, more, callback);
				} else {
					// The first page passes null; a next page passes the shops already loaded.
					new OrderAsyncTask(model).loadLikedShops(more ? shopsLoaded : null, callback);
				}
			}
		};
	}

	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			loader.reload(false);
		} else if (requestCode == REQUEST_SHOW_SHOP && resultCode == RESULT_OK) {
			loader.reload(true);
		}
	}

	/**
	 * The orders, then (when all are loaded) the row that makes a new one.
	 */
	class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With 3 orders and hasMore false there are 4 rows, the last creating an order; with
			// hasMore true there are 3.
			return hasMore ? items.size() : items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The new-order row has no item and yields null.
			return position < items.size() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, ignoring convertView, because the new-order row and the
			// order rows use different layouts.
			if (position >= items.size()) {
				View create = getLayoutInflater().inflate(R.layout.order_list_button_item, parent, false);
				create.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderDetailEditActivity.start(getActivity(), null, typeId, typeName, REQUEST_EDIT);
					}
				});
				return create;
			}
			final OrderItemMeta item = items.get(position);
			View row = getLayoutInflater().inflate(R.layout.vip_order_list_item, parent, false);
			((TextView) row.findViewById(R.id.text_order_name)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.text_create_time)).setText(String.format(
					getString(R.string.order_created_time), DateUtils.format(item.getCreateTime())));
			((TextView) row.findViewById(R.id.text_modify_time)).setText(item.getUpdateTime() == 0 ? getString(
					R.string.order_do_not_modify_time) : String.format(getString(R.string.order_modified_time),
					DateUtils.format(item.getUpdateTime())));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's final item supplies the id, so the editor opens that kept order.
					OrderDetailEditActivity.start(getActivity(), item.getItemId(), typeId, typeName, REQUEST_EDIT);
				}
			});
			return row;
		}
	}
}
