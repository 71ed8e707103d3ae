/*
 * Shows one placed order. onCreate fetches it by id into a Shower; the confirm button sends a
 * confirmation through a Shower(true), which sets RESULT_OK before redrawing from the returned
 * order. show fills the title, time and state and builds one text of the owner, the buyer's field
 * values, the products taken and their total. The confirm button appears only for a received type
 * while the order's status is 0.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * An order placed or (type "0") received: its shop, what the buyer gave, the products taken with
 * their amount, and its state. The shop's owner confirms a received order, which returns RESULT_OK.
 */
public class OrderPlacedDetailActivity extends FrameActivity {
	static final String ORDER_ID = "ORDER_ID", TYPE = "TYPE";

	public static void startForResult(Activity activity, String orderId, String type, int requestCode) {
		activity.startActivityForResult(new Intent(activity, OrderPlacedDetailActivity.class).putExtra(ORDER_ID,
				orderId).putExtra(TYPE, type), requestCode);
	}

	OrderAsyncTask orderAsyncTask;
	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_detail);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		orderId = getIntent().getStringExtra(ORDER_ID);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.getPlacedOrder(orderId, new Shower(false));
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends a confirmation; the button's visibility is then recomputed from
				// the order the server returns.
				orderAsyncTask.confirmPlacedOrder(orderId, new Shower(true));
			}
		});
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	void show(OrderOrderMeta order) {
		OrderItemMeta item = order.getItem();
		((TextView) findViewById(R.id.text_header_title)).setText(order.getTitle());
		((TextView) findViewById(R.id.text_create_time)).setText(String.format(getString(R.string.order_placed_time),
				DateUtils.format(order.getCreateTime())));
		((TextView) findViewById(R.id.text_order_state)).setText(order.getStatus() == 0 ? R.string.order_state_unconfirm
				: R.string.order_state_confirmed);
		// The detail text starts with the owner's name, then adds one line per buyer field and per
		// product taken.
		StringBuilder detail = new StringBuilder(getString(R.string.order_owner_name_title)).append(item.getOwnerName());
		// Each field defined on the shop's item is looked up by name in the buyer's data.
		for (OrderFieldMeta field : item.getFields()) {
			detail.append('\n').append(field.getTitle()).append("：").append(order.getData().get(field.getName()));
		}
		// The total is the sum of count times price over the products taken. For example, 2 × 3.5
		// plus 1 × 4 gives 11, shown as "11.00".
		double amount = 0;
		for (OrderProductMeta product : item.getProducts()) {
			// A product without an entry in the order's map was not taken and is left out of the
			// text and the total.
			Integer count = order.getProducts().get(product.getId());
			if (count != null) {
				detail.append('\n').append(product.getName()).append(" × ").append(count);
				amount += count * product.getDoublePrice();
			}
		}
		detail.append('\n').append(String.format(getString(R.string.order_shop_amount), String.format("%.2f", amount)));
		((TextView) findViewById(R.id.text_order_detail)).setText(detail);
		// The confirm button shows only when the TYPE extra counts as received and the order is
		// still unconfirmed (status 0).
		findViewById(R.id.btn_confirm).setVisibility(
				OrderPlacedListActivity.isReceivedOrder(getIntent().getStringExtra(TYPE)) && order.getStatus() == 0
						? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the order loaded, or confirmed (then the list that opened it is to be reloaded).
	 */
	class Shower implements OrderAsyncTask.OrderOrderCallback {
		final boolean confirm;

		Shower(boolean confirm) {
			this.confirm = confirm;
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderOrderMeta order) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On failure the previous display stays, and a failed confirmation sets no result.
			if (e != null) {
				notice(getString(R.string.order_get_failed) + ":" + e.getMessage());
				return;
			}
			// The result is set only after a confirmation succeeds, so the list that opened this
			// screen reloads.
			if (confirm) {
				setResult(RESULT_OK);
			}
			show(order);
		}
	}
}
