/*
 * Hosts the social and account login screen and hands its logic to VipLoginActivityController.
 * onCreate inflates the layout and closes the screen if the controller's onCreate returns false.
 * Activity results are forwarded to the controller, and finish lets the controller set the result
 * code before a fade transition and the real finish.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 社交账号和vip账号登陆界面。
 * 
 * 
 * 
 */
public class VipLoginActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	VipLoginActivityController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_login);
		controller = new VipLoginActivityController(getActivity());
		
		// No input arguments are passed; the controller reads everything from the inflated layout.
		if(!controller.onCreate(savedInstanceState, null)) {
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Must run before super.finish so that the controller's setResult reaches the caller.
		controller.finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.finish();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	public static void start(Context context) {
		context.startActivity(buildIntent(context));
	}

	public static void startForResult(Activity context, int requestCode) {
		context.startActivityForResult(buildIntent(context), requestCode);
	}

	private static Intent buildIntent(Context context) {
		Intent intent = new Intent(context, VipLoginActivity.class);
		return intent;
	}

}
