/*
 * Builds a horizontal row in the constructor: a minus button, a centered count text and a plus
 * button. Both buttons come from button(), whose click handler applies a step of -1 or +1.
 * setCount only updates the field and the text without calling back; a button press updates them
 * and then notifies the callback.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count with a "-" and a "+" button beside it (never below 0); each change is told to the
 * callback. Disabled, it only shows the count.
 */
public class IncreaseDecreaseCountView extends LinearLayout {

	public interface CountViewCallback {
		void onCountChanged(int count);
	}

	final Button decrease, increase;
	final TextView text;
	int count;
	CountViewCallback callback;

	public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// Children are added in the order they are created, which gives the left-to-right order of
		// minus, count, plus.
		decrease = button("-", -1);
		text = new TextView(context);
		text.setMinEms(2);
		text.setGravity(Gravity.CENTER);
		addView(text);
		increase = button("+", 1);
		setCount(0);
	}

	private Button button(String label, final int step) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A step that would go below zero is ignored and nothing is reported; e.g. at 0,
				// pressing minus does nothing. There is no upper bound.
				if (count + step >= 0) {
					setCount(count + step);
					// The callback may be null until setCallBack is called; it gets the new count
					// after the text is updated.
					if (callback != null) {
						callback.onCountChanged(count);
					}
				}
			}
		});
		addView(button);
		return button;
	}

	/**
	 * null counts as 0.
	 */
	public void setCount(Integer count) {
		// Negative values are accepted here; only the buttons keep the count from dropping below
		// zero.
		this.count = count == null ? 0 : count;
		text.setText(String.valueOf(this.count));
	}

	public void setCallBack(CountViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The child buttons are disabled as well, since disabling the layout alone does not stop
		// clicks on its children.
		decrease.setEnabled(enabled);
		increase.setEnabled(enabled);
	}
}
