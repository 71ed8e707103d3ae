package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory (not the SDK; nothing reaches WeChat): its API object acts
 * as a WeChat that supports the timeline is installed, and keeps each request sent in sentRequests
 * instead of sending it.
 */
public class WXAPIFactory {
	/** The first API version that shares to the timeline. */
	static final int TIMELINE_API = 0x21020001;

	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return TIMELINE_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
