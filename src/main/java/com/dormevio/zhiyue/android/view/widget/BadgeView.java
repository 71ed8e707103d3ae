/*
 * Creates a small red count label and splices it into the target's layout. The target is taken out
 * of its parent, a FrameLayout takes its slot with its layout params, and the target and then the
 * badge become the frame's children, the badge drawn on top. The badge starts hidden; show and
 * hide toggle it. setBadgePosition and setBadgeMargin cast its params to FrameLayout.LayoutParams,
 * so they work only once the constructor has placed it in the frame.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count shown on a corner of another view: the target is put in a frame with the badge over it.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;

	/**
	 * Only recorded; the badge's placement comes from the gravity set on its layout params.
	 */
	int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(0xFFFFFFFF);
		setTextSize(11);
		// 4 dp in pixels, e.g. 12 px at density 3. It is used for the side padding and, doubled,
		// for the corner radius.
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE03131);
		background.setCornerRadius(padding * 2);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup; with no parent, the next line throws a
		// NullPointerException.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The index and params are read before removal so the frame can take exactly the target's
		// place, keeping its size and position rules in the parent.
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target so it is drawn above it, at the top right until setBadgePosition
		// changes it.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Any value other than POSITION_TOP_LEFT puts the badge on the right.
	 */
	public void setBadgePosition(int badgePosition) {
		this.badgePosition = badgePosition;
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP
				| (badgePosition == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(horizontal, vertical, horizontal, vertical);
		// Setting the params again requests a new layout, so the new margins take effect.
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
