package com.dormevio.zhiyue.android.view.activity.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonEncode;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.UserInfoActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.StubServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chats from the menu's chat entry, against the stand-in server: a message with an emoticon, a
 * group's 'more' dialog and members, a group's info, removing and deleting; then the rules of
 * emoticons, member paging, blocked senders and empty texts.
 */
public class ChattingTest extends AppTestBase {
	/**
	 * Set before each test and kept across logins within a test, so model calls act for whichever
	 * user logged in last.
	 */
	ZhiyueModel model;

	@Before
	public void startApp() throws Exception {
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
	}

	/** The chats through the menu's chat entry of a main frame. */
	ChattingTasksActivity chats() throws Exception {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		final MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// Every menu entry with a matching name is clicked, not just the first. With two matches,
		// two activities start and open takes only the earlier.
		for (int i = 0; i < items.getChildCount(); i++) {
			if ("聊天".equals(((TextView) items.getChildAt(i).findViewById(R.id.menu_item_name)).getText())) {
				items.getChildAt(i).performClick();
			}
		}
		// Peeking leaves the started intent in place for open to consume.
		waitUntil("chats", () -> shadowOf(frame).peekNextStartedActivity() != null);
		final ChattingTasksActivity chats = open(frame, ChattingTasksActivity.class);
		// The list fills after the activity is built, hence this second wait.
		waitUntil("chats", () -> rows(chats, R.id.list) > 0);
		return chats;
	}

	/**
	 * Consumes the next started intent and checks that it targets cls, so a wrong screen fails
	 * here and not later as a missing view. setup runs create, start and resume.
	 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	ChattingActivity chatWithXiaoWang() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The task type is passed as an int, the ordinal of USER.
		ChattingActivityFactory.startChatting(from, "小王", "u1", ChattingTask.TaskType.USER.ordinal());
		return open(from, ChattingActivity.class);
	}

	static ListView list(Activity activity, int id) {
		View list = activity.findViewById(id);
		// A LoadMoreListView wraps the ListView that holds the adapter and the header and footer
		// views.
		return list instanceof LoadMoreListView ? ((LoadMoreListView) list).getRefreshableView() : (ListView) list;
	}

	static int rows(Activity activity, int id) {
		ListView list = list(activity, id);
		// A null adapter counts as zero rows, so waitUntil can poll before the list is set.
		// Example: 50 members plus one footer give an adapter count of 51 and 50 rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(Activity activity, int id, int i) {
		ListView list = list(activity, id);
		// i counts data rows, so it is shifted past the header views.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static CharSequence line(Activity activity, int i) {
		return ((TextView) row(activity, R.id.list, i)).getText();
	}

	/** The row of the chats that starts with the name. */
	static int rowOf(Activity chats, String name) {
		// Precondition: some row starts with the name. There is no not-found result.
		for (int i = 0;; i++) {
			if (line(chats, i).toString().startsWith(name)) {
				return i;
			}
		}
	}

	static void longPress(Activity activity, int i) {
		ListView list = list(activity, R.id.list);
		// Unlike row, i is not shifted past header views, so it matches data row i only when the
		// list has no headers. The dialog's first item is then clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	static void awaitToast(final String text) throws Exception {
		// Toasts follow async work, so this waits for the exact text, not just any toast.
		waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aUserSendsAnotherAMessageWithAnEmoticonThatTheOtherSees() throws Exception {
		loginAs("u2");
		ChattingTasksActivity chats = chats();
		assertEquals("小王：你好，面馆几点开门？", line(chats, 0).toString());
		list(chats, R.id.list).performItemClick(null, 0, 0);
		final ChattingActivity chat = open(chats, ChattingActivity.class);
		// In a one-to-one chat the header's right button is hidden. A group uses it for the 'more'
		// dialog.
		assertEquals(View.GONE, chat.findViewById(R.id.btn_header_right_0).getVisibility());
		waitUntil("messages", () -> rows(chat, R.id.list) == 1);

		chat.findViewById(R.id.btn_open_emoticon).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emoticons).getVisibility());
		GridView grid = (GridView) chat.findViewById(R.id.grid);
		assertEquals(52, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		EditText text = (EditText) chat.findViewById(R.id.text);
		text.append("早");
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitUntil("sent", () -> rows(chat, R.id.list) == 2);
		String smile = "[" + EmoticonEncode.getEmoticons()[0].getEmoticon() + "]";
		Spanned sent = (Spanned) line(chat, 1);
		assertEquals("阿美：" + smile + "早", sent.toString());
		// The sender's name and the full-width colon take 3 characters, so the emoticon's image
		// span starts at index 3.
		assertEquals(3, sent.getSpanStart(sent.getSpans(0, sent.length(), ImageSpan.class)[0]));
		assertEquals("", text.getText().toString());

		loginAs("u1");
		// Counts are reloaded for u1 so the list shows the unread number after the sender's name.
		model.getAppCountsManager().reloadAppCounts("u1");
		ChattingTasksActivity other = chats();
		assertEquals("阿美（1）：" + smile + "早", line(other, rowOf(other, "阿美")).toString());
		list(other, R.id.list).performItemClick(null, rowOf(other, "阿美"), 0);
		final ChattingActivity read = open(other, ChattingActivity.class);
		waitUntil("read", () -> rows(read, R.id.list) == 2);
		// Opening the chat marks it read, which drops u2 from u1's task counts.
		waitUntil("badge", () -> !model.getAppCountsManager().getAppCounts("u1").getTasks().containsKey("u2"));
	}

