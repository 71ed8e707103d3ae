/*
 * Runs the inherited step flow to bind a phone number: send a verify code to the phone, check the
 * code, then set a password.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

public class VipBindPhoneActivity extends VipStepsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the superclass's
		// onCreate runs.
		smsType = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<>();

		// Step views and step buttons are parallel arrays: index i holds the panel and the button
		// for step i.
		stepViewIds = new int[3];
		stepViewIds[0] = R.id.vip_register_manager_phone;
		stepViewIds[1] = R.id.vip_register_manager_verify;
		stepViewIds[2] = R.id.vip_reset_password_manager;

		stepButtonIds = new int[3];
		stepButtonIds[0] = R.id.btn_send_verify;
		findViewById(stepButtonIds[0]).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_check_code;
		findViewById(stepButtonIds[1]).setOnClickListener(checkVerifyCodeListener);
		stepButtonIds[2] = R.id.btn_finish;
		findViewById(stepButtonIds[2]).setOnClickListener(newPasswordListener);
		// Starts before the first step; the goNextStep call below moves on from here.
		currentStep = -1;
		super.initHeader1Btn(R.string.vip_bind_phone_num, 0);
		super.initSlidingMenu();
		showAgreement(true);
		goNextStep();
		setViewHideSoftInput();
	}

}
