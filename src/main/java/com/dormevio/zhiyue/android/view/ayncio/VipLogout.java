package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Logs the user out: the server makes this device a new guest, who becomes the current user.
 */
public class VipLogout extends Login {

	public VipLogout(Context context) {
		super(context);
	}

	@Override
	protected ActionMessage login(ZhiyueModel zhiyueModel) throws Exception {
		// Login runs this as its login step, so a logout goes through the same handling of the
		// server's answer.
		return zhiyueModel.memberLogout();
	}
}
