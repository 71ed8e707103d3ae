/*
 * Robolectric tests that start the portal, splash, main frame and article activities and check
 * what they show and what reaches the test server the base class holds. Activities are chained:
 * each test takes the intent a shadow recorded as started and builds the next activity from it.
 * The frame helpers build a frame from an intent, or from a MainMeta after starting app 101, then
 * wait until the feed's footer leaves its loading text. The list helpers inflate rows straight
 * from the adapter and count cards without header and footer rows.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.HomeKeyEventBroadCastReceiver;
import com.dormevio.zhiyue.android.view.activity.SquareSplashActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.navigation.model.ReloaderEx;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainFrameActivityTest extends AppTestBase {

	/** Taps app 101 on the portal and runs its splash to the main frame's intent. */
	Intent splashToMainFrame() throws Exception {
		// The portal's list view is only found after its load, so the test waits for it before
		// reading rows.
		final MommyActivity portal = Robolectric.buildActivity(MommyActivity.class).setup().get();
		waitUntil("portal", () -> portal.findViewById(R.id.list) != null);
		ListView apps = (ListView) portal.findViewById(R.id.list);
		// Row 0 is inflated fresh with a null convertView and its left app slot clicked; the click
		// starts the splash, whose intent the portal's shadow records.
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_left).performClick();
		final SquareSplashActivity splash = Robolectric.buildActivity(SquareSplashActivity.class,
				shadowOf(portal).getNextStartedActivity()).setup().get();
		waitUntil("splash", () -> ((ViewGroup) splash.findViewById(R.id.splash_headlines)).getChildCount() > 0);
		assertEquals("夜市烧烤指南", ((TextView) ((ViewGroup) splash.findViewById(R.id.splash_headlines)).getChildAt(0))
				.getText().toString());
		// Runs what the splash has posted on the main looper for up to one second; after that it
		// must be finishing and must have started the frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	MainFrameActivity frame(Intent intent) throws Exception {
		final MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
		// A footer that is non-empty and not the loading text means the first page has settled, as
		// "load more", "no more" or the empty notice.
		waitUntil("feed", () -> footer(frame).length() > 0 && !footer(frame).equals("加载中…"));
		return frame;
	}

	MainFrameActivity frame(IReLoadableMainActivity.DataType type, String clipId, String userId) throws Exception {
		// App 101 is set and started first so the model holds its data before the intent is built
		// and the frame reads it.
		app().setAppId("101");
		app().getZhiyueModel().appStartup(null, true, false);
		MainMeta meta = new MainMeta();
		meta.setDataType(type);
		meta.setClipId(clipId);
		meta.setUserId(userId);
		meta.setTitle("标题");
		return frame(MainActivityFactory.buildIntent(app(), meta, false, null));
	}

	static ListView list(MainFrameActivity frame) {
		return ((LoadMoreListView) frame.findViewById(R.id.list)).getRefreshableView();
	}

	static TextView footerView(MainFrameActivity frame) {
		ListView list = list(frame);
		// Scans from the last adapter position backwards and returns the first TextView row, which
		// is the footer; returns null when no row is a TextView, such as an empty adapter.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			View footer = list.getAdapter().getView(i, null, list);
			if (footer instanceof TextView) {
				return (TextView) footer;
			}
		}
		return null;
	}

	static String footer(MainFrameActivity frame) {
		TextView footer = footerView(frame);
		// A missing footer reads as "", which frame()'s wait treats as still loading.
		return footer == null ? "" : footer.getText().toString();
	}

	static View card(MainFrameActivity frame, int i) {
		ListView list = list(frame);
		int headers = list.getHeaderViewsCount();
		// Index i counts cards from 0 after the header rows, and the card is the row's first
		// child; with one header, card(frame, 4) inflates adapter position 5.
		return ((ViewGroup) list.getAdapter().getView(headers + i, null, list)).getChildAt(0);
	}

	static String title(MainFrameActivity frame, int i) {
		return ((TextView) card(frame, i).findViewById(R.id.feed_title)).getText().toString();
	}

	static int cards(MainFrameActivity frame) {
		ListView list = list(frame);
		// Cards are the adapter's rows minus headers and footers; 7 rows with one header and one
		// footer give 5 cards.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void portalAppOpensItsSplashThenItsFirstClipFeed() throws Exception {
		Intent main = splashToMainFrame();
		assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
		// Opening app 101's splash also records a show on the server, whose id is checked next.
		waitUntil("show", () -> !server.list("shows").isEmpty());
		assertEquals("splash-101", server.list("shows").get(0).get("id"));
		MainFrameActivity frame = frame(main);
		assertEquals("热门美食", ((TextView) frame.findViewById(R.id.header_title)).getText().toString());
		assertEquals("周末甜品店", title(frame, 0));
		assertEquals("美食天地", app().getAppChName());
	}

	@Test
	public void appWithNoListsOpensTheUserFeed() throws Exception {
		final SquareSplashActivity splash = Robolectric.buildActivity(SquareSplashActivity.class,
				new Intent().putExtra("appId", "102")).setup().get();
		waitUntil("splash", () -> splash.isFinishing());
		Intent main = shadowOf(splash).getNextStartedActivity();
		// App 102 has no lists, so the splash sends the user feed, which opens empty with the "no
		// data" footer.
		assertEquals(IReLoadableMainActivity.DataType.USER_FEED, MainActivityFactory.getMainMeta(main).dataType);
		assertEquals("暂无数据", footer(frame(main)));
	}

	@Test
	public void failedStartupShowsItsNotice() throws Exception {
		// With the server down, startup fails: the splash shows its notice and finishes instead of
		// starting the frame.
		serverDown();
		SquareSplashActivity splash = Robolectric.buildActivity(SquareSplashActivity.class,
				new Intent().putExtra("appId", "101")).setup().get();
		waitUntil("notice", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("启动失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void clipFeedPagesAndRefreshes() throws Exception {
		final MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.CLIP_FEED, "c1", null);
		// The first page holds 5 cards and a "load more" footer; clicking that footer fetches the
		// rest, 7 cards, and the footer turns to "no more".
		assertEquals(5, cards(frame));
		assertEquals("加载更多", footer(frame));
		footerView(frame).performClick();
		waitUntil("more", () -> cards(frame) == 7);
		assertEquals("没有更多了", footer(frame));

		// Moving the first server article's updateTime changes the order a refresh returns; the
		// wait passes once the top card's title is the new one.
		server.list("articles").get(0).put("updateTime", 1800000000);
		frame.event.refresh(true);
		waitUntil("refresh", () -> title(frame, 0).equals("老街牛肉面"));
	}

	@Test
	public void eachFeedTypeListsItsSource() throws Exception {
		// Each data type reads its own source: u1 has 2 liked and 1 commented articles, while the
		// user feed and my-likes feed start empty.
		MainFrameActivity liked = frame(IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE, null, "u1");
		assertEquals(2, cards(liked));
		assertEquals("巷子里的小笼包", title(liked, 0));

		MainFrameActivity commented = frame(IReLoadableMainActivity.DataType.CUTT_USER_DATA_COMMENT, null, "u1");
		assertEquals(1, cards(commented));

		MainFrameActivity feed = frame(IReLoadableMainActivity.DataType.USER_FEED, null, null);
		assertEquals(0, cards(feed));
		assertEquals("暂无数据", footer(feed));

		MainFrameActivity mine = frame(IReLoadableMainActivity.DataType.MYLIKE_FEED, null, null);
		assertEquals(0, cards(mine));
	}

	@Test
	public void articleOpensAndItsLikeReachesTheServerAndTheLikedList() throws Exception {
		MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.CLIP_FEED, "c1", null);
		// The fifth card opens article a3, with no likes yet.
		card(frame, 4).performClick();
		Intent open = shadowOf(frame).getNextStartedActivity();
		final ArticleActivityFrame article = Robolectric.buildActivity(ArticleActivityFrame.class, open).setup().get();
		assertEquals("夜市烧烤指南", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
		assertEquals("0 人喜欢", ((TextView) article.findViewById(R.id.article_likes)).getText().toString());
		article.findViewById(R.id.btn_like).performClick();
		waitUntil("like", () -> ((TextView) article.findViewById(R.id.article_likes)).getText().toString()
				.equals("1 人喜欢"));
		// The like is stored on the server under this device's user.
		assertEquals("a3", ((List<?>) deviceUser().get("likes")).get(0));
		// Waits for the article image to load before the unlike click.
		waitUntil("image", () -> ((ImageView) article.findViewById(R.id.article_image)).getDrawable() != null);
		// Unliked at once, it is gone from the menu's liked list
		article.findViewById(R.id.btn_like).performClick();
		waitUntil("unlike", () -> ((TextView) article.findViewById(R.id.btn_like)).getText().toString().equals("喜欢"));
		// Opening clip l101 from the menu builds a frame for the liked list, which is empty right
		// after the unlike.
		new MenuAction(article).gotoClip(app().getZhiyueModel().getAppClips().getClip("l101"));
		assertEquals(0, cards(frame(shadowOf(article).getNextStartedActivity())));
		// Liked again so the my-likes feed below lists this article.
		article.findViewById(R.id.btn_like).performClick();
		waitUntil("like again", () -> ((TextView) article.findViewById(R.id.btn_like)).getText().toString()
				.equals("取消喜欢"));

		final MainFrameActivity mine = frame(IReLoadableMainActivity.DataType.MYLIKE_FEED, null, null);
		assertEquals("夜市烧烤指南", title(mine, 0));
		// A card of the my-likes feed opens the article for a result under
		// REQUEST_ARTICLE_STAT_CHANGE, so the frame can learn of a changed like.
		card(mine, 0).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(MainFrameActivity.REQUEST_ARTICLE_STAT_CHANGE, started.requestCode);
		Intent forResult = started.intent;
		final ArticleActivityFrame again = Robolectric.buildActivity(ArticleActivityFrame.class, forResult).setup().get();
		again.findViewById(R.id.btn_like).performClick();
		waitUntil("unlike", () -> ((TextView) again.findViewById(R.id.btn_like)).getText().toString().equals("喜欢"));
		// After the unlike, finishing the article sets RESULT_OK; the result is handed to the
		// frame by hand, and the frame reloads its list to 0 cards.
		again.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		shadowOf(mine).receiveResult(forResult, Activity.RESULT_OK, null);
		waitUntil("reload", () -> cards(mine) == 0);
	}

	Map<String, Object> deviceUser() {
		return server.deviceUser(app().getUserSettings().getDeviceId());
	}

	@Test
	public void clipActionsRefreshAndFollowAndTheFrameAnswersTheChange() throws Exception {
		MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.CLIP_FEED, "c1", null);
		// The right header button opens the clip's action dialog; its third row is the follow
		// action.
		frame.findViewById(R.id.btn_header_right_0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.root);
		assertEquals(3, rows.getChildCount());
		assertEquals("关注", ((TextView) rows.getChildAt(2).findViewById(R.id.action_text)).getText().toString());
		rows.getChildAt(2).performClick();
		waitUntil("follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The follow is stored both on the server and in the model's clip, whose following count
		// becomes 1.
		assertTrue(((List<?>) deviceUser().get("followClips")).contains("c1"));
		assertEquals(1, app().getZhiyueModel().getAppClips().getClip("c1").getFollowing());
		// On finishing, the frame returns the follow-changed code and the clip id so its caller
		// can update.
		frame.finish();
		assertEquals(ClipActionDialogController.RESULT_CODE_USER_FOLLOW_CHANGED_FLAG, shadowOf(frame).getResultCode());
		assertEquals("c1", shadowOf(frame).getResultIntent().getStringExtra("clipId"));

		// With c1 followed, the user feed now lists that clip's 5 articles.
		MainFrameActivity feed = frame(IReLoadableMainActivity.DataType.USER_FEED, null, null);
		assertEquals(5, cards(feed));
	}

	@Test
	public void failedFollowShowsTheServersMessage() throws Exception {
		MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.CLIP_FEED, "gone", null);
		// Clip "gone" is unknown to the server; the controller is driven directly, and process()
		// sends the follow that fails.
		frame.clipActionDialogController.start(frame, "gone", true, false);
		frame.clipActionDialogController.process();
		waitUntil("notice", () -> ShadowToast.getTextOfLatestToast() != null);
		// The server's own error text is toasted, and the frame's result stays the
		// follow-unchanged code.
		assertEquals("栏目不存在", ShadowToast.getTextOfLatestToast());
		frame.finish();
		assertEquals(ClipActionDialogController.RESULT_CODE_USER_FOLLOW_UNCHANGED_FLAG, shadowOf(frame).getResultCode());
	}

	@Test
	public void articlePushOpensThatArticle() throws Exception {
		app().setAppId("101");
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		// Type 0 push whose articleContent is itself a JSON string carrying the article, so its
		// quotes are escaped twice.
		String push = "{\"type\":0,\"articleContent\":\"{\\\"id\\\":\\\"a9\\\",\\\"itemId\\\":\\\"a9\\\",\\\"title\\\":\\\"地铁新线开通\\\",\\\"content\\\":\\\"<p>今日开通</p>\\\"}\"}";
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, push)).setup().get();
		// The frame starts the pushed article during setup; no wait is needed before reading the
		// started intent.
		Intent open = shadowOf(frame).getNextStartedActivity();
		assertNotNull(open);
		ArticleActivityFrame article = Robolectric.buildActivity(ArticleActivityFrame.class, open).setup().get();
		assertEquals("地铁新线开通", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
		assertEquals("今日开通", ((TextView) article.findViewById(R.id.article_content)).getText().toString());
	}

	@Test
	public void homeKeyPostsTheSuspendLogAndTheFrameUnregistersOnDestroy() throws Exception {
		// The controller is kept so the activity can be destroyed later; setup registers one
		// home-key receiver.
		org.robolectric.android.controller.ActivityController<MainFrameActivity> controller = Robolectric
				.buildActivity(MainFrameActivity.class, MainActivityFactory.buildIntent(app(), meta(), false, null)).setup();
		assertEquals(1, homeKeyReceivers());
		// A close-system-dialogs broadcast with reason "homekey" is what the receiver reacts to,
		// posting one log with a suspend event.
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitUntil("log", () -> server.list("logs").size() == 1);
		assertTrue(String.valueOf(server.list("logs").get(0).get("events")).contains("suspend"));
		// Destroying the frame must unregister its receiver, bringing the count back to 0.
		controller.destroy();
		assertEquals(0, homeKeyReceivers());
	}

	/** The home key's registered receivers (the manifest's push receivers are registered too). */
	long homeKeyReceivers() {
		return shadowOf(app()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getBroadcastReceiver() instanceof HomeKeyEventBroadCastReceiver).count();
	}

	@Test
	public void reloadersOpenTheFrameForTheMetaTheyBuild() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The Reloader builds a MainMeta from its arguments and starts the frame; the test checks
		// that user id u2 arrives and that the intent is marked remote.
		new Reloader(activity).load(null, "她喜欢的", IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE, null, 0,
				false, false, true, null, "u2");
		Intent load = shadowOf(activity).getNextStartedActivity();
		assertEquals("u2", MainActivityFactory.getMainMeta(load).userId);
		assertTrue(MainActivityFactory.isRemote(load));

		// loadForResult passes request code 7 through, with clip c3 and a meta that is not the
		// main one.
		new ReloaderEx(activity).loadForResult(null, "本地要闻", IReLoadableMainActivity.DataType.CLIP_FEED, "c3", 0,
				false, false, false, null, null, 7);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals("c3", MainActivityFactory.getMainMeta(started.intent).clipId);
		assertFalse(MainActivityFactory.getMainMeta(started.intent).main);
	}

	/**
	 * The bare meta the home-key test needs: the user feed with nothing else set.
	 */
	static MainMeta meta() {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		return meta;
	}
}