	@Test
	public void aGroupChatsMoreDialogOpensItsMembersAndClearsIt() throws Exception {
		loginAs("u1");
		model.sendChattingText("q1", "今晚吃烧烤？");
		ChattingTasksActivity chats = chats();
		list(chats, R.id.list).performItemClick(null, rowOf(chats, "美食交流群"), 0);
		final ChattingActivity chat = open(chats, ChattingActivity.class);
		waitUntil("messages", () -> rows(chat, R.id.list) == 1);

		chat.findViewById(R.id.btn_header_right_0).performClick();
		ViewGroup actions = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root);
		// Item 0 of the 'more' dialog opens the members, and item 2 clears the chat.
		actions.getChildAt(0).performClick();
		final GroupPeopleInfoActivity members = open(chat, GroupPeopleInfoActivity.class);
		assertEquals("美食交流群", ((TextView) members.findViewById(R.id.title)).getText().toString());
		waitUntil("members", () -> rows(members, R.id.dt) == 2);
		View own = row(members, R.id.dt, 0);
		assertEquals("小王", ((TextView) own.findViewById(R.id.name)).getText().toString());
		own.findViewById(R.id.send).performClick();
		// The user's own row starts no chat.
		assertNull(shadowOf(members).getNextStartedActivity());
		View other = row(members, R.id.dt, 1);
		other.findViewById(R.id.send).performClick();
		assertEquals("u2", ChattingActivityFactory.getTaskId(open(members, ChattingActivity.class).getIntent()));
		other.findViewById(R.id.img).performClick();
		open(members, UserInfoActivity.class);

