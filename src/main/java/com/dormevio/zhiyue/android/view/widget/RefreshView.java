package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A header's refresh button: while a refresh runs it says so and cannot be tapped.
 */
public class RefreshView extends Button {

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshing() {
		// While disabled, further taps do nothing until setNotRefreshing is called.
		setEnabled(false);
		setText("刷新中");
	}

	public void setNotRefreshing() {
		setEnabled(true);
		setText("刷新");
	}
}
