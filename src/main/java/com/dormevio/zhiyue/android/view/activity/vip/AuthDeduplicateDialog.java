/*
 * Shows an alert saying this social account is already bound and must be unbound from the original
 * account first. The plain show() gives only a dismiss button. When vipLogon is true, a second
 * button logs out through VipLogout and, on success, opens VipLoginActivity for a result with the
 * given request code and finishes the host activity.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

public class AuthDeduplicateDialog {

	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		// The -1 request code is never used here, because the logout button is added only when
		// vipLogon is true.
		show(false, -1);
	}

	public void show(boolean vipLogon, final int requestCodeForLogin) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity)
				.setMessage("该社交站账号已存在绑定！为保证账号安全，请解除和原账号的绑定后继续。")
				.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		if (vipLogon) {
			dialog.setNegativeButton("退出当前账号",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							notice("退出中，请稍候...");
							VipLogout vipLogout = new VipLogout(
									AuthDeduplicateDialog.this.activity);
							vipLogout.setCallback(new Login.Callback() {
								@Override
								public void onResult(AppStartup uinfo,
										Exception ex) {
									String message;
									// On failure the user stays on the current activity, and the
									// exception message is appended when there is one.
									if (ex != null) {
										message = ex.getMessage();
										message = null == message ? "退出登录失败"
												: "退出登录失败:" + message;
									} else {
										message = "退出登录成功";
										// The login screen is launched from the host activity,
										// using requestCodeForLogin, before that activity
										// finishes.
										VipLoginActivity.startForResult(
												AuthDeduplicateDialog.this.activity,
												requestCodeForLogin);
										AuthDeduplicateDialog.this.activity.finish();
									}
									notice(message);
								}
							});
							vipLogout.execute();
							// The dialog closes right away; the outcome is reported later as a
							// notice from the callback.
							dialog.dismiss();
						}

						private void notice(String msg) {
							Notice.notice(
									AuthDeduplicateDialog.this.activity, msg);
						}
					});
		}
		dialog.create().show();
	}
}
