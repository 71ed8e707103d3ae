package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's web page object (not the SDK itself).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
