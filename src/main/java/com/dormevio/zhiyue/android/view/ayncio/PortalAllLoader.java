/*
 * Fetches the portal's PortalAll through the portal apps manager with the excuteType given at
 * construction. The value, or the caught exception, is wrapped in a Result that the background
 * step hands to onPostExecute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads the portal's categories in the background; onBegin runs before, handle after, both on the
 * main thread.
 */
public class PortalAllLoader extends AsyncTask<Void, Void, PortalAllLoader.Result> {
	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType excuteType;
	/**
	 * May stay null; both hooks then do nothing, but the query still runs.
	 */
	Callback callback;

	public PortalAllLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType) {
		this.zhiyueModel = zhiyueModel;
		this.excuteType = excuteType;
	}

	public PortalAllLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// excuteType is fixed in the constructor, so every run of this loader fetches the same
			// way.
			result.apps = zhiyueModel.getPortalAppsManager().queryPortalAll(excuteType);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (callback != null) {
			// apps is null whenever e is set, because the assignment never happens once the query
			// throws.
			callback.handle(result.apps, result.e);
		}
	}

	static class Result {
		PortalAll apps;
		Exception e;
	}

	public interface Callback {
		void onBegin();

		void handle(PortalAll apps, Exception e);
	}
}
