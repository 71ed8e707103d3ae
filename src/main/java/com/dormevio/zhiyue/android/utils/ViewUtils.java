package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

	/**
	 * Hides the soft keyboard of the view's window, or shows it for the view.
	 */
	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * A hidden "busy" layer with the text over the whole screen; shown, it holds back the touches.
	 */
	public static View getLoadingField(Activity activity, String text) {
		LinearLayout field = new LinearLayout(activity);
		field.setGravity(Gravity.CENTER);
		field.setBackgroundColor(0x88000000);
		field.setClickable(true);
		field.addView(new ProgressBar(activity));
		TextView label = new TextView(activity);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		field.addView(label);
		field.setVisibility(View.GONE);
		activity.addContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}
}
