package com.dormevio.zhiyue.android.view.activity;

import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * A screen with a header: its left button (btn_header_left) and, for two-button headers, its
 * first right button (btn_header_right_0) call the screen's header actions.
 */
public class FrameActivity extends FrameActivityBase {

	public interface FrameHeader1btn {
		void btnActionHeaderLeft(View header);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		void btnActionHeaderRight0(View header);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View left = findViewById(R.id.btn_header_left);
		if (left != null && this instanceof FrameHeader1btn) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FrameHeader1btn) FrameActivity.this).btnActionHeaderLeft(v);
				}
			});
		}
		View right = findViewById(R.id.btn_header_right_0);
		if (right != null && this instanceof FrameHeader2btn) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FrameHeader2btn) FrameActivity.this).btnActionHeaderRight0(v);
				}
			});
		}
	}
}
