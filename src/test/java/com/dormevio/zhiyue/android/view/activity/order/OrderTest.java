/*
 * Drives the order screens under Robolectric against the stub server and checks both what the
 * screens show and what lands in the server's lists. Each test starts with startApp. It then opens
 * a screen from the main frame's menu, or builds one directly, and clicks through its views.
 * Screens started for a result are opened with next, and their result is handed back with back, so
 * each test walks the chain of screens step by step. waitUntil polls for loads that finish
 * asynchronously. Two tests call the list managers directly to check how cached lists take new,
 * saved and removed orders, and how late pages are dropped.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.manager.OrderShopsManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;
import com.dormevio.zhiyue.server.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The orders as the menu opens them: their types, a user's orders of a type, defining and
 * publishing one (with its products), removing it, attaching one to a post; and the rules they
 * rest on.
 */
public class OrderTest extends AppTestBase {
	/**
	 * Set by startApp; the tests that call managers directly read it afterwards.
	 */
	ZhiyueModel model;

	/** Starts app 101 with this device logged in as the user. */
	void startApp(String userId) throws Exception {
		// Maps this device's id to the user in the stub server's "devices" map before startup, so
		// the app runs as that user.
		server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
	}

	/** Taps the main frame's menu item of that name and opens the screen it starts. */
	<T extends Activity> T fromMenu(String name, Class<T> cls) {
		// The menu lives in the main frame, so a frame is built with a USER_FEED meta to reach it.
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// Every item whose name matches is clicked. If none matches, nothing starts, and open then
		// fails on a null intent.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text(items.getChildAt(i), R.id.menu_item_name).equals(name)) {
				items.getChildAt(i).performClick();
			}
		}
		return open(cls, shadowOf(frame).getNextStartedActivity());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checks the started intent's target class before building it, so a tap that opens the
		// wrong screen fails here and not at a later cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the caller started for a result. */
	static <T extends Activity> T next(Activity caller, Class<T> cls) {
		// Only the intent of the pending request is kept. back later recovers the request code
		// through the finished screen's intent.
		return open(cls, shadowOf(caller).getNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result to the screen that started it. */
	static void back(Activity caller, Activity finished) {
		// A screen that has not called finish() fails here instead of delivering a result it never
		// set.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Opens the user's orders of the type from the menu's order types. */
	OrderListActivity openList(String type) throws Exception {
		OrderTypeActivity types = fromMenu("订单", OrderTypeActivity.class);
		final ListView list = (ListView) types.findViewById(R.id.list_type);
		// The loop below assumes exactly three types, so it waits for all three rows.
		waitUntil("types", () -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			// Type rows are plain TextViews, so id 0 reads the row itself.
			if (text(row, 0).equals(type)) {
				row.performClick();
			}
		}
		// If no row matched, no screen was started and open fails.
		final OrderListActivity orders = open(OrderListActivity.class, shadowOf(types).getNextStartedActivity());
		// The header progress hiding is taken as the end of the first load.
		waitUntil("orders", () -> orders.findViewById(R.id.header_progress).getVisibility() == View.GONE);
		return orders;
	}

	static View row(ListView list, int i) {
		// Adapter positions count header views first, so i is offset by them. Passing a null
		// convertView makes the adapter build a fresh view on each call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The rows of a list of orders, the create row included. */
	static int rows(Activity activity) {
		ListView list = ((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) activity
				.findViewById(R.id.list_order)).getRefreshableView();
		// Only the order rows are counted, plus the create row, which the adapter itself holds.
		// For example, a count of 13 with one header and one footer gives 11.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View orderRow(Activity activity, int i) {
		return row(((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) activity
				.findViewById(R.id.list_order)).getRefreshableView(), i);
	}

	static String text(View view, int id) {
		// An id of 0 means the view is itself the TextView; any other id is looked up among its
		// children.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id), 0);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses the confirm button of the latest dialog, which must have that title. */
	static void confirm(String title) {
		// The title is checked before pressing OK, so pressing OK on the wrong dialog fails
		// loudly.
		assertEquals(title, text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title), 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	/** A tap as the row's swipe controller sees it: down and up with no move. */
	static void tap(View row) {
		// Down and up land on the same point (100, 10), so there is no movement that could be read
		// as a swipe.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	static Map<String, Object> lastOrder(StubServer server) {
		List<Map<String, Object>> orders = server.list("orders");
		// The tests expect a newly published order to be appended at the end of this list.
		return orders.get(orders.size() - 1);
	}

	@Test
	public void menuListsTheTypesAndATypeOpensTheUsersOrdersPageByPage() throws Exception {
		startApp("u1");
		// Adds ten copies of o1, as o3 to o12 titled 订座3 to 订座12, which gives eleven orders of
		// type one. Each copy is its own map, so changing itemId and title leaves o1 as it was.
		for (int i = 3; i <= 12; i++) {
			Map<String, Object> order = new LinkedHashMap<String, Object>(server.find("orders", "itemId", "o1"));
			order.put("itemId", "o" + i);
			order.put("title", "订座" + i);
			server.list("orders").add(order);
		}
		OrderTypeActivity types = fromMenu("订单", OrderTypeActivity.class);
		assertEquals("订单分类", text(types, R.id.text_header_title));
		final ListView list = (ListView) types.findViewById(R.id.list_type);
		waitUntil("types", () -> list.getAdapter().getCount() == 3);
		// The third type is one this version cannot open: it shows a message dialog and starts
		// nothing.
		row(list, 2).performClick();
		assertEquals("当前版本不支持该类型", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message), 0));
		assertNull(shadowOf(types).getNextStartedActivity());

		row(list, 0).performClick();
		final OrderListActivity orders = open(OrderListActivity.class, shadowOf(types).getNextStartedActivity());
		assertEquals("预约", text(orders, R.id.text_header_title));
		// The first page holds 10 of the 11 orders, with no create row yet.
		waitUntil("first page", () -> rows(orders) == 10);
		assertEquals("订座12", text(orderRow(orders, 0), R.id.text_order_name));
		// An order that was never updated shows 尚未修改; after a save it shows 修改于 (see the product
		// order test).
		assertEquals("尚未修改", text(orderRow(orders, 0), R.id.text_modify_time));
		ListView listView = ((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) orders
				.findViewById(R.id.list_order)).getRefreshableView();
		// Scans from the end for the first TextView, which is taken to be the load-more footer.
		// The loop has no lower bound, so a missing footer ends in an exception from getView.
		for (int i = listView.getAdapter().getCount() - 1;; i--) {
			View footer = listView.getAdapter().getView(i, null, listView);
			if (footer instanceof TextView) {
				assertEquals("加载更多", text(footer, 0));
				footer.performClick();
				break;
			}
		}
		// 12 is 11 orders plus the create row, which appears only once the last page is in.
		waitUntil("all and the create row", () -> rows(orders) == 12);
		assertEquals("老街牛肉面订座", text(orderRow(orders, 10), R.id.text_order_name));
		assertEquals("新建订单", text(orderRow(orders, 11), 0));
	}

	@Test
	public void publishDefinesAnOrderWithItsPictureFieldsAndOwnerAndItsListShowsIt() throws Exception {
		startApp("u1");
		OrderPublishActivity publish = fromMenu("发布订单", OrderPublishActivity.class);
		final ListView types = (ListView) publish.findViewById(R.id.list_type);
		waitUntil("types", () -> types.getAdapter().getCount() == 3);
		// The first type opens the editor for a result, so publish receives its outcome.
		row(types, 0).performClick();
		final OrderDetailEditActivity editor = next(publish, OrderDetailEditActivity.class);
		// The product section is hidden for this type; the product order test shows it for 订货.
		assertEquals(View.GONE, editor.findViewById(R.id.lay_product_insert).getVisibility());
		final LinearLayout fields = (LinearLayout) editor.findViewById(R.id.lay_fields);
		// Four field views are expected. The fourth is unchecked below, and the server then
		// receives 3 fields.
		waitUntil("fields", () -> fields.getChildCount() == 4);
		editor.findViewById(R.id.btn_header_right_0).performClick();
		// Saving with the name, owner and phone empty only shows this toast.
		assertEquals("请填写名称、联系人和电话", ShadowToast.getTextOfLatestToast());

		type(editor, R.id.edit_order_title, "小王面馆订座");
		type(editor, R.id.edit_owner_name, "小王");
		type(editor, R.id.edit_owner_phone, "13800000009");
		type(editor, R.id.edit_open_time, "11:00");
		((CheckBox) fields.getChildAt(3)).setChecked(false);
		// The first item of the picture dialog starts the camera for a result, with EXTRA_OUTPUT
		// giving the file path. The test writes a picture at that path and returns RESULT_OK with
		// null data, so the editor has to read the picture from the path it chose itself.
		editor.findViewById(R.id.image_order).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Pictures.write(picture.getParentFile(), picture.getName());
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		editor.findViewById(R.id.btn_header_right_0).performClick();

		final OrderPreviewActivity preview = next(editor, OrderPreviewActivity.class);
		waitUntil("preview", () -> text(preview, R.id.text_shop_name).equals("小王面馆订座"));
		assertEquals("确认发布", text(preview, R.id.btn_confirm));
		assertEquals("小王", text(preview, R.id.text_shop_linkman));
		assertEquals("11:00", text(preview, R.id.text_shop_hours_begin));
		// With the server down, the publish attempt has to fail. The wait below needs both the
		// failure dialog with its OK button and the confirm button enabled again.
		serverDown();
		preview.findViewById(R.id.btn_confirm).performClick();
		waitUntil("retry", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null && preview.findViewById(
						R.id.btn_confirm).isEnabled());
		// Points the app at the stub server's address before OK is pressed on the failure dialog.
		// The publish then completes without btn_confirm being clicked again, so that OK is what
		// sends the publish once more.
		System.setProperty("zhiyue.server", server.getAddress());
		confirm("操作失败");
		waitUntil("published", () -> preview.isFinishing());
		assertEquals("订单发布成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> order = lastOrder(server);
		assertEquals("u1", order.get("userId"));
		assertEquals("小王面馆订座", order.get("title"));
		assertEquals("13800000009", ((Map<?, ?>) order.get("owner")).get("tel"));
		// The stub server keeps the uploaded picture under the order's imageId, and the test
		// expects this value for the picture it wrote.
		assertEquals("#0000FF", server.map("images").get(order.get("imageId")));
		assertEquals(3, ((List<?>) order.get("fields")).size());
		// Once the preview's result reaches the editor, the editor finishes itself with RESULT_OK.
		back(editor, preview);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		OrderListActivity.start(publish, "1", "预约");
		final OrderListActivity orders = open(OrderListActivity.class, shadowOf(publish).getNextStartedActivity());
		// 3 rows: o1, the new order and the create row.
		waitUntil("orders", () -> rows(orders) == 3);
		assertEquals("小王面馆订座", text(orderRow(orders, 0), R.id.text_order_name));
	}

	/** Adds a product in the order editor through the product's editor. */
	static void addProduct(OrderDetailEditActivity editor, String name, String price) throws Exception {
		// text_create_order opens the product editor for a new product, and a new product has no
		// delete button.
		editor.findViewById(R.id.text_create_order).performClick();
		final OrderProductDetailEditActivity product = next(editor, OrderProductDetailEditActivity.class);
		assertEquals(View.GONE, product.findViewById(R.id.btn_delete).getVisibility());
		type(product, R.id.text_product_name, name);
		product.findViewById(R.id.btn_header_right_0).performClick();
		// A name without a price is refused with this toast, and the product editor stays open.
		assertEquals("请填写商品价格", ShadowToast.getTextOfLatestToast());
		type(product, R.id.text_product_price, price);
		product.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("product", () -> product.isFinishing());
		back(editor, product);
	}

	@Test
	public void aProductOrderPublishesItsProductsInTheirOrderAndSavesItsChanges() throws Exception {
		startApp("u1");
		final OrderListActivity orders = openList("订货");
		// User u1 has no 订货 orders, so the only row is the create row, which opens the editor.
		assertEquals(1, rows(orders));
		orderRow(orders, 0).performClick();
		OrderDetailEditActivity editor = next(orders, OrderDetailEditActivity.class);
		assertEquals("添加商品", text(editor, R.id.text_create_order));
		addProduct(editor, "豆浆", "3");
		addProduct(editor, "油条", "2");
		LinearLayout products = (LinearLayout) editor.findViewById(R.id.lay_products);
		assertEquals(2, products.getChildCount());
		// Product rows are swipeable, so tap sends touch events rather than performClick. This
		// opens the second product, 油条.
		tap(products.getChildAt(1));
		OrderProductDetailEditActivity product = next(editor, OrderProductDetailEditActivity.class);
		assertEquals("油条", text(product, R.id.text_product_name));
		// btn_top moves the product to the first position, as the next assertion checks.
		product.findViewById(R.id.btn_top).performClick();
		back(editor, product);
		assertEquals("油条", text(products.getChildAt(0), R.id.text_product_name));
		tap(products.getChildAt(0));
		// The first product's editor hides btn_top. This editor is left open.
		assertEquals(View.GONE, next(editor, OrderProductDetailEditActivity.class).findViewById(R.id.btn_top)
				.getVisibility());

		type(editor, R.id.edit_order_title, "早点铺");
		type(editor, R.id.edit_owner_name, "小王");
		type(editor, R.id.edit_owner_phone, "13800000009");
		editor.findViewById(R.id.btn_header_right_0).performClick();
		final OrderProductPreviewActivity preview = next(editor, OrderProductPreviewActivity.class);
		final LinearLayout shown = (LinearLayout) preview.findViewById(R.id.lay_preview_products);
		// The preview lists the products in the editor's order, and the server stores productIds
		// in that same order: 油条, then 豆浆.
		waitUntil("preview", () -> shown.getChildCount() == 2);
		assertEquals("油条", text(shown.getChildAt(0), R.id.text_product_name));
		preview.findViewById(R.id.btn_confirm).performClick();
		waitUntil("published", () -> preview.isFinishing());
		Map<String, Object> order = lastOrder(server);
		List<?> ids = (List<?>) order.get("productIds");
		assertEquals("油条", server.find("orderProducts", "id", ids.get(0)).get("name"));
		assertEquals("豆浆", server.find("orderProducts", "id", ids.get(1)).get("name"));
		back(editor, preview);
		back(orders, editor);
		// 2 rows: the new order and the create row.
		waitUntil("the new order", () -> rows(orders) == 2);

		orderRow(orders, 0).performClick();
		editor = next(orders, OrderDetailEditActivity.class);
		assertEquals("早点铺", text(editor, R.id.edit_order_title));
		assertEquals(2, ((LinearLayout) editor.findViewById(R.id.lay_products)).getChildCount());
		type(editor, R.id.edit_order_title, "老王早点");
		editor.findViewById(R.id.btn_header_right_0).performClick();
		// For an order that already exists, the preview's button reads 保存 instead of 确认发布.
		final OrderProductPreviewActivity save = next(editor, OrderProductPreviewActivity.class);
		waitUntil("preview", () -> save.findViewById(R.id.header_progress).getVisibility() == View.GONE);
		assertEquals("保存", text(save, R.id.btn_confirm));
		save.findViewById(R.id.btn_confirm).performClick();
		waitUntil("saved", () -> save.isFinishing());
		// order is the same map that lastOrder returned before the save, so this passes only
		// because the stub server updated that map in place. Saving without touching the products
		// keeps the same productIds.
		assertEquals("老王早点", order.get("title"));
		assertEquals(ids, order.get("productIds"));
		back(editor, save);
		back(orders, editor);
		waitUntil("saved order", () -> text(orderRow(orders, 0), R.id.text_order_name).equals("老王早点"));
		// After an update, the modify-time text changes from 尚未修改 to text that begins with 修改于.
		assertTrue(text(orderRow(orders, 0), R.id.text_modify_time).startsWith("修改于"));
	}

	@Test
	public void removingAnOrderTakesItOffTheServerAndItsList() throws Exception {
		startApp("u1");
		final OrderListActivity orders = openList("预约");
		// 2 rows: o1 and the create row.
		assertEquals(2, rows(orders));
		orderRow(orders, 0).performClick();
		final OrderDetailEditActivity editor = next(orders, OrderDetailEditActivity.class);
		assertEquals("老街牛肉面订座", text(editor, R.id.edit_order_title));
		editor.findViewById(R.id.btn_delete).performClick();
		// The delete button asks for confirmation in a dialog titled 删除订单 before the order is
		// removed on the server.
		confirm("删除订单");
		waitUntil("removed", () -> editor.isFinishing());
		assertNull(server.find("orders", "itemId", "o1"));
		back(orders, editor);
		// Only the create row remains.
		waitUntil("empty", () -> rows(orders) == 1);
		assertEquals("新建订单", text(orderRow(orders, 0), 0));
	}

	@Test
	public void anOrderAttachedToAPostShowsItsTimesAndLeavesByItsPreviewOrASwipe() throws Exception {
		startApp("u1");
		// Adds o3, titled 小王面馆订座, so type one has two orders to choose from.
		Map<String, Object> other = new LinkedHashMap<String, Object>(server.find("orders", "itemId", "o1"));
		other.put("itemId", "o3");
		other.put("title", "小王面馆订座");
		server.list("orders").add(other);
		// A plain Activity hosts the post layout, and OrderInsertView is wired to it directly.
		Activity post = Robolectric.buildActivity(Activity.class).setup().get();
		post.setContentView(R.layout.order_insert_root);
		OrderInsertView insertView = new OrderInsertView(post.findViewById(R.id.order_insert_root),
				post.getLayoutInflater(), post, model, 3, 4);
		LinearLayout attached = (LinearLayout) post.findViewById(R.id.order_list);
		// Two passes attach row 0 and then row 1 of the select list. That list holds the two
		// orders with the create row third.
		for (int i = 0; i < 2; i++) {
			post.findViewById(R.id.order_insert).performClick();
			ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
			final OrderTypeSelectActivity types = open(OrderTypeSelectActivity.class, started.intent);
			final ListView list = (ListView) types.findViewById(R.id.list_type);
			waitUntil("types", () -> list.getAdapter() != null);
			row(list, 0).performClick();
			final OrderSelectActivity select = next(types, OrderSelectActivity.class);
			waitUntil("orders", () -> rows(select) == 3);
			assertEquals("新建订单", text(orderRow(select, 2), 0));
			orderRow(select, i).performClick();
			assertEquals("已选择订单", ShadowToast.getTextOfLatestToast());
			// The select screen's result goes to the type screen, which then finishes itself. The
			// host is a plain Activity, so the test hands the type screen's result to the insert
			// view using the request code the view started with.
			back(types, select);
			assertTrue(types.isFinishing());
			insertView.onActivityResult(started.requestCode, shadowOf(types).getResultCode(),
					shadowOf(types).getResultIntent());
		}
		assertEquals(2, attached.getChildCount());
		// The order picked in the second pass, row 1, is o1 and is attached second.
		assertEquals("老街牛肉面订座", text(attached.getChildAt(1), R.id.text_order_name));
		assertTrue(text(attached.getChildAt(1), R.id.text_create_time).startsWith("创建于 20"));

		// A tap on an attached order opens its preview for a result. There the confirm button is
		// hidden and the delete button removes the order from the post.
		tap(attached.getChildAt(1));
		ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
		OrderSelectPreviewActivity preview = open(OrderSelectPreviewActivity.class, started.intent);
		assertEquals("老街牛肉面订座", text(preview, R.id.text_shop_name));
		assertEquals("姓名 *", text(((ViewGroup) preview.findViewById(R.id.lay_buyer)).getChildAt(0),
				R.id.text_field_title));
		assertEquals(View.GONE, preview.findViewById(R.id.btn_confirm).getVisibility());
		assertEquals("从投稿中移除", text(preview, R.id.btn_delete));
		preview.findViewById(R.id.btn_delete).performClick();
		insertView.onActivityResult(started.requestCode, shadowOf(preview).getResultCode(),
				shadowOf(preview).getResultIntent());
		assertEquals(1, attached.getChildCount());
		// After the removal, only o3 is left.
		assertEquals("o3", insertView.getItems().get(0).getItemId());

		View row = attached.getChildAt(0);
		View delete = row.findViewById(R.id.btn_task_delete);
		assertEquals(View.GONE, delete.getVisibility());
		// Moving left by 80 pixels, from x 200 to 120, is a swipe: it shows the row's delete
		// button.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 10, 0));
		assertEquals(View.VISIBLE, delete.getVisibility());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 10, 0));
		// Lifting after a swipe does not open the preview the way a tap does.
		assertNull(shadowOf(post).getNextStartedActivityForResult());
		delete.performClick();
		assertEquals(0, attached.getChildCount());
		assertTrue(insertView.getItems().isEmpty());
	}

	@Test
	public void theKeptListOfATypeTakesCreatedSavedAndRemovedOrders() throws Exception {
		startApp("u1");
		OrderDefinedListManager manager = model.getOrderManagers().getOrderDefinedListManager();
		// The list for type one is loaded with a page size of 10 and holds o1 only.
		assertEquals(1, manager.loadNew("1", "10").size());
		OrderItemMeta made = manager.submitNewSimpleItem("1", "小王", "13800000009", null, null, null, null, "[]",
				"新店", "", null, "", null, null, null, "1", null);
		// A new order is put at the front of the kept list as the same instance that submit
		// returned, so the list now holds 2.
		assertSame(made, manager.getItems("1").get(0));
		assertEquals(2, manager.getItems("1").size());
		manager.submitUpdateSimpleItem("1", "小王", "13800000009", null, null, null, null, "[]", "新店开张", "",
				made.getItemId(), null, "", null, null, null, "1", null);
		assertEquals("新店开张", manager.findOrderItem("1", made.getItemId()).getTitle());
		// A saved order gets an update time above zero.
		assertTrue(manager.findOrderItem("1", made.getItemId()).getUpdateTime() > 0);
		// A code of 0 is what removeItem returns when the removal succeeds. The removed order also
		// leaves the kept list, leaving only the new order's id.
		assertEquals(0, manager.removeItem("1", "o1").getCode());
		assertNull(manager.findOrderItem("1", "o1"));
		assertEquals(Arrays.asList(made.getItemId()), manager.getItems("1").getIds());
		manager.submitNewSimpleItem("2", "小王", "13800000009", null, null, null, null, "[]", "早点", "", null, "",
				null, null, null, "1", null);
		// Creating an order of a type whose list was never loaded does not create a kept list for
		// that type.
		assertNull(manager.getItems("2"));
	}

	@Test
	public void aPageLoadedForAClearedListOrForNoListIsDropped() throws Exception {
		startApp("u1");
		Map<String, Object> copy = new LinkedHashMap<String, Object>(server.find("orders", "itemId", "o1"));
		copy.put("itemId", "o3");
		// A second order of type one, so that pages of one order each leave something more to
		// load.
		server.list("orders").add(copy);
		OrderDefinedListManager orders = model.getOrderManagers().getOrderDefinedListManager();
		OrderItemMetas first = orders.loadNew("1", "1");
		// loadMore with no previous page returns 0.
		assertEquals(0, orders.loadMore("1", null, "1"));
		orders.clear("1");
		// Once the list is cleared, a page loaded after the first still returns 1 but is not kept:
		// the list stays null.
		assertEquals(1, orders.loadMore("1", first, "1"));
		assertNull(orders.getItems("1"));
		OrderShopsManager shops = model.getOrderManagers().getOrderShopsManager();
		// The shops manager follows the same rule for shop s101.
		first = shops.loadNew("s101", "1");
		assertEquals(0, shops.loadMore("s101", null, "1"));
		shops.clear("s101");
		assertEquals(1, shops.loadMore("s101", first, "1"));
		assertNull(shops.getItems("s101"));
	}

	@Test
	public void anOrderTakesFiftyProductsAtMost() throws Exception {
		startApp("u1");
		// Builds the editor directly for type 2, 订货, which takes products.
		Intent intent = new Intent().putExtra("TYPE_ID", "2").putExtra("TYPE_NAME", "订货");
		OrderDetailEditActivity editor = Robolectric.buildActivity(OrderDetailEditActivity.class, intent).setup()
				.get();
		for (int i = 1; i <= 50; i++) {
			assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_create_order).getVisibility());
			// Each product gets a distinct id and name (x1, 面包1, and so on) at price 5. It is
			// parsed from JSON and passed through ZhiyueBundle, whose key the editor reads from
			// the OrderProductMetaId extra.
			OrderProductMeta product = JsonParser.getValueEx("{\"id\":\"x" + i + "\",\"name\":\"面包" + i
					+ "\",\"price\":\"5\"}", OrderProductMeta.class);
			editor.onActivityResult(OrderDetailEditActivity.REQUEST_ADD_PRODUCT, Activity.RESULT_OK, new Intent()
					.putExtra("OrderProductMetaId", ZhiyueBundle.getInstance().put(product)));
		}
		assertEquals(50, ((LinearLayout) editor.findViewById(R.id.lay_products)).getChildCount());
		// The create row is visible before each of the 50 adds and hidden after the 50th, together
		// with the limit toast.
		assertEquals(View.GONE, editor.findViewById(R.id.lay_create_order).getVisibility());
		assertEquals("最多只能添加50个商品", ShadowToast.getTextOfLatestToast());
	}
}
