/*
 * Runs the forgot-password flow on the step machinery inherited from VipStepsActivity. It uses
 * three step views, for phone number, verification code and new password, each paired with a
 * button wired to the base class's send-SMS, check-code and reset-password listeners. onCreate
 * fills those arrays, the shared task and the data map, then hides the agreement, sets the header
 * and calls goNextStep.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

public class VipForgetPasswordActivity extends VipStepsActivity implements
		FrameActivity.FrameHeader1btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field already holds 2 while the base class's
		// onCreate runs.
		smsType = 2;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();

		// 每一步对应的view
		stepViewIds = new int[3];
		stepViewIds[0] = R.id.vip_register_manager_phone;
		stepViewIds[1] = R.id.vip_register_manager_verify;
		stepViewIds[2] = R.id.vip_reset_password_manager;

		// 每一步的button
		stepButtonIds = new int[3];
		stepButtonIds[0] = R.id.btn_send_verify;
		findViewById(stepButtonIds[0])
				.setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_check_code;
		findViewById(stepButtonIds[1])
				.setOnClickListener(checkVerifyCodeListener);
		stepButtonIds[2] = R.id.btn_finish;
		findViewById(stepButtonIds[2])
				.setOnClickListener(resetPasswordListener);

		// Places currentStep one before index 0 of stepViewIds when goNextStep is called below.
		currentStep = -1;
		showAgreement(false);
		((TextView) findViewById(R.id.vip_phone_num_notice))
				.setText(R.string.vip_phone_num_code_notice);
		super.initHeader1Btn(R.string.forget_password, 0);
		super.initSlidingMenu();
		goNextStep();
		setViewHideSoftInput();
	}
}
