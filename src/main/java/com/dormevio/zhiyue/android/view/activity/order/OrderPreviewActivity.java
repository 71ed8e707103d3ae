/*
 * Shows a read-only preview of an order item that is being created or edited, then publishes it.
 * onCreate reads the item fields and image sources from the intent, and initActivityView requests
 * the order type's default fields. DefaultsCallback keeps only the defaults whose names were
 * selected, renders the preview through the controller and only then wires the confirm button.
 * submit sends a define call for a new item or an update call for an existing one.
 * UpdateOrderCallback closes the screen with RESULT_OK on success, or re-enables the button and
 * offers a retry that runs submit again with the same fields.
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
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivity extends FrameActivity {
	static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 0;
	OrderAsyncTask orderAsyncTask;
	OrderPreviewViewController controller;
	Button btnConfirm;

	/** 从上一个activity传递过来的订单项附加数据 **/
	String orderItemId;
	String orderTypeId, orderTypeName;
	String orderTitle, orderMemo;
	long createTime, updateTime; // 创建时间，更新时间
	String clipId;// 分类id
	String openTime, closeTime;
	// 卖家信息
	String ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo;
	// 卖家是否及接收订单消息
	boolean ownerCanMessage;
	// 选中的字段
	ArrayList<String> selectedFields;
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;
	/** 从上一个activity传递过来的订单项附加数据 **/

	ImageDraftImpl imageDraft;
	/**
	 * Id of an image already on the server, or "" when there is none; when it is set, it takes
	 * priority over imageDraft both in the preview and when updating.
	 */
	String imageId;
	/**
	 * Extra images, fetched from ZhiyueBundle through a long key carried in the intent; it stays
	 * null when the intent has no such key.
	 */
	List<ImageDraftImpl> extraImageDrafts;

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	public OrderPreviewActivity() {
		this.extraImageDrafts = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		// 包含的数据通过intent传递过来
		Intent intent = getIntent();
		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);

		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// The nickname comes from the logged-in user held by the app model, not from the intent.
		ownerNickName = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);

		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);
		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(intent);

		selectedFields = OrderPreviewActivityFactory.getSelectedFields(intent);

		// 新建订单时以当前时间为创建时间，修改订单时以当前时间为更新时间
		if (StringUtils.isBlank(orderItemId)) {
			createTime = System.currentTimeMillis();
			updateTime = -1l;
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_confirm_publish);
		} else {
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		} else
			imageDraft = null;
		if (OrderPreviewActivityFactory.hasImageId(intent))
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		else {
			// Example: with no image id extra but a draft that is not local, the draft's path is
			// used as imageId, so an edit sends that id rather than the draft.
			if (imageDraft != null && !imageDraft.isLocal()) {
				imageId = imageDraft.getPath();
			} else {
				imageId = "";
			}
		}
		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			long key = OrderPreviewActivityFactory.getExtraImageDraft(intent);
			extraImageDrafts = (List<ImageDraftImpl>) ZhiyueBundle
					.getInstance().peek(key);
		}
		clipId = OrderPreviewActivityFactory.getClipId(intent);

		// The controller must exist before getDefaults runs, because DefaultsCallback renders
		// through it.
		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), false, false, true, false,
				false, false, false, 0);

		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		// With a blank type id no defaults are requested, so the preview is never rendered and the
		// confirm button gets no listener.
		if (!StringUtils.isBlank(orderTypeId)) {
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
		}
	}

	class DefaultsCallback implements
			OrderAsyncTask.GetDefaultsCallback {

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
				// Fields keep the order of the defaults list; selected names with no matching
				// default field are dropped.
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta item = defaultFields.get(i);
					if (selectedFields.contains(item.getName())) {
						selectedOrderFieldMetas.add(item);
					}
				}
				String clipName = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getAppClips().getClipName(clipId);
				controller.initViewLocal( orderTitle,
						orderMemo, createTime, updateTime,
						clipName, ownerName, ownerName,
						ownerNickName, ownerPhone, ownerAddress,
						ownerMemo, selectedOrderFieldMetas,
						null, openTime, closeTime,
						extraImageDrafts, ownerCanMessage);
				// Image priority for the preview: a non-blank imageId first, then the draft,
				// otherwise an empty id.
				if (StringUtils.isNotBlank(imageId)) {
					controller.initImageView(imageId);
				} else if (imageDraft != null) {
					controller.initImageView(imageDraft);
				} else
					controller.initImageView("");
				// The button is enabled for submit only after the preview has been built from the
				// defaults.
				initActivityBtn();
			}
		}
	}

	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	/**
	 * A blank orderItemId creates a new item, always with the draft image; an existing item is
	 * updated with imageId when it is non-blank, otherwise with the draft.
	 */
	private void submit() {
		if (StringUtils.isBlank(orderItemId)) {
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName,
					ownerPhone, null, null, ownerAddress, ownerMemo,
					selectedOrderFieldMetas, orderTitle, orderMemo, imageDraft,
					"", clipId, openTime,
					closeTime, ownerCanMessage, extraImageDrafts,
					new UpdateOrderCallback());
		} else if (StringUtils.isNotBlank(imageId)) {
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,
					ownerPhone, null, null, ownerAddress, ownerMemo,
					selectedOrderFieldMetas, orderTitle, orderMemo, orderItemId,
					imageId, "", clipId,
					openTime, closeTime, ownerCanMessage, extraImageDrafts,
					new UpdateOrderCallback());
		} else {
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,
					ownerPhone, null, null, ownerAddress, ownerMemo,
					selectedOrderFieldMetas, orderTitle, orderMemo, orderItemId,
					imageDraft, "", clipId,
					openTime, closeTime, ownerCanMessage, extraImageDrafts,
					new UpdateOrderCallback());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.recycleView();
	}

	class UpdateOrderCallback implements
			OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// The button stays disabled during the request, so repeated taps cannot send the order
			// twice.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta item) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On failure the button is enabled again and a confirm dialog is shown whose retry
			// button calls submit with unchanged fields.
			if (e != null) {
				notice(getString(R.string.action_fail) + ":" + e.getMessage());
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// An item returned with status 0 gets the create-success message; a null item or
				// any other status gets the generic success message.
				if (item != null && item.getStatus() == 0)
					notice(R.string.order_create_success);
				else
					notice(R.string.action_success);
				// RESULT_OK tells the caller that the item was saved.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}
}
