package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request base (not the SDK itself).
 */
public abstract class BaseReq {
	public String transaction;
}
