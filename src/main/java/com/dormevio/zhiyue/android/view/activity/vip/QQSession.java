package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The QQ sign-in of an app (its build's QQ key) through the QQ SDK: login signs in with QQ and
 * binds that QQ account on the server (UserBind), whose user becomes current; the QQ token is kept
 * for that user and put back into the SDK by restoreQQToken. Shares go to QQ through the SDK too.
 */
public class QQSession {
	final ZhiyueApplication application;
	final Tencent tencent;

	public QQSession(ZhiyueApplication application, String qqKey) {
		this.application = application;
		this.tencent = Tencent.createInstance(qqKey, application);
	}

	/**
	 * The callback gets the bound user, the error, or neither when the sign-in was cancelled.
	 */
	public void login(final Activity activity, final UserBind.Callback callback) {
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				final String openId = response.optString("openid");
				final String token = response.optString("access_token");
				final String expiresIn = response.optString("expires_in");
				new UserBind(application.getZhiyueModel()).bind(Vender.QQ_TAG, openId, openId, token, expiresIn,
						new UserBind.Callback() {
							@Override
							public void onBeginBind() {
								callback.onBeginBind();
							}

							@Override
							public void handle(Exception e, User user) {
								// The token is kept only when the bind gave a user. It is saved as
								// "openid,token,expiry", with the expiry in seconds since the
								// epoch. For example, at 1000 s with expires_in 3600 it stores
								// 4600.
								if (e == null && user != null) {
									tokens(activity).edit().putString(user.getId(), openId + "," + token + ","
											+ (System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn))).commit();
								}
								callback.handle(e, user);
							}
						});
			}

			@Override
			public void onError(UiError e) {
				// An SDK error becomes an Exception carrying its message, and no user is given.
				callback.handle(new Exception(e.errorMessage), null);
			}

			@Override
			public void onCancel() {
				callback.handle(null, null);
			}
		});
	}

	/**
	 * Puts the current user's QQ token, while it lasts, back into the SDK.
	 */
	public void restoreQQToken(Activity activity) {
		String saved = tokens(activity).getString(application.getZhiyueModel().getUserId(), null);
		if (saved != null) {
			String[] token = saved.split(",");
			// Seconds left is the stored expiry minus now. For example, 4600 stored and 4000 now
			// leaves 600.
			long expiresIn = Long.parseLong(token[2]) - System.currentTimeMillis() / 1000;
			// An expired token is skipped, so the SDK keeps whatever it had.
			if (expiresIn > 0) {
				tencent.setOpenId(token[0]);
				tencent.setAccessToken(token[1], "" + expiresIn);
			}
		}
	}

	/**
	 * One private preferences file holds every user's token, keyed by user id.
	 */
	static SharedPreferences tokens(Context context) {
		return context.getSharedPreferences("qq_tokens", Context.MODE_PRIVATE);
	}

	/**
	 * Shares what params hold (the QQ share API's keys) to QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		tencent.shareToQQ(activity, params, listener);
	}
}
