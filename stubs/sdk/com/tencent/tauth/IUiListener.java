package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's listener of a QQ request (not the SDK itself): its answer, its error or
 * its cancel.
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
