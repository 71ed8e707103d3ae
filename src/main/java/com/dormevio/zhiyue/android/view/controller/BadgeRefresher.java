package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * Shows a count on a badge, and hides the badge for none.
 */
public class BadgeRefresher implements BadgeRefreshable {
	final BadgeView badge;

	public BadgeRefresher(BadgeView badge) {
		this.badge = badge;
	}

	@Override
	public void refresh(int count) {
		// The text is set before showing or hiding, so a badge shown later never carries an older
		// count.
		badge.setText(ViewUtils.badgeNumberBuilder(count));
		if (count > 0) {
			badge.show();
		} else {
			badge.hide();
		}
	}
}