		chat.findViewById(R.id.btn_header_right_0).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root)).getChildAt(2).performClick();
		waitUntil("cleared", () -> rows(chat, R.id.list) == 0);
		loginAs("u2");
		// Clearing empties the chat for this user only. The other member still has the message.
		assertEquals(1, model.getChattingMessages("q1").size());
	}

	@Test
	public void aGroupNotJoinedIsJoinedFromItsInfoWhichSwitchesItsPush() throws Exception {
		loginAs("u1");
		ChattingTasksActivity chats = chats();
		int row = rowOf(chats, "夜市约饭群");
		// A group not joined shows a marker instead of its last message, and tapping it opens the
		// group's info, not a chat.
		assertEquals("夜市约饭群：未加入", line(chats, row).toString());
		list(chats, R.id.list).performItemClick(null, row, 0);
		GroupInfoActivity info = open(chats, GroupInfoActivity.class);
		final Button join = (Button) info.findViewById(R.id.group_join);
		waitUntil("group", () -> join.getVisibility() == View.VISIBLE);
		assertEquals("加入", join.getText().toString());
		assertEquals("成员 1 人", ((TextView) info.findViewById(R.id.group_count)).getText().toString());
		join.performClick();
		// After joining, the same button opens the group chat, and the count goes from 1 to 2.
		waitUntil("joined", () -> "发消息".equals(join.getText().toString()));
		assertEquals("成员 2 人", ((TextView) info.findViewById(R.id.group_count)).getText().toString());
		final CheckBox push = (CheckBox) info.findViewById(R.id.group_push);
		assertTrue(push.isChecked());
		push.performClick();
		final Map<String, Object> group = server.find("groups", "id", "q2");
		// Switching push off puts the user in the group's pushOff list on the server.
		waitUntil("push off", () -> StubServer.strings(group, "pushOff").contains("u1"));
		join.performClick();
		assertEquals(ChattingTask.TaskType.GROUP.ordinal(),
				ChattingActivityFactory.getTaskType(open(info, ChattingActivity.class).getIntent()));

		// Started from a group object rather than an id. The push switch still follows the
		// server's pushOff.
		GroupInfoActivityFactory.start(info, model.mpGroup("q2"));
		GroupInfoActivity given = open(info, GroupInfoActivity.class);
		assertEquals("夜市约饭群", ((TextView) given.findViewById(R.id.header_title)).getText().toString());
		assertFalse(((CheckBox) given.findViewById(R.id.group_push)).isChecked());
	}

	@Test
	public void aMessageIsRemovedAndAChatDeletedForTheUserUntilItsNextMessage() throws Exception {
		loginAs("u2");
		final ChattingTasksActivity chats = chats();
		list(chats, R.id.list).performItemClick(null, 0, 0);
		final ChattingActivity chat = open(chats, ChattingActivity.class);
		waitUntil("messages", () -> rows(chat, R.id.list) == 1);
		longPress(chat, 0);
		waitUntil("removed", () -> rows(chat, R.id.list) == 0);
		// Long-press item 0 removes a message in a chat and deletes a chat in the list.
		longPress(chats, 0);
		waitUntil("deleted", () -> !line(chats, 0).toString().startsWith("小王"));

		loginAs("u1");
		// Both are per user: the other side keeps the message.
		assertEquals(1, model.getChattingMessages("u2").size());
		model.sendChattingText("u2", "在吗");
		loginAs("u2");
		// A new message brings the deleted chat back, with an unread count of 1.
		assertEquals("小王（1）：在吗", line(chats(), 0).toString());
	}

	@Test
	public void emoticonsAreWrittenAsTheirTextShownAsPicturesAndDeletedWhole() throws Exception {
		loginAs("u2");
		ChattingActivity chat = chatWithXiaoWang();
		EditText text = (EditText) chat.findViewById(R.id.text);
		GridView grid = (GridView) chat.findViewById(R.id.grid);
		String second = "[" + EmoticonEncode.getEmoticons()[1].getEmoticon() + "]";
		text.setText("a[nope]");
		// The emoticon goes in at the cursor, between "a" and "[nope]". "[nope]" names no
		// emoticon, so it gets no span.
		text.setSelection(1);
		grid.performItemClick(null, 1, 1);
		assertEquals("a" + second + "[nope]", text.getText().toString());
		ImageSpan[] spans = text.getText().getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1 + second.length(), text.getText().getSpanEnd(spans[0]));

		View backspace = chat.findViewById(R.id.backspace);
		// With the cursor just after the emoticon, one backspace removes its whole text.
		backspace.performClick();
		assertEquals("a[nope]", text.getText().toString());
		text.setSelection(text.length());
		// A bracketed text that is not an emoticon loses one character at a time.
		backspace.performClick();
		assertEquals("a[nope", text.getText().toString());
		assertEquals(0, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void membersPageByFiftyAndTheFooterTellsTheEnd() throws Exception {
		loginAs("u1");
		// The test relies on additions to this list reaching the group's members.
		List<Object> members = StubServer.strings(server.find("groups", "id", "q1"), "members");
		// 58 added to the group's 2 make 60: a first page of 50, then 10.
		for (int i = 3; i <= 60; i++) {
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("userId", "m" + i);
			member.put("name", "成员" + i);
			member.put("anonymous", 0);
			server.list("users").add(member);
			members.add("m" + i);
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		GroupPeopleInfoActivity.start(from, "q1", "美食交流群");
		final GroupPeopleInfoActivity activity = open(from, GroupPeopleInfoActivity.class);
		waitUntil("first page", () -> rows(activity, R.id.dt) == 50);
		final TextView footer = footer(activity);
		assertEquals("下一批", footer.getText().toString());
		footer.performClick();
		waitUntil("second page", () -> rows(activity, R.id.dt) == 60);
		assertEquals("没有更多了", footer.getText().toString());
	}

	static TextView footer(Activity activity) {
		ListView list = list(activity, R.id.dt);
		// Searches back from the last position for the first TextView, since footers come after
		// data rows. Precondition: one exists.
		for (int i = list.getAdapter().getCount() - 1;; i--) {
			View footer = list.getAdapter().getView(i, null, list);
			if (footer instanceof TextView) {
				return (TextView) footer;
			}
		}
	}

	@Test
	public void anEmptyTextOrABlockedOrBannedSenderSendsNothing() throws Exception {
		loginAs("u2");
		ChattingActivity chat = chatWithXiaoWang();
		EditText text = (EditText) chat.findViewById(R.id.text);
		View send = chat.findViewById(R.id.post_comment);
		send.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		text.setText("  ");
		send.performClick();
		// A blank but non-empty text gets its own message, distinct from an empty one.
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

		List<Object> blocks = new ArrayList<Object>();
		blocks.add("u2");
		// The block is on the receiver's record. The send fails with a toast and keeps the text.
		user("u1").put("blocks", blocks);
		text.setText("在吗");
		send.performClick();
		awaitToast("对方已屏蔽你");
		assertEquals("在吗", text.getText().toString());

		user("u2").put("blockComment", 1);
		loginAs("u2");
		chat = chatWithXiaoWang();
		text = (EditText) chat.findViewById(R.id.text);
		text.setText("在吗");
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("您已被禁止发言", ShadowToast.getTextOfLatestToast());
		assertEquals("在吗", text.getText().toString());
		// Reset so the next check proves that the button raised its own toast.
		ShadowToast.reset();
		chat.findViewById(R.id.post_comment).performClick();
		assertEquals("您已被禁止发言", ShadowToast.getTextOfLatestToast());
		// Still one chat: none of the sends above reached the server.
		assertEquals(1, server.list("chats").size());
	}
}
