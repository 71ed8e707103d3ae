/*
 * Edits one product and returns it to the caller as an activity result. The two start methods fill
 * the intent, and onCreate reads it into productId and imageId and shows the texts. Only for a
 * product of the list (productId not null) does onCreate show the delete button, and also the top
 * button unless the product is first. Saving checks the fields, posts one product through
 * OrderAsyncTask and ends through finish(int, OrderProductMeta), which the delete and top buttons
 * use too. ImageChanger handles picking a new picture and needs every result forwarded to it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of one product of an order: its picture, name, price and description. Saving creates
 * the product on the server and returns it (its ZhiyueBundle id as OrderProductMetaId); for a
 * product of the list the result also names it (orderProductId) and says what became of it
 * (OrderProductStatus: 1 deleted, 2 moved to the top, 4 modified).
 */
public class OrderProductDetailEditActivity extends FrameActivity {
	/**
	 * Extra keys shared by the launch intent and the result intent; the caller reads PRODUCT_ID,
	 * STATUS and META_ID back under these names.
	 */
	static final String PRODUCT_ID = "orderProductId", META_ID = "OrderProductMetaId", STATUS = "OrderProductStatus",
			IMAGE_ID = "imageId", NAME = "name", DESC = "desc", PRICE = "price", IS_FIRST = "isFirst";
	/**
	 * Values of STATUS in the result; they are distinct bits, though finish puts only one of them
	 * in each result.
	 */
	static final int STATUS_DELETED = 1, STATUS_TOP = 2, STATUS_MODIFIED = 4;
	/**
	 * Request codes handed to ImageChanger; onActivityResult forwards every result to it, so it
	 * can tell these two apart.
	 */
	static final int REQUEST_TAKE_PICTURE = 1, REQUEST_PEEK_PICTURE = 2;

