/*
 * Shows a confirmation screen for placing an order on an order item. It displays the owner and
 * item names, the time the screen opened, one row per cart product, the product totals and a buyer
 * form. startForResult puts plain strings on the intent, but stores the field list and product map
 * in ZhiyueBundle and passes only their long keys, which onCreate peeks back. On confirm, the
 * buyer form is validated and doPlace sends product counts with the buyer input through
 * OrderAsyncTask. On success the caller gets RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewProductView.ShopCartItem;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// 确认提交nnn的订货单
public class OrderProductPlaceConfirmActivity extends FrameActivity {

	/**
	 * Intent extra keys written by startForResult and read back in onCreate and in the confirm
	 * handler.
	 */
	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_REV = "ITEM_REV";
	static final String ITEM_NAME = "ITEM_NAME";
	static final String OWNER_NAME = "OWNER_NAME";
	static final String USER_INFO = "USER_INFO";
	static final String ORDER_FIELD = "ORDER_FIELD";
	static final String PRODUCT_LIST = "PRODUCT_LIST";

	/**
	 * The caller receives the outcome in onActivityResult under requestCode. RESULT_OK is set only
	 * after a successful placement.
	 */
	public static void startForResult(Activity activity, String itemId,
			String itemRev, String itemName, String ownerName,
			List<OrderFieldMeta> orderFields,
			TreeMap<String, ShopCartItem> productList, int requestCode) {
		Intent intent = new Intent(activity,
				OrderProductPlaceConfirmActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ITEM_REV, itemRev);
		intent.putExtra(ITEM_NAME, itemName);
		intent.putExtra(OWNER_NAME, ownerName);

		// The one index variable is reused for both keys, and each value is written to the intent
		// before the next put replaces it.
		long index = ZhiyueBundle.getInstance().put(orderFields);
		intent.putExtra(ORDER_FIELD, index);

		index = ZhiyueBundle.getInstance().put(productList);
		intent.putExtra(PRODUCT_LIST, index);

		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_place_confirm);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		TextView textOwnerName = (TextView) findViewById(R.id.owner_name_value);
		textOwnerName.setText(getIntent().getStringExtra(OWNER_NAME));

		TextView textOrderName = (TextView) findViewById(R.id.text_order_name);
		textOrderName.setText(getIntent().getStringExtra(ITEM_NAME));

		TextView textCreateTime = (TextView) findViewById(R.id.text_create_time);
		// This timestamp is taken when the screen opens, not when the order is sent.
		textCreateTime.setText(String.format(
				getString(R.string.order_place_time), DateUtils.format(System
						.currentTimeMillis())));

		// The map is final because the confirm listener later hands the same instance to doPlace.
		long index = getIntent().getLongExtra(PRODUCT_LIST, 0l);
		final Map<String, ShopCartItem> productList = (Map<String, ShopCartItem>) ZhiyueBundle
				.getInstance().peek(index);
		setProductInfo(productList);

		index = getIntent().getLongExtra(ORDER_FIELD, 0l);
		List<OrderFieldMeta> orderFields = (List<OrderFieldMeta>) ZhiyueBundle
				.getInstance().peek(index);

		// userInfo stays null when there is no user or the user is anonymous, so the form is not
		// prefilled. Otherwise it holds the order data saved for that user id.
		Map<String, String> userInfo = null;
		UserSettings userSettings = ((ZhiyueApplication) getApplication())
				.getUserSettings();
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUser();
		if ((user != null) && !user.isAnonymous())
			userInfo = userSettings.getOrderUserDataMap(user.getId());

		final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this, true, true, orderFields);
		buyerView.initView(orderFields, userInfo);

		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checks run in order: unfinished required fields first, then the
						// mobile-number check. Each failure shows a notice and sends nothing.
						Set<String> unfinishField = buyerView
								.getUnfinishedFields();
						if (unfinishField.size() > 0)
							notice(R.string.not_fill_required_field);
						else if (!buyerView.checkIsMobileNumber())
							notice(R.string.order_mobile_number_invalid);
						else {
							TreeMap<String, String> userInput = buyerView
									.getUserInput();

							doPlace(
									getIntent().getStringExtra(ITEM_ID),
									getIntent().getStringExtra(ITEM_REV),
									productList, userInput);
						}
					}
				});

		// A touch-down anywhere on the body hides the soft keyboard. Returning false lets the
		// touch continue to its normal handling.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					ViewUtils.hideSoftInputMode(v,
							getApplicationContext(), true);
				return false;
			}
		});
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the images loaded into the product rows that insertProduct added.
		View view = findViewById(R.id.lay_order_products);
		ImageWorker.recycleImageViewChilds(view);
	}

	/**
	 * Builds productData keyed by product id, with each count as a decimal string. For example,
	 * cart counts 2 and 1 give {idA=2, idB=1}, and if two entries share a product id the later one
	 * wins. onBegin disables confirm so a second tap cannot start another placement. handle either
	 * finishes with RESULT_OK or shows the error and re-enables confirm.
	 */
	private void doPlace(String itemId, String itemRev,
			final Map<String, ShopCartItem> productList,
			Map<String, String> userInput) {
		TreeMap<String, String> productData = new TreeMap<String, String>();
		for (Iterator<Map.Entry<String, ShopCartItem>> i = productList
				.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, ShopCartItem> entry = i.next();
			OrderProductMeta orderProductMeta = entry.getValue()
					.getOrderProductMeta();
			Integer count = entry.getValue().getProductCount();
			productData.put(orderProductMeta.getId(), count.toString());
		}

		OrderAsyncTask asyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		asyncTask.placeOrder(itemId, itemRev, userInput, productData,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.btn_confirm).setEnabled(false);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta order) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);

						if (e == null) {
							notice(R.string.order_place_success);
							setResult(RESULT_OK);
							finish();
						} else {
							notice(getString(R.string.order_place_failed)
									+ ":" + e.getMessage());
							findViewById(R.id.btn_confirm).setEnabled(true);
						}
					}
				});

	}

	/**
	 * Adds one row per cart entry in map order while summing counts and count × price. For
	 * example, 2 at 3.5 plus 1 at 10 gives count 3 and amount "17.00".
	 */
	private void setProductInfo(final Map<String, ShopCartItem> productList) {
		Integer productCount = 0;
		Double productAmount = new Double(0L);
		for (Iterator<Map.Entry<String, ShopCartItem>> i = productList
				.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, ShopCartItem> entry = i.next();
			insertProduct(entry.getValue().getOrderProductMeta(), entry
					.getValue().getProductCount());

			productCount += entry.getValue().getProductCount();
			productAmount += entry.getValue().getProductCount()
					* entry.getValue().getOrderProductMeta().getDoublePrice();
		}

		((TextView) findViewById(R.id.text_product_all_count))
				.setText(productCount.toString());
		((TextView) findViewById(R.id.text_product_amount)).setText(String
				.format(getString(R.string.order_shop_amount),
						String.format("%.2f", productAmount)));
	}

	private void insertProduct(OrderProductMeta orderProductMeta,
			Integer productCount) {
		View view = getLayoutInflater().inflate(
				R.layout.order_product_place_confirm_item, null);

		TextView textViewTitle = (TextView) view
				.findViewById(R.id.text_product_name);
		textViewTitle.setText(orderProductMeta.getName());

		TextView textViewPrice = (TextView) view
				.findViewById(R.id.text_product_price);
		// The row shows the price string as given, while the totals are computed from
		// getDoublePrice.
		textViewPrice.setText("￥ " + orderProductMeta.getPrice());

		TextView textViewCount = (TextView) view
				.findViewById(R.id.text_product_count);
		textViewCount.setText(productCount.toString());

		// A blank description hides the description block. Otherwise the block is set visible and
		// filled.
		if (StringUtils.isBlank(orderProductMeta.getDesc()))
			view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		else {
			view.findViewById(R.id.lay_product_desc).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.text_product_desc))
					.setText(orderProductMeta.getDesc());
		}

		ImageView imageViewLogo = (ImageView) view
				.findViewById(R.id.product_small_img);
		// Requests a 75 dp square in pixels; at density 2.0 that is 150 × 150.
		int size = (int) (75 * ((ZhiyueApplication) getApplication())
				.getDisplayMetrics().density);
		initImageView(imageViewLogo, orderProductMeta.getImageId(), size, size);

		// Every row except the first gets a 15 dp top margin to separate it from the previous row.
		if (((LinearLayout) findViewById(R.id.lay_order_products))
				.getChildCount() != 0) {
			android.widget.LinearLayout.LayoutParams layParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			view.setLayoutParams(layParams);
		}

		((LinearLayout) findViewById(R.id.lay_order_products)).addView(view);
	}

	/**
	 * Converts dp to pixels and truncates the fraction. For example, 15 dp at density 1.5 is 22.5,
	 * which returns 22.
	 */
	private int dipToPixels(int dipValue) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return (int) px;
	}

	private void initImageView(ImageView imageView, String imagePath,
			int needWidth, int needHeight) {
		// A blank image path leaves the inflated placeholder untouched. The completion callback
		// below does nothing extra.
		if (StringUtils.isBlank(imagePath))
			return;

		String url = ZhiyueUrl.genImageUrl0(imagePath, needWidth, needHeight);
		((ZhiyueApplication) getApplication()).createScopedImageFetcher()
				.loadImageByUrl(url, imageView,
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery q, Bitmap result) {

							}
						});
	}
}
