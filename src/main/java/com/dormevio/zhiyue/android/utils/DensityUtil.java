package com.dormevio.zhiyue.android.utils;

import android.content.Context;

/**
 * Sizes in dp turned into pixels of the screen.
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds the result: 3dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
