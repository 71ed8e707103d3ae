/*
 * Drives a login screen inside a host activity. When the application is a VIP system it enables
 * account and password login; otherwise it hides those views and offers only social-account login.
 * It also wires the register, forget-password and agreement links, and gives each social provider
 * its own request code through SnsLoginViewContrller. A successful social or register result, or
 * the QQ callback, calls reloadUser, which reloads vendors remotely behind the loading view and
 * then calls onSuccess. onSuccess clears the password, notifies the application, sets successLogin
 * and runs loginSuccessCallback; finish turns successLogin into RESULT_CODE_LOGIN or
 * RESULT_CODE_UNLOGIN.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

public class VipLoginActivityController extends ActivityController {

	/**
	 * onActivityResult treats the codes strictly between BEGIN and END as social logins; with the
	 * defaults these are 1 to 4.
	 */
	private int ACTIVITY_REQUESTCODE_LOGIN_BEGIN = 0;
	private int ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = 1;
	private int ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = 2;
	private int ACTIVITY_REQUESTCODE_LOGIN_QQ = 3;
	private int ACTIVITY_REQUESTCODE_LOGIN_RENREN = 4;
	private int ACTIVITY_REQUESTCODE_LOGIN_END = 5;
	private int ACTIVITY_REQUESTCODE_REGISTER = 100;
	private int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;

	/**
	 * Set only by onSuccess and read by finish to choose the result code.
	 */
	private boolean successLogin = false;

	private ZhiyueApplication application;

	private View loadingField;

	private VipLoginViewController vipLoginViewController;
	private SnsLoginViewContrller snsLoginViewContrller;

	public static final int RESULT_CODE_LOGIN = 1;
	public static final int RESULT_CODE_UNLOGIN = 2;

	/**
	 * Becomes true only once onCreate has wired every view, and is reported by isCreated.
	 */
	boolean created = false;

	private SlidingMenu menu;

	public VipLoginActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Shifts only the login codes, so base 200 gives 200 to 205. Register and forget-password keep
	 * 100 and 101, so a base whose codes 1 to 4 reach 100 or 101 would overlap them.
	 */
	public VipLoginActivityController(Activity activity, ViewGroup rootView, int requestCodeBase) {
		super(activity, rootView);
		this.ACTIVITY_REQUESTCODE_LOGIN_BEGIN = requestCodeBase + 0;
		this.ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = requestCodeBase + 1;
		this.ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = requestCodeBase + 2;
		this.ACTIVITY_REQUESTCODE_LOGIN_QQ = requestCodeBase + 3;
		this.ACTIVITY_REQUESTCODE_LOGIN_RENREN = requestCodeBase + 4;
		this.ACTIVITY_REQUESTCODE_LOGIN_END = requestCodeBase + 5;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
		((TextView) findViewById(R.id.header_title)).setText(R.string.login);

		if (isNeedSlideMenu()) {
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}

		View body = findViewById(R.id.vip_login_body);
		body.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
				}
				return false;
			}
		});

		// When the host must not close, the back button is hidden, because its action finishes the
		// activity.
		if (!isNeedFinish()) {
			findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
		}

		// One loading view is shared by account login, social login and reloadUser.
		loadingField = ViewUtils.getLoadingField(getActivity(), "登录中...");

		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(
				(AutoHideSoftInputEditView) findViewById(R.id.username),
				(AutoHideSoftInputEditView) findViewById(R.id.password), (Button) findViewById(R.id.btn_login),
				(TextView) findViewById(R.id.hint_msg), loadingField);
		application = ((ZhiyueApplication) getApplication());

		// Only VIP systems get account login; other systems hide its fields and divider and change
		// the hint text.
		if (application.isVipSystem()) {
			vipLoginViewController = new VipLoginViewController(loginView, application);
			vipLoginViewController.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
				@Override
				public void onSuccess() {
					VipLoginActivityController.this.onSuccess();
				}
			});
		} else {
			loginView.hide();

			findViewById(R.id.vip_login_head).setVisibility(View.GONE);
			findViewById(R.id.vip_sns_spliter).setVisibility(View.GONE);
			findViewById(R.id.tiny_mail).setVisibility(View.GONE);
			findViewById(R.id.tiny_password).setVisibility(View.GONE);
			((TextView) findViewById(R.id.sns_login_hint)).setText("请使用社交账号登录");
		}

		findViewById(R.id.btn_register_by).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VipRegisterActivity.class);
				getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_REGISTER);
			}

		});

		findViewById(R.id.clickable_text_forget_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VipForgetPasswordActivity.class);
				getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
			}
		});

		SnsLoginViewContrller.SnsLoginView snsLoginView = new SnsLoginViewContrller.SnsLoginView(
				findViewById(R.id.login_sina_weibo), findViewById(R.id.login_tengxun_weibo),
				findViewById(R.id.login_qq), findViewById(R.id.login_renren));
		// QQ login reports success through this callback instead of onActivityResult, so it
		// reloads the user directly.
		snsLoginViewContrller = new SnsLoginViewContrller(getActivity(), snsLoginView, loadingField,
				ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO, ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_LOGIN_QQ, new SnsLoginViewContrller.QQLoginCallback() {
					@Override
					public void onSuccess() {
						VipLoginActivityController.this.reloadUser();
					}
				}, ACTIVITY_REQUESTCODE_LOGIN_RENREN);

		TextView clickableText = (TextView) findViewById(R.id.bind_sns_agree);
		clickableText.setText(Html
				.fromHtml("登录账号的行为表明您同意我们的"
						+ "<font color='#0000FF'><u>使用协议</u></font>"));
		clickableText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InternalBrowserFactory.start(getActivity(), "使用协议", "http://agreement.example/app/mp", false, false,
						null, true);
			}
		});

		created = true;
		return true;
	}

	/**
	 * By default a successful login closes the host activity; setLoginSuccessCallback can replace
	 * this, and null disables it.
	 */
	LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {
		@Override
		public void onSuccess() {
			getActivity().finish();
		}
	};

	public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * The success notice is shown after the callback runs, so it still appears when the callback
	 * finishes the activity.
	 */
	private void onSuccess() {
		((AutoHideSoftInputEditView) findViewById(R.id.password)).setText("");

		application.onUserChanged();
		successLogin = true;

		if (loginSuccessCallback != null)
			loginSuccessCallback.onSuccess();
		notice("登录成功");
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// With base 0, requestCode 3 (QQ) matches because 0 < 3 < 5, while 0 and 5 themselves do
		// not. Result code 10 opens AuthDeduplicateDialog instead of reloading.
		if ((requestCode > ACTIVITY_REQUESTCODE_LOGIN_BEGIN && requestCode < ACTIVITY_REQUESTCODE_LOGIN_END)) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			} else if (resultCode == 10) {
				new AuthDeduplicateDialog(getActivity()).show();
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_REGISTER) {
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			}
		}
	}

	private void reloadUser() {
		// The loading view stays visible until the vendor callback hides it.
		loadingField.setVisibility(View.VISIBLE);
		new VenderLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.REMOTE,
				application.isNav(), application.isFixNav()).setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors vendors) {
				loadingField.setVisibility(View.GONE);
				onSuccess();

				// After the user reloads, any QQ session restores its token into the activity.
				QQSession qqSession = application.getQqSession();
				if (qqSession != null)
					qqSession.restoreQQToken(getActivity());
			}
		}).execute();
	}

	@Override
	public void onResume(Object inputArgs, boolean fromCache) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void finish() {
		// Only sets the result; the host activity does the actual finishing.
		getActivity().setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	public static interface LoginSuccessCallback {
		public void onSuccess();
	}
}
