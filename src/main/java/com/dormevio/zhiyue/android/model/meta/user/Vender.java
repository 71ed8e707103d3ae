/*
 * Copy of a VoVendor plus tag constants for social accounts. It records its own creation time in
 * seconds and uses it for expiry. For tag "11", isBinded also requires that the binding has not
 * expired.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

public class Vender extends VoVendor {

	public static String SINA_WEIBO_TAG = "11";
	public static String TENGXUN_WEIBO_TAG = "12";
	public static String QQ_TAG = "15";
	public static String RENREN_TAG = "14";

	/**
	 * QQ_TAG is not in the accepted set; null gives false.
	 */
	public static boolean supportedVender(String tag) {
		return tag == null ? false : (SINA_WEIBO_TAG.equals(tag) || TENGXUN_WEIBO_TAG.equals(tag) || RENREN_TAG
				.equals(tag));
	}

	/**
	 * Taken when this object is built, so expiry counts from construction, not from any server
	 * time.
	 */
	private final long createTime = System.currentTimeMillis() / 1000;

	public Vender(VoVendor vender) {
		setId(vender.getId());
		setName(vender.getName());
		setIcon(vender.getIcon());
		setUrl(vender.getUrl());
		setBindName(vender.getBindName());
		setBinded(vender.isBinded());
		setWeiboUrl(vender.getWeiboUrl());
		setExpiredInSeconds(vender.getExpiredInSeconds());
	}

	public boolean needCookie() {
		return needCookie(getId());
	}

	/**
	 * Every id other than "11", including null, needs a cookie.
	 */
	public static boolean needCookie(String venderId) {
		return !SINA_WEIBO_TAG.equals(venderId);
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public boolean isBinded() {
		if (!super.isBinded())
			return false;
		if (getId().equals(SINA_WEIBO_TAG))
			// 新浪微博需要判断过期时间
			return !expired();

		return true;
	}

	/**
	 * -1 means no expiry; e.g. expiredInSeconds 60 expires once more than 60 seconds have passed
	 * since construction.
	 */
	public boolean expired() {
		return getExpiredInSeconds() != -1
				&& (System.currentTimeMillis() / 1000) - createTime > getExpiredInSeconds();
	}

}
