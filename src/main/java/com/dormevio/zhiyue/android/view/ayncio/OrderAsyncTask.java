package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.manager.OrderPlacedListManager;
import com.dormevio.zhiyue.android.model.manager.OrderShopsManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the order calls of the model off the main thread: each method starts a task, calls its
 * callback's onBegin first and its handle afterwards on the main thread, with the exception when
 * the call failed.
 */
public class OrderAsyncTask {
	/**
	 * The page size of the order lists.
	 */
	static final String PAGE_SIZE = "10";

	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public static interface GetTypesCallback {
		void onBegin();

		void handle(Exception e, OrderTypeMetas types);
	}

	public static interface GetDefaultsCallback {
		void onBegin();

		void handle(Exception e, OrderDefaultsMeta defaults);
	}

	public static interface OrderItemCallback {
		void onBegin();

		void handle(Exception e, OrderItemMeta item);
	}

	public static interface StatusCallback {
		void onBegin();

		void handle(Exception e, OrderStatusManager.Status status);
	}

	public static interface ActionCallback {
		void onBegin();

		void handle(Exception e, ActionMessage message);
	}

	/**
	 * indexes are those given to createProducts; the results are in the order of the products
	 * given, and never null: a failure gives the ones made before it.
	 */
	public static interface OrderProductsCallback {
		void onBegin();

		void handle(Exception e, int[] indexes, List<OrderProductMeta> results);
	}

	/**
	 * items are all the user's orders of the type loaded so far.
	 */
	public static interface DefinedOrdersCallback {
		void onBegin();

		void handle(Exception e, OrderItemMetas items, boolean hasMore);
	}

	public static interface OrderOrderCallback {
		void onBegin();

		void handle(Exception e, OrderOrderMeta order);
	}

	/**
	 * result holds all the orders loaded so far, itemCnt their number.
	 */
	public static interface PlacedOrderListCallback {
		void onBegin();

		void handle(Exception e, OrderOrderMetas result, int itemCnt, boolean haveMoreData);
	}

	/**
	 * One call: query runs off the main thread, then done gets its result or its exception.
	 */
	abstract static class Task<T> extends AsyncTask<Void, Void, T> {
		/**
		 * This is set only on the background thread and read in onPostExecute. A task runs once,
		 * so no earlier failure carries over.
		 */
		Exception e;

		abstract void begin();

		abstract T query() throws Exception;

		abstract void done(Exception e, T result);

		@Override
		protected void onPreExecute() {
			begin();
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return query();
			} catch (Exception e) {
				this.e = e;
				// On failure, done gets a null result together with the exception.
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			done(e, result);
		}
	}

