package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Changes which user this device is on the server (login), then starts the app again for that
 * user, in the background. The callback gets the new startup, or the error with the server's
 * message.
 */
public abstract class Login extends AsyncTask<Void, Void, AppStartup> {

	public interface Callback {
		void onResult(AppStartup uinfo, Exception ex);
	}

	final ZhiyueApplication application;
	Callback callback;
	Exception exception;

	public Login(Context context) {
		// Only the application context is kept, so the task does not hold the caller.
		this.application = (ZhiyueApplication) context.getApplicationContext();
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * The request that changes the device's user; code 0 is success.
	 */
	protected abstract ActionMessage login(ZhiyueModel zhiyueModel) throws Exception;

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			ZhiyueModel zhiyueModel = application.getZhiyueModel();
			ActionMessage message = login(zhiyueModel);
			// A missing message or a non-zero code becomes an exception with the server's text, or
			// a generic one.
			if (message == null || message.getCode() != 0) {
				throw new Exception(message != null && StringUtils.isNotBlank(message.getMessage())
						? message.getMessage() : "请求失败");
			}
			// The app starts again only after the server has accepted the login, so the startup is
			// the new user's. A null startup also counts as failure.
			AppStartup appStartup = zhiyueModel.appStartup(application.appStartupArgs(), application.isNav(),
					application.isFixNav());
			if (appStartup == null) {
				throw new Exception("启动失败");
			}
			return appStartup;
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup appStartup) {
		// The user changes only when both the login and the startup succeeded.
		if (exception == null) {
			application.onUserChanged();
		}
		if (callback != null) {
			callback.onResult(appStartup, exception);
		}
	}
}
