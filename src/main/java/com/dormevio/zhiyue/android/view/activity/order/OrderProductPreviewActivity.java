/*
 * Previews a product order item and then publishes it as new or saves it as edited. onCreate reads
 * the order's values through OrderPreviewActivityFactory and pulls the product and extra-image
 * lists from ZhiyueBundle by key. A present item id means editing. It then requests the order
 * type's default fields. Only once that succeeds does DefaultsCallback keep the selected fields,
 * fill the preview through OrderPreviewViewController and wire the confirm button. submit defines
 * or updates the order, and UpdateOrderCallback finishes with RESULT_OK or offers a retry.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义产品订货单--预览页面
 */
public class OrderProductPreviewActivity extends FrameActivity {
	String orderItemId, orderTypeId, orderTypeName, orderTitle, orderMemo,
			ownerName, ownerPhone, ownerAddress, ownerMemo, openTime,
			closeTime, imageId, ownerNickName, clipId;
	/**
	 * Names chosen by the caller. selectedOrderFieldMetas receives the default field metas whose
	 * names appear here, and submit sends that list.
	 */
	ArrayList<String> selectedFields;
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;
	ImageDraftImpl imageDraft;
	/**
	 * Stays null unless the intent carries an extra-image key.
	 */
	List<ImageDraftImpl> extraImageDrafts = null;
	/**
	 * updateTime is -1 for a new order; for an edit it is the moment the screen opened.
	 */
	long createTime, updateTime;

	OrderAsyncTask orderAsyncTask;
	OrderPreviewViewController controller;

	Button btnConfirm;
	List<OrderProductMeta> orderProductMetas;

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = getIntent();

		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);
		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		ownerNickName = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);
		selectedFields = OrderPreviewActivityFactory.getSelectedFields(intent);
		createTime = OrderPreviewActivityFactory.getCreateTime(intent);
		// A blank item id means a new order: create time is now and the button reads publish.
		// Otherwise the stored create time is kept and the button reads save.
		if (StringUtils.isBlank(orderItemId)) {
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm))
					.setText(R.string.order_confirm_publish);
		} else {
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm))
					.setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();
		if (OrderPreviewActivityFactory.hasImageDraft(intent))
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		else
			imageDraft = null;

		// Image id is chosen in this order: an explicit id from the intent, then the path of a
		// non-local draft, else an empty string. Both submit and the preview prefer a non-blank
		// imageId over the draft.
		if (OrderPreviewActivityFactory.hasImageId(intent))
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		else if (imageDraft != null && !imageDraft.isLocal())
			imageId = imageDraft.getPath();
		else
			imageId = "";
		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			long extraIndex = OrderPreviewActivityFactory
					.getExtraImageDraft(intent);
			extraImageDrafts = (List<ImageDraftImpl>) ZhiyueBundle
					.getInstance().peek(extraIndex);
		}

		clipId = OrderPreviewActivityFactory.getClipId(intent);

		if (OrderPreviewActivityFactory.hasProducts(intent)) {
			long index = OrderPreviewActivityFactory.getProducts(intent);
			orderProductMetas = (List<OrderProductMeta>) ZhiyueBundle
					.getInstance().peek(index);
		}

		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), false, true, true, false,
				false, false, false, 0);

		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);

		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		// Defaults are requested only for a non-blank type id. The preview and confirm listener
		// are set up in DefaultsCallback, so before a successful answer the confirm button has no
		// listener.
		if (!StringUtils.isBlank(orderTypeId))
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
	}

	/**
	 * A new order goes through defineSimpleOrder with the image draft. An edit goes through
	 * updateSimpleOrder, passing imageId when it is non-blank and the draft otherwise. Products
	 * are sent as the string from productsToString. This method is reached from the confirm button
	 * and from the retry dialog.
	 */
	private void submit() {
		if (StringUtils.isBlank(orderItemId)) {
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName,
					ownerPhone, null, null, ownerAddress, ownerMemo,
					selectedOrderFieldMetas, orderTitle, orderMemo, imageDraft,
					OrderAsyncTask.productsToString(orderProductMetas), clipId,
					openTime, closeTime, true, extraImageDrafts,
					new UpdateOrderCallback());
		} else {
			if (StringUtils.isNotBlank(imageId))
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,
						ownerPhone, null, null, ownerAddress, ownerMemo,
						selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId, imageId,
						OrderAsyncTask.productsToString(orderProductMetas),
						clipId, openTime, closeTime, true, extraImageDrafts,
						new UpdateOrderCallback());
			else
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,
						ownerPhone, null, null, ownerAddress, ownerMemo,
						selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId, imageDraft,
						OrderAsyncTask.productsToString(orderProductMetas),
						clipId, openTime, closeTime, true, extraImageDrafts,
						new UpdateOrderCallback());
		}
	}

	/**
	 * Called only from a successful DefaultsCallback, so any submit sees selectedOrderFieldMetas
	 * already filled from the defaults.
	 */
	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.recycleView();
	}

	/**
	 * On failure it shows the error and leaves the button unwired. On success it keeps the default
	 * fields whose name is in selectedFields, in the defaults' order. For example, defaults [name,
	 * phone, address] with selected [address, name] give [name, address].
	 */
	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice("获取订单默认字段失败:" + e.getMessage());
			} else {
				List<OrderFieldMeta> defaultFields = orderDefaultsMeta
						.getFields();
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta item = defaultFields.get(i);
					if (selectedFields.contains(item.getName()))
						selectedOrderFieldMetas.add(item);
				}
				String clipLabel = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getAppClips().getClipName(clipId);
				controller.initViewLocal(orderTitle, orderMemo, createTime,
						updateTime, clipLabel, ownerName, ownerName,
						ownerNickName, ownerPhone, ownerAddress, ownerMemo,
						orderProductMetas, openTime, closeTime,
						extraImageDrafts);

				if (StringUtils.isNotBlank(imageId))
					controller.initImageView(imageId);
				else if (imageDraft != null)
					controller.initImageView(imageDraft);
				else
					controller.initImageView("");

				initActivityBtn();
			}
		}
	}

	/**
	 * onBegin disables confirm to block repeated submits. On error it re-enables confirm and opens
	 * the retry dialog. On success, an item with status 0 shows the created notice, while any
	 * other status or a null item shows the generic success notice.
	 */
	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta item) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice(getString(R.string.action_fail) + ":" + e.getMessage());
				btnConfirm.setEnabled(true);

				onPostFail();
			} else {
				if (item != null && item.getStatus() == 0)
					notice(R.string.order_create_success);
				else
					notice(R.string.action_success);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * The confirm dialog's retry action calls submit again with the same field values and
	 * callbacks.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry),
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						submit();
					}
				});
	}

}
