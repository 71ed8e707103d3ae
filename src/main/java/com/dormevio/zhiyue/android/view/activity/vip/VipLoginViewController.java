/*
 * Runs the account login form. The constructor hooks the login button to login. login trims the
 * name, checks both fields, and shows a hint for the first empty one. Otherwise it hides the hint,
 * shows loadingField, and runs a Login task whose login step calls memberLogin. The result hides
 * loadingField, then either shows the exception's message or calls the success callback if one was
 * set.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * The account login: a tap on login checks that name and password are given, then the server
 * checks them; its message shows under the fields, a success goes to the callback.
 */
public class VipLoginViewController {

	/**
	 * hide leaves loadingField alone and only hides the inputs, the button and the hint.
	 */
	public static class LoginView {
		final AutoHideSoftInputEditView username;
		final AutoHideSoftInputEditView password;
		final Button login;
		final TextView hintMsg;
		final View loadingField;

		public LoginView(AutoHideSoftInputEditView username, AutoHideSoftInputEditView password, Button login,
				TextView hintMsg, View loadingField) {
			this.username = username;
			this.password = password;
			this.login = login;
			this.hintMsg = hintMsg;
			this.loadingField = loadingField;
		}

		/**
		 * Hides the account login.
		 */
		public void hide() {
			username.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			login.setVisibility(View.GONE);
			hintMsg.setVisibility(View.GONE);
		}
	}

	public interface LoginSuccessCallback {
		void onSuccess();
	}

	final LoginView loginView;
	final ZhiyueApplication application;
	/**
	 * Optional and set later through setLoginSuccessCallback. A success with none set just ends
	 * the loading.
	 */
	LoginSuccessCallback loginSuccessCallback;

	public VipLoginViewController(LoginView loginView, ZhiyueApplication application) {
		this.loginView = loginView;
		this.application = application;
		loginView.login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	void login() {
		final String name = loginView.username.getText().toString().trim();
		// Unlike the name, the password is not trimmed, so its spaces are sent as typed.
		final String password = loginView.password.getText().toString();
		if (StringUtils.isBlank(name) || StringUtils.isBlank(password)) {
			// When both fields are blank the name's hint wins: an empty name and an empty password
			// show the name prompt.
			hint(StringUtils.isBlank(name) ? "请输入用户名或手机号" : "请输入密码");
			return;
		}
		loginView.hintMsg.setVisibility(View.GONE);
		loginView.loadingField.setVisibility(View.VISIBLE);
		new Login(application) {
			@Override
			protected ActionMessage login(ZhiyueModel zhiyueModel) throws Exception {
				return zhiyueModel.memberLogin(name, password);
			}
		}.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup uinfo, Exception ex) {
				loginView.loadingField.setVisibility(View.GONE);
				if (ex != null) {
					hint(ex.getMessage());
				} else if (loginSuccessCallback != null) {
					loginSuccessCallback.onSuccess();
				}
			}
		}).execute();
	}

	void hint(String message) {
		loginView.hintMsg.setText(message);
		loginView.hintMsg.setVisibility(View.VISIBLE);
	}
}
