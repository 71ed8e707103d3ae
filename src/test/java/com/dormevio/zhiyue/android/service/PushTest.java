/*
 * Drives the app's push handling end to end through broadcasts. Each helper builds an intent for
 * one of the two push receivers, sends it, and drains the main looper so the receiver's
 * main-thread work runs before the test checks. Registration tests watch the server's "tokens"
 * list and the user settings' last ids. Message tests find posted notifications by their text in
 * the shadow NotificationManager, then tap them by replaying the saved content intent into a
 * MainFrameActivity and reading what it starts. Server state such as devices and chats is set
 * before a push, so the app's follow-up requests find it.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Push messages as the push services' intents bring them, against the stand-in server: the push
 * ids committed, the notices posted, merged, shown in the app or dropped, and the screens their
 * taps open; a group chat's message, a ban, the history cleared by an opened notice.
 */
public class PushTest extends AppTestBase {

	@Before
	public void openApp() {
		// message() stamps pid "101" on its pushes, so this id makes them this app's; a push for
		// "102" is dropped in the drop test.
		app().setAppId("101");
	}

	/**
	 * sendBroadcast only queues delivery. Idling the main looper delivers the intent and runs
	 * whatever it posts before the caller asserts. Work on other threads still needs waitUntil.
	 */
	void send(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void bind(String userId) {
		// Mimics the Frontia receiver's bind callback, whose user_id is the push id the app
		// commits to the server as a token.
		send(new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).putExtra("method", "method_bind")
				.putExtra("user_id", userId));
	}

	/** A push through the other service, a payload with action 10001. */
	void push(String json) {
		// The payload travels as the JSON's bytes; action 10001 marks a payload and 10002 a client
		// id (see clientId).
		send(new Intent("com.dormevio.zhiyue.android.action.PUSH").putExtra("action", 10001)
				.putExtra("payload", json.getBytes()));
	}

	/** The other service's client id, action 10002. */
	void clientId(String cid) {
		send(new Intent("com.dormevio.zhiyue.android.action.PUSH").putExtra("action", 10002).putExtra("clientid", cid));
	}

	/** A message push for the current app, 101. */
	static String message(int type, String taskid, String msg) {
		// msg and taskid are pasted into the JSON as they are, so they must not hold quotes or
		// backslashes. A qmid of 0 gets the push dropped (see the drop test), so 1 is used here.
		return "{\"type\":" + type + ",\"pid\":\"101\",\"qmid\":1,\"taskid\":\"" + taskid + "\",\"msg\":\"" + msg
				+ "\"}";
	}

