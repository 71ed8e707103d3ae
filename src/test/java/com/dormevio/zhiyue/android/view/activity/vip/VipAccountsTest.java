/*
 * Drives the account screens against the test's server through the paths the app itself takes. It
 * logs in with name and password, through another site's page, and with QQ; it also registers,
 * resets a forgotten password, binds a phone and logs out. Each screen is built from the intent
 * the screen before it started, and results go back by hand through receiveResult. Every test
 * starts app 101 with its build parameters already fetched. The assertions rely on what the server
 * holds: user u1 named 小王, with password 123456 and phone 13800000001, and a weibo account 微博小王
 * bound to u1.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sub.img.Pictures;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts, started as the program starts them, against the stand-in server: log in (own account,
 * another site's through its page, QQ), register, forgotten password, bind a phone, log out.
 */
public class VipAccountsTest extends AppTestBase {
	ZhiyueModel model;

	@Before
	public void startApp() throws Exception {
		// The app id is set before the model is fetched. Build parameters, which include the qqKey
		// changed in the QQ test, are queried before startup.
		app().setAppId("101");
		model = app().getZhiyueModel();
		model.queryBuildParam();
		model.appStartup(null, true, false);
	}

	/**
	 * push is passed into the intent unchanged; null means no push.
	 */
	MainFrameActivity frame(String push) {
		MainMeta meta = new MainMeta();
		meta.setDataType(IReLoadableMainActivity.DataType.USER_FEED);
		return Robolectric.buildActivity(MainFrameActivity.class, MainActivityFactory.buildIntent(app(), meta, false, push))
				.setup().get();
	}

	static VipLoginActivity login() {
		return Robolectric.buildActivity(VipLoginActivity.class).setup().get();
	}

