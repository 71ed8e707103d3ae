/*
 * Drives the post screen from every way in: the main frame's menu, PublishActivityFactory.start, a
 * draft extra and the draft box. Helpers open the screens the tests start by taking their intents
 * from the shadow and building them with Robolectric. Sub-screens such as the camera, the order
 * picker and the contact editor are answered by feeding results back with receiveResult. Sending
 * and failing are seen through the server's "articles" list and the upload notice; serverDown()
 * with the saved "zhiyue.server" property makes uploads fail. Every test calls startApp first,
 * since it sets model and frame.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.SquareSplashActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Posting an article from the menu with a picture, an order, the place and the contact; the checks
 * before sending; drafts saved, restored, failed and reopened from the failure's notice.
 */
public class TougaoTest extends AppTestBase {
	ZhiyueModel model;
	MainFrameActivity frame;

	/** Starts app 101 with this device as the user, on the user's feed. */
	void startApp(String userId) throws Exception {
		// The device is mapped before startup so the startup user query finds the user; null
		// leaves a guest, as the login test needs.
		server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.appStartup(null, true, false);
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		// Opens the user's feed frame, whose menu is the one menu() clicks.
		frame = Robolectric.buildActivity(MainFrameActivity.class,
				MainActivityFactory.buildIntent(app(), meta, false, null)).setup().get();
	}

