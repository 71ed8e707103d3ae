package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's message sending (not the SDK itself): the request, to a friend
 * (session) or to the timeline.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
