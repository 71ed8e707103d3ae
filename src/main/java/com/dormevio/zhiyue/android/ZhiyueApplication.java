package com.dormevio.zhiyue.android;

import android.app.Application;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The portal application. One app is current at a time, the portal's own (app_id) by default or
 * a sub-app opened from it; each app has its own model.
 */
public class ZhiyueApplication extends Application {
	SystemManagers systemManagers;
	String appId;
	final Map<String, ZhiyueModel> models = new HashMap<String, ZhiyueModel>();

	@Override
	public void onCreate() {
		super.onCreate();
		systemManagers = new SystemManagers(this);
		reset2DefaultAppId();
	}

	public void reset2DefaultAppId() {
		appId = getString(R.string.app_id);
	}

	/**
	 * The model of the current app.
	 */
	public synchronized ZhiyueModel getZhiyueModel() {
		ZhiyueModel model = models.get(appId);
		if (model == null) {
			model = new ZhiyueModel(new ZhiyueApi(new ZhiyueService(appId), systemManagers));
			models.put(appId, model);
		}
		return model;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(this);
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}
}
