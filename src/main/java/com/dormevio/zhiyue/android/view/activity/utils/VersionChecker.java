/*
 * Gates order types: returns whether OrderTypeMeta supports the type, and for an unsupported one
 * also shows a confirm dialog saying an upgrade may be needed.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class VersionChecker {

	public static boolean checkOrderType(Activity activity, String type) {
		if (!OrderTypeMeta.isSupportedType(type)) {
			CuttDialog.createConfirmDialog(activity, activity
					.getLayoutInflater(), "可能需要升级", "当前版本不支持该类型",
					activity.getString(R.string.btn_ok),
					new CuttDialog.ConfirmCallback() {
						// The OK button takes no action; the caller acts on the false result
						// instead.
						public void onClick(View v) {
						}
					});
			return false;
		}
		return true;
	}

}
