package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's text object (not the SDK itself).
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
