/*
 * Shows a shop to a buyer, from the OrderItemMeta the factory put in the intent.
 * OrderPreviewViewController does the drawing: onCreate fills it through setData, the picture and
 * the like state. The order button sends the controller's cart to
 * OrderProductPlaceConfirmActivity. Results come back through onActivityResult, and finish reports
 * an unlike to a caller that opened the shop from the liked list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

/**
 * A shop as its buyers see it (OrderPreviewActivityFactory.start / startForLiked): its texts,
 * pictures, call, chat with its owner, like; its products fill a cart that 'order' places through
 * OrderProductPlaceConfirmActivity.
 */
public class OrderShopPreviewActivity extends FrameActivity {
	/**
	 * Request codes for the controller's logins before chat, like and unlike, and for placing the
	 * order; only REQUEST_PLACE is handled here.
	 */
	static final int REQUEST_LOGIN_CHAT = 1, REQUEST_LOGIN_LIKE = 2, REQUEST_LOGIN_UNLIKE = 3, REQUEST_PLACE = 4;

	OrderItemMeta meta;
	/**
	 * True when the shop was opened from the liked list; finish then tells the caller whether the
	 * shop was unliked.
	 */
	boolean fromLiked;
	OrderPreviewViewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		meta = OrderPreviewActivityFactory.getOrderItem(getIntent());
		fromLiked = OrderPreviewActivityFactory.isFromLiked(getIntent());
		((TextView) findViewById(R.id.text_header_title)).setText(meta.getTitle());
		findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		controller = new OrderPreviewViewController(this, ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher(), false, true, false, true, true, false, true, REQUEST_LOGIN_CHAT);
		setData();
		findViewById(R.id.text_order_preview_notice).setVisibility(View.GONE);
		controller.initImageView(meta.getImageId());
		controller.initLike(meta.getItemId(), fromLiked, (ProgressBar) findViewById(R.id.header_progress),
				REQUEST_LOGIN_LIKE, REQUEST_LOGIN_UNLIKE);
		findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart is read at the moment of the tap, so the products taken so far go to
				// the confirm screen.
				OrderProductPlaceConfirmActivity.startForResult(getActivity(), meta.getItemId(), meta.getRev(),
						meta.getTitle(), meta.getOwnerName(), meta.getFields(), controller.getShopCartProductInfo(),
						REQUEST_PLACE);
			}
		});
	}

	/**
	 * Shows the shop with an empty cart.
	 */
	void setData() {
		controller.initView(meta.getTitle(), meta.getMemo(), meta.getCreateTime(), meta.getUpdateTime(),
				meta.getClipName(), meta.getOwnerUserId(), meta.getOwnerName(), meta.getOwnerUserName(),
				meta.getOwnerTel(), meta.getOwnerAddress(), meta.getOwnerMemo(), meta.getProducts(),
				meta.getOpenTime(), meta.getCloseTime(), meta.getPics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A placed order rebuilds the view from meta, which empties the cart; any other result,
		// including a canceled order, goes to the controller.
		if (requestCode == REQUEST_PLACE && resultCode == RESULT_OK) {
			setData();
		} else {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void finish() {
		// RESULT_OK is set only when the shop was opened from the liked list and is no longer
		// liked; otherwise no result is set.
		if (fromLiked && !controller.getIsLiked()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller's views are released after the activity's own teardown.
		controller.recycleView();
	}
}
