package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API object (not the SDK; it shares nothing): the calls the app
 * makes.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