	/**
	 * Checks that the started intent targets cls with the expected request code before building
	 * it, so a wrong screen or code fails here and not later.
	 */
	static <T extends Activity> T open(Class<T> cls, ShadowActivity.IntentForResult started, int requestCode) {
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void awaitLogin(final VipLoginActivity login) throws Exception {
		// A login counts as done only when the screen finishes with RESULT_CODE_LOGIN.
		waitUntil("login", () -> login.isFinishing());
		assertEquals(VipLoginActivityController.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
	}

	static void awaitToast(final String text) throws Exception {
		// Polls until the latest toast has exactly this text.
		waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Signs in at a site's page opened by its button, as its form does (with the browser's cookie),
	 * and hands the browser's result to the login screen: that result.
	 */
	int signIn(VipLoginActivity login, int button, int requestCode, String name, String password) throws Exception {
		// The button starts the in-app browser for a result, and that intent is taken off the
		// login screen's queue.
		login.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		InternalBrowserActivity browser = open(InternalBrowserActivity.class, started, requestCode);
		WebView web = (WebView) browser.findViewById(R.id.browser_web);
		// The page the web view would have loaded is posted to directly over HttpURLConnection,
		// with the site's form fields.
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so that the Location header can be handed to the web view
		// client just as the browser would meet it.
		page.setInstanceFollowRedirects(false);
		// Sends the browser's cookie for that URL along with the form.
		page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		page.setDoOutput(true);
		OutputStream form = page.getOutputStream();
		form.write(("name=" + name + "&password=" + password).getBytes("UTF-8"));
		form.close();
		// Any answer other than a 302 counts as a failed sign-in: RESULT_CANCELED comes back, and
		// neither the browser nor the login screen is touched.
		if (page.getResponseCode() != 302) {
			return Activity.RESULT_CANCELED;
		}
		// The client must take over the redirect target and finish the browser with a result.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		assertTrue(browser.isFinishing());
		shadowOf(login).receiveResult(started.intent, shadowOf(browser).getResultCode(), null);
		// The browser's own code is returned, so tests can tell RESULT_OK from other codes such as
		// 10.
		return shadowOf(browser).getResultCode();
	}

	/** Gets the SMS code of the steps' phone and goes to the step after the code. */
	void smsSteps(VipStepsActivity steps, String phone, int next) throws Exception {
		type(steps, R.id.input_phone_num, phone);
		steps.findViewById(R.id.btn_send_verify).performClick();
		final View verify = steps.findViewById(R.id.vip_register_manager_verify);
		// The code step appears only once the server has sent a code, hence the wait.
		waitUntil("code step", () -> verify.getVisibility() == View.VISIBLE);
		// The code is read from the server's smsCodes map for that phone.
		type(steps, R.id.input_verify_code, (String) server.map("smsCodes").get(phone));
		steps.findViewById(R.id.btn_check_code).performClick();
		final View step = steps.findViewById(next);
		// The step after the code is the view given by next, which differs from screen to screen.
		waitUntil("next step", () -> step.getVisibility() == View.VISIBLE);
	}

	@Test
	public void logInFromTheMenuWithNameAndPassword() throws Exception {
		MainFrameActivity frame = frame(null);
		final TextView account = (TextView) frame.findViewById(R.id.menu_account);
		// For a guest the menu entry reads 登录.
		assertEquals("登录", account.getText().toString());
		account.performClick();
		// The menu starts the login screen with startActivity rather than for a result.
		VipLoginActivity login = Robolectric.buildActivity(VipLoginActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		type(login, R.id.username, "小王");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		awaitLogin(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login clears the password field.
		assertEquals("", text(login, R.id.password));
		assertEquals("u1", model.getUserId());
		// The server now links this device to u1.
		assertEquals("u1", server.deviceUser(app().getUserSettings().getDeviceId()).get("userId"));
		// The menu text changes later, so the test polls for it.
		waitUntil("menu entry", () -> account.getText().toString().equals("退出登录"));
	}

	@Test
	public void loginChecksItsFieldsAndTheServerAndAnswersUnloginWhenLeft() throws Exception {
		VipLoginActivity login = login();
		login.findViewById(R.id.btn_login).performClick();
		// Empty fields are refused on the device with a hint, before any request is made.
		assertEquals("请输入用户名或手机号", text(login, R.id.hint_msg));
		type(login, R.id.username, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", text(login, R.id.hint_msg));
		type(login, R.id.password, "000000");
		login.findViewById(R.id.btn_login).performClick();
		final TextView hint = (TextView) login.findViewById(R.id.hint_msg);
		// A wrong password is refused by the server, and the user stays anonymous.
		waitUntil("refusal", () -> hint.getText().toString().equals("密码错误"));
		assertTrue(model.isUserAnonymous());

		login.findViewById(R.id.bind_sns_agree).performClick();
		assertEquals(InternalBrowserActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btn_header_left).performClick();
		assertTrue(login.isFinishing());
		// Leaving through the header answers RESULT_CODE_UNLOGIN, not a cancel.
		assertEquals(VipLoginActivityController.RESULT_CODE_UNLOGIN, shadowOf(login).getResultCode());
	}

	@Test
	public void logInWithAnotherSitesAccountThroughItsPage() throws Exception {
		VipLoginActivity login = login();
		// Weibo uses request code 1, and vendor "11" is marked bound afterwards.
		assertEquals(Activity.RESULT_OK, signIn(login, R.id.login_sina_weibo, 1, "微博小王", "wb123456"));
		awaitLogin(login);
		assertEquals("u1", model.getUserId());
		assertTrue(model.getVendors().getVendor("11").isBinded());
	}

	@Test
	public void sitesAccountsLogInTheirUserOrBecomeOneOrAreRefusedWhenBoundElsewhere() throws Exception {
		// An account nobody has bound makes the guest a user named after it.
		VipLoginActivity login = login();
		// A wrong password gives no redirect, so the login screen stays open for the next try.
		assertEquals(Activity.RESULT_CANCELED, signIn(login, R.id.login_renren, 4, "人人小张", "wrong"));
		assertEquals(Activity.RESULT_OK, signIn(login, R.id.login_renren, 4, "人人小张", "rr123456"));
		awaitLogin(login);
		assertEquals("人人小张", model.getUser().getName());
		// The guest becomes a user named after the renren account, and vendor "14" keeps that bind
		// name.
		assertEquals("人人小张", model.getVendors().getVendor("14").getBindName());

		// Logged in as another user, an account bound to u1 is refused; the dialog can log out.
		loginAs("u2");
		final VipLoginActivity other = login();
		// An account already bound to u1 comes back with code 10 when logged in as u2; a dialog
		// explains, and the login screen stays open.
		assertEquals(10, signIn(other, R.id.login_sina_weibo, 1, "微博小王", "wb123456"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该社交站账号已存在绑定！为保证账号安全，请解除和原账号的绑定后继续。",
				shadowOf(dialog).getMessage().toString());
		assertFalse(other.isFinishing());

		// The dialog is shown directly with 7 as its argument. Its negative button logs out,
		// finishes the screen and starts the next screen for a result with request code 7.
		new AuthDeduplicateDialog(other).show(true, 7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("logout", () -> other.isFinishing());
		assertTrue(model.isUserAnonymous());
		assertEquals(7, shadowOf(other).getNextStartedActivityForResult().requestCode);
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void qqSignInBindsTheQQAccountToTheCurrentUser() throws Exception {
		loginAs("u2");
		VipLoginActivity login = login();
		login.findViewById(R.id.login_qq).performClick();
		awaitLogin(login);
		assertEquals("u2", model.getUserId());
		// The server's siteAccounts record for site "15" now belongs to u2, so QQ binds to the
		// current user rather than logging in as another.
		assertEquals("u2", server.find("siteAccounts", "site", "15").get("userId"));

		((Map<String, Object>) server.find("apps", "id", "101").get("build")).put("qqKey", "");
		// After qqKey is cleared on the server, the build parameters are fetched again so the
		// change reaches the app; the QQ button then answers with a toast.
		model.queryBuildParam();
		login().findViewById(R.id.login_qq).performClick();
		assertEquals("暂不支持QQ登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutFromTheMenuMakesTheDeviceANewGuest() throws Exception {
		loginAs("u1");
		MainFrameActivity frame = frame(null);
		final TextView account = (TextView) frame.findViewById(R.id.menu_account);
		assertEquals("退出登录", account.getText().toString());
		account.performClick();
		awaitToast("已退出登录");
		assertTrue(model.isUserAnonymous());
		// Logging out gives the device a new anonymous user id, and the server's device record
		// follows it.
		assertNotEquals("u1", model.getUserId());
		assertEquals(model.getUserId(), server.deviceUser(app().getUserSettings().getDeviceId()).get("userId"));
		waitUntil("menu entry", () -> account.getText().toString().equals("登录"));
	}

	@Test
	public void aPushForAGuestOpensTheLogin() throws Exception {
		// A push payload in the frame's intent, with a guest logged in, makes the frame start the
		// login screen; this may happen late, hence the polling.
		MainFrameActivity frame = frame("{\"type\":1}");
		waitUntil("login", () -> shadowOf(frame).peekNextStartedActivity() != null);
		assertEquals(VipLoginActivity.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerGetsACodeChecksItAndMakesTheAccountWithItsAvatar() throws Exception {
		VipLoginActivity login = login();
		login.findViewById(R.id.btn_register_by).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// Registration is started with request code 100.
		VipRegisterActivity register = open(VipRegisterActivity.class, started, 100);
		smsSteps(register, "13900000003", R.id.vip_register_manager_detail);

		// The avatar: a camera picture, cropped, uploaded.
		register.findViewById(R.id.avatar_image).performClick();
		// Item 0 of the avatar dialog starts the camera for a result, with a file Uri under
		// MediaStore.EXTRA_OUTPUT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// No camera runs, so the test writes a picture at that output path before answering
		// RESULT_OK.
		Pictures.write(picture.getParentFile(), picture.getName());
		shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
		// The screen then asks for a crop with request code 3.
		assertEquals(3, crop.requestCode);
		assertNotEquals("截取图片失败", ShadowToast.getTextOfLatestToast());
		Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		// The cropped 60x60 green bitmap goes back under "data" and is uploaded.
		shadowOf(register).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		awaitToast("上传图片成功");

		type(register, R.id.input_create_name, "小赵");
		type(register, R.id.input_create_password, "zhao123");
		type(register, R.id.input_create_password_confirm, "zhao123");
		register.findViewById(R.id.btn_create_detail).performClick();
		waitUntil("registered", () -> register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The login screen gets register's RESULT_OK by hand, and then logs in as the new user.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		awaitLogin(login);
		assertEquals("小赵", model.getUser().getName());
		assertEquals("13900000003", model.getUser().getPhone());
		// The server's images map, keyed by the avatar, records the uploaded picture's color as
		// "#00FF00".
		assertEquals("#00FF00", server.map("images").get(model.getUser().getAvatar()));
	}

	@Test
	public void registerStepsCheckPhoneCodeNameAndPasswords() throws Exception {
		VipRegisterActivity register = Robolectric.buildActivity(VipRegisterActivity.class).setup().get();
		type(register, R.id.input_phone_num, "1380000");
		register.findViewById(R.id.btn_send_verify).performClick();
		// A 7-digit number fails the local phone check with a toast.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.input_phone_num, "13800000001");
		register.findViewById(R.id.btn_send_verify).performClick();
		// A phone the server already knows is refused.
		awaitToast("该手机号已注册");

		type(register, R.id.input_phone_num, "13900000004");
		register.findViewById(R.id.btn_send_verify).performClick();
		awaitToast("验证码已发送");
		// A code with an extra "x" in front is refused, and the screen stays on the code step.
		type(register, R.id.input_verify_code, "x" + server.map("smsCodes").get("13900000004"));
		register.findViewById(R.id.btn_check_code).performClick();
		awaitToast("验证码错误");
		assertEquals(View.VISIBLE, register.findViewById(R.id.vip_register_manager_verify).getVisibility());
		type(register, R.id.input_verify_code, (String) server.map("smsCodes").get("13900000004"));
		register.findViewById(R.id.btn_check_code).performClick();
		final View detail = register.findViewById(R.id.vip_register_manager_detail);
		waitUntil("detail step", () -> detail.getVisibility() == View.VISIBLE);

		View create = register.findViewById(R.id.btn_create_detail);
		create.performClick();
		// An empty name shows its error view first.
		assertEquals(View.VISIBLE, register.findViewById(R.id.username_error_msg).getVisibility());
		type(register, R.id.input_create_name, "小王");
		create.performClick();
		// With a name given, the name error hides and the password hint takes over.
		assertEquals(View.INVISIBLE, register.findViewById(R.id.username_error_msg).getVisibility());
		assertEquals("密码不能为空", text(register, R.id.text_newu_password_hint));
		type(register, R.id.input_create_password, "abc123");
		type(register, R.id.input_create_password_confirm, "abc124");
		create.performClick();
		assertEquals("两次输入的密码不一致", text(register, R.id.text_newu_password_hint));
		type(register, R.id.input_create_password_confirm, "abc123");
		create.performClick();
		// The server rejects a name that is taken. The button is clickable again and the screen
		// stays open.
		awaitToast("用户名已存在");
		assertTrue(create.isClickable());
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordStepsSetANewOneAndTheOldStopsWorking() throws Exception {
		VipLoginActivity login = login();
		login.findViewById(R.id.clickable_text_forget_password).performClick();
		VipForgetPasswordActivity forget = open(VipForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivityForResult(), 101);
		type(forget, R.id.input_phone_num, "13900000009");
		forget.findViewById(R.id.btn_send_verify).performClick();
		// An unknown phone is refused before any code is sent.
		awaitToast("该手机号未注册");

		smsSteps(forget, "13800000001", R.id.vip_reset_password_manager);
		type(forget, R.id.input_new_password, "abcdef");
		type(forget, R.id.input_new_password_confirm, "abcdeg");
		forget.findViewById(R.id.btn_finish).performClick();
		// Mismatched passwords are caught on the device with a toast.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.input_new_password_confirm, "abcdef");
		forget.findViewById(R.id.btn_finish).performClick();
		waitUntil("reset", () -> forget.isFinishing());
		assertEquals("密码已重设", ShadowToast.getTextOfLatestToast());
		assertEquals("密码错误", model.memberLogin("小王", "123456").getMessage());
		// The old password now fails, and the new one logs in with code 0.
		assertEquals(0, model.memberLogin("小王", "abcdef").getCode());
	}

	@Test
	public void bindPhoneStepsBindThePhoneAndPasswordToTheCurrentUser() throws Exception {
		MainFrameActivity frame = frame(null);
		ViewGroup items = (ViewGroup) frame.findViewById(R.id.menu_items);
		// The bind entry sits after the app clips plus one more item, at index clips count + 1.
		View entry = items.getChildAt(model.getAppClips().size() + 1);
		assertEquals("绑定手机号", ((TextView) entry.findViewById(R.id.menu_item_name)).getText().toString());
		entry.performClick();
		VipBindPhoneActivity bind = VipCenterTest.open(frame, VipBindPhoneActivity.class);
		smsSteps(bind, "13900000005", R.id.vip_reset_password_manager);
		type(bind, R.id.input_new_password, "bind123");
		type(bind, R.id.input_new_password_confirm, "bind123");
		bind.findViewById(R.id.btn_finish).performClick();
		waitUntil("bound", () -> bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("13900000005", model.getUser().getPhone());
		assertFalse(model.isUserAnonymous());
		// The server's users record for the bound phone now holds the password set here.
		assertEquals("bind123", server.find("users", "phone", "13900000005").get("password"));
	}
}
