package com.dormevio.zhiyue.android.utils;

import android.content.Context;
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
}
