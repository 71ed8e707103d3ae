package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * View helpers.
 */
public class ViewUtils {

	public static BadgeView makeBadge(Context context, View target, String text) {
		BadgeView badge = new BadgeView(context, target);
		badge.setText(text);
		return badge;
	}

	/**
	 * The text of a count on a badge: up to 99, then "99+".
	 */
	public static String badgeNumberBuilder(int count) {
		return count > 99 ? "99+" : "" + count;
	}

	/**
	 * Opens the dialler on a "tel:" uri; the user places the call.
	 */
	public static void startTelephone(Context context, String telUri) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
	}
}
