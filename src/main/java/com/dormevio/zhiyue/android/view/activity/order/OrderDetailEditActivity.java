/*
 * Edits one order of a type: onCreate reads the type, its name and the clip from the intent, looks
 * up the kept order by item id, fills the form from it and loads the type's default buyer fields
 * as check boxes in the background. The header's right button checks the required texts. For a
 * product order it first submits the products through OrderProductInsertView, then opens the
 * preview with every value of the form. A RESULT_OK from the preview, or a successful removal,
 * finishes the editor with RESULT_OK. onActivityResult sends picture results to ImageChanger,
 * handles the preview result itself and passes every other code to the product view, so each
 * request code must differ from the others.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;

/**
 * The editor of one of the user's orders, new or kept (then it can be removed): its picture,
 * texts, owner's contact, hours, the fields it asks of its buyers and, for a product order, its
 * products. The header's right button checks the required texts and opens the preview, which
 * publishes it; then the editor returns RESULT_OK.
 */
public class OrderDetailEditActivity extends FrameActivity {
	static final String ITEM_ID = "ITEM_ID", TYPE_ID = "TYPE_ID", TYPE_NAME = "TYPE_NAME", CLIP_ID = "CLIP_ID";
	/**
	 * Codes 1 and 2 are routed to ImageChanger and 8 to the preview; 3 to 7, like any other code,
	 * reach the product insert view in onActivityResult.
	 */
	static final int REQUEST_TAKE_PICTURE = 1, REQUEST_PEEK_PICTURE = 2, REQUEST_ADD_PRODUCT = 3,
			REQUEST_VIEW_PRODUCT = 4, REQUEST_TAKE_PRODUCT_PICTURE = 5, REQUEST_PEEK_PRODUCT_PICTURE = 6,
			REQUEST_CROP_PRODUCT_PICTURE = 7, REQUEST_PREVIEW = 8;

	/**
	 * Edits the user's order itemId of the type, or a new one when itemId is null, for a result.
	 */
	public static void start(Activity activity, String itemId, String typeId, String typeName, int requestCode) {
		// With a null clip, a kept order being edited falls back to its own clip in onCreate.
		start(activity, itemId, typeId, typeName, null, requestCode);
	}

