/*
 * Tests the account centre and the screens it opens by driving Robolectric activities against the
 * server that AppTestBase provides, then checking both the views and the server's stored records.
 * Most tests log a user in and open the centre by clicking its entry in a main frame's menu. They
 * then click views, pass activity results back by hand with receiveResult, and wait on
 * asynchronous loads with waitUntil or by advancing the main looper. The static helpers read lists
 * by data row, skipping header and footer rows, so an index of 0 is always the first real item.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account centre as the menu opens it, against the stand-in server: the user and the message
 * centre, the profile (name, avatar), the description, the follows and a user's page.
 */
public class VipCenterTest extends AppTestBase {
	/**
	 * Shared by the tests and reassigned before each one, so no test sees another's model
	 * instance.
	 */
	ZhiyueModel model;

	@Before
	public void startApp() throws Exception {
		// App id 101 picks which app record the server answers with; startup then runs before any
		// activity is built, so the frames created later find the app already loaded in the model.
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
	}

	/** Opens the centre through its item in a main frame's menu. */
	VipCenterActivity centre() {
		// A USER_FEED frame is used only as a host whose side menu holds the centre's entry.
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// Every item whose name label matches is clicked, since there is no break. If none
		// matches, nothing is started, open then gets a null intent and throws.
		for (int i = 0; i < items.getChildCount(); i++) {
			if ("个人中心".equals(((TextView) items.getChildAt(i).findViewById(R.id.menu_item_name)).getText())) {
				items.getChildAt(i).performClick();
			}
		}
		// The click only queues a start intent on the frame; open turns that intent into a running
		// centre.
		return open(frame, VipCenterActivity.class);
	}

	/**
	 * Takes the next intent started from the given activity, which removes it from the shadow's
	 * queue, so two calls read two successive starts. It checks the target class, then builds and
	 * sets up that class with the same intent so its extras reach the new activity.
	 */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Throws ClassCastException if the id does not belong to a TextView.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static ListView list(Activity activity, int id) {
		View list = activity.findViewById(id);
		// A LoadMoreListView wraps the real ListView, so it is unwrapped and callers always work
		// on the inner list with its headers and footers.
		return list instanceof LoadMoreListView ? ((LoadMoreListView) list).getRefreshableView() : (ListView) list;
	}