	List<Notification> notifications() {
		// The list comes in the shadow manager's order; texts() keeps the same order, so an index
		// found in one picks the same notice in the other.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** The notification with this text, once posted. */
	Notification notice(final String text) throws Exception {
		// A merged notice replaces its text, so waiting on the merged wording, such as "你有2条新消息",
		// also proves the merge took place; the first notice with that text is returned.
		waitUntil(text, () -> texts().contains(text));
		return notifications().get(texts().indexOf(text));
	}

	List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Notification notification : notifications()) {
			// String.valueOf turns a notice with no text into "null" instead of throwing.
			texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	/** Taps the notification: the main frame it opens, with what the frame started over it. */
	Intent tap(Notification notification) throws Exception {
		// The PendingIntent's saved intent is what the tap would launch, so building the frame
		// with it replays the tap; setup() runs create, start and resume.
		ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup();
		final MainFrameActivity frame = controller.get();
		// The frame starts its target asynchronously, so this waits until something is queued
		// before reading it.
		waitUntil("started", () -> shadowOf(frame).peekNextStartedActivity() != null);
		controller.pause();
		return shadowOf(frame).getNextStartedActivity();
	}

	void deviceOf(String userId) {
		// Maps this device to the user on the server, so the app's user lookups resolve to them;
		// replies, chats and the ban all rely on it.
		server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
	}

	List<Object> tokens(String field) {
		// Reads one field of every token in server order; for "token" after two binds this gives
		// ["b1", "b2"].
		List<Object> tokens = new ArrayList<Object>();
		for (Map<String, Object> token : server.list("tokens")) {
			tokens.add(token.get(field));
		}
		return tokens;
	}

	@Test
	public void baiduReceiverCommitsItsIdOncePerIdAndItsArticlePushOpensTheArticle() throws Exception {
		// Binding b1 twice and then b2 must leave two tokens, because an id already committed is
		// not sent again.
		bind("b1");
		bind("b1");
		bind("b2");
		waitUntil("tokens", () -> server.list("tokens").size() == 2);
		assertEquals(List.of("b1", "b2"), tokens("token"));
		// Tokens from this receiver carry type "1"; those from the other service carry none (see
		// the next test).
		assertEquals("1", tokens("type").get(0));
		// After an unbind, binding b2 again commits it a third time, so unbinding forgets the
		// remembered id.
		send(new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).putExtra("method", "method_unbind"));
		bind("b2");
		waitUntil("again", () -> server.list("tokens").size() == 3);
		// Kept so the server address can be put back after serverDown() points it elsewhere.
		String address = System.getProperty("zhiyue.server");
		serverDown();
		bind("b3");
		// A failed commit leaves the last id empty, which is why the next bind of b3 is sent again
		// and reaches the server.
		waitUntil("failed", () -> app().getUserSettings().getLastBaiduCid().isEmpty());
		System.setProperty("zhiyue.server", address);
		bind("b3");
		waitUntil("retried", () -> tokens("token").contains("b3"));

		// The message_string payload is a type 0 article notice; its aid 3 becomes the article id
		// "a3" in the intent the tap starts.
		send(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).putExtra("message_string",
				"{\"type\":0,\"pid\":\"101\",\"aid\":3,\"msg\":\"夜市烧烤指南上新了\"}"));
		Intent article = tap(notice("夜市烧烤指南上新了"));
		assertEquals(ArticleActivityFrame.class.getName(), article.getComponent().getClassName());
		assertEquals("a3", ArticleActivityFactory.getArticleId(article));
	}

	@Test
	public void otherReceiverCommitsItsClientIdOncePerIdAndPostsItsPayloads() throws Exception {
		// c1 twice and then c2 give two tokens, just as with the other receiver.
		for (String cid : new String[] { "c1", "c1", "c2" }) {
			clientId(cid);
		}
		waitUntil("tokens", () -> server.list("tokens").size() == 2);
		assertEquals(List.of("c1", "c2"), tokens("token"));
		assertNull(tokens("type").get(0));
		String address = System.getProperty("zhiyue.server");
		serverDown();
		clientId("c3");
		waitUntil("failed", () -> app().getUserSettings().getLastCid().isEmpty());
		System.setProperty("zhiyue.server", address);
		clientId("c3");
		waitUntil("retried", () -> tokens("token").contains("c3"));

		// A type 2 system message is shown with a fixed notice text, not its own msg.
		push(message(2, "", "系统维护通知"));
		notice("你有新的系统通知");
	}

	@Test
	public void noticesMergePerShowTypeAndOpenTheirScreens() throws Exception {
		deviceOf("u1");
		// A type 4 push is posted first on its own; the type 3 push after it merges into the same
		// notice as a count of 2.
		push(message(4, "", "评论了你的投稿"));
		Notification contrib = notice("你有新的评论回复");
		push(message(3, "", "回复了你的评论"));
		Notification replies = notice("你有2条新的评论回复");
		// A single chat push from u2 shows its msg as it is; a second one turns the notice into a
		// count.
		push(message(1, "u2", "阿美：你好"));
		notice("阿美：你好");
		push(message(1, "u2", "阿美：在吗"));
		Notification chats = notice("你有2条新消息");
		push(message(2, "", "系统维护通知"));
		notice("你有新的系统通知");
		// Five pushes leave three notices: replies, chats and system.
		assertEquals(3, notifications().size());

		// merged replies of mixed types open the comments to me
		Intent centre = tap(replies);
		// The merged reply notice opens VipCenterActivity with its comment list visible.
		assertEquals(VipCenterActivity.class.getName(), centre.getComponent().getClassName());
		final VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, centre).setup().get();
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_comment_list).getVisibility());
		// The chat notice's intent carries the sender's taskid, u2.
		assertEquals("u2", ChattingActivityFactory.getTaskId(tap(chats)));
		// contrib is the notice object as first posted for the lone type 4 push; its saved intent
		// still opens ContribMessageActivity.
		assertEquals(ContribMessageActivity.class.getName(), tap(contrib).getComponent().getClassName());
	}

	@Test
	public void pushesOfOtherAppsUnknownTypesAndNoMessageAreDropped() throws Exception {
		// Three pushes that must be dropped: another app's pid, the unknown type 9, and qmid 0.
		push("{\"type\":2,\"pid\":\"102\",\"qmid\":1,\"msg\":\"别的应用\"}");
		push("{\"type\":9,\"pid\":\"101\",\"qmid\":1,\"msg\":\"未知类型\"}");
		push("{\"type\":2,\"pid\":\"101\",\"qmid\":0,\"msg\":\"没有消息\"}");
		// The article push and the pid "100" push that follow are both shown, so pid "100" is
		// accepted next to the app's own id.
		push("{\"type\":0,\"pid\":\"101\",\"aid\":1,\"msg\":\"老街牛肉面\"}");
		notice("老街牛肉面");
		push("{\"type\":2,\"pid\":\"100\",\"qmid\":1,\"msg\":\"门户的通知\"}");
		notice("你有新的系统通知");
		// Only the article notice and the pid "100" notice are up, so none of the three dropped
		// pushes posted anything.
		assertEquals(2, notifications().size());
	}

	/** A message of u2 in group q1 on the server. */
	void said(String id, String text) {
		// Builds a type 1 chat record from u2 to group q1 and appends it to the server's "chats"
		// list, which the chat screen loads from.
		Map<String, Object> said = new LinkedHashMap<String, Object>();
		said.put("id", id);
		said.put("type", 1);
		said.put("from", "u2");
		said.put("fromName", "阿美");
		said.put("to", "q1");
		said.put("text", text);
		server.list("chats").add(said);
	}

	@Test
	public void inUseTheAppToastsNoticesAndAnOpenGroupChatLoadsItsNewMessage() throws Exception {
		deviceOf("u1");
		said("t8", "在吗");
		// A plain activity starts the chat so the factory's intent can be captured and built.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChattingActivityFactory.startChatting(from, "美食交流群", "q1", 1);
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.list);
		// The chat has loaded t8, its only message so far.
		waitUntil("chat", () -> list.getAdapter().getCount() == 1);

		// With a screen up, a system push shows as a toast instead of a notice.
		push(message(2, "", "系统维护通知"));
		waitUntil("toast", () -> "你有新的系统通知".equals(ShadowToast.getTextOfLatestToast()));
		// t9 is put on the server before the type 5 push for q1 announces it, so the open chat can
		// fetch it and grow to two rows.
		said("t9", "今晚吃烧烤？");
		push(message(5, "q1", "阿美：今晚吃烧烤？"));
		waitUntil("message", () -> list.getAdapter().getCount() == 2);
		assertEquals("阿美：今晚吃烧烤？", list.getAdapter().getItem(1).toString());
		push(message(1, "u2", "阿美：你好"));
		// A private chat push while the app is in use posts no notification.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aBanShowsItsDialogAndLogsTheUserOut() throws Exception {
		deviceOf("u1");
		// The ban starts the login screen from this foreground activity.
		Activity front = Robolectric.buildActivity(Activity.class).setup().get();
		push("{\"type\":6,\"pid\":\"101\",\"qmid\":1,\"msg\":\"你已被禁止登录\"}");
		waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The ban dialog's title is the push's msg.
		assertEquals("你已被禁止登录", shadowOf(dialog).getTitle().toString());
		// The app logs the device out on the server before the dialog's button is pressed.
		waitUntil("logout", () -> !"u1".equals(server.deviceUser(app().getUserSettings().getDeviceId())
				.get("userId")));
		// Idling after the click runs the posted start of VipLoginActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(VipLoginActivity.class.getName(),
				shadowOf(front).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOpenedNoticeStartsTheMergingAgain() throws Exception {
		// Two system pushes merge into a count of 2, and that notice is tapped.
		push(message(2, "", "一"));
		notice("你有新的系统通知");
		push(message(2, "", "二"));
		tap(notice("你有2条新的系统通知"));
		// After the tap, a new push starts again from a single notice instead of a count of 3, and
		// it is posted beside the tapped one, so two are up.
		push(message(2, "", "三"));
		notice("你有新的系统通知");
		assertEquals(2, notifications().size());
	}
}
