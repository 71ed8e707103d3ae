/*
 * An EditText that closes the soft keyboard itself whenever it loses focus, so the screens that
 * use it need not do so.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.zhiyue.android.utils.ViewUtils;

/**
 * A text input that hides the soft keyboard when it loses the focus.
 */
public class AutoHideSoftInputEditView extends EditText {

	/**
	 * Only the constructor used for inflation from XML is provided, so this view is created from
	 * layouts.
	 */
	public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// super runs first so the focus state and focus listeners are updated before the keyboard
		// is hidden.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			ViewUtils.hideSoftInputMode(this, getContext(), true);
		}
	}
}
