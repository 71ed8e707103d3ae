/*
 * Assembles an order preview screen from five sub-views (time and clip, shop, buyer form, products
 * and shop cart), built once in the constructor from the feature flags. The public initView and
 * initViewLocal overloads all normalise their arguments into one private initView. Server images
 * (ImageInfo) are wrapped as ImageDraftImpl by id, absent arguments become null, and
 * ownerCanMessage defaults to true. The private initView then sets edit-mode touch handling and
 * initialises each sub-view in order. Later queries such as unfinished fields, user input, cart
 * contents and like state are delegated to the buyer, product and shop views, so they reflect what
 * those views hold after initView.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderPreviewViewController {

	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;
	
	boolean needTime;
	boolean canMessage;
	boolean canCall;
	boolean canEdit;
	boolean needShopCart;
	
	int requestCodeLoginForChatting;

	OrderPreviewTimeClipView timeClipView;
	OrderPreviewBuyerView buyerView;
	OrderPreviewShopCartView shopCartView;
	OrderPreviewProductView productView;
	OrderPreviewShopView shopView;
	
	List<OrderFieldMeta> orderFieldMetas;
	
	public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean needBuyer, boolean needProduct, boolean needTime,
			boolean canMessage, boolean canCall, boolean canEdit, boolean needShopCart, int requestCodeLoginForChatting) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.needTime = needTime;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.canEdit = canEdit;
		this.needShopCart = needShopCart;
		
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
		
		timeClipView = new OrderPreviewTimeClipView(activity, needTime);
		shopView = new OrderPreviewShopView(activity, imageFetcher, canMessage, canCall, requestCodeLoginForChatting);
		// The buyer view also receives the field metas again on each initView call.
		buyerView = new OrderPreviewBuyerView(activity, needBuyer, canEdit, orderFieldMetas);
		productView = new OrderPreviewProductView(activity, needProduct, canEdit);
		shopCartView = new OrderPreviewShopCartView(activity, needShopCart);
	}

	/**
	 * The host activity must call this from its own onActivityResult so that a login started by
	 * the shop view can complete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shopView.onActivityResult(requestCode, resultCode, data);
	}
	
	public void initEmptyView() {
		// Renders a blank preview: empty strings, -1 for both timestamps, null field metas, order
		// info and images, and messaging allowed.
		initView("", "", -1, -1, "", "", "", "", "", "", "", (List<OrderFieldMeta>) null, (Map<String, String>) null, "", "", (List<ImageInfo>) null, true);
	}

	public void initView(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderFieldMeta> orderFieldMetas, Map<String, String> orderInfo, String shopHoursBegin, String shopHoursEnd, List<ImageInfo> pics, boolean ownerCanMessage) {
		// Remote images are wrapped as drafts by image id, so the shop view handles one image
		// type. A null list becomes an empty list here, not null.
		List<ImageDraftImpl> picDrafts = new ArrayList<>();
		if (pics != null) {
			for (ImageInfo meta : pics) {
				picDrafts.add(new ImageDraftImpl(meta.getImageId(), false));
			}
		}
		// This is the form-style order path: field metas and order info are passed, and product
		// metas are null.
		initView(orderTitle, orderMemo, orderCreateTime, orderUpdateTime, clipName, ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, orderFieldMetas, orderInfo, (List<OrderProductMeta>) null, shopHoursBegin, shopHoursEnd, picDrafts, ownerCanMessage);
	}

	public void initViewLocal(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderFieldMeta> orderFieldMetas, Map<String, String> orderInfo, String shopHoursBegin, String shopHoursEnd, List<ImageDraftImpl> pics, boolean ownerCanMessage) {
		// Local drafts are passed through unchanged, with no conversion.
		initView(orderTitle, orderMemo, orderCreateTime, orderUpdateTime, clipName, ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, orderFieldMetas, orderInfo, (List<OrderProductMeta>) null, shopHoursBegin, shopHoursEnd, pics, ownerCanMessage);
	}

	public void initView(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderProductMeta> orderProductMetas, String  shopHoursBegin, String shopHoursEnd, List<ImageInfo> pics) {
		List<ImageDraftImpl> picDrafts = new ArrayList<>();
		if (pics != null) {
			for (ImageInfo meta : pics) {
				picDrafts.add(new ImageDraftImpl(meta.getImageId(), false));
			}
		}
		// This is the product-style order path: field metas and order info are null, and messaging
		// is always allowed.
		initView(orderTitle, orderMemo, orderCreateTime, orderUpdateTime, clipName, ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, (List<OrderFieldMeta>) null, (Map<String, String>) null, orderProductMetas, shopHoursBegin, shopHoursEnd, picDrafts, true);
	}

	public void initViewLocal(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderProductMeta> orderProductMetas, String  shopHoursBegin, String shopHoursEnd, List<ImageDraftImpl> pics) {
		initView(orderTitle, orderMemo, orderCreateTime, orderUpdateTime, clipName, ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, (List<OrderFieldMeta>) null, (Map<String, String>) null, orderProductMetas, shopHoursBegin, shopHoursEnd, pics, true);
	}

	public void initView(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderProductMeta> orderProductMetas, String shopHoursBegin, String shopHoursEnd) {
		// This overload has no images at all, so the shop view receives null rather than an empty
		// list.
		initView(orderTitle, orderMemo, orderCreateTime, orderUpdateTime, clipName, ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, (List<OrderFieldMeta>) null, (Map<String, String>) null, orderProductMetas, shopHoursBegin, shopHoursEnd, (List<ImageDraftImpl>) null, true);
	}

	private void initView(String orderTitle, String orderMemo, long orderCreateTime, long orderUpdateTime, String clipName, String ownerId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, List<OrderFieldMeta> orderFieldDescs, Map<String, String> orderInfo, List<OrderProductMeta> orderProductMetas, String shopHoursBegin, String shopHoursEnd, List<ImageDraftImpl> pics, boolean ownerCanMessage) {	
		// Stored before the sub-views are initialised and replaced on every call.
		this.orderFieldMetas = orderFieldDescs;
		
		if (canEdit) {
			// In edit mode, a touch on the body hides the soft keyboard on ACTION_DOWN. Returning
			// false leaves the event unconsumed, so child views still receive it.
			activity.findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v, activity, true);
                    }				
					return false;
				}
			});
		}

		// The preview notice is shown only in read-only mode.
		if (canEdit)
			activity.findViewById(R.id.text_order_preview_notice).setVisibility(View.GONE);
		else 
			activity.findViewById(R.id.text_order_preview_notice).setVisibility(View.VISIBLE);
		
		// The sub-views are initialised in a fixed order. The shop cart comes last because it is
		// handed the product view after that view has been filled with orderProductMetas.
		timeClipView.initView(orderCreateTime, orderUpdateTime, clipName);
		shopView.initView(orderTitle, shopHoursBegin, shopHoursEnd, orderMemo, ownerAddress, ownerName, ownerId, ownerNickName, ownerPhone, pics, ownerCanMessage);
		buyerView.initView(orderFieldDescs, orderInfo);
		productView.initView(orderProductMetas);
		shopCartView.initView(productView);
	}

	/**
	 * Only the shop and product views are forwarded a recycle call.
	 */
	public void recycleView() {
		shopView.recycleView();
		productView.recycleView();
	}

	/**
	 * Both image overloads go only to the shop view.
	 */
	public void initImageView(String path) {
		shopView.initImageView(path);
	}

	public void initImageView(ImageDraftImpl imageDraft) {
		shopView.initImageView(imageDraft);
	}
	
	/**
	 * The like state and its login request codes are handled by the shop view, and getIsLiked
	 * reads it back from there.
	 */
	public void initLike(String itemId, Boolean isLiked, ProgressBar likeProgressBar, int requestCodeLoginForFavorite, int requestCodeLoginForUnfavorite) {
		shopView.initLike(itemId, isLiked, likeProgressBar, requestCodeLoginForFavorite, requestCodeLoginForUnfavorite);
	}
	
	public boolean getIsLiked() {
		return shopView.getIsLiked();
	}
	
	/**
	 * The form queries below read the buyer view's current inputs, so they are meaningful only
	 * after initView has built the form from field metas.
	 */
	public Set<String> getUnfinishedFields() {
		return buyerView.getUnfinishedFields();
	}

	public boolean checkIsMobileNumber() {
		return buyerView.checkIsMobileNumber();
	}
	
	public TreeMap<String,String> getUserInput() {
		return buyerView.getUserInput();
	}
	
	/**
	 * Cart items come from the product view, keyed by String in a TreeMap, so they iterate in key
	 * order.
	 */
	public TreeMap<String,OrderPreviewProductView.ShopCartItem> getShopCartProductInfo() {
		return productView.getShopCartProductInfo();
	}
}