	/**
	 * A new product, for a result.
	 */
	public static void start(Activity activity, String productId, int requestCode) {
		// Only the id is set, so the fields open empty; the delete and top buttons still show if
		// productId is not null.
		Intent intent = new Intent(activity, OrderProductDetailEditActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A product of the list with its pictures and texts, for a result; the first one cannot move to
	 * the top.
	 */
	public static void start(Activity activity, String productId, List<ImageInfo> images, String name,
			String desc, String price, boolean isFirst, int requestCode) {
		Intent intent = new Intent(activity, OrderProductDetailEditActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		// Only the first picture is passed; with none, IMAGE_ID stays unset and onCreate finds
		// imageId null, so no picture loads.
		if (images != null && !images.isEmpty()) {
			intent.putExtra(IMAGE_ID, images.get(0).getImageId());
		}
		intent.putExtra(NAME, name);
		intent.putExtra(DESC, desc);
		intent.putExtra(PRICE, price);
		// IS_FIRST true keeps the top button hidden in onCreate.
		intent.putExtra(IS_FIRST, isFirst);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Null for a new product; then no delete or top button shows and the result holds no
	 * PRODUCT_ID or STATUS.
	 */
	String productId;
	/**
	 * The picture the product already had; the save sends it when no new picture is picked.
	 */
	String imageId;
	ImageChanger imageChanger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_edit);
		super.initSlidingMenu(false);
		((Button) findViewById(R.id.btn_header_right_0)).setText(R.string.order_save);
		Intent intent = getIntent();
		productId = intent.getStringExtra(PRODUCT_ID);
		imageId = intent.getStringExtra(IMAGE_ID);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// The request codes given here must be the ones onActivityResult forwards to this changer.
		imageChanger = new ImageChanger(this, application.getSystemManager(), application.createScopedImageFetcher(),
				REQUEST_TAKE_PICTURE, REQUEST_PEEK_PICTURE);
		final ImageView image = (ImageView) findViewById(R.id.product_small_img);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageChanger.change(image);
			}
		});
		if (StringUtils.isNotBlank(imageId)) {
			// The thumbnail is 60 dp square, turned into pixels for this screen's density.
			int size = DensityUtil.dp2px(this, 60);
			application.createScopedImageFetcher().loadImage(imageId, size, size, image);
		}
		((EditText) findViewById(R.id.text_product_name)).setText(intent.getStringExtra(NAME));
		((EditText) findViewById(R.id.text_product_price)).setText(intent.getStringExtra(PRICE));
		((EditText) findViewById(R.id.text_product_desc)).setText(intent.getStringExtra(DESC));
		if (productId != null) {
			findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete and top return with no product, so the result carries PRODUCT_ID and
					// STATUS only.
					finish(STATUS_DELETED, null);
				}
			});
			// A missing IS_FIRST counts as not first, so the top button shows.
			if (!intent.getBooleanExtra(IS_FIRST, false)) {
				findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_top).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish(STATUS_TOP, null);
					}
				});
			}
		}
	}

	/**
	 * Back leaves through the plain finish with no result set, so the caller sees the activity's
	 * default canceled result.
	 */
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Saves: the name and a price from 0 to 9999999 are required.
	 */
	public void btnActionHeaderRight0(View v) {
		String name = text(R.id.text_product_name);
		String price = text(R.id.text_product_price);
		// The checks run in order and stop at the first failure with one notice: a blank name,
		// then a blank price, then a price that is not a number or lies outside 0 to 9999999.
		if (StringUtils.isBlank(name)) {
			notice(R.string.order_product_name_necessary);
			return;
		}
		if (StringUtils.isBlank(price)) {
			notice(R.string.order_product_price_necessary);
			return;
		}
		try {
			double value = Double.valueOf(price);
			// Both ends are valid: "0" and "9999999" pass, "-1" and "10000000" fail; a passing
			// "12.50" is sent as typed, not as the parsed value.
			if (value < 0 || value > 9999999) {
				notice(R.string.order_product_price_invalid);
				return;
			}
		} catch (NumberFormatException e) {
			notice(R.string.order_product_price_invalid);
			return;
		}
		List<OrderProductPostMeta> products = new ArrayList<OrderProductPostMeta>(1);
		// A newly picked picture wins; otherwise the picture the product had is sent, which is
		// null for a new product that never got one.
		if (imageChanger.getSelectedImage() != null) {
			products.add(new OrderProductPostMeta(imageChanger.getSelectedImage(), name, text(R.id.text_product_desc),
					price));
		} else {
			products.add(new OrderProductPostMeta(imageId, name, text(R.id.text_product_desc), price));
		}
		// The list holds one product, and the array holds the single index 0.
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).createProducts(products,
				new int[] { 0 }, new OrderAsyncTask.OrderProductsCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, int[] indexes, List<OrderProductMeta> results) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// An empty result without an exception also counts as a failure; the
						// notice then has nothing after the colon.
						if (e != null || results.isEmpty()) {
							notice(getString(R.string.action_fail) + ":" + (e == null ? "" : e.getMessage()));
						} else {
							// Both a new product and an edited one come back as STATUS_MODIFIED
							// with their META_ID; for a new one only META_ID reaches the caller,
							// because productId is null.
							finish(STATUS_MODIFIED, results.get(0));
						}
					}
				});
	}

	/**
	 * Builds the result: PRODUCT_ID and STATUS only for a product of the list, and META_ID only
	 * when a product is given. The product itself is stored in ZhiyueBundle and only its id
	 * travels in the intent. RESULT_OK is set in every case, even when the intent is empty.
	 */
	void finish(int status, OrderProductMeta product) {
		Intent data = new Intent();
		if (productId != null) {
			data.putExtra(PRODUCT_ID, productId);
			data.putExtra(STATUS, status);
		}
		if (product != null) {
			data.putExtra(META_ID, ZhiyueBundle.getInstance().put(product));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageChanger.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the field's text exactly as typed, untrimmed.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
