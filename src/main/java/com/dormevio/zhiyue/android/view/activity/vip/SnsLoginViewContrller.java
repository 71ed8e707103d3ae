/*
 * Wires four sign-in buttons for a login screen. Three of them open the server's sign-in URL for
 * their vendor tag in the in-app browser, started for a result under the request code the caller
 * passed, so the caller's onActivityResult sees the outcome. The QQ button instead goes through
 * the application's QQSession. It shows loadingField while that runs and calls the QQLoginCallback
 * only when a bound user comes back.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;

/**
 * The other sites' sign-in buttons: Sina, Tencent and Renren open the site's sign-in page of the
 * server in the in-app browser for a result under their request code (RESULT_OK, or 10 when the
 * site's account is bound to another user); QQ signs in through the QQ SDK and reports to its
 * callback.
 */
public class SnsLoginViewContrller {

	/**
	 * Holds the four buttons. Each must be non-null, since the constructor sets a click listener
	 * on each.
	 */
	public static class SnsLoginView {
		final View sina;
		final View tencent;
		final View qq;
		final View renren;

		public SnsLoginView(View sina, View tencent, View qq, View renren) {
			this.sina = sina;
			this.tencent = tencent;
			this.qq = qq;
			this.renren = renren;
		}
	}

	public interface QQLoginCallback {
		void onSuccess();
	}

	final Activity activity;
	final View loadingField;

	public SnsLoginViewContrller(Activity activity, SnsLoginView snsLoginView, View loadingField, int reqSina,
			int reqTencent, int reqQQ, final QQLoginCallback qqLoginCallback, int reqRenren) {
		this.activity = activity;
		this.loadingField = loadingField;
		browse(snsLoginView.sina, "新浪微博登录", Vender.SINA_WEIBO_TAG, reqSina);
		browse(snsLoginView.tencent, "腾讯微博登录", Vender.TENGXUN_WEIBO_TAG, reqTencent);
		browse(snsLoginView.renren, "人人网登录", Vender.RENREN_TAG, reqRenren);
		snsLoginView.qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginQQ(qqLoginCallback);
			}
		});
	}

	/**
	 * Each tap builds the URL anew from vendorId through ZhiyueUrl and starts the browser under
	 * requestCode. The true flag is passed on to InternalBrowserFactory as is.
	 */
	private void browse(View button, final String title, final String vendorId, final int requestCode) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InternalBrowserFactory.startForResult(activity, title, ZhiyueUrl.genSnsLoginUrl(vendorId), requestCode,
						true);
			}
		});
	}

	private void loginQQ(final QQLoginCallback qqLoginCallback) {
		QQSession qqSession = ((ZhiyueApplication) activity.getApplication()).getQqSession();
		// A null session means no QQ sign-in here: the tap only shows a notice, and loadingField
		// stays hidden.
		if (qqSession == null) {
			Notice.notice(activity, "暂不支持QQ登录");
			return;
		}
		loadingField.setVisibility(View.VISIBLE);
		qqSession.login(activity, new UserBind.Callback() {
			@Override
			public void onBeginBind() {
			}

			@Override
			public void handle(Exception e, User user) {
				// Every outcome hides loadingField first. An error gives a notice and a bound user
				// calls onSuccess. Neither of them, which is how QQSession.login reports a cancel,
				// ends silently.
				loadingField.setVisibility(View.GONE);
				if (e != null) {
					Notice.notice(activity, "QQ登录失败");
				} else if (user != null) {
					qqLoginCallback.onSuccess();
				}
			}
		});
	}
}