	public void getTypes(final GetTypesCallback callback) {
		new Task<OrderTypeMetas>() {
			void begin() {
				callback.onBegin();
			}

			OrderTypeMetas query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderTypesManager().getTypes();
			}

			void done(Exception e, OrderTypeMetas result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	public void getDefaults(final String typeId, final GetDefaultsCallback callback) {
		new Task<OrderDefaultsMeta>() {
			void begin() {
				callback.onBegin();
			}

			OrderDefaultsMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderTypesManager().getDefaults(typeId);
			}

			void done(Exception e, OrderDefaultsMeta result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	/**
	 * Defines a new order of the user: its picture (a local one is uploaded first) and its other
	 * pictures, the fields it asks of its buyers, and whether its owner takes messages.
	 */
	public void defineSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final ImageDraftImpl image, final String products,
			final String clipId, final String openTime, final String closeTime, final boolean canMessage,
			final List<ImageDraftImpl> pics, final OrderItemCallback callback) {
		new OrderItemTask(callback) {
			OrderItemMeta query() throws Exception {
				// Fields go as JSON and canMessage as "1" or "0". The pictures are uploaded first
				// in the background, so a failed upload throws before anything is submitted.
				return manager().submitNewSimpleItem(type, name, tel, qq, email, address, memo,
						JsonWriter.writeValue(fields), title, desc, upload(image), products, clipId, openTime,
						closeTime, canMessage ? "1" : "0", upload(pics));
			}
		}.execute();
	}

	/**
	 * Saves the user's order itemId with the picture the server has as imageId.
	 */
	public void updateSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final String itemId, final String imageId,
			final String products, final String clipId, final String openTime, final String closeTime,
			final boolean canMessage, final List<ImageDraftImpl> pics, final OrderItemCallback callback) {
		new OrderItemTask(callback) {
			OrderItemMeta query() throws Exception {
				// imageId goes as given, so only the other pictures may be uploaded here.
				return manager().submitUpdateSimpleItem(type, name, tel, qq, email, address, memo,
						JsonWriter.writeValue(fields), title, desc, itemId, imageId, products, clipId, openTime,
						closeTime, canMessage ? "1" : "0", upload(pics));
			}
		}.execute();
	}

	/**
	 * Saves the user's order itemId with a new picture, uploaded first when it is local.
	 */
	public void updateSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final String itemId, final ImageDraftImpl image,
			final String products, final String clipId, final String openTime, final String closeTime,
			final boolean canMessage, final List<ImageDraftImpl> pics, final OrderItemCallback callback) {
		new OrderItemTask(callback) {
			OrderItemMeta query() throws Exception {
				return manager().submitUpdateSimpleItem(type, name, tel, qq, email, address, memo,
						JsonWriter.writeValue(fields), title, desc, itemId, upload(image), products, clipId,
						openTime, closeTime, canMessage ? "1" : "0", upload(pics));
			}
		}.execute();
	}

	/**
	 * The products of an order as the server takes them: their ids, separated by commas; empty for
	 * none.
	 */
	public static String productsToString(List<OrderProductMeta> products) {
		StringBuilder ids = new StringBuilder();
		if (products != null) {
			for (OrderProductMeta product : products) {
				// For example, products with ids "a" and "b" give "a,b". A null or empty list
				// gives "".
				ids.append(ids.length() > 0 ? "," : "").append(product.getId());
			}
		}
		return ids.toString();
	}

	public void getOrderInfo(final String itemId, final OrderItemCallback callback) {
		new OrderItemTask(callback) {
			OrderItemMeta query() throws Exception {
				return zhiyueModel.getOrderItem(itemId);
			}
		}.execute();
	}

	/**
	 * Loads the first page of the user's orders of the type (kept by the defined list manager), or
	 * with more the next page after the loaded ones.
	 */
	public void loadDefinedOrders(final String type, final boolean more, final DefinedOrdersCallback callback) {
		new Task<OrderItemMetas>() {
			void begin() {
				callback.onBegin();
			}

			OrderItemMetas query() throws Exception {
				OrderDefinedListManager manager = manager();
				if (more) {
					// loadMore adds the page to the manager's kept items for the type. The whole
					// kept list is returned, not just the new page.
					manager.loadMore(type, manager.getItems(type), PAGE_SIZE);
					return manager.getItems(type);
				}
				return manager.loadNew(type, PAGE_SIZE);
			}

			void done(Exception e, OrderItemMetas result) {
				// There is more when the list's next mark is above 0. After a failure there is
				// never more.
				callback.handle(e, result, result != null && result.getLongNext() > 0);
			}
		}.execute();
	}

	/**
	 * Removes the user's order on the server and from the kept list of its type.
	 */
	public void removeOrder(final String type, final String itemId, final ActionCallback callback) {
		new Task<ActionMessage>() {
			void begin() {
				callback.onBegin();
			}

			ActionMessage query() throws Exception {
				return manager().removeItem(type, itemId);
			}

			void done(Exception e, ActionMessage result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	public void getStatus(final String itemId, final StatusCallback callback) {
		new Task<OrderStatusManager.Status>() {
			void begin() {
				callback.onBegin();
			}

			OrderStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager().getStatus(itemId);
			}

			void done(Exception e, OrderStatusManager.Status result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	public void likeOrder(final String itemId, final ActionCallback callback) {
		like(itemId, true, callback);
	}

	public void unlikeOrder(final String itemId, final ActionCallback callback) {
		like(itemId, false, callback);
	}

	private void like(final String itemId, final boolean like, final ActionCallback callback) {
		new Task<ActionMessage>() {
			void begin() {
				callback.onBegin();
			}

			ActionMessage query() throws Exception {
				if (like) {
					return zhiyueModel.getOrderManagers().getOrderLikeManager().like(itemId);
				}
				return zhiyueModel.getOrderManagers().getOrderLikeManager().unlike(itemId);
			}

			void done(Exception e, ActionMessage result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	/**
	 * Creates the products one by one, each picture uploaded first when it is new.
	 */
	public void createProducts(final List<OrderProductPostMeta> products, final int[] indexes,
			final OrderProductsCallback callback) {
		// This list is made outside the task so that done still gets the products made before a
		// failure. On failure, done's own result is null.
		final List<OrderProductMeta> results = new ArrayList<OrderProductMeta>(products.size());
		new Task<List<OrderProductMeta>>() {
			void begin() {
				callback.onBegin();
			}

			List<OrderProductMeta> query() throws Exception {
				for (OrderProductPostMeta product : products) {
					// A new picture is uploaded. Otherwise the product keeps the imageId it
					// already has on the server.
					String imageId = product.getImage() != null ? upload(product.getImage()) : product.getImageId();
					results.add(zhiyueModel.getOrderManagers().getOrderProductManager()
							.createProduct(imageId, product.getName(), product.getDesc(), product.getPrice()));
				}
				return results;
			}

			void done(Exception e, List<OrderProductMeta> result) {
				// This passes results, not result, so the products made so far reach the callback
				// even after an exception.
				callback.handle(e, indexes, results);
			}
		}.execute();
	}

	/**
	 * Loads the first page of the shops (order items) of the clip (kept by the shops manager), or
	 * with more the next page after the loaded ones.
	 */
	public void loadShops(final String clipId, final boolean more, final DefinedOrdersCallback callback) {
		new Task<OrderItemMetas>() {
			void begin() {
				callback.onBegin();
			}

			OrderItemMetas query() throws Exception {
				OrderShopsManager manager = zhiyueModel.getOrderManagers().getOrderShopsManager();
				if (more) {
					// This is the same as the defined orders, but the shops manager keeps the
					// pages by clip.
					manager.loadMore(clipId, manager.getItems(clipId), PAGE_SIZE);
					return manager.getItems(clipId);
				}
				return manager.loadNew(clipId, PAGE_SIZE);
			}

			void done(Exception e, OrderItemMetas result) {
				callback.handle(e, result, result != null && result.getLongNext() > 0);
			}
		}.execute();
	}

	/**
	 * Loads the first page of the shops the user likes, or the ones of last and the next page.
	 */
	public void loadLikedShops(final OrderItemMetas last, final DefinedOrdersCallback callback) {
		new Task<OrderItemMetas>() {
			void begin() {
				callback.onBegin();
			}

			OrderItemMetas query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager().loadLiked(last, PAGE_SIZE);
			}

			void done(Exception e, OrderItemMetas result) {
				callback.handle(e, result, result != null && result.getLongNext() > 0);
			}
		}.execute();
	}

	/**
	 * Places an order with the shop itemId: the buyer's answers by field name, the counts by
	 * product id.
	 */
	public void placeOrder(final String itemId, final String itemRev, final Map<String, String> userInput,
			final Map<String, String> productIdToCount, OrderOrderCallback callback) {
		new OrderOrderTask(callback) {
			OrderOrderMeta query() throws Exception {
				return placedManager().placeOrder(itemId, itemRev, userInput, productIdToCount);
			}
		}.execute();
	}

	public void getPlacedOrder(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask(callback) {
			OrderOrderMeta query() throws Exception {
				return placedManager().getOrder(orderId);
			}
		}.execute();
	}

	/**
	 * The shop's owner confirms an order it received.
	 */
	public void confirmPlacedOrder(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask(callback) {
			OrderOrderMeta query() throws Exception {
				return placedManager().confirm(orderId);
			}
		}.execute();
	}

	/**
	 * type "0" the orders the user's shops received, else those the user placed: the first page.
	 */
	public void loadNewPlacedOrders(String type, PlacedOrderListCallback callback) {
		// A null last is what makes loadMorePlacedOrders load the first page.
		loadMorePlacedOrders(type, null, callback);
	}

	/**
	 * The orders of last and the next page of them (the first page when last is null).
	 */
	public void loadMorePlacedOrders(final String type, final OrderOrderMetas last,
			final PlacedOrderListCallback callback) {
		new Task<OrderOrderMetas>() {
			void begin() {
				callback.onBegin();
			}

			OrderOrderMetas query() throws Exception {
				return last == null ? placedManager().loadNew(type, PAGE_SIZE) : placedManager().loadMore(type,
						last, PAGE_SIZE);
			}

			void done(Exception e, OrderOrderMetas result) {
				// A failure gives a count of 0 and no more data.
				callback.handle(e, result, result == null ? 0 : result.getItems().size(), result != null
						&& result.hasMore());
			}
		}.execute();
	}

	OrderPlacedListManager placedManager() {
		return zhiyueModel.getOrderManagers().getOrderPlacedListManager();
	}

	OrderDefinedListManager manager() {
		return zhiyueModel.getOrderManagers().getOrderDefinedListManager();
	}

	/**
	 * The server's id of the picture: a local one is uploaded; none gives null.
	 */
	String upload(ImageDraftImpl image) throws Exception {
		// A null picture or a blank path means there is no picture, so null is returned.
		if (image == null || StringUtils.isBlank(image.getPath())) {
			return null;
		}
		if (!image.isLocal()) {
			// A picture that is not local already has the server's id as its path.
			return image.getPath();
		}
		return zhiyueModel.uploadImage(new File(image.getPath())).getImageId();
	}

	/**
	 * The server's ids of the pictures, separated by commas; null for none.
	 */
	String upload(List<ImageDraftImpl> images) throws Exception {
		if (images == null || images.isEmpty()) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		for (ImageDraftImpl image : images) {
			// For example, one uploaded and one server picture give "id1,id2", in the list's
			// order.
			ids.append(ids.length() > 0 ? "," : "").append(upload(image));
		}
		return ids.toString();
	}

	/**
	 * Calls that give one order item share begin and done here; each gives only its query.
	 */
	abstract class OrderItemTask extends Task<OrderItemMeta> {
		final OrderItemCallback callback;

		OrderItemTask(OrderItemCallback callback) {
			this.callback = callback;
		}

		void begin() {
			callback.onBegin();
		}

		void done(Exception e, OrderItemMeta result) {
			callback.handle(e, result);
		}
	}

	abstract class OrderOrderTask extends Task<OrderOrderMeta> {
		final OrderOrderCallback callback;

		OrderOrderTask(OrderOrderCallback callback) {
			this.callback = callback;
		}

		void begin() {
			callback.onBegin();
		}

		void done(Exception e, OrderOrderMeta result) {
			callback.handle(e, result);
		}
	}
}
