package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity of the device that takes a share: its app's package, its label and an intent aimed
 * at it.
 */
public class ShareAppInfo {
	final String pkgName;
	final String appLabel;
	final Intent intent;

	ShareAppInfo(String pkgName, String appLabel, Intent intent) {
		this.pkgName = pkgName;
		this.appLabel = appLabel;
		this.intent = intent;
	}

	/**
	 * The activities that take the intent.
	 */
	public static List<ShareAppInfo> collectAppInfo(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ShareAppInfo> infos = new ArrayList<ShareAppInfo>();
		// Flags 0: every activity that matches the intent is listed.
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
			String pkgName = resolveInfo.activityInfo.packageName;
			infos.add(new ShareAppInfo(pkgName, String.valueOf(resolveInfo.loadLabel(packageManager)),
					new Intent(intent).setClassName(pkgName, resolveInfo.activityInfo.name)));
		}
		return infos;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public Intent getIntent() {
		return intent;
	}
}
