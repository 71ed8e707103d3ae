/*
 * The tests reach every screen through the main frame's menu and pick the user by mapping this
 * device's id to a user id on the server before startup. Started intents are turned into
 * activities with OrderTest's open and next, and back hands a finished activity's result to its
 * caller. Checks compare the screens with the server's placedOrders, orderLikes and orderUserData
 * entries. A test that switches users calls startApp again on the same device, which also replaces
 * the model field.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.back;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.confirm;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.next;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.open;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.orderRow;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.rows;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.tap;
import static com.dormevio.zhiyue.android.view.activity.order.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying from the shops the menu's order column lists: a shop's view, its cart, placing the cart,
 * the liked shops, the orders placed and received; and the rules they rest on.
 */
public class OrderShopTest extends AppTestBase {
	/**
	 * Set by each startApp call, so after a switch of user it holds the new start's model.
	 */
	ZhiyueModel model;

	/** Starts app 101 with this device as the user (null: a new, anonymous one). */
	void startApp(String userId) throws Exception {
		// Without a mapping the device stays an anonymous user.
		if (userId != null) {
			server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
		}
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
	}

	/** Taps the main frame's menu item of that name. */
	MainFrameActivity menu(String name) {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// Every item with that name is clicked; with no match nothing is clicked and nothing is
		// started.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text(items.getChildAt(i), R.id.menu_item_name).equals(name)) {
				items.getChildAt(i).performClick();
			}
		}
		return frame;
	}

	/** The shops of the menu's order column. */
	OrderListActivity shops() throws Exception {
		final OrderListActivity shops = open(OrderListActivity.class, shadowOf(menu("附近商家"))
				.getNextStartedActivity());
		// The order column lists two shops; the wait holds until both rows are built.
		waitUntil("shops", () -> rows(shops) == 2);
		return shops;
	}

	/** The shop of the bakery (u2's product order o2), opened from the shops. */
	OrderShopPreviewActivity bakery() throws Exception {
		OrderListActivity shops = shops();
		// The bakery is the first shop row.
		assertEquals("阿美烘焙", text(orderRow(shops, 0), R.id.text_shop_name));
		orderRow(shops, 0).findViewById(R.id.lay_shop_info).performClick();
		return open(OrderShopPreviewActivity.class, shadowOf(shops).getNextStartedActivity());
	}

	/** My orders: 0 placed, 1 received, 2 liked shops. */
	Intent myOrders(int which) {
		MainFrameActivity frame = menu("我的订单");
		// "My orders" opens a dialog of choices; which picks the item by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(frame).getNextStartedActivity();
	}

	OrderPlacedListActivity placedList(int which) throws Exception {
		final OrderPlacedListActivity list = open(OrderPlacedListActivity.class, myOrders(which));
		// Runs what the list has posted for half a second before polling for its row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil("orders", () -> rows(list) == 1);
		return list;
	}

	/** Takes one more of the product of the row. */
	static void plus(View row) {
		((ViewGroup) row.findViewById(R.id.count_manager)).getChildAt(2).performClick();
	}

	static TextView field(OrderProductPlaceConfirmActivity place, int i) {
		// Row i of the buyer form: 0 is the name field and 1 the phone field.
		return (TextView) ((ViewGroup) place.findViewById(R.id.lay_buyer)).getChildAt(i).findViewById(
				R.id.edit_field_value);
	}

	static void placeClick(OrderProductPlaceConfirmActivity place) {
		place.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void aUserOrdersFromAnotherUsersShopAndBothSeeTheOrderInTheirLists() throws Exception {
		startApp("u1");
		OrderShopPreviewActivity shop = bakery();
		ViewGroup products = (ViewGroup) shop.findViewById(R.id.lay_preview_products);
		// The cart bar stays hidden while the cart is empty.
		assertEquals(View.GONE, shop.findViewById(R.id.lay_shop_cart).getVisibility());
		// Two of the first product and one of the second make 3 items, which the cart bar totals.
		plus(products.getChildAt(0));
		plus(products.getChildAt(0));
		plus(products.getChildAt(1));
		assertEquals("共 3 件，合计 ￥112.00", text(shop, R.id.text_shop_cart));
		// The product's detail dialog shows the same cart count of 2.
		products.getChildAt(0).performClick();
		View detail = ShadowDialog.getLatestDialog().findViewById(R.id.lay_preview);
		assertEquals("全麦面包", text(detail, R.id.text_product_name));
		assertEquals("2", text(((ViewGroup) detail.findViewById(R.id.count_manager)).getChildAt(1), 0));

		// The confirm screen shows the shop owner, one line per product, the item count and the
		// amount.
		shop.findViewById(R.id.btn_order).performClick();
		final OrderProductPlaceConfirmActivity place = next(shop, OrderProductPlaceConfirmActivity.class);
		assertEquals("阿美", text(place, R.id.owner_name_value));
		assertEquals(2, ((ViewGroup) place.findViewById(R.id.lay_order_products)).getChildCount());
		assertEquals("3", text(place, R.id.text_product_all_count));
		assertEquals("合计：￥112.00", text(place, R.id.text_product_amount));
		field(place, 0).setText("小王");
		field(place, 1).setText("13800000001");
		placeClick(place);
		waitUntil("placed", place::isFinishing);
		// The server stores the order under the shop owner u2, with each product id mapped to its
		// count.
		Map<String, Object> placed = server.list("placedOrders").get(0);
		assertEquals("u2", placed.get("ownerId"));
		assertEquals("{p1=2, p2=1}", placed.get("products").toString());
		back(shop, place);
		// Placing the order empties the cart, hiding its bar.
		assertEquals(View.GONE, shop.findViewById(R.id.lay_shop_cart).getVisibility());

		// u1's placed orders show the shop, its owner and the unconfirmed state.
		OrderPlacedListActivity mine = placedList(0);
		assertEquals("我下的订单", text(mine, R.id.text_header_title));
		assertEquals("阿美烘焙", text(orderRow(mine, 0), R.id.text_order_name));
		assertEquals("阿美", text(orderRow(mine, 0), R.id.text_name));
		assertEquals("未确认", text(orderRow(mine, 0), R.id.text_order_state));

		// The same device now starts as u2, the owner; the received list names the customer from
		// the buyer form.
		startApp("u2");
		final OrderPlacedListActivity received = placedList(1);
		assertEquals("顾客：", text(orderRow(received, 0), R.id.name_title));
		assertEquals("小王", text(orderRow(received, 0), R.id.text_name));
		orderRow(received, 0).performClick();
		final OrderPlacedDetailActivity order = next(received, OrderPlacedDetailActivity.class);
		// The confirm button shows only once the order's detail has loaded.
		waitUntil("order", () -> order.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
		assertTrue(text(order, R.id.text_order_detail).contains("全麦面包 × 2\n芝士蛋糕 × 1\n合计：￥112.00"));
		order.findViewById(R.id.btn_confirm).performClick();
		waitUntil("confirmed", () -> text(order, R.id.text_order_state).equals("已确认"));
		order.finish();
		// After the owner confirms, going back reloads the received list with the confirmed state.
		back(received, order);
		waitUntil("reloaded", () -> text(orderRow(received, 0), R.id.text_order_state).equals("已确认"));
	}

	@Test
	public void theBuyerFormStartsFromTheUsersLastOrderAndChecksRequiredFieldsAndTheMobileNumber()
			throws Exception {
		// u1's last order data prefills the form; its phone has only seven digits.
		server.map("orderUserData").put("u1", "{\"name\":\"小王\",\"phone\":\"1380000\"}");
		startApp("u1");
		OrderShopPreviewActivity shop = bakery();
		plus(((ViewGroup) shop.findViewById(R.id.lay_preview_products)).getChildAt(1));
		shop.findViewById(R.id.btn_order).performClick();
		final OrderProductPlaceConfirmActivity place = next(shop, OrderProductPlaceConfirmActivity.class);
		assertEquals("小王", field(place, 0).getText().toString());
		// The prefilled short phone is rejected first.
		placeClick(place);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// A blank name with a valid phone fails the required-fields check, and no order reaches
		// the server.
		field(place, 0).setText(" ");
		field(place, 1).setText("13900000009");
		placeClick(place);
		assertEquals("请填写所有必填项", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("placedOrders").size());
		field(place, 0).setText("老王");
		placeClick(place);
		waitUntil("placed", place::isFinishing);
		// A placed order saves the buyer data on the server and in the user settings.
		assertEquals("{\"name\":\"老王\",\"phone\":\"13900000009\"}", server.map("orderUserData").get("u1"));
		assertEquals("老王", app().getUserSettings().getOrderUserDataMap("u1").get("name"));
	}

	@Test
	public void aShopShowsItsPicturesCallsChatsWithItsOwnerAfterLoginAndIsLiked() throws Exception {
		// An anonymous user, so sending a message needs a login first.
		startApp(null);
		final OrderShopPreviewActivity shop = bakery();
		assertEquals("新街3号", text(shop, R.id.text_shop_address));
		assertEquals("共1张图片", text(shop, R.id.pic_count));
		final View thumbnail = shop.findViewById(R.id.shop_pics_inc1);
		// The thumbnail's progress bar hides once its image has loaded.
		waitUntil("thumbnail", () -> thumbnail.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertNotNull(((ImageView) thumbnail.findViewById(R.id.shop_pics1)).getDrawable());
		shop.findViewById(R.id.shop_pics_inc1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The call button dials the shop's phone rather than calling it.
		shop.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lay_like).getVisibility());

		// After the login prompt, the login screen is started for a result.
		shop.findViewById(R.id.btn_send_message).performClick();
		confirm("请先登录");
		Intent login = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
		// Once the device maps to u1, the login result lets the shop open the chat with its owner
		// u2.
		startApp("u1");
		shadowOf(shop).receiveResult(login, 1, null);
		Intent chat = shadowOf(shop).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u2", ChattingActivityFactory.getTaskId(chat));

		// The like is stored on the server and in the model's order status manager.
		shop.findViewById(R.id.lay_like).performClick();
		waitUntil("liked", () -> shop.findViewById(R.id.lay_liked).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("o2"), server.map("orderLikes").get("u1"));
		assertTrue(model.getOrderManagers().getOrderStatusManager().getStatus("o2").isLiked());
	}

	@Test
	public void theLikedShopsLeaveBySwipeAndDeleteOrByAnUnlikeInTheirShop() throws Exception {
		// A mutable list, since unliking removes from it.
		server.map("orderLikes").put("u1", new ArrayList<Object>(Arrays.asList("o2", "o1")));
		startApp("u1");
		final OrderListActivity liked = open(OrderListActivity.class, myOrders(2));
		waitUntil("liked", () -> rows(liked) == 2);
		View row = orderRow(liked, 1);
		// A leftward drag from x 100 to 40 shows the row's delete button.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 10, 0));
		row.findViewById(R.id.btn_delete).performClick();
		// Confirming removes o1 from the server and from the list.
		confirm("取消收藏");
		waitUntil("unliked", () -> rows(liked) == 1);
		assertEquals(Arrays.asList("o2"), server.map("orderLikes").get("u1"));

		tap(orderRow(liked, 0));
		final OrderShopPreviewActivity shop = next(liked, OrderShopPreviewActivity.class);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lay_liked).getVisibility());
		// Unliking in the shop turns its button back to "like"; going back reloads the liked list
		// to 0 rows.
		shop.findViewById(R.id.lay_liked).performClick();
		waitUntil("unliked", () -> shop.findViewById(R.id.lay_like).getVisibility() == View.VISIBLE);
		shop.finish();
		back(liked, shop);
		waitUntil("reloaded", () -> rows(liked) == 0);
	}
}
