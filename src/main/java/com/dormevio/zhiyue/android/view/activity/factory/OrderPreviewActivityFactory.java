package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderSelectPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the previews of an order and reads what they are handed: the order as the editor has it
 * (the preview that publishes it), an order attached to a post, or a shop. Pictures, products and
 * a shop's item go by their ZhiyueBundle ids.
 */
public class OrderPreviewActivityFactory {
	/**
	 * These are the keys of the extras. They are read back only through this class's getters, so
	 * renaming a key changes both sides at once.
	 */
	static final String ITEM_ID = "itemId", TYPE_ID = "typeId", TYPE_NAME = "typeName", TITLE = "title",
			MEMO = "memo", OWNER_NAME = "ownerName", OWNER_PHONE = "ownerPhone", OWNER_ADDRESS = "ownerAddress",
			OWNER_MEMO = "ownerMemo", OPEN_TIME = "openTime", CLOSE_TIME = "closeTime", CAN_MESSAGE = "canMessage",
			SELECTED_FIELDS = "selectedFields", CREATE_TIME = "createTime", IMAGE_DRAFT = "imageDraft",
			IMAGE_ID = "imageId", EXTRA_IMAGE_DRAFT = "extraImageDraft", PRODUCTS = "products", CLIP_ID = "clipId",
			ITEM = "item", FROM_LIKED = "fromLiked";

