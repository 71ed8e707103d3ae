/*
 * Lets the user edit their profile description, submit it to the server and keep an unsent draft
 * for each user. startForResult passes the current description, which onCreate shows and keeps in
 * inputDesc as the baseline. The OK button compares the editor text with that baseline and submits
 * it through UserDescCommiter, whose callback toggles commiting and, on code 0, sets editSuccess
 * and closes. finish() reports EDIT_SUCCESS or EDIT_FAILED and, when the text differs or a submit
 * is running, asks whether to keep a draft, which finish(boolean) stores or clears in UserSettings
 * before closing.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.UserDescCommiter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

public class VipDescEditActivity extends FrameActivityBase {
	public static final int EDIT_SUCCESS = 1;
	public static final int EDIT_FAILED = 2;
	
	/**
	 * Description the screen opened with, or the submitted text after a successful submit;
	 * finish() treats the editor as unchanged only when its text equals this value.
	 */
	private String inputDesc;
	
	/**
	 * Set only when the server accepts a submit with code 0; it decides the result code that
	 * finish() sets.
	 */
	private boolean editSuccess = false;
	/**
	 * True from onBeginCommit until the commit callback's handle runs; while it is set, OK refuses
	 * a second submit and closing always asks about the draft.
	 */
	private boolean commiting = false;
	
	private static final String DESC = "desc";
	
	/**
	 * A blank description adds no extra, so getDesc then returns null and onCreate leaves the
	 * editor text as the layout defines it.
	 */
	public static void startForResult(Activity activity, String desc, int request) {		
		Intent intent = new Intent(activity, VipDescEditActivity.class);
		if(StringUtils.isNotBlank(desc)) {
			intent.putExtra(DESC, desc);
		}
		activity.startActivityForResult(intent, request);
	}
	
	public static String getDesc(Intent intent) {
		return intent.getStringExtra(DESC);
	}
	
	/**
	 * Save keeps the current editor text as the stored draft and Discard clears it; both then
	 * close through finish(boolean). Dismissing the dialog without a choice leaves the screen
	 * open.
	 */
	private void noticeOnExist() {
		final CharSequence[] items = {"保存", "放弃"};
		
		new AlertDialog.Builder(getActivity())
			.setTitle("是否保存本次修改")
			.setItems(items, new DialogInterface.OnClickListener() {
								
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						finish(true);
						dialog.dismiss();
						break;
					case 1:
						finish(false);
						dialog.dismiss();
						break;
					}
				}
			}).show();
	}
	
	/**
	 * Drafts are keyed by the logged-in user's id, so each account keeps its own; storing the
	 * empty string is how a draft is cleared.
	 */
	private void storeUserDesc(String desc) {
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		String userId = application.getZhiyueModel().getUser().getId();
		UserSettings userSettings = application.getUserSettings();
		userSettings.setUserDesc(userId, desc);
	}
	
	private String getStoredUserDesc() {
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		String userId = application.getZhiyueModel().getUser().getId();
		UserSettings userSettings = application.getUserSettings();
		return userSettings.getUserDesc(userId);
	}
	
	/**
	 * The result is set before deciding whether to close, so the dialog path, which ends in
	 * finish(boolean) and never sets a result itself, still reports the value chosen here. Both
	 * the close button and a successful submit come through this method.
	 */
	@Override
	public void finish() {
		setResult(editSuccess ? EDIT_SUCCESS : EDIT_FAILED);
		
		AutoHideSoftInputEditView editDesc = 
				(AutoHideSoftInputEditView)findViewById(R.id.desc);
		String desc = editDesc.getText().toString();
		// Example: opened with "abc" and edited to "abcd", the texts differ, so the
		// save-or-discard dialog appears instead of the screen closing.
		if(commiting || !StringUtils.equals(desc, inputDesc)) {
			noticeOnExist();
		} else {
			super.finish();
		}
	}
		
	/**
	 * Calls super.finish directly to bypass the change check in finish(), which would otherwise
	 * show the dialog again.
	 */
	private void finish(boolean store) {
		if(store) {
			AutoHideSoftInputEditView editDesc = 
					(AutoHideSoftInputEditView)findViewById(R.id.desc);
			String desc = editDesc.getText().toString();
			storeUserDesc(desc);
		} else {
			storeUserDesc("");
		}
		
		super.finish();
	}
	
	/**
	 * Yes replaces the editor text with the stored draft; No clears the draft, so onCreate finds
	 * it blank and does not ask on a later visit.
	 */
	private void noticeLoadStoredDesc() {
		final CharSequence[] items = {"是", "否"};
		
		new AlertDialog.Builder(getActivity())
			.setTitle("继续上次修改？")
			.setItems(items, new DialogInterface.OnClickListener() {
								
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						AutoHideSoftInputEditView editDesc = 
								(AutoHideSoftInputEditView)findViewById(R.id.desc);
						
						editDesc.setText(getStoredUserDesc());
						break;
					case 1:
						storeUserDesc("");
						break;
					}
					
					dialog.dismiss();
				}
			}).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_desc);
		super.initSlidingMenu();
		
		inputDesc = getDesc(getIntent());
		if(StringUtils.isNotBlank(inputDesc)) {
			AutoHideSoftInputEditView editDesc = (AutoHideSoftInputEditView)findViewById(R.id.desc);
			editDesc.setText(inputDesc);
		}
		
		String storedDesc = getStoredUserDesc();
		// The draft question is asked only when both a stored draft and a non-blank incoming
		// description exist.
		if(StringUtils.isNotBlank(storedDesc) && StringUtils.isNotBlank(inputDesc)) {
			// Posting to a Handler with a 100 ms delay shows the dialog after onCreate has
			// returned rather than while the activity is still being created.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					noticeLoadStoredDesc();
				}
			}, 100);
		}
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				if(commiting) {
					Notice.notice(getActivity(), "正在提交，请稍候");					
				} else {
					AutoHideSoftInputEditView edit_desc = (AutoHideSoftInputEditView)findViewById(R.id.desc);
					final String desc = edit_desc.getText().toString();
					// Unchanged text is refused here, so no request is sent.
					if(StringUtils.equals(desc, inputDesc)) {
						Notice.notice(getActivity(), "未发生修改");
					} else {						
						new UserDescCommiter(zhiyueModel, desc).setCallback(new UserDescCommiter.Callback() {
											
							@Override
							public void onBeginCommit() {
								commiting = true;
							}							
							
							@Override
							public void handle(Exception e, ActionMessage result) {
								// Cleared on every outcome so that a failed submit can be retried
								// with OK.
								commiting = false;
								if(e != null) {
									if(StringUtils.isNotBlank(e.getMessage())) {
										Notice.notice(getActivity(), "修改失败:" +  e.getMessage());
									} else {
										Notice.notice(getActivity(), "修改失败:");
									}
								} else {
									if(result.getCode() == 0) {
										// A successful submit discards any stored draft; inputDesc
										// then takes the sent text so that the finish() call below
										// sees no change and closes with EDIT_SUCCESS instead of
										// prompting.
										storeUserDesc("");
										
										editSuccess = true;
										inputDesc = desc;
										Notice.notice(getActivity(), "修改成功");
										finish();
									} else {
										Notice.notice(getActivity(), "修改失败：" + result.getMessage());
									}
								}
							}
						}).execute();
					}
				}
			}
		});
		
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touching the body hides the keyboard; returning false leaves the touch
					// unconsumed, so the view's own touch handling still runs.
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				
				return false;
			}
		});
	}	
}
