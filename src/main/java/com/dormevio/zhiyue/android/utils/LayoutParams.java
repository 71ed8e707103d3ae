package com.dormevio.zhiyue.android.utils;

import android.view.ViewGroup;

/**
 * Shared layout params.
 */
public class LayoutParams {
	/**
	 * Every view given this instance shares it, so changing it affects all of them.
	 */
	public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