	/**
	 * The preview that publishes the order the editor holds (a product order's with its products),
	 * for a result: RESULT_OK once it is saved. A blank itemId makes a new order.
	 */
	public static void startForResult(Activity activity, String itemId, String typeId, String typeName,
			String title, String memo, String ownerName, String ownerPhone, String ownerAddress, String ownerMemo,
			String openTime, String closeTime, boolean canMessage, ArrayList<String> selectedFields,
			long createTime, ImageDraftImpl imageDraft, String imageId, List<ImageDraftImpl> extraImageDrafts,
			List<OrderProductMeta> products, String clipId, int requestCode) {
		// Only a typeId equal to OrderTypeMeta.PRODUCT opens the product preview. Any other typeId
		// opens OrderPreviewActivity.
		Intent intent = new Intent(activity, OrderTypeMeta.PRODUCT.equals(typeId) ? OrderProductPreviewActivity.class
				: OrderPreviewActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(TYPE_ID, typeId);
		intent.putExtra(TYPE_NAME, typeName);
		intent.putExtra(TITLE, title);
		intent.putExtra(MEMO, memo);
		intent.putExtra(OWNER_NAME, ownerName);
		intent.putExtra(OWNER_PHONE, ownerPhone);
		intent.putExtra(OWNER_ADDRESS, ownerAddress);
		intent.putExtra(OWNER_MEMO, ownerMemo);
		intent.putExtra(OPEN_TIME, openTime);
		intent.putExtra(CLOSE_TIME, closeTime);
		intent.putExtra(CAN_MESSAGE, canMessage);
		// selectedFields may be null; getSelectedFields turns a missing list into an empty one.
		intent.putStringArrayListExtra(SELECTED_FIELDS, selectedFields);
		intent.putExtra(CREATE_TIME, createTime);
		// Pictures and products are held in ZhiyueBundle and only their long id goes on the
		// intent. A null object leaves its extra out, which the has getters report.
		if (imageDraft != null) {
			intent.putExtra(IMAGE_DRAFT, ZhiyueBundle.getInstance().put(imageDraft));
		}
		// imageId is put only when not null, so hasImageId is false for a null id.
		if (imageId != null) {
			intent.putExtra(IMAGE_ID, imageId);
		}
		if (extraImageDrafts != null) {
			intent.putExtra(EXTRA_IMAGE_DRAFT, ZhiyueBundle.getInstance().put(extraImageDrafts));
		}
		if (products != null) {
			intent.putExtra(PRODUCTS, ZhiyueBundle.getInstance().put(products));
		}
		// clipId is put even when null; getClipId then returns null.
		intent.putExtra(CLIP_ID, clipId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The preview of an order attached to a post, for a result: RESULT_OK with its ITEM_ID when it
	 * is to be taken off the post.
	 */
	public static void startForTougao(Activity activity, String typeId, String itemId, int requestCode) {
		Intent intent = new Intent(activity, OrderSelectPreviewActivity.class);
		intent.putExtra(TYPE_ID, typeId);
		intent.putExtra(ITEM_ID, itemId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A shop: the order item as its buyers see it, with its products to put in a cart.
	 */
	public static void start(Activity activity, OrderItemMeta item) {
		activity.startActivity(shopIntent(activity, item, false));
	}

	/**
	 * A shop the user likes, for a result: RESULT_OK when the user no longer likes it.
	 */
	public static void startForLiked(Activity activity, OrderItemMeta item, int requestCode) {
		activity.startActivityForResult(shopIntent(activity, item, true), requestCode);
	}

	/**
	 * The item goes by its ZhiyueBundle id. FROM_LIKED tells the shop whether it was opened from
	 * the liked list for a result.
	 */
	static Intent shopIntent(Activity activity, OrderItemMeta item, boolean liked) {
		return new Intent(activity, OrderShopPreviewActivity.class).putExtra(ITEM,
				ZhiyueBundle.getInstance().put(item)).putExtra(FROM_LIKED, liked);
	}

	public static OrderItemMeta getOrderItem(Intent intent) {
		// This reads the object put by shopIntent, so call it only on intents built there.
		return (OrderItemMeta) ZhiyueBundle.getInstance().peek(intent.getLongExtra(ITEM, 0));
	}

	public static boolean isFromLiked(Intent intent) {
		return intent.getBooleanExtra(FROM_LIKED, false);
	}

	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(ITEM_ID);
	}

	public static String getOrderTypeId(Intent intent) {
		return intent.getStringExtra(TYPE_ID);
	}

	public static String getOrderTypeName(Intent intent) {
		return intent.getStringExtra(TYPE_NAME);
	}

	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(MEMO);
	}

	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(OWNER_NAME);
	}

	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(OWNER_PHONE);
	}

	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(OWNER_ADDRESS);
	}

	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(OWNER_MEMO);
	}

	public static String getOpenTime(Intent intent) {
		return intent.getStringExtra(OPEN_TIME);
	}

	public static String getCloseTime(Intent intent) {
		return intent.getStringExtra(CLOSE_TIME);
	}

	public static String getImageId(Intent intent) {
		return intent.getStringExtra(IMAGE_ID);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(CLIP_ID);
	}

	public static boolean getCanMessage(Intent intent) {
		// canMessage defaults to true when the extra is absent, unlike the other flags.
		return intent.getBooleanExtra(CAN_MESSAGE, true);
	}

	/**
	 * The names of the fields the order asks of its buyers; empty, never null, when none.
	 */
	public static ArrayList<String> getSelectedFields(Intent intent) {
		ArrayList<String> fields = intent.getStringArrayListExtra(SELECTED_FIELDS);
		// A fresh empty list is returned on each call, so callers may add to it.
		return fields == null ? new ArrayList<String>(0) : fields;
	}

	public static long getCreateTime(Intent intent) {
		return intent.getLongExtra(CREATE_TIME, 0);
	}

	public static boolean hasImageDraft(Intent intent) {
		// These tell whether an id was put. The get methods return 0 for an absent extra, so check
		// these first.
		return intent.hasExtra(IMAGE_DRAFT);
	}

	public static boolean hasImageId(Intent intent) {
		return intent.hasExtra(IMAGE_ID);
	}

	public static boolean hasExtraImageDraft(Intent intent) {
		return intent.hasExtra(EXTRA_IMAGE_DRAFT);
	}

	public static boolean hasProducts(Intent intent) {
		return intent.hasExtra(PRODUCTS);
	}

	public static ImageDraftImpl getImageDraft(Intent intent) {
		// The cast requires the id to be one put under IMAGE_DRAFT by startForResult.
		return (ImageDraftImpl) ZhiyueBundle.getInstance().peek(intent.getLongExtra(IMAGE_DRAFT, 0));
	}

	/**
	 * The ZhiyueBundle id of the order's other pictures (a List of ImageDraftImpl).
	 */
	public static long getExtraImageDraft(Intent intent) {
		// This returns the id, not the list; the reader fetches and casts it from ZhiyueBundle.
		return intent.getLongExtra(EXTRA_IMAGE_DRAFT, 0);
	}

	/**
	 * The ZhiyueBundle id of the order's products (a List of OrderProductMeta).
	 */
	public static long getProducts(Intent intent) {
		return intent.getLongExtra(PRODUCTS, 0);
	}
}
