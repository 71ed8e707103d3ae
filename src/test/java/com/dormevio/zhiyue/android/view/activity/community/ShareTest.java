/*
 * Tests the share dialogs of an article and of the app menu. Before each test it clears
 * ShareAction's cached target lists through reflection and registers four share apps with the
 * package manager, so the dialog's entries are rebuilt from them. Tests then read what each target
 * was given: requests in WXAPIFactory.sentRequests and Tencent.sharedParams, started intents, and
 * the server's "shares" and "logs" lists.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static com.dormevio.zhiyue.android.view.activity.vip.VipCenterTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The share dialog of an article and of the app, against the stand-in server and the stand-ins of
 * WeChat and QQ: what each target is sent.
 */
public class ShareTest extends AppTestBase {
	ZhiyueModel model;

	/**
	 * The device has WeChat's two share screens, an SMS and a mail app; ShareAction's list of
	 * share targets is read again, as after a restart.
	 */
	@Before
	public void installShareApps() throws Exception {
		// set(null, null) writes each field as a static one, with no instance, so the next read
		// finds null.
		for (String name : new String[] { "shareAppInfos", "weixinFriendAppInfo", "weixinZoneAppInfo" }) {
			Field field = ShareAction.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Both WeChat screens answer image/jpeg sends, the SMS app answers smsto: and the mail app
		// answers message/rfc822.
		Intent image = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(image, target("ShareImgUI", "发送给朋友"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(image, target("ShareToTimeLineUI", "发送到朋友圈"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), target("Sms", "短信"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("message/rfc822"), target("Mail", "邮件"));
	}

	static ResolveInfo target(String activity, String label) {
		// Every target shares one package name, so only the activity name and the label tell them
		// apart; the app share test reads the class name from the started intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.tencent.mm";
		info.activityInfo.name = activity;
		info.nonLocalizedLabel = label;
		return info;
	}

	void startApp(String appId, String userId) throws Exception {
		app().setAppId(appId);
		model = app().getZhiyueModel();
		model.queryBuildParam();
		// The device is mapped after startup, so the remote user query is what logs the user in.
		model.appStartup(null, true, false);
		server.map("devices").put(app().getUserSettings().getDeviceId(), userId);
		model.getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE, true, false);
	}

	MainFrameActivity frame(IReLoadableMainActivity.DataType type, String clipId) {
		MainMeta meta = new MainMeta();
		meta.setDataType(type);
		meta.setClipId(clipId);
		return Robolectric.buildActivity(MainFrameActivity.class, MainActivityFactory.buildIntent(app(), meta, false,
				null)).setup().get();
	}

	/** Opens a3 from its clip's feed, once its picture shows. */
	ArticleActivityFrame article() throws Exception {
		MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.CLIP_FEED, "c1");
		final ListView list = ((LoadMoreListView) frame.findViewById(R.id.list)).getRefreshableView();
		// Waits for at least five article rows and taps the fifth, past the headers, which opens
		// a3.
		waitUntil("feed", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 4);
		((ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + 4, null, list)).getChildAt(0).performClick();
		final ArticleActivityFrame article = open(frame, ArticleActivityFrame.class);
		waitUntil("image", () -> ((ImageView) article.findViewById(R.id.article_image)).getDrawable() != null);
		return article;
	}

	/**
	 * Taps the share button and one dialog entry, then returns the dialog so callers can count its
	 * entries.
	 */
	static AlertDialog share(Activity activity, int id, int item) {
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	/**
	 * The WeChat confirmation's positive button sends, and idling runs the send before the caller
	 * reads the request.
	 */
	static void sendToWeixin() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void articleGoesToEachTargetAndItsSharesAreLogged() throws Exception {
		startApp("101", "u1");
		ArticleActivityFrame article = article();
		String url = server.getAddress() + "/share/page?articleId=a3";

		// The seven entries are WeChat friends, timeline, social sites, SMS, mail, QQ and more, at
		// indexes 0 to 6 as the taps below use them.
		assertEquals(7, shadowOf(share(article, R.id.btn_header_right_0, 0)).getItems().length);
		sendToWeixin();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("夜市烧烤指南", req.message.title);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertNotNull(req.message.thumbData);
		share(article, R.id.btn_header_right_0, 1);
		sendToWeixin();
		req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		share(article, R.id.btn_header_right_0, 3);
		Intent sms = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the share URL followed by the app's suffix.
		assertEquals(url + " 来自美食天地", sms.getStringExtra("sms_body"));
		share(article, R.id.btn_header_right_0, 4);
		Intent mail = shadowOf(article).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("夜市烧烤指南【分享自美食天地】", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Mail attaches the article's picture as a stream.
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		share(article, R.id.btn_header_right_0, 5);
		assertEquals(url, Tencent.sharedParams.get(Tencent.sharedParams.size() - 1).getString("targetUrl"));
		share(article, R.id.btn_header_right_0, 6);
		Intent more = shadowOf(article).getNextStartedActivity();
		// "More" opens a chooser around an image/jpeg send.
		assertEquals(Intent.ACTION_CHOOSER, more.getAction());
		assertEquals("image/jpeg", ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// The social sites: the user has bound Sina Weibo.
		share(article, R.id.btn_header_right_0, 2);
		// The social share screen is started asynchronously.
		waitUntil("share screen", () -> shadowOf(article).peekNextStartedActivity() != null);
		final ShareActivity sns = open(article, ShareActivity.class);
		sns.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil("shared", () -> sns.isFinishing());
		Map<String, Object> shared = server.list("shares").get(0);
		// One share record holds the article, the bound target list and the article's image id.
		assertEquals("a3|11,|img-a3", shared.get("articleId") + "|" + shared.get("targets") + "|" + shared.get("imageId"));

		// tryPost sends the logged share events to the server's "logs"; each target used above
		// must appear in them.
		model.tryPost();
		String events = (String) server.list("logs").get(0).get("events");
		for (String target : new String[] { "weixin", "weixinzone", "textmsg", "email", "qq", "androidelse" }) {
			assertTrue(target, events.contains("\"target\":\"" + target + "\""));
		}
	}

	@Test
	public void appIsSharedFromTheMenuAndAnUnboundUserIsToldToBind() throws Exception {
		startApp("201", "u2");
		// App 201 with user u2, whose feed frame has the share entry in its menu.
		MainFrameActivity frame = frame(IReLoadableMainActivity.DataType.USER_FEED, null);
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// The seventh menu row is the app share.
		items.getChildAt(6).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The app share has six entries, one fewer than the article's.
		assertEquals(6, shadowOf(dialog).getItems().length);
		// The WeChat dialog's picture loads on this thread, so a load that throws fails here.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(dialog).clickOnItem(0);
		// Putting the default executor back lets later tasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		sendToWeixin();
		// For the app share, WeChat is started as an activity with the recommendation text instead
		// of through the SDK.
		Intent weixin = shadowOf(frame).getNextStartedActivity();
		assertEquals("ShareImgUI", weixin.getComponent().getClassName());
		assertEquals("推荐你使用「城市新闻」", weixin.getStringExtra(Intent.EXTRA_TEXT));

		items.getChildAt(6).performClick();
		// Entry 2 is the social sites; u2 has none bound, so a toast asks the user to bind one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil("not bound", () -> "请先绑定社交站账号".equals(ShadowToast.getTextOfLatestToast()));
	}
}