	void menu(String name) {
		// Clicks every row whose name matches; with no match nothing is clicked, and a following
		// getNextStartedActivity gives null.
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text(items.getChildAt(i), R.id.menu_item_name).equals(name)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	static TougaoActivity open(Intent intent) {
		// Checks that the intent targets the post screen before building it.
		assertEquals(TougaoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TougaoActivity.class, intent).setup().get();
	}

	/** A new post screen as the caller's start gives it. */
	TougaoActivity newPost() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// With null draft and null second argument the factory starts an empty new post.
		PublishActivityFactory.start(caller, null, null);
		return open(shadowOf(caller).getNextStartedActivity());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void write(Activity post, String title, String content) {
		((TextView) post.findViewById(R.id.post_title)).setText(title);
		((TextView) post.findViewById(R.id.post_content)).setText(content);
	}

	/** Takes a picture with the camera for the post. */
	static void takePicture(Activity post) throws Exception {
		// The add-image button opens the picture dialog, whose entry 0 is the camera.
		post.findViewById(R.id.btn_add_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = forResult(post);
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes the picture where the camera was told to, before the OK result is delivered with
		// no intent.
		Pictures.write(picture.getParentFile(), picture.getName());
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Attaches the user's order o1 as the order picker answers it. */
	void attachOrder(Activity post) throws Exception {
		// Loads the order list before the picker opens; the picker's reply then names o1 of type
		// "1", which the post shows as "老街牛肉面订座".
		model.getOrderManagers().getOrderDefinedListManager().loadNew("1", "10");
		post.findViewById(R.id.order_insert).performClick();
		ShadowActivity.IntentForResult select = forResult(post);
		shadowOf(post).receiveResult(select.intent, Activity.RESULT_OK,
				new Intent().putExtra("ITEM_TYPE", "1").putExtra("ITEM_ID", "o1"));
	}

	static String firstTitle(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row in turn and returns the text of the first row that has a feed title,
			// skipping rows without one; null if none has it.
			View title = list.getAdapter().getView(i, null, list).findViewById(R.id.feed_title);
			if (title != null) {
				return ((TextView) title).getText().toString();
			}
		}
		return null;
	}

	/** The screen the activity started for a result. */
	static ShadowActivity.IntentForResult forResult(Activity activity) {
		// A start for result is also queued as a plain start; popping that copy keeps later
		// getNextStartedActivity calls from finding it again.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The device finds its place, which the post shows. */
	void locate(Activity post) {
		// The post shows latitude and longitude to five decimals, so these coordinates read back
		// as "31.23040,121.47370".
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2304);
		location.setLongitude(121.4737);
		// Callers grant the fine location permission before this.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31.23040,121.47370", text(post.findViewById(R.id.body), R.id.post_geo));
	}

	Notification notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The upload notice is posted under tag "10001" and id 10001; the result is null before
		// any upload.
		return shadowOf(manager).getNotification("10001", 10001);
	}

	static String notificationText(Notification notification) {
		// Joins the title and text as "title|text", or gives "" when there is no notice, so
		// startsWith can be polled while waiting.
		return notification == null ? "" : notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void postFromTheMenuWithPictureOrderPlaceAndContactReachesTheClipFeed() throws Exception {
		startApp("u1");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The server contact with name "王" is what the contact editor shows on opening.
		server.find("users", "userId", "u1").put("contact",
				new java.util.HashMap<String, Object>(Map.of("name", "王")));
		menu("投稿");
		final TougaoActivity post = open(shadowOf(frame).getNextStartedActivity());
		locate(post);

		write(post, "夜市新开的面馆", "味道不错。");
		((Spinner) post.findViewById(R.id.post_clip)).setSelection(1);
		takePicture(post);
		assertEquals(1, ((ViewGroup) post.findViewById(R.id.post_img_holder)).getChildCount());
		attachOrder(post);
		assertEquals(1, ((ViewGroup) post.findViewById(R.id.order_list)).getChildCount());

		post.findViewById(R.id.text_insert_contact).performClick();
		final TougaoContactEditActivity contact = Robolectric.buildActivity(TougaoContactEditActivity.class,
				forResult(post).intent).setup().get();
		// The remove button is hidden while no contact is attached to the post yet.
		assertEquals(View.GONE, contact.findViewById(R.id.btn_contact_remove).getVisibility());
		final TextView name = (TextView) contact.findViewById(R.id.contact_name);
		waitUntil("contact", () -> "王".equals(name.getText().toString()));
		name.setText("小王");
		((TextView) contact.findViewById(R.id.contact_tel)).setText("13800000001");
		contact.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("contact saved", () -> contact.isFinishing());
		// Hands the editor's result to the post screen as the system would on its finish.
		shadowOf(post).receiveResult(contact.getIntent(), shadowOf(contact).getResultCode(),
				shadowOf(contact).getResultIntent());
		assertEquals("13800000001", text(post.findViewById(R.id.body), R.id.text_contact_tel));

		// The live server list is kept, so the post's arrival shows as growth.
		List<Map<String, Object>> articles = server.list("articles");
		int before = articles.size();
		// Sending finishes the screen at once; the upload runs in the background and its outcome
		// appears in the notice.
		post.findViewById(R.id.btn_header_right_0).performClick();
		assertTrue(post.isFinishing());
		waitUntil("posted", () -> notificationText(notification()).startsWith("投稿发布成功"));
		Map<String, Object> article = articles.get(articles.size() - 1);
		assertEquals("c1", article.get("clipId"));
		assertTrue(article.get("imageId").toString().startsWith("upload-"));
		// The content holds the uploaded image tag, then the text, then the order as a paragraph
		// carrying its type and id.
		assertEquals("<img src=\"" + article.get("imageId") + "\"/>味道不错。"
				+ "<p class=\"order\" data-type=\"1\" data-id=\"o1\">老街牛肉面订座</p>", article.get("content"));
		assertEquals("31.23040,121.47370", article.get("loc"));
		assertEquals("小王", ((Map<?, ?>) article.get("contact")).get("name"));
		assertEquals("投稿发布成功| 1 条上传成功", notificationText(notification()));
		assertEquals(before + 1, articles.size());
		// The clip just used is remembered per user for the next post.
		assertEquals("c1", app().getUserSettings().getLastPublishClip("u1"));

		menu("热门美食");
		final ListView list = ((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) frame
				.findViewById(R.id.list)).getRefreshableView();
		// The new article comes first in the feed the menu opens.
		waitUntil("feed", () -> "夜市新开的面馆".equals(firstTitle(list)));
	}

	@Test
	public void aDraftThatDoesNotParseOpensAFormThatTakesThePlaceAndAnOrder() throws Exception {
		startApp("u1");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A draft extra that cannot be parsed as JSON still opens a working form.
		TougaoActivity post = open(new Intent(app(), TougaoActivity.class).putExtra(PublishActivityFactory.DRAFT, "{"));
		locate(post);
		post.findViewById(R.id.geo_field).performClick();
		attachOrder(post);
		assertEquals(1, ((ViewGroup) post.findViewById(R.id.order_list)).getChildCount());
	}

	@Test
	public void postingAsAGuestLogsInFirst() throws Exception {
		startApp(null);
		menu("投稿");
		// A guest's menu tap asks for login for a result under the menu's own request code.
		ShadowActivity.IntentForResult login = forResult(frame);
		assertEquals(MenuAction.REQUEST_CODE_TOUGAO_LOGIN, login.requestCode);
		// Result code 2 gives the refusal toast and opens nothing.
		shadowOf(frame).receiveResult(login.intent, 2, null);
		assertEquals("必须登录才允许进入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(frame).getNextStartedActivity());

		// Logging the device in on the server and refreshing the user makes result code 1 open the
		// post screen.
		server.map("devices").put(app().getUserSettings().getDeviceId(), "u1");
		model.getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, true, false);
		shadowOf(frame).receiveResult(login.intent, 1, null);
		open(shadowOf(frame).getNextStartedActivity());
	}

	@Test
	public void eachCheckShowsItsNoticeAndSendsNothing() throws Exception {
		startApp("u1");
		TougaoActivity post = newPost();
		// Each row gives a title, a content and the toast expected; each row fails exactly one
		// check. 51 characters are over the title's limit of 50 and 10001 over the content's limit
		// of 10000, and a blank string counts as empty.
		String[][] cases = { { "标题", "内容", "未选择栏目" }, { " ", "内容", "标题为空" },
				{ new String(new char[51]).replace('\0', '题'), "内容", "标题长度不能大于50字" },
				{ "标题", new String(new char[10001]).replace('\0', '字'), "内容长度不能大于1万字" },
				{ "标题", " ", "内容为空" } };
		for (String[] c : cases) {
			write(post, c[0], c[1]);
			((Spinner) post.findViewById(R.id.post_clip)).setSelection(c[2].equals("未选择栏目") ? 0 : 1);
			post.findViewById(R.id.btn_header_right_0).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(post.isFinishing());
		}
		// No check let an upload start, so no notice was posted.
		assertNull(notification());
	}

	@Test
	public void draftIsSavedRestoredKeptWhenItFailsAndReopenedFromTheNotice() throws Exception {
		startApp("u1");
		TougaoActivity post = newPost();
		write(post, "草稿标题", "草稿内容");
		takePicture(post);
		attachOrder(post);
		// The left header button asks to save a draft instead of finishing the screen.
		post.findViewById(R.id.btn_header_left).performClick();
		assertFalse(post.isFinishing());
		assertEquals("保存草稿？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// The save runs after the click, so the looper is idled before the finish is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(post.isFinishing());
		waitUntil("saved", () -> "草稿已保存".equals(ShadowToast.getTextOfLatestToast()));

		TougaoActivity second = newPost();
		// The draft button of a second new post opens the draft box.
		second.findViewById(R.id.btn_draft).performClick();
		DraftActivity box = Robolectric.buildActivity(DraftActivity.class,
				shadowOf(second).getNextStartedActivity()).setup().get();
		ListView drafts = (ListView) box.findViewById(R.id.draft_list);
		// A draft row reads "投稿：" followed by the draft's content.
		assertEquals("投稿：草稿内容", ((TextView) drafts.getAdapter().getView(0, null, drafts)).getText());
		shadowOf(drafts).performItemClick(0);
		final TougaoActivity restored = open(shadowOf(box).getNextStartedActivity());
		assertEquals("草稿标题", text(restored.findViewById(R.id.body), R.id.post_title));
		assertEquals(1, ((ViewGroup) restored.findViewById(R.id.post_img_holder)).getChildCount());
		// The restored post has its title, its picture and its order back.
		assertEquals("老街牛肉面订座", text(restored.findViewById(R.id.order_list), R.id.text_order_name));

		String address = System.getProperty("zhiyue.server");
		serverDown();
		((Spinner) restored.findViewById(R.id.post_clip)).setSelection(1);
		restored.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("failed", () -> notificationText(notification()).startsWith("投稿上传失败"));
		assertEquals("投稿上传失败| 1 条上传失败，点击进入草稿箱", notificationText(notification()));
		System.setProperty("zhiyue.server", address);
		// The failed upload keeps its draft rather than adding another.
		assertEquals(1, app().getDraftManager().getDrafts().size());
		// The box already open updates its row with the failure reason.
		waitUntil("marked failed", () -> "投稿：草稿内容\n上传失败：图片上传失败"
				.equals(((TextView) drafts.getAdapter().getView(0, null, drafts)).getText().toString()));
		// The badge is the second child of the grandparent of the draft button, and shows the
		// count of failed drafts.
		View badge = ((ViewGroup) ((View) second.findViewById(R.id.btn_draft).getParent()).getParent())
				.getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText());

		// The failure notice opens the splash screen with the draft box as its goal.
		Intent fromNotice = shadowOf(notification().contentIntent).getSavedIntent();
		final SquareSplashActivity splash = Robolectric.buildActivity(SquareSplashActivity.class, fromNotice)
				.setup().get();
		waitUntil("splash", () -> ((ViewGroup) splash.findViewById(R.id.splash_headlines)).getChildCount() > 0);
		// The splash starts its screens after a delay, so two seconds of looper time are run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The splash starts the draft box first and then the main frame, in that order.
		Intent boxIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainFrameActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		DraftActivity reopened = Robolectric.buildActivity(DraftActivity.class, boxIntent).setup().get();
		// The box built from the notice's intent opens the failed draft by itself.
		assertEquals("草稿标题", text(open(shadowOf(reopened).getNextStartedActivity()).findViewById(R.id.body),
				R.id.post_title));
	}
}
