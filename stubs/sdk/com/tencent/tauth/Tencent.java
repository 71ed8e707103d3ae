package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's session (not the SDK; it talks to no QQ service). The phone has one QQ
 * account: login signs it in at once and answers its openid, a new access token and the token's
 * lifetime in seconds, as the SDK's login answer does. A share is kept in sharedParams, not sent,
 * and answered as done.
 */
public class Tencent {
	static final String STAND_IN_OPENID = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";

	final String appId;
	String openId;
	String accessToken;
	String expiresIn;

	Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Returns nothing and shows no screen; the SDK's login returns an int and opens QQ or a web
	 * sign-in.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", STAND_IN_OPENID);
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * expiresIn: the seconds the token still lasts.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public static final List<Bundle> sharedParams = new ArrayList<Bundle>();

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedParams.add(params);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}
}
