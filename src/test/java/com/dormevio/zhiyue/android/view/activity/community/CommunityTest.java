package com.dormevio.zhiyue.android.view.activity.community;

import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.footer;
import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.open;
import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.row;
import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.rows;
import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The community as the menu's entry opens it, against the stand-in server: its posts, their likes
 * and articles, the filter, the news on the user's posts, the block list.
 */
public class CommunityTest extends AppTestBase {
	ZhiyueModel model;

	@Before
	public void startApp() throws Exception {
		app().setAppId("201");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
	}

	/** Opens the community through its entry in a main frame's menu (app 201's fourth). */
	CommunityActivity community() throws Exception {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		((ViewGroup) frame.findViewById(R.id.menu_items)).getChildAt(3).performClick();
		final CommunityActivity community = open(frame, CommunityActivity.class);
		// The footer gets text only when the first load ends, so empty text means it is still
		// loading.
		waitUntil("posts", () -> footer(community, R.id.list).getText().length() > 0);
		return community;
	}

	static String item(Activity activity, int i) {
		return ((TextView) row(activity, R.id.list, i).findViewById(R.id.item_text)).getText().toString();
	}

	/**
	 * Item i of the filter dialog: 0 all posts, 1 the user's own, 2 news on them, 3 the block
	 * list.
	 */
	static void filter(CommunityActivity community, int i) {
		community.findViewById(R.id.btn_header_right_0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	@Test
	public void postsAreLikedAndOpenAsArticlesAndTheLikeIsNewsForTheWriter() throws Exception {
		loginAs("u1");
		CommunityActivity community = community();
		assertEquals("邻里圈", text(community, R.id.header_title));
		assertEquals(2, rows(community, R.id.list));
		assertEquals("周末一起去夜市吧", item(community, 0));
		final TextView like = (TextView) row(community, R.id.list, 0).findViewById(R.id.item_like);
		assertEquals("赞 0", like.getText().toString());
		like.performClick();
		waitUntil("liked", () -> like.getText().toString().equals("已赞 1"));
		// A like raises the writer's unread star count on the server.
		assertEquals(1, StubServer.unread(user("u2")).get("star"));

		row(community, R.id.list, 0).performClick();
		ArticleActivityFrame article = open(community, ArticleActivityFrame.class);
		assertEquals("阿美", text(article, R.id.article_title));
		assertEquals("周末一起去夜市吧", text(article, R.id.article_content));

		loginAs("u2");
		model.getAppCountsManager().reloadAppCounts("u2");
		community = community();
		filter(community, 2);
		final ContribMessageActivity news = open(community, ContribMessageActivity.class);
		waitUntil("news", () -> rows(news, R.id.list) == 1);
		assertEquals("小王 赞了你的发言：周末一起去夜市吧", ((TextView) row(news, R.id.list, 0)).getText().toString());
		// Opening the news resets the star count on the server, and then in the app's counts.
		assertEquals(0, StubServer.unread(user("u2")).get("star"));
		waitUntil("badge", () -> model.getAppCountsManager().getAppCounts("u2").getContrib().getStar() == 0);
	}

	@Test
	public void filterShowsALoadedListAtOnceAndLoadsTheOneShownAnew() throws Exception {
		loginAs("u1");
		final CommunityActivity community = community();
		filter(community, 1);
		waitUntil("mine", () -> "我的发言".equals(text(community, R.id.header_title)) && rows(community, R.id.list) == 1);
		// A copy of p2 with a new id and a later time, added after the lists loaded.
		Map<String, Object> post = new HashMap<String, Object>(server.find("contribs", "id", "p2"));
		post.put("id", "p3");
		post.put("createTime", 1700000700);
		server.list("contribs").add(post);

		filter(community, 0);
		assertEquals("邻里圈", text(community, R.id.header_title));
		// Switching to a list already loaded shows it at once, without p3: 2 rows.
		assertEquals(2, rows(community, R.id.list));
		// Picking the list already shown reloads it, which brings in p3: 3 rows.
		filter(community, 0);
		waitUntil("reloaded", () -> rows(community, R.id.list) == 3);

		filter(community, 3);
		assertEquals(BlockListActivity.class.getName(), shadowOf(community).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void blockedWritersPostsLeaveTheListAndTheBlockListPagesRefreshesAndUnblocks() throws Exception {
		loginAs("u1");
		final CommunityActivity community = community();
		AuthBlockList.blockAuth(model, "u2", null);
		// The blocked writer's posts leave the list without a reload.
		waitUntil("blocked", () -> rows(community, R.id.list) == 1);
		assertNull(model.getContribManagers().getBlockedUser());
		// 11 more blocks plus u2 make 12: a page of 10, then 2.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> other = new HashMap<String, Object>();
			other.put("userId", "b" + i);
			other.put("name", "邻居" + i);
			server.list("users").add(other);
			StubServer.strings(user("u1"), "blocks").add("b" + i);
		}

		filter(community, 3);
		final BlockListActivity blocks = open(community, BlockListActivity.class);
		waitUntil("blocks", () -> rows(blocks, R.id.list) == 10);
		assertEquals("阿美", ((TextView) row(blocks, R.id.list, 0).findViewById(R.id.item_name)).getText().toString());
		footer(blocks, R.id.list).performClick();
		waitUntil("more", () -> rows(blocks, R.id.list) == 12);
		assertEquals("没有更多了", footer(blocks, R.id.list).getText().toString());

		row(blocks, R.id.list, 0).findViewById(R.id.item_unblock).performClick();
		waitUntil("unblocked", () -> rows(blocks, R.id.list) == 11);
		// Unblocking removes both the row and the server entry: 12 become 11.
		assertEquals(11, StubServer.strings(user("u1"), "blocks").size());
		blocks.findViewById(R.id.refresh).performClick();
		// Refresh reloads only the first page, 10 rows. The button is disabled while loading, so
		// the wait also checks that it is enabled.
		waitUntil("refreshed", () -> rows(blocks, R.id.list) == 10 && blocks.findViewById(R.id.refresh).isEnabled());
		assertEquals("加载更多", footer(blocks, R.id.list).getText().toString());
	}
}