	/**
	 * As above, for an order listed in the clip.
	 */
	public static void start(Activity activity, String itemId, String typeId, String typeName, String clipId,
			int requestCode) {
		Intent intent = new Intent(activity, OrderDetailEditActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(TYPE_ID, typeId);
		intent.putExtra(TYPE_NAME, typeName);
		intent.putExtra(CLIP_ID, clipId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * clipId can be replaced in onCreate by the kept order's clip when the extra is blank.
	 */
	String typeId, typeName, clipId;
	/**
	 * The order being edited; null for a new one.
	 */
	OrderItemMeta item;
	/**
	 * The server id of the order's current picture; the preview gets it only when no new picture
	 * was chosen.
	 */
	String imageId;
	ImageChanger imageChanger;
	OrderProductInsertView productInsertView;
	LinearLayout fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_edit);
		super.initSlidingMenu(false);
		typeId = getIntent().getStringExtra(TYPE_ID);
		typeName = getIntent().getStringExtra(TYPE_NAME);
		clipId = getIntent().getStringExtra(CLIP_ID);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// The branches below treat a null result as a new order: no form values, no delete button,
		// and every default field checked.
		item = zhiyueModel.getOrderManagers().getOrderDefinedListManager()
				.findOrderItem(typeId, getIntent().getStringExtra(ITEM_ID));
		((TextView) findViewById(R.id.text_header_title)).setText(typeName);

		imageChanger = new ImageChanger(this, application.getSystemManager(), application.createScopedImageFetcher(),
				REQUEST_TAKE_PICTURE, REQUEST_PEEK_PICTURE);
		final ImageView image = (ImageView) findViewById(R.id.image_order);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageChanger.change(image);
			}
		});
		// Products are editable only when the type id equals OrderTypeMeta.PRODUCT; the view's
		// enable flag later decides whether products are submitted and passed to the preview.
		productInsertView = new OrderProductInsertView(this, findViewById(R.id.lay_product_insert),
				OrderTypeMeta.PRODUCT.equals(typeId), REQUEST_ADD_PRODUCT, REQUEST_VIEW_PRODUCT,
				REQUEST_TAKE_PRODUCT_PICTURE, REQUEST_PEEK_PRODUCT_PICTURE, REQUEST_CROP_PRODUCT_PICTURE);
		fields = (LinearLayout) findViewById(R.id.lay_fields);

		// A kept order fills the form. Its can-message box is checked when it has no params at all
		// or allows messages. The delete button appears only here, because remove needs item's id.
		if (item != null) {
			setText(R.id.edit_order_title, item.getTitle());
			setText(R.id.edit_order_memo, item.getMemo());
			setText(R.id.edit_owner_name, item.getOwnerName());
			setText(R.id.edit_owner_phone, item.getOwnerTel());
			setText(R.id.edit_owner_address, item.getOwnerAddress());
			setText(R.id.edit_owner_memo, item.getOwnerMemo());
			setText(R.id.edit_open_time, item.getOpenTime());
			setText(R.id.edit_close_time, item.getCloseTime());
			((CheckBox) findViewById(R.id.check_can_message)).setChecked(item.getParams() == null
					|| item.canMessage());
			imageId = item.getImageId();
			if (StringUtils.isNotBlank(imageId)) {
				// 60dp is converted to pixels for the screen's density and used for both sides of
				// the square.
				int size = DensityUtil.dp2px(this, 60);
				application.createScopedImageFetcher().loadImage(imageId, size, size, image);
			}
			productInsertView.setItems(item.getProducts());
			// A clip given in the intent wins; a blank one falls back to the clip stored with the
			// order.
			clipId = StringUtils.isBlank(clipId) ? item.getClipId() : clipId;
			findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
							getString(R.string.order_delete), getString(R.string.order_delete_confirm),
							getString(R.string.order_delete), new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									remove();
								}
							});
				}
			});
		}

		// The defaults are fetched for new and kept orders alike. Each field becomes a check box
		// tagged with its name, and preview reads those tags back.
		new OrderAsyncTask(zhiyueModel).getDefaults(typeId, new OrderAsyncTask.GetDefaultsCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderDefaultsMeta defaults) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// On failure or null defaults no check boxes are added, so the preview then
				// receives an empty list of selected fields.
				if (e != null || defaults == null) {
					notice(getString(R.string.action_fail) + ":" + (e == null ? "" : e.getMessage()));
					return;
				}
				for (OrderFieldMeta field : defaults.getFields()) {
					CheckBox check = new CheckBox(getActivity());
					check.setText(field.getTitle());
					check.setTag(field.getName());
					// A new order starts with every field selected; a kept one only with the
					// fields it already asks for.
					check.setChecked(item == null || hasField(item, field.getName()));
					fields.addView(check);
				}
			}
		});
	}

	/**
	 * Linear search by name; a null field list gives false.
	 */
	static boolean hasField(OrderItemMeta item, String name) {
		if (item.getFields() != null) {
			for (OrderFieldMeta field : item.getFields()) {
				if (name.equals(field.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * The header's right button: the preview, once the title, the owner's name and phone are given
	 * and a product order's products are saved on the server.
	 */
	public void btnActionHeaderRight0(View v) {
		// The title and the owner's name and phone must be non-blank before anything is sent or
		// previewed.
		if (StringUtils.isBlank(text(R.id.edit_order_title)) || StringUtils.isBlank(text(R.id.edit_owner_name))
				|| StringUtils.isBlank(text(R.id.edit_owner_phone))) {
			notice(R.string.order_required_fields);
			return;
		}
		// Orders without products skip the server round trip and go straight to the preview.
		if (!productInsertView.enable) {
			preview();
			return;
		}
		// The products are saved on the server first; the preview opens only when the callback
		// reports true.
		productInsertView.submitProductInfo(new OrderProductInsertView.SubmitProductInfoCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Boolean result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (result) {
					preview();
				} else {
					notice(R.string.action_fail);
				}
			}
		});
	}

	void preview() {
		ArrayList<String> selectedFields = new ArrayList<String>();
		// Every child of fields is cast to CheckBox, which holds because onCreate adds only check
		// boxes there.
		for (int i = 0; i < fields.getChildCount(); i++) {
			CheckBox check = (CheckBox) fields.getChildAt(i);
			if (check.isChecked()) {
				selectedFields.add((String) check.getTag());
			}
		}
		// For a new order the item id is null and the create time is 0. A newly chosen picture is
		// sent and the old imageId is dropped; without one, the old imageId goes along. Products
		// are passed only when the product view is enabled.
		OrderPreviewActivityFactory.startForResult(this, item == null ? null : item.getItemId(), typeId, typeName,
				text(R.id.edit_order_title), text(R.id.edit_order_memo), text(R.id.edit_owner_name),
				text(R.id.edit_owner_phone), text(R.id.edit_owner_address), text(R.id.edit_owner_memo),
				text(R.id.edit_open_time), text(R.id.edit_close_time),
				((CheckBox) findViewById(R.id.check_can_message)).isChecked(), selectedFields,
				item == null ? 0 : item.getCreateTime(), imageChanger.getSelectedImage(),
				imageChanger.getSelectedImage() == null ? imageId : null, null,
				productInsertView.enable ? productInsertView.getItems() : null, clipId, REQUEST_PREVIEW);
	}

	/**
	 * Reached only from the delete button's confirmation, which onCreate wires up only when item
	 * is not null.
	 */
	void remove() {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrder(typeId,
				item.getItemId(), new OrderAsyncTask.ActionCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ActionMessage message) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// Success needs no exception, a message, and code 0. For example, code 1
						// with the message "x" shows the failure text followed by ":x".
						if (e == null && message != null && message.getCode() == 0) {
							notice(R.string.action_success);
							setResult(RESULT_OK);
							finish();
						} else {
							// The exception's message comes first, then the server's message, else
							// nothing after the colon.
							notice(getString(R.string.action_fail) + ":"
									+ (e != null ? e.getMessage() : message == null ? "" : message.getMessage()));
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routing depends on the distinct request codes declared at the top.
		if (requestCode == REQUEST_TAKE_PICTURE || requestCode == REQUEST_PEEK_PICTURE) {
			imageChanger.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_PREVIEW) {
			// A cancelled preview leaves the editor open with its values, so the user can change
			// them and preview again.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			productInsertView.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setText(int id, String text) {
		((EditText) findViewById(id)).setText(text);
	}

	/**
	 * Reads the current text of an EditText in the layout; used for every form value sent to the
	 * preview.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
