/*
 * Lets the user edit the nickname passed in under NAME, submits it to ZhiyueModel off the main
 * thread, and returns the accepted name to the calling activity. start() launches the screen for a
 * result, onCreate pre-fills the field, and the header's right button checks the text and runs
 * ChangeNameTask. The task's doInBackground packs the server outcome into a Result, and
 * onPostExecute hands it to a ChangeNameCallback on the UI thread. On success the callback tells
 * the application the user changed, sets OK_RESULT with the name under NAME, and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 修改昵称
 * 
 * 
 */
public class VipInfoRenameActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * Callers must compare against this value, not Activity.RESULT_OK, which is -1.
	 */
	public static final int OK_RESULT = 1;
	public static final String NAME = "name";

	AutoHideSoftInputEditView name;

	public static void start(Activity context, String name, int request_code) {
		Intent i = new Intent(context, VipInfoRenameActivity.class);
		i.putExtra(NAME, name);
		context.startActivityForResult(i, request_code);
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_rename);
		super.initSlidingMenu();
		name = (AutoHideSoftInputEditView) findViewById(R.id.text);
		String inputtext = getIntent().getStringExtra(NAME);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (StringUtils.isNotBlank(inputtext)) {
			name.setText(inputtext);
			// Puts the cursor after the last character, so for "abc" the selection index is 3.
			name.setSelection(inputtext.length());
		}
		// A tap on the empty body hides the keyboard; returning false leaves the touch to any
		// other handlers.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
				}
				return false;
			}
		});
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	public void btnActionHeaderRight0(View v) {
		final String nameStr = name.getText().toString();
		// Blank input only shows a notice, and no task is started.
		if (StringUtils.isBlank(nameStr)) {
			super.notice("字符不能为空");
		} else {
			final ZhiyueApplication app = (ZhiyueApplication) getApplication();
			new ChangeNameTask(app.getZhiyueModel(), nameStr).setCallback(new ChangeNameCallback() {
				@Override
				public void handle(String name, String message, Exception e) {
					// Outcomes are checked in order: exception first, then server message or
					// missing name, then success.
					if (e != null) {
						notice("修改昵称失败：" + e.getMessage());

					} else if (StringUtils.isNotBlank(message) || name == null) {
						notice("修改昵称失败：" + (message == null ? "" : message));
					} else {
						notice("修改昵称成功");
						app.onUserChanged();
						// This name is the callback parameter, which shadows the field and carries
						// back the text that was submitted.
						if (StringUtils.isNotBlank(name)) {
							Intent i = new Intent();
							i.putExtra(NAME, name);
							setResult(OK_RESULT, i);
							finish();
						}
					}

				}
			}).execute();

		}

	}

	public static interface ChangeNameCallback {
		public void handle(String name, String message, Exception e);
	}

	/**
	 * Holds one outcome per run: name on success, message on a server refusal, or e when the call
	 * threw.
	 */
	class Result {
		String name;
		String message;
		Exception e;
	}

	private class ChangeNameTask extends AsyncTask<Void, Void, Result> {
		ChangeNameCallback callback;
		private ZhiyueModel zhiyueModel;
		private String name;

		public ChangeNameTask(ZhiyueModel zhiyueModel, String name) {
			this.zhiyueModel = zhiyueModel;
			this.name = name;
		}

		public ChangeNameTask setCallback(ChangeNameCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				ResultMessage resultMessage = zhiyueModel.updateUserName(name);

				// A result code of 0 counts as success; any other code keeps the server's message
				// instead.
				if (resultMessage.getResult() == 0) {
					result.name = name;
				} else {
					result.message = resultMessage.getMessage();
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The callback is skipped when none was set or the task was cancelled.
			if (callback != null && !isCancelled()) {
				callback.handle(result.name, result.message, result.e);
			}
		}
	}
}
