/*
 * Drives the service catalogue screen against the stub server. open starts app 101, clicks the
 * menu item fourth from the end, and waits for the first category rows. tap then walks down the
 * category tree by name on the same activity, whose header title follows the category shown. Tests
 * edit the stub server's spItems, spCats, spLikes and clicks entries in the middle of a run, to
 * change what the next load returns or to check what a like or call sent. The rule tests also call
 * the managers and a second ZhiyueApi directly, to read local caches and stored state.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.manager.SpManagers;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The service catalogue screen as the menu opens it, and the rules of its managers.
 */
public class SpActivityTest extends AppTestBase {

	/**
	 * No device-to-user mapping is set here; deviceUser asks the stub server which user it linked
	 * to this device.
	 */
	ZhiyueModel startApp() throws Exception {
		app().setAppId("101");
		ZhiyueModel model = app().getZhiyueModel();
		model.appStartup(null, true, false);
		return model;
	}

	/** Opens the catalogue from the main frame's menu, its item before the three of the orders. */
	SpActivity open() throws Exception {
		startApp();
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// The catalogue's item sits fourth from the end of the menu, and its name is checked so
		// that a reordered menu fails here.
		View sp = items.getChildAt(items.getChildCount() - 4);
		assertEquals("服务", ((TextView) sp.findViewById(R.id.menu_item_name)).getText().toString());
		sp.performClick();
		final SpActivity activity = Robolectric.buildActivity(SpActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		waitUntil("categories", () -> rows(activity) > 0);
		return activity;
	}

	static ListView list(SpActivity activity) {
		return activity.listView.getRefreshableView();
	}

	static int rows(SpActivity activity) {
		ListView list = list(activity);
		// A null adapter counts as 0 rows, so waitUntil can poll before the first load has set
		// one.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(SpActivity activity, int i) {
		ListView list = list(activity);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	static TextView footer(SpActivity activity) {
		ListView list = list(activity);
		// Scans backwards for the first TextView, taken to be the paging footer. Without one, the
		// index runs negative and getView throws.
		for (int i = list.getAdapter().getCount() - 1;; i--) {
			View footer = list.getAdapter().getView(i, null, list);
			if (footer instanceof TextView) {
				return (TextView) footer;
			}
		}
	}

	static String title(SpActivity activity) {
		return text(activity.findViewById(R.id.header_title), 0);
	}

	/** Opens a category of the tree shown by its name and waits for what it shows. */
	static void tap(final SpActivity activity, String name) throws Exception {
		// After the click, the wait requires both the header title to show the name and rows to be
		// present, since the same activity shows every level.
		for (int i = 0; i < rows(activity); i++) {
			if (text(row(activity, i), 0).equals(name)) {
				row(activity, i).performClick();
				waitUntil(name, () -> title(activity).equals(name) && rows(activity) > 0);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	static void waitForStatus(final SpActivity activity, final int i, final String like) throws Exception {
		waitUntil("status " + like, () -> text(row(activity, i), R.id.sp_item_like).equals(like));
	}

	Map<String, Object> deviceUser() {
		return server.deviceUser(app().getUserSettings().getDeviceId());
	}

	@SuppressWarnings("unchecked")
	List<Object> deviceLikes() {
		// spLikes is keyed by user id and holds the ids of that user's liked services.
		return (List<Object>) server.map("spLikes").get(deviceUser().get("userId"));
	}

	@Test
	public void menuOpensTheCategoryTreeWhoseLeafPagesItsServicesToTheEnd() throws Exception {
		final SpActivity activity = open();
		assertEquals("服务", title(activity));
		// The top level shows 2 categories; inside 家政, 维修 is the second.
		assertEquals(2, rows(activity));
		assertEquals("家政", text(row(activity, 0), 0));
		tap(activity, "家政");
		assertEquals("维修", text(row(activity, 1), 0));
		tap(activity, "保洁");
		// The leaf 保洁 shows 5 services on its first page and 7 after one more page. After that,
		// the footer says there are no more.
		assertEquals(5, rows(activity));
		assertEquals("深度清洁", text(row(activity, 1), R.id.sp_item_name));
		assertEquals("13900000002", text(row(activity, 1), R.id.sp_item_call));
		assertEquals("加载更多", footer(activity).getText().toString());
		footer(activity).performClick();
		waitUntil("more", () -> rows(activity) == 7);
		assertEquals("没有更多了", footer(activity).getText().toString());

		// Back goes up one category level, and so does the header's left button. Back at the top
		// finishes the activity.
		activity.onBackPressed();
		assertEquals("家政", title(activity));
		activity.findViewById(R.id.btn_header_left).performClick();
		assertEquals("服务", title(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void likeAndUnlikeShowOnTheServiceAndInTheLikedList() throws Exception {
		final SpActivity activity = open();
		tap(activity, "家政");
		tap(activity, "保洁");
		// The like button's text toggles between 喜欢 and 取消喜欢, and the server records s2 for the
		// device's user.
		waitForStatus(activity, 1, "喜欢");
		row(activity, 1).findViewById(R.id.sp_item_like).performClick();
		waitForStatus(activity, 1, "取消喜欢");
		assertEquals("s2", deviceLikes().get(0));

		activity.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("liked", () -> title(activity).equals("我喜欢的") && rows(activity) == 1);
		assertEquals("深度清洁", text(row(activity, 0), R.id.sp_item_name));
		// The liked list, opened by the right header button, hides the like button on its rows.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.sp_item_like).getVisibility());

		activity.onBackPressed();
		tap(activity, "保洁");
		// Entering 保洁 again still shows the like; the unlike then empties the server's list.
		waitForStatus(activity, 1, "取消喜欢");
		row(activity, 1).findViewById(R.id.sp_item_like).performClick();
		waitForStatus(activity, 1, "喜欢");
		assertTrue(deviceLikes().isEmpty());
	}

	@Test
	public void callDialsTheServiceAndCountsTheCall() throws Exception {
		final SpActivity activity = open();
		tap(activity, "餐饮");
		assertEquals("0 次拨打", text(row(activity, 0), R.id.sp_item_times));
		row(activity, 0).findViewById(R.id.sp_item_call).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Calling starts ACTION_DIAL with a tel: URI. The count goes up only after the report,
		// which the server stores as a click of type sp.
		assertEquals("tel:13900000009", dial.getDataString());
		waitUntil("counted", () -> text(row(activity, 0), R.id.sp_item_times).equals("1 次拨打"));
		Map<String, Object> click = server.list("clicks").get(0);
		assertEquals("sp", click.get("type"));
		assertEquals("13900000009", click.get("num"));
		assertEquals("s9", click.get("articleId"));
		// A second api with another device id reads the stored list. Waiting on LOCAL_FIRST shows
		// the local copy has taken the new count, and REMOTE shows the server has too.
		ZhiyueApi api = new ZhiyueApi(new ZhiyueService("101", "other"), app().getSystemManager());
		waitUntil("stored",
				() -> api.getSpItemList(ExcuteType.LOCAL_FIRST, "2", "0").getItems().get(0).getTimes() == 1);
		assertEquals(1, api.getSpItemList(ExcuteType.REMOTE, "2", "0").getItems().get(0).getTimes());
	}

	// The rules

	@Test
	public void aCategoryWhoseStampChangedIsReloadedFromTheServer() throws Exception {
		final SpActivity activity = open();
		tap(activity, "家政");
		tap(activity, "维修");
		activity.onBackPressed();
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", "s10");
		item.put("catId", "12");
		item.put("name", "开锁换锁");
		item.put("phone", "13900000010");
		// A new service in 维修 does not show on re-entry, because the category's items are kept.
		server.list("spItems").add(0, item);
		tap(activity, "维修");
		assertEquals("水电维修", text(row(activity, 0), R.id.sp_item_name));

		activity.onBackPressed();
		// Changing the category's update stamp and refreshing makes the next entry load from the
		// server: 2 rows, with s10 first.
		server.find("spCats", "id", "12").put("update", "2");
		activity.refresh();
		waitUntil("expired", () -> activity.zhiyueModel.getSpManagers().getSpCatsManager().getSpCatList()
				.find("12").getCatItem().getUpdate().equals("2"));
		tap(activity, "维修");
		waitUntil("reloaded", () -> rows(activity) == 2);
		assertEquals("开锁换锁", text(row(activity, 0), R.id.sp_item_name));
	}

	@Test
	public void likedListPagesToItsEndAndACallFromItSavesTheLikedList() throws Exception {
		final SpActivity activity = open();
		server.map("spLikes").put((String) deviceUser().get("userId"),
				new ArrayList<Object>(Arrays.asList("s1", "s2", "s3", "s4", "s5", "s6")));
		activity.findViewById(R.id.btn_header_right_0).performClick();
		// Six likes page as 5 and then 6, and the footer then says there are no more.
		waitUntil("liked", () -> rows(activity) == 5);
		footer(activity).performClick();
		waitUntil("more", () -> rows(activity) == 6);
		assertEquals("没有更多了", footer(activity).getText().toString());

		row(activity, 5).findViewById(R.id.sp_item_call).performClick();
		waitUntil("counted", () -> text(row(activity, 5), R.id.sp_item_times).equals("1 次拨打"));
		ZhiyueApi api = new ZhiyueApi(new ZhiyueService("101", "other"), app().getSystemManager());
		// A call made from the liked list saves the new count in the locally stored liked list, at
		// the same position 5.
		assertEquals(1, api.getSpLikedList(ExcuteType.LOCAL_FIRST, "0").getItems().get(5).getTimes());
	}

	@Test
	public void aFailedReportLeavesTheCountAlone() throws Exception {
		final SpActivity activity = open();
		tap(activity, "餐饮");
		serverDown();
		row(activity, 0).findViewById(R.id.sp_item_call).performClick();
		final boolean[] ended = { false };
		// A second report is committed after the call's report, and its callback is taken as the
		// sign that the earlier report has ended. The count stays at 0 because the report failed.
		activity.clickCommiter.commit("tel", "1", null, null, (e, message) -> ended[0] = true);
		waitUntil("the report before", () -> ended[0]);
		assertEquals("0 次拨打", text(row(activity, 0), R.id.sp_item_times));
	}

	@Test
	public void aFirstPageTheServerLeftOutAddsNothing() throws Exception {
		ZhiyueModel model = startApp();
		// The route returns null for the first page of service items, and grab then reports 0
		// more.
		server.route("/sp/items", request -> null);
		assertEquals(0, model.getSpManagers().getSpItemsManagers().grab("11").getMore());
	}

	@Test
	public void aLikeTheServerRefusesShowsItsMessage() throws Exception {
		final SpActivity activity = open();
		tap(activity, "餐饮");
		waitForStatus(activity, 0, "喜欢");
		// Taking the service out of the server's list makes the like fail with the server's
		// message; the label stays 喜欢.
		server.list("spItems").remove(8);
		row(activity, 0).findViewById(R.id.sp_item_like).performClick();
		waitUntil("notice", () -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("喜欢", text(row(activity, 0), R.id.sp_item_like));
	}

	@Test
	public void aSavedLikeIsTheStatusTheNextSessionReads() throws Exception {
		ZhiyueModel model = startApp();
		SpItemsManager cleaning = model.getSpManagers().getSpItemsManagers().grab("11");
		// A like made through the liked manager turns s2 to Liked in the items manager of category
		// 11.
		assertEquals(SpItemsManager.Unliked, cleaning.getStatus("s2"));
		model.getSpManagers().getSpLikedManager().like("11", cleaning.getNewRemote().getItems().get(1));
		assertEquals(SpItemsManager.Liked, model.getSpManagers().getSpItemsManagers().grab("11").getStatus("s2"));

		// A new SpManagers on a fresh api with the same device id still reads Liked, so the like
		// outlives this model.
		SpManagers next = new SpManagers(new ZhiyueApi(new ZhiyueService("101", app().getUserSettings()
				.getDeviceId()), app().getSystemManager()));
		assertEquals(SpItemsManager.Liked, next.getSpItemsManagers().grab("11").getStatus("s2"));
	}
}
