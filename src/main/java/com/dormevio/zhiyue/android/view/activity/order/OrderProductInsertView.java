/*
 * Manages an editable list of order products inside a supplied root view. It keeps `items` and one
 * row view per item in `viewsList` in the same order, and rebuilds or extends the rows as products
 * are added, edited, reordered or deleted. Each row's tag is a ProductChanges pairing its product
 * meta with any new image draft. The host activity must forward its results to onActivityResult
 * using the request codes given to the constructor. submitProductInfo validates every row,
 * collects the modified ones, sends them through OrderAsyncTask and swaps the returned metas into
 * both the row tags and `items`.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductInsertView {

	Activity activity;
	LayoutInflater layoutInflater;

	View root;
	/**
	 * Assigned only when `enable` is true; each product row is added as a child of this layout.
	 */
	LinearLayout listRoot;

	boolean enable;
	/**
	 * Kept in the same order as `viewsList`. Adds append to both lists, and the row delete button
	 * removes from both.
	 */
	List<OrderProductMeta> items;
	List<View> viewsList;
	int addProductRequestCode;
	int viewProductRequestCode;
	int takePictureRequestCode;
	int peekPictureRequestCode;
	int cropPictureRequestCode;
	/**
	 * Handles the take-picture and pick-picture results; its selected image becomes the new draft
	 * of `changingProduct`.
	 */
	ImageChanger imageChanger;
	/**
	 * The row whose image is being replaced. Image and crop results attach their draft only when
	 * this is non-null.
	 */
	ProductChanges changingProduct = null;
	/**
	 * These counters are reset at the start of every submit. `submitCount` also counts the filled
	 * slots of that submit's index array.
	 */
	int successCount = 0;
	int failCount = 0;
	int submitCount = 0;
	
	/**
	 * Reaching this count hides `lay_create_order`; a row delete shows it again.
	 */
	static final int PRODUCT_LIMIT = 50;

	/**
	 * Called by submitProductInfo: onBegin when the upload starts, and handle(true) when nothing
	 * changed or the upload succeeded, handle(false) on error.
	 */
	public interface SubmitProductInfoCallback {
		void onBegin();
		void handle(Boolean result);
	}
	
	public OrderProductInsertView(final Activity activity, View root,
			boolean enable, int addProductRequestCode,
			int viewProductRequestCode, int takePictureRequestCode, int peekPictureRequestCode, int cropPictureRequestCode) {

		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();

		this.root = root;

		this.enable = enable;

		// When enabled, the header label opens the edit activity with a null id to create a new
		// product; when disabled, the whole section is hidden.
		if (enable) {
			((TextView) root.findViewById(R.id.text_create_order))
					.setText(R.string.order_add_product);

			root.findViewById(R.id.text_create_order)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							OrderProductDetailEditActivity.start(activity,
									null, addProductRequestCode);
						}

					});

			root.setVisibility(View.VISIBLE);
			listRoot = (LinearLayout) root.findViewById(R.id.lay_products);
		} else {
			root.setVisibility(View.GONE);
		}

		// The codes are stored so onActivityResult can tell which request a result answers.
		this.addProductRequestCode = addProductRequestCode;
		this.viewProductRequestCode = viewProductRequestCode;
		this.takePictureRequestCode = takePictureRequestCode;
		this.peekPictureRequestCode = peekPictureRequestCode;
		this.cropPictureRequestCode = cropPictureRequestCode;
		
		items = new ArrayList<OrderProductMeta>();
		viewsList = new ArrayList<View>();
		
		// Built in both branches, so picture results can be handled even when the list is
		// disabled.
		imageChanger = new ImageChanger(activity, 
				((ZhiyueApplication) activity.getApplication()).getSystemManager(),
				((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher(),
				takePictureRequestCode,
				peekPictureRequestCode);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later adds and deletes change the
	 * caller's list too. A null argument becomes a new empty list.
	 */
	public void setItems(List<OrderProductMeta> items) {
		if (!enable)
			return;

		if (items == null)
			this.items = new ArrayList<OrderProductMeta>();
		else
			this.items = items;

		// Bitmaps in the old rows are recycled before the rows are removed and rebuilt from
		// `this.items`.
		ImageWorker.recycleImageViewChilds(listRoot);
		listRoot.removeAllViews();
		viewsList.clear();
		
		for (OrderProductMeta item : this.items) {
			addViewItem(item);
		}
		
		// Only hides the add area here; showing it again is left to a row's delete button.
		if (this.items.size() >= PRODUCT_LIMIT) {
			Notice.notice(activity, R.string.order_product_reach_limit);
			root.findViewById(R.id.lay_create_order).setVisibility(View.GONE);
		}
	}

	public List<OrderProductMeta> getItems() {

		return items;
	}

	public int getCount() {

		return items == null ? 0 : items.size();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored, and each request code takes its own branch.
		if (resultCode == Activity.RESULT_OK) {
			// The META_ID extra is a key into ZhiyueBundle, and the meta is read from there. A
			// missing meta adds nothing, but the limit check below still runs.
			if (requestCode == addProductRequestCode
					&& data.hasExtra(OrderProductDetailEditActivity.META_ID)) {
				long id = data.getLongExtra(OrderProductDetailEditActivity.META_ID, 0);
				OrderProductMeta meta = (OrderProductMeta) ZhiyueBundle.getInstance().peek(id);

				if (meta != null) {
					items.add(meta);
					addViewItem(meta);
				}
				
				// Checked after every add, so the add control hides once the count reaches 50; a
				// delete shows it again.
				if (items.size() >= PRODUCT_LIMIT) {
					Notice.notice(activity, R.string.order_product_reach_limit);
					root.findViewById(R.id.lay_create_order).setVisibility(View.GONE);
				}

			} else if (requestCode == peekPictureRequestCode || requestCode == takePictureRequestCode ) {
				
				// The selected image is attached to `changingProduct` before any crop, so square
				// images keep this uncropped draft.
				imageChanger.onActivityResult(requestCode, resultCode, data);
				ImageDraftImpl imageDraft = this.imageChanger.getSelectedImage();
				
				if(changingProduct != null)
					changingProduct.setImageDraft(imageDraft);
				
				//根据图片判断是否需要裁剪
				BitmapFactory.Options options = ImageResizer
						.decodeBitmapSizeFromFile(imageDraft.getPath());

				int width = options.outWidth;
				int height = options.outHeight;

				// Non-square images are sent to crop as a square of side min(width, height, 1080).
				// For example, 1920×1080 gives 1080 and 800×600 gives 600.
				if (width != height) {
					final int crop_image_size = 1080;
					
					int min = Math.min(height, width);
					min = Math.min(min, crop_image_size);
					
					File appImageDir = ((ZhiyueApplication) this
							.activity.getApplication())
							.getSystemManager().getAppImageDir();
					
					// Stored in a field because the crop result arrives in a later call that needs
					// this path. A timestamp makes each name distinct.
					cropedFileName = appImageDir.getAbsolutePath()
							+ File.separator + "crop-"
							+ System.currentTimeMillis();
					
					ImageCrop.cropImageUri(this.activity, Uri.fromFile(new File(imageDraft.getPath())), Uri.fromFile(new File(cropedFileName)), min, min, cropPictureRequestCode);
				}
			} else if(requestCode == viewProductRequestCode ){
				if(data != null){
					List<OrderProductMeta> tempItems = new ArrayList<OrderProductMeta>();
					String orderProductId = data.getStringExtra(OrderProductDetailEditActivity.PRODUCT_ID);
					// 状态位：1 删除，2 置顶，4 修改
					int status = data.getIntExtra(OrderProductDetailEditActivity.STATUS, 0);

					{
						OrderProductMeta needToAddFrontItem = null;
						
						for(OrderProductMeta item : items){
							if(!item.getId().equals(orderProductId))
								tempItems.add(item);
							else {
								//删除操作不需要做任何动作
								if(status != OrderProductDetailEditActivity.STATUS_DELETED) {
									// 此处需要更新操作
									OrderProductMeta orderProductMeta = item;
									if ((status & OrderProductDetailEditActivity.STATUS_MODIFIED) == OrderProductDetailEditActivity.STATUS_MODIFIED) {
										// 本地的缓存
										long metaId = data.getLongExtra(OrderProductDetailEditActivity.META_ID, 0);
										// 获取缓存的对象
										orderProductMeta = (OrderProductMeta) ZhiyueBundle.getInstance()
												.peek(metaId);
									}

									// 提前操作
									if ((status & OrderProductDetailEditActivity.STATUS_TOP) == OrderProductDetailEditActivity.STATUS_TOP) {
										needToAddFrontItem = orderProductMeta;
									} else {
										tempItems.add(orderProductMeta);
									}
								}
							}
						}
						
						if(needToAddFrontItem != null){
							tempItems.add(0, needToAddFrontItem);
						}
					}
					
					// Rebuilding creates new ProductChanges tags, so image drafts that were not
					// yet submitted are dropped from every row.
					setItems(tempItems);
				}
				
			} else if (requestCode == cropPictureRequestCode) {
				if (data != null) {
					ImageDraftImpl imageDraft = new ImageDraftImpl(
							cropedFileName, true);
					if (changingProduct != null) {
						changingProduct.setImageDraft(imageDraft);
						this.imageChanger.onGotImageSuccess(cropedFileName);
					}

				}
				
				// Focus is moved to `et_none` whether or not crop data came back.
				EditText nullText = (EditText)this.activity.findViewById(R.id.et_none);
				if(nullText != null)
					nullText.requestFocus();
			}
		}
	}

	/**
	 * Set when a crop is launched and read when its result arrives, so only the latest crop target
	 * is tracked.
	 */
	String cropedFileName;

	/**
	 * Builds one row and appends it to both the layout and `viewsList`. The caller must already
	 * have added `item` to `items`, or the two lists lose alignment. A blank description hides the
	 * description block.
	 */
	private void addViewItem(final OrderProductMeta item) {
		final View view = layoutInflater.inflate(R.layout.order_product_insert_view,
				null);

		final ProductChanges viewProductChanges = new ProductChanges(item);
		view.setTag(viewProductChanges);

		((TextView) view.findViewById(R.id.text_product_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.text_product_price)).setText(item.getPrice());
		

		if(StringUtils.isBlank(item.getDesc())){
			view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.text_product_desc)).setText(item.getDesc());
		}
		
		// 初始化图片
		int size = (int) (75 * ((ZhiyueApplication) activity.getApplication())
				.getDisplayMetrics().density);
		
		// With no direct image id, the first image's id is used. With neither, a no-image label is
		// shown and the progress bar is hidden.
		String imageId = item.getImageId();

		if (StringUtils.isBlank(imageId) && item.getImages() != null
				&& item.getImages().size() > 0) {
			imageId = item.getImages().get(0).getImageId();
		}

		if (StringUtils.isBlank(imageId)) {
			view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView((ImageView) view.findViewById(R.id.product_small_img),
					imageId, size, size, viewProductChanges);
		}
		// 设置间隔，from row2
		if (listRoot.getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layParams.setMargins(0, dipToPixels(15), 0, 0);
			view.setLayoutParams(layParams);
		}
		// 设置删除按钮
		view.findViewById(R.id.btn_task_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Removes the row and its item (by equality) from all three places. The
						// add area is shown again because the count has dropped.
						listRoot.removeView(view);
						viewsList.remove(view);
						items.remove(item);
						root.findViewById(R.id.lay_create_order).setVisibility(View.VISIBLE);
					}

				});
		// 设置jump事件
		initTouchController(item, view);
		
		listRoot.addView(view);
		viewsList.add(view);
	}

	/**
	 * The slide controller reveals the delete button over `move_area`. A tap opens the detail
	 * editor with the item's fields and whether its id matches the first item's id, which marks it
	 * as already on top.
	 */
	private void initTouchController(final OrderProductMeta item,
			final View view) {
		final MoveShowViewAnimation slideController = new MoveShowViewAnimation(
				150, R.anim.move_left_75, R.anim.move_left_75_back,
				R.anim.scale_item_show, R.anim.scale_item_gone,
				view.findViewById(R.id.btn_task_delete),
				view.findViewById(R.id.move_area),
				new MoveShowViewAnimation.ClickCallback() {

					@Override
					public void onClick(View v) {
						OrderProductDetailEditActivity.start(activity, item
								.getId(), item.getImages(), item.getName(),
								item.getDesc(), item.getPrice(), item.getId()
										.equals(items.get(0).getId()), viewProductRequestCode);
					}

				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Button btn_delete = (Button) v
						.findViewById(R.id.btn_task_delete);
				LinearLayout layout = (LinearLayout) v
						.findViewById(R.id.move_area);

				// The row's buttons are looked up from the touched view and passed in; the
				// controller's return value tells Android whether the event was consumed.
				return slideController.onTouch(v, event, btn_delete, layout);
			};
		});
	}

	/**
	 * The result is truncated, not rounded: 15dp at density 1.5 gives 22.5, stored as 22.
	 */
	private int dipToPixels(int dip) {

		Resources resources = activity.getResources();

		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, resources.getDisplayMetrics());

		return (int) pixels;

	}

	/**
	 * Requests the image at the row's pixel size. Once it loads, a no-op listener and
	 * setClickable(false) stop taps on the thumbnail.
	 */
	private void initImageView(final ImageView imageView, String imageId,
			final int width, final int height,
			final ProductChanges viewProductChanges) {

		if (!StringUtils.isBlank(imageId)) {
			final String url = ZhiyueUrl.genImageUrl0(imageId, width,
					height);

			((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher()
					.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}

					});
					
					imageView.setClickable(false);
				}

			});
		}
	}

	/**
	 * Returns false at the first invalid row, after its notice, without calling the callback.
	 * Otherwise it returns true and reports through the callback: at once if nothing changed, or
	 * later from the async task.
	 */
	public boolean submitProductInfo(final SubmitProductInfoCallback callback) {
		submitCount = successCount = failCount = 0;
		boolean isChanged = false;

		// Sized for every row, but only the first `submitCount` slots are filled. For example,
		// with rows 1 and 3 of four modified, the array is [1,3,0,0] and holds two post metas in
		// that order.
		int indexes[] = new int[viewsList.size()];

		List<OrderProductPostMeta> postMetaList = new ArrayList<OrderProductPostMeta>(0);
		// 判断是否有修改
		for (int i = 0; i < viewsList.size(); i++) {
			View view = viewsList.get(i);

			if (!checkIsProductInfoValid(view))
				return false;

			if (checkIsProductModified(view)) {
				// 有修改的检测
				isChanged = true;

				ImageDraftImpl imageDraft = ((ProductChanges) view.getTag())
						.getImageDraft();

				String name = ((TextView) view
						.findViewById(R.id.text_product_name)).getText()
						.toString();
				
				String desc = ((TextView) view
						.findViewById(R.id.text_product_desc)).getText()
						.toString();

				String priceText = ((TextView) view
						.findViewById(R.id.text_product_price)).getText()
						.toString();

				// 记录有修改的index
				indexes[submitCount++] = i;

				// A new image draft is uploaded with the post; otherwise the existing image id is
				// reused.
				if (imageDraft != null) {
					OrderProductPostMeta orderProductPostMeta = new OrderProductPostMeta(
							imageDraft, name, desc, priceText);
					postMetaList.add(orderProductPostMeta);
				} else {
					OrderProductPostMeta orderProductPostMeta = new OrderProductPostMeta(
							((ProductChanges) view.getTag()).getMeta().getImageId(), name, desc, priceText);
					postMetaList.add(orderProductPostMeta);
				}
			}
		}

		if (!isChanged) {
			if (callback != null)
				callback.handle(true);
		} else {
			
			OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication)activity.getApplicationContext()).getZhiyueModel());
			orderAsyncTask.createProducts(postMetaList, indexes, new OrderAsyncTask.OrderProductsCallback(){

				@Override
				public void onBegin() {
					if (callback != null)
						callback.onBegin();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void handle(Exception e, int[] indexes, List<OrderProductMeta> results) {
					
					if (e != null){
						failCount = results.size();
						if (callback != null)
							callback.handle(false);
					} else {
						
						successCount = results.size();

						// Result i belongs to row indexes[i]. The old meta is located in `items`
						// before the tag is overwritten, because indexOf needs the old reference.
						for (int i = 0; i < results.size(); i++) {

							View view = viewsList.get(indexes[i]);

							int offset = items
									.indexOf(((ProductChanges) view.getTag())
											.getMeta());

							((ProductChanges) view.getTag())
											.setMeta(results.get(i));
							items.set(offset, results.get(i));
						}

						if (callback != null)
							callback.handle(true);
					}
				}
			});
		}

		return true;

	}

	// 验证本次修改的item是否完整
	private boolean checkIsProductInfoValid(View view) {

		String name = ((TextView) view.findViewById(R.id.text_product_name))
				.getText().toString();

		if (StringUtils.isBlank(name)) {
			Notice.notice(activity, R.string.order_product_name_necessary);
			return false;
		}
		
		String priceText = ((TextView) view.findViewById(R.id.text_product_price)).getText().toString();
		
		if (StringUtils.isBlank(priceText)) {
			Notice.notice(activity, R.string.order_product_price_necessary);
			return false;
		}

		try {
			// Prices are accepted from 0 to 9999999 inclusive; text that does not parse is
			// refused with the same notice.
			double price = Double.valueOf(priceText);
			if(price < 0 || price > 9999999){
				Notice.notice(activity, R.string.order_product_price_invalid);
				return false;
			}
		} catch (Exception e) {
			Notice.notice(activity, R.string.order_product_price_invalid);
			return false;
		}
		
		return true;
	}

	// 新的、图片不为空，表示想要修改；
	// 完全没有变化，表示不需要修改。
	private boolean checkIsProductModified(View view) {
		ProductChanges viewProductChanges = (ProductChanges) view.getTag();

		String newProductName = ((TextView) view
				.findViewById(R.id.text_product_name)).getText().toString();

		String newProductPrice = ((TextView) view
				.findViewById(R.id.text_product_price)).getText().toString();

		String newProductDesc = ((TextView) view
				.findViewById(R.id.text_product_desc)).getText().toString();
		
		double price = -1;
		
		try{
			price = Double.valueOf(newProductPrice);
		} catch (Exception e){
			
		}
		
		OrderProductMeta meta = viewProductChanges.getMeta();
		return viewProductChanges.getImageDraft() != null
				|| !StringUtils.equals(newProductName, meta.getName())
				|| price != meta.getDoublePrice()
				|| !StringUtils.equals(newProductDesc, meta.getDesc());
	}

	/**
	 * The tag of each row. Its meta is replaced after a successful submit, and its draft holds a
	 * newly chosen image until the rows are rebuilt.
	 */
	class ProductChanges {
		ProductChanges(OrderProductMeta meta) {
			this.meta = meta;
		}

		OrderProductMeta meta;
		ImageDraftImpl imageDraft;

		public OrderProductMeta getMeta() {
			return meta;
		}

		public void setMeta(OrderProductMeta meta) {
			this.meta = meta;
		}

		public ImageDraftImpl getImageDraft() {
			return imageDraft;
		}

		public void setImageDraft(ImageDraftImpl imageDraft) {
			this.imageDraft = imageDraft;
		}
	}

}
