/*
 * Tests the main frame's side menu and the app counts behind its badges, with the app started as
 * id 101 against the test server. The tests check the menu's items and pictures, a clip opening in
 * place, badges filled from the server's unread counts, and AppCountsManager storing counts per
 * user in the user settings and clearing each count on its own. The helpers find the menu items,
 * read an item's name, and take a badge as the second child of its target's parent.
 */
package com.dormevio.zhiyue.android.view.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTestBase {

	ZhiyueModel startApp() throws Exception {
		app().setAppId("101");
		ZhiyueModel model = app().getZhiyueModel();
		model.appStartup(null, true, false);
		return model;
	}

	MainFrameActivity frame(String title) throws Exception {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		meta.setTitle(title);
		return Robolectric.buildActivity(MainFrameActivity.class, MainActivityFactory.buildIntent(app(), meta, false, null))
				.setup().get();
	}

	static ViewGroup items(MainFrameActivity frame) {
		return (ViewGroup) frame.findViewById(R.id.menu_items);
	}

	static String name(ViewGroup items, int i) {
		return ((TextView) items.getChildAt(i).findViewById(R.id.menu_item_name)).getText().toString();
	}

	static TextView badge(View target) {
		// This relies on the layout placing the badge directly after the target view in the same
		// parent.
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	@Test
	public void menuListsTheAppsClipsWithTheirPicturesAndOpensAClipFeedInPlace() throws Exception {
		startApp();
		final MainFrameActivity frame = frame("我的订阅");
		// The menu container sits three levels above the items and stays GONE until the header
		// menu button is clicked.
		View menu = (View) items(frame).getParent().getParent().getParent();
		assertEquals(View.GONE, menu.getVisibility());
		frame.findViewById(R.id.btn_header_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		ViewGroup items = items(frame);
		// 14 items: item 0 is a clip and loads its picture asynchronously into a BitmapDrawable,
		// and item 2 is the feed entry, which uses a bundled drawable.
		assertEquals(14, items.getChildCount());
		assertEquals("热门美食", name(items, 0));
		assertEquals("我的订阅", name(items, 2));
		final ImageView clipImage = (ImageView) items.getChildAt(0).findViewById(R.id.menu_item_img);
		waitUntil("clip picture", () -> clipImage.getDrawable() instanceof BitmapDrawable);
		ImageView feedImage = (ImageView) items.getChildAt(2).findViewById(R.id.menu_item_img);
		assertEquals(R.drawable.menu_feed, shadowOf(feedImage.getDrawable()).getCreatedFromResId());

		// Picking a clip closes the menu and retitles the same frame without starting a new
		// activity.
		items.getChildAt(1).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("新店开业", ((TextView) frame.findViewById(R.id.header_title)).getText().toString());
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_header_right_0).getVisibility());
		assertNull(shadowOf(frame).getNextStartedActivity());
	}

	@Test
	public void menuActionOutsideAMainFrameOpensANewOne() throws Exception {
		ZhiyueModel model = startApp();
		ArticleActivityFrame other = Robolectric.buildActivity(ArticleActivityFrame.class).setup().get();
		// From an activity that is not a main frame, gotoClip starts a new activity whose intent
		// carries a MainMeta.
		new MenuAction(other).gotoClip(model.getAppClips().getClip("l101"));
		MainMeta meta = MainActivityFactory.getMainMeta(shadowOf(other).getNextStartedActivity());
		assertNotNull(meta);
	}

	@Test
	public void newCountsShowOnTheMenuButtonAndItsItems() throws Exception {
		ZhiyueModel model = startApp();
		// Unread counts are set on the server user tied to this device's id.
		Map<String, Object> unread = StubServer.unread(server.deviceUser(app().getUserSettings().getDeviceId()));
		unread.put("messages", 2);
		Map<String, Object> tasks = new HashMap<String, Object>();
		tasks.put("t1", 3);
		unread.put("tasks", tasks);
		final MainFrameActivity frame = frame("我的订阅");
		final TextView menuBadge = badge(frame.findViewById(R.id.btn_header_menu));
		waitUntil("counts", () -> menuBadge.getVisibility() == View.VISIBLE);
		// The menu badge adds 2 messages and the 3 counted under task t1, giving 5. A clip item
		// shows no badge while no clip has changed.
		assertEquals("5", menuBadge.getText().toString());
		assertEquals(View.GONE, badge(items(frame).getChildAt(0).findViewById(R.id.menu_item_img)).getVisibility());

		// A newer update time on article 7 marks clip c2 as modified once the checker runs, so the
		// badge of item 1 appears.
		server.list("articles").get(7).put("updateTime", 1800000000);
		app().wakeUpNewMessageChecker();
		final TextView clipBadge = badge(items(frame).getChildAt(1).findViewById(R.id.menu_item_img));
		waitUntil("modified clip", () -> clipBadge.getVisibility() == View.VISIBLE);
		assertTrue(model.getAppCountsManager().isClipModified("c2"));
	}

	@Test
	public void appCountsAreStoredPerUserAndEachClearResetsItsCount() throws Exception {
		ZhiyueModel model = startApp();
		String userId = model.getUserId();
		Map<String, Object> unread = StubServer.unread(server.deviceUser(app().getUserSettings().getDeviceId()));
		unread.put("comment", 1);
		unread.put("comments", 2);
		unread.put("messages", 3);
		unread.put("msg", 4);
		AppCountsManager counts = model.getAppCountsManager();
		counts.reloadAppCounts(userId);
		assertFalse(counts.isClipModified("c1"));

		// A new manager built on the same settings reads the stored counts, so counts outlive the
		// manager. An unknown user id gives null.
		AppCountsManager again = new AppCountsManager(null, app().getUserSettings());
		assertEquals(3, again.getAppCounts(userId).getUser().getMessages());
		assertNull(new AppCountsManager(null, app().getUserSettings()).getAppCounts("someone else"));

		// Article 0 belongs to c1, so only c1 becomes modified, and clearModifiedClip resets it.
		server.list("articles").get(0).put("updateTime", 1800000000);
		counts.reloadAppCounts(userId);
		assertTrue(counts.isClipModified("c1"));
		assertFalse(counts.isClipModified("c2"));
		counts.clearModifiedClip(userId, "c1");
		assertFalse(counts.isClipModified("c1"));

		// Each remove call zeroes only its own count: comment, comments and messages drop to 0,
		// while msg keeps its 4.
		counts.removeContriLabel(userId);
		counts.removeUserCenterComment(userId);
		counts.removeUserCenterMessage(userId);
		AppCounts stored = new AppCountsManager(null, app().getUserSettings()).getAppCounts(userId);
		assertEquals(0, stored.getContrib().getComment());
		assertEquals(0, stored.getUser().getComments());
		assertEquals(0, stored.getUser().getMessages());
		assertEquals(4, stored.getUser().getMsg());
	}

	@Test
	public void headerShowsTheFrameTitleAndNothingForNone() throws Exception {
		startApp();
		assertEquals("我的订阅", ((TextView) frame("我的订阅").findViewById(R.id.header_title)).getText().toString());
		// A null title leaves the header text empty.
		assertEquals("", ((TextView) frame(null).findViewById(R.id.header_title)).getText().toString());
	}
}
