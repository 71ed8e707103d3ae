package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

/**
 * Checks the current user and the third-party accounts bound to it against the server: as a task
 * it reloads the user and gives the user's vendors (null when the reload failed).
 */
public class VenderLoader extends AsyncTask<Void, Void, Vendors> {

	public interface AnonymousCheckCallback2 {
		void onNotAnonymous(PushVO push);
	}

	public interface Callbak {
		void handle(Vendors vendors);
	}

	public interface CheckCallbak {
		void onBinded(Object arg);

		void onNotBinded(Object arg);
	}

	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType excuteType;
	final boolean isNav;
	final boolean isFixNav;
	Callbak callbak;

	public VenderLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType, boolean isNav,
			boolean isFixNav) {
		this.zhiyueModel = zhiyueModel;
		this.excuteType = excuteType;
		this.isNav = isNav;
		this.isFixNav = isFixNav;
	}

	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			// The user is reloaded for its effect on the model; the vendors are then read from the
			// model, not from what the query returns.
			zhiyueModel.getUserManager().queryUser(excuteType, isNav, isFixNav);
			return zhiyueModel.getVendors();
		} catch (Exception e) {
			// Any failure gives null vendors.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Vendors vendors) {
		if (callbak != null) {
			callbak.handle(vendors);
		}
	}

	/**
	 * Whether the user has bound a site the weibo share posts to (vendorType 2, the only kind
	 * asked for): the callback gets arg back.
	 */
	public static void check(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType,
			int vendorType, final CheckCallbak callback, final Object arg, boolean isNav, boolean isFixNav) {
		new VenderLoader(zhiyueModel, excuteType, isNav, isFixNav).setCallbak(new Callbak() {
			@Override
			public void handle(Vendors vendors) {
				// Null vendors, from a failed reload, count as not bound.
				if (vendors != null && vendors.hasBinded()) {
					callback.onBinded(arg);
				} else {
					callback.onNotBinded(arg);
				}
			}
		}).execute();
	}

	/**
	 * A user forbidden to speak is told so: true.
	 */
	public static boolean checkBlocked(User user, Context context) {
		// Any non-zero blockComment counts as blocked; a null user never does.
		if (user != null && user.getBlockComment() != 0) {
			Notice.notice(context, "您已被禁止发言");
			return true;
		}
		return false;
	}

	/**
	 * Reloads the current user from the server; a user who is logged in gets the callback with arg,
	 * a guest is sent to log in.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, final Activity activity,
			final AnonymousCheckCallback2 callback, final PushVO arg, final boolean isNav, final boolean isFixNav) {
		// Always reloads with REMOTE, and goes straight to a user rather than through the vendors.
		new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				try {
					return zhiyueModel.getUserManager().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE,
							isNav, isFixNav);
				} catch (Exception e) {
					// The exception is dropped; onPostExecute sees only null.
					return null;
				}
			}

			@Override
			protected void onPostExecute(User user) {
				// A failed reload gives a null user: neither the callback runs nor the login
				// opens, so nothing happens.
				if (user != null && !user.isAnonymous()) {
					callback.onNotAnonymous(arg);
				} else if (user != null) {
					VipLoginActivity.start(activity);
				}
			}
		}.execute();
	}
}