	public static int rows(Activity activity, int id) {
		ListView list = list(activity, id);
		// Counts data rows only. For example, 1 header, 10 messages and 1 footer give an adapter
		// count of 12 and a result of 10. Before any adapter is set this returns 0, so a wait can
		// poll it before the first load.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static View row(Activity activity, int id, int i) {
		ListView list = list(activity, id);
		// Adds the header count so i counts from the first data row. The view comes fresh from the
		// adapter with no convert view, so it is not the row shown on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The footer of a load-more list. */
	public static TextView footer(Activity activity, int id) {
		ListView list = list(activity, id);
		// Walks back from the last adapter position and returns the first TextView, which is the
		// load-more footer. The list must contain one; otherwise the index goes below zero and
		// getView is asked for a negative position.
		for (int i = list.getAdapter().getCount() - 1;; i--) {
			View footer = list.getAdapter().getView(i, null, list);
			if (footer instanceof TextView) {
				return (TextView) footer;
			}
		}
	}

	static void awaitToast(final String text) throws Exception {
		// Matches only the most recent toast, so a toast that an earlier step showed does not
		// satisfy the wait.
		waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the delayed first load of the message centre's list, and waits for it. */
	static void awaitList(final Activity activity, final int id, final int count) throws Exception {
		// Moves the main looper clock on by 600 ms so the delayed first load is posted. It then
		// waits until the data row count equals count exactly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil("list", () -> rows(activity, id) == count);
	}

	@Test
	public void centreShowsTheUserAndTheMessagesAndAnswersAComment() throws Exception {
		// One unread comment is put on u2's server record and reloaded into the model before the
		// centre opens, so the comments badge starts at 1.
		loginAs("u2");
		StubServer.unread(user("u2")).put("comments", 1);
		model.getAppCountsManager().reloadAppCounts("u2");
		final VipCenterActivity centre = centre();
		assertEquals("阿美", text(centre, R.id.vip_name));
		awaitList(centre, R.id.vip_message_list, 2);
		assertTrue(list(centre, R.id.vip_message_list).isShown());
		assertEquals("汤很鲜", ((TextView) row(centre, R.id.vip_message_list, 0).findViewById(R.id.item_text))
				.getText().toString());
		// The second message row hides its reply control, while comment rows show one.
		assertEquals(View.GONE, row(centre, R.id.vip_message_list, 1).findViewById(R.id.item_reply).getVisibility());

		centre.findViewById(R.id.vip_tab_comments).performClick();
		// The two tabs share the screen, so showing the comments tab hides the message list.
		assertEquals(View.GONE, centre.findViewById(R.id.vip_message_list).getVisibility());
		awaitList(centre, R.id.vip_comment_list, 1);
		assertTrue(list(centre, R.id.vip_comment_list).isShown());
		// Opening the comments tab clears the count both in the model and on the server, taking it
		// from 1 to 0.
		waitUntil("badge", () -> model.getAppCountsManager().getAppCounts("u2").getUser().getComments() == 0);
		assertEquals(0, StubServer.unread(user("u2")).get("comments"));

		// Replying fills the input with a reply prefix naming the comment's author. The text typed
		// after it is sent with that prefix, as the stored comment that replies to m1 shows.
		row(centre, R.id.vip_comment_list, 0).findViewById(R.id.item_reply).performClick();
		EditText reply = (EditText) centre.findViewById(R.id.text);
		assertEquals("回复 小王：", reply.getText().toString());
		reply.append("是的");
		centre.findViewById(R.id.vip_reply_send).performClick();
		awaitToast("回复成功");
		assertEquals(View.GONE, centre.findViewById(R.id.vip_reply).getVisibility());
		assertEquals("回复 小王：是的", server.find("comments", "replyTo", "m1").get("text"));
		List<Map<String, Object>> messages = server.list("messages");
		// Sending also adds a message to u1, the author of the comment, and raises u1's unread
		// comment count from 0 to 1.
		assertEquals("u1", messages.get(messages.size() - 1).get("userId"));
		assertEquals(1, StubServer.unread(user("u1")).get("comments"));
	}

	@Test
	public void aGuestLogsInFirstAndLeavesWithoutLogin() throws Exception {
		// With nobody logged in, the centre starts the login screen for a result instead of
		// showing a user.
		VipCenterActivity centre = centre();
		ShadowActivity.IntentForResult login = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(VipLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		loginAs("u1");
		// Logs u1 in on the model first and then returns the login result code, so the centre
		// reloads and shows u1's name while staying open.
		shadowOf(centre).receiveResult(login.intent, VipLoginActivityController.RESULT_CODE_LOGIN, null);
		assertEquals("小王", text(centre, R.id.vip_name));
		assertFalse(centre.isFinishing());

		// Clearing the server's device records and querying the user remotely logs the device out
		// again, so the next centre opens as a guest.
		server.map("devices").clear();
		model.getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, true, false);
		centre = centre();
		login = shadowOf(centre).getNextStartedActivityForResult();
		shadowOf(centre).receiveResult(login.intent, VipLoginActivityController.RESULT_CODE_UNLOGIN, null);
		// The not-logged-in result code closes the centre.
		assertTrue(centre.isFinishing());
	}

	@Test
	public void messagePagesEndWithTheLast() throws Exception {
		loginAs("u1");
		// Adds 12 messages for u1 with increasing times; the first has type 9 and the rest type 2.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> message = new java.util.HashMap<String, Object>();
			message.put("userId", "u1");
			message.put("type", i == 0 ? 9 : 2);
			message.put("text", "消息" + i);
			message.put("time", 1700000000 + i);
			server.list("messages").add(message);
		}
		final VipCenterActivity centre = centre();
		// The first page holds 10 rows. Loading more fetches the other 2, and with type 9 dropped
		// the list ends at 11 rows, after which the footer switches to its no-more label.
		awaitList(centre, R.id.vip_message_list, 10);
		assertEquals("加载更多", footer(centre, R.id.vip_message_list).getText().toString());
		footer(centre, R.id.vip_message_list).performClick();
		// The unknown type (9) is dropped.
		waitUntil("more", () -> rows(centre, R.id.vip_message_list) == 11);
		assertEquals("没有更多了", footer(centre, R.id.vip_message_list).getText().toString());
	}

	@Test
	public void profileRenamesAndChangesTheAvatarOnTheServer() throws Exception {
		loginAs("u1");
		VipCenterActivity centre = centre();
		centre.findViewById(R.id.vip_edit_profile).performClick();
		VipInfoActivityV2 profile = open(centre, VipInfoActivityV2.class);
		assertEquals("小王", text(profile, R.id.profile_info_username));

		// The rename screen is started for a result and opens with the current name filled in.
		profile.findViewById(R.id.username_edit).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		final VipInfoRenameActivity rename = Robolectric.buildActivity(VipInfoRenameActivity.class, started.intent)
				.setup().get();
		EditText name = (EditText) rename.findViewById(R.id.text);
		assertEquals("小王", name.getText().toString());
		// A name of only a space is refused on the spot with a toast, with no wait for the server.
		name.setText(" ");
		rename.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("字符不能为空", ShadowToast.getTextOfLatestToast());
		// A name another user already has is refused by the server, and the failure reason is
		// shown in the toast.
		name.setText("阿美");
		rename.findViewById(R.id.btn_header_right_0).performClick();
		awaitToast("修改昵称失败：昵称已被使用");
		name.setText("大王");
		rename.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("renamed", () -> rename.isFinishing());
		assertEquals("大王", user("u1").get("name"));
		// The profile updates its name label only once the rename screen's result and intent are
		// passed back.
		shadowOf(profile).receiveResult(started.intent, shadowOf(rename).getResultCode(),
				shadowOf(rename).getResultIntent());
		assertEquals("大王", text(profile, R.id.profile_info_username));

		// A camera picture, cropped, becomes the avatar.
		profile.findViewById(R.id.useravatar_edit).performClick();
		// Item 0 of the avatar dialog picks the camera. No camera runs, so a picture is written to
		// the output path the camera intent asked for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Pictures.write(picture.getParentFile(), picture.getName());
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After the camera result a crop screen is started, and its result carries the cropped
		// bitmap in the "data" extra.
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// A solid green 120 by 120 bitmap lets the upload be checked by colour: the server stores
		// #00FF00 under the user's new avatar key, and the model's user takes that same key.
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		awaitToast("上传图片成功");
		assertEquals("#00FF00", server.map("images").get(user("u1").get("avatar")));
		assertEquals(user("u1").get("avatar"), model.getUser().getAvatar());

		// The name route now answers result 1, so even the unchanged name is refused. The toast
		// then carries an empty reason and the screen stays open.
		server.route("/user/name", request -> Map.of("result", 1));
		final VipInfoRenameActivity refused = Robolectric.buildActivity(VipInfoRenameActivity.class,
				started.intent).setup().get();
		refused.findViewById(R.id.btn_header_right_0).performClick();
		awaitToast("修改昵称失败：");
		assertFalse(refused.isFinishing());
	}

	@Test
	public void descriptionIsSubmittedOnceAndAnUnsentTextIsKeptAsADraft() throws Exception {
		loginAs("u1");
		VipCenterActivity centre = centre();
		centre.findViewById(R.id.vip_edit_desc).performClick();
		ShadowActivity.IntentForResult started = shadowOf(centre).getNextStartedActivityForResult();
		VipDescEditActivity edit = Robolectric.buildActivity(VipDescEditActivity.class, started.intent).setup().get();
		EditText desc = (EditText) edit.findViewById(R.id.desc);
		// The editor opens with u1's stored description.
		assertEquals("爱吃面", desc.getText().toString());
		desc.setText("爱吃饺子");
		// Leaving with unsaved changes asks first. Item 0 keeps the text as a local draft, so the
		// screen closes while the server value stays unchanged.
		edit.finish();
		assertEquals("是否保存本次修改", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(edit.isFinishing());
		assertEquals("爱吃面", user("u1").get("desc"));

		// Opened again, the draft is offered.
		final VipDescEditActivity again = Robolectric.buildActivity(VipDescEditActivity.class, started.intent)
				.setup().get();
		// The draft prompt is posted with a delay, so the looper is advanced 200 ms before the
		// dialog is read. Item 0 restores the draft text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("继续上次修改？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("爱吃饺子", text(again, R.id.desc));

		// Submitted; a second tap while it is sent is held back.
		again.findViewById(R.id.btn_ok).performClick();
		// The second tap arrives while the first submit is still in progress and only shows the
		// busy toast, so one request is sent.
		again.findViewById(R.id.btn_ok).performClick();
		assertEquals("正在提交，请稍候", ShadowToast.getTextOfLatestToast());
		waitUntil("submitted", () -> again.isFinishing());
		assertEquals(VipDescEditActivity.EDIT_SUCCESS, shadowOf(again).getResultCode());
		assertEquals("爱吃饺子", user("u1").get("desc"));
		// A successful submit sets the local draft to an empty string.
		assertEquals("", app().getUserSettings().getUserDesc("u1"));
		// The centre updates its description label only when the EDIT_SUCCESS result is delivered.
		shadowOf(centre).receiveResult(started.intent, VipDescEditActivity.EDIT_SUCCESS, null);
		assertEquals("爱吃饺子", text(centre, R.id.vip_desc));
	}

	@Test
	public void followsListTheClipsAndTheClipFeedsAnswerSyncsTheRow() throws Exception {
		loginAs("u1");
		VipCenterActivity centre = centre();
		centre.findViewById(R.id.vip_follows).performClick();
		final VipInfoFollowsActivity follows = open(centre, VipInfoFollowsActivity.class);
		assertEquals("我的关注", text(follows, R.id.header_title));
		// u1 follows one clip, so the follows list loads one row.
		waitUntil("follows", () -> rows(follows, R.id.msg_list) == 1);
		View row = row(follows, R.id.msg_list, 0);
		assertEquals("热门美食", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		// Unfollowing removes c1 from the server's follow list, sets the model clip's following
		// flag to 0 and shows the follow button in the row.
		row.findViewById(R.id.item_action_unfollow).performClick();
		awaitToast("已取消关注");
		assertFalse(StubServer.strings(user("u1"), "followClips").contains("c1"));
		assertEquals(0, model.getAppClips().getClip("c1").getFollowing());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_action_follow).getVisibility());

		// The row opens the clip's feed, where the clip is followed again.
		row.performClick();
		ShadowActivity.IntentForResult started = shadowOf(follows).getNextStartedActivityForResult();
		MainFrameActivity feed = Robolectric.buildActivity(MainFrameActivity.class, started.intent).setup().get();
		// The header button opens a dialog, and the third child of its root follows the clip
		// again.
		feed.findViewById(R.id.btn_header_right_0).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root)).getChildAt(2).performClick();
		awaitToast("关注成功");
		feed.finish();
		// The feed's result, passed back, makes the row show its unfollow button again.
		shadowOf(follows).receiveResult(started.intent, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
		assertEquals(View.VISIBLE, row(follows, R.id.msg_list, 0).findViewById(R.id.item_action_unfollow)
				.getVisibility());

		// With the server down the list does not load, and the header's right button ends up
		// INVISIBLE.
		serverDown();
		centre.findViewById(R.id.vip_follows).performClick();
		final VipInfoFollowsActivity unloaded = open(centre, VipInfoFollowsActivity.class);
		waitUntil("failed", () -> unloaded.findViewById(R.id.btn_header_right_0).getVisibility() == View.INVISIBLE);
		// A result is delivered to the screen that failed to load. Nothing is asserted, so the
		// test checks only that this completes.
		shadowOf(unloaded).receiveResult(started.intent, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
	}

	@Test
	public void aUsersPageOpensTheirLikesCommentsPostsAndAChat() throws Exception {
		loginAs("u2");
		VipCenterActivity centre = centre();
		// On the logged-in user's own page the send button is shown but refuses with a toast.
		centre.findViewById(R.id.vip_page).performClick();
		UserInfoActivity own = open(centre, UserInfoActivity.class);
		waitUntil("own page", () -> own.findViewById(R.id.send).getVisibility() == View.VISIBLE);
		own.findViewById(R.id.send).performClick();
		assertEquals("不能给自己发消息", ShadowToast.getTextOfLatestToast());

		awaitList(centre, R.id.vip_message_list, 2);
		// The avatar in the first message row opens the sender's page, u1's.
		row(centre, R.id.vip_message_list, 0).findViewById(R.id.item_avatar).performClick();
		final UserInfoActivity page = open(centre, UserInfoActivity.class);
		assertEquals("小王", text(page, R.id.user_name));
		waitUntil("desc", () -> text(page, R.id.user_desc).equals("爱吃面"));

		// The likes, comments and posts buttons each start their own screen, and each is opened
		// from the page's start queue in turn.
		page.findViewById(R.id.like).performClick();
		final MainFrameActivity likes = open(page, MainFrameActivity.class);
		assertEquals("小王喜欢的文章", text(likes, R.id.header_title));
		waitUntil("likes", () -> rows(likes, R.id.list) == 2);

		page.findViewById(R.id.comments).performClick();
		final VipMessageActivity comments = open(page, VipMessageActivity.class);
		waitUntil("comments", () -> rows(comments, R.id.list) == 1);
		assertEquals("汤很鲜", ((TextView) row(comments, R.id.list, 0).findViewById(R.id.item_text)).getText()
				.toString());

		page.findViewById(R.id.discuss).performClick();
		final CommunityActivity posts = open(page, CommunityActivity.class);
		waitUntil("posts", () -> rows(posts, R.id.list) == 1);
		assertEquals("有人知道哪里的馄饨好吃吗？", ((TextView) row(posts, R.id.list, 0).findViewById(R.id.item_text))
				.getText().toString());

		page.findViewById(R.id.send).performClick();
		final ChattingActivity chat = open(page, ChattingActivity.class);
		assertEquals("小王", text(chat, R.id.header_title));
		waitUntil("chat", () -> rows(chat, R.id.list) == 1);
		((EditText) chat.findViewById(R.id.text)).setText("九点开门");
		// The sent row shows the sender's name before the text. u1's unread tasks map then counts
		// 1 under u2.
		chat.findViewById(R.id.post_comment).performClick();
		waitUntil("sent", () -> rows(chat, R.id.list) == 2);
		assertEquals("阿美：九点开门", ((TextView) row(chat, R.id.list, 1)).getText().toString());
		assertEquals(1, ((Map<?, ?>) StubServer.unread(user("u1")).get("tasks")).get("u2"));
	}

	@Test
	public void blockingIsStoredAndAChangedStateIsThePagesResult() throws Exception {
		loginAs("u2");
		// A bare activity serves as the launcher so open can read the intent the factory starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		UserInfoActivityFactory.start(from, "u1", "avatar-u1", "小王", false);
		UserInfoActivity page = open(from, UserInfoActivity.class);
		final Button forbid = (Button) page.findViewById(R.id.forbid);
		waitUntil("page", () -> forbid.getVisibility() == View.VISIBLE);
		assertEquals("屏蔽", forbid.getText().toString());
		forbid.performClick();
		waitUntil("blocked", () -> "取消屏蔽".equals(forbid.getText().toString()));
		assertTrue(((List<?>) user("u2").get("blocks")).contains("u1"));
		// performClick returns false because the send button has no click listener while the user
		// is blocked.
		assertFalse(page.findViewById(R.id.send).performClick());
		page.finish();
		// Finishing after a change of block state sets MODIFIED_BLOCK_STAT as the result.
		assertEquals(UserInfoActivity.MODIFIED_BLOCK_STAT, shadowOf(page).getResultCode());

		// Opened again it shows the block; lifted and set again, the state is unchanged.
		UserInfoActivityFactory.start(from, "u1", "avatar-u1", "小王", false);
		// The page is opened again from the same launcher and loads with the block already shown.
		page = open(from, UserInfoActivity.class);
		final Button again = (Button) page.findViewById(R.id.forbid);
		waitUntil("page", () -> "取消屏蔽".equals(again.getText().toString()));
		again.performClick();
		waitUntil("unblocked", () -> "屏蔽".equals(again.getText().toString()));
		assertFalse(((List<?>) user("u2").get("blocks")).contains("u1"));
		again.performClick();
		waitUntil("blocked", () -> "取消屏蔽".equals(again.getText().toString()));
		page.finish();
		// Unblocking and then blocking again leaves the state as it was when the page opened, so
		// the result is RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}
}
