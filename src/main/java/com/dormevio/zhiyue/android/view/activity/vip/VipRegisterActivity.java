/*
 * Final step of a three-step phone registration built on VipStepsActivity: phone entry, code
 * check, then account details. onCreate wires the step views and buttons, then calls goNextStep.
 * The detail button checks the username and passwords and calls memberCreate with the phone and
 * code stored in contextDatas, plus an optional avatar path. The avatar flow is a picture dialog
 * (request codes 1 and 2), a 60x60 crop (request 3), and then an upload whose relative path is
 * added to the avatar list read at submit.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UploadAvatarTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VipRegisterActivity extends VipStepsActivity implements
		FrameActivity.FrameHeader1btn {

	/**
	 * Each tap replaces the avatar list, dropping any earlier upload, and opens the picture dialog
	 * that returns request codes 1 and 2.
	 */
	View.OnClickListener changeAvatarLister = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			avatar = new ArrayList<ImageDraftImpl>(0);
			pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(), 1, 2);
			PictureDialogBuilder builder = new PictureDialogBuilder(getActivity(), pictureDialogController);
			builder.show(false, 1, avatar);
		}
	};

	View.OnClickListener createDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both error labels are hidden first, so a message from an earlier attempt never
			// remains after the input is fixed.
			findViewById(R.id.text_newu_password_hint)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.username_error_msg).setVisibility(View.INVISIBLE);

			// 数据
			String username, password, password_confirm;

			username = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_name)).getText()
					.toString();
			if (StringUtils.isBlank(username)) {
				((TextView) findViewById(R.id.username_error_msg))
						.setText(R.string.hint_error_username);
				findViewById(R.id.username_error_msg).setVisibility(View.VISIBLE);
				return;
			}

			password = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password))
					.getText().toString();
			password_confirm = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password_confirm))
					.getText().toString();
			if (StringUtils.isBlank(password)) {
				((TextView) findViewById(R.id.text_newu_password_hint))
						.setText(R.string.error_password_null);
				findViewById(R.id.text_newu_password_hint)
						.setVisibility(View.VISIBLE);
				return;
			}

			// Reached only with a non-blank password, so a blank confirmation fails here as a
			// mismatch.
			if (!password.equals(password_confirm)) {
				((TextView) findViewById(R.id.text_newu_password_hint))
						.setText(R.string.error_password_not_same);
				findViewById(R.id.text_newu_password_hint)
						.setVisibility(View.VISIBLE);
				return;
			}
			// 任务处理
			findViewById(stepButtonIds[currentStep]).setClickable(false);

			// Stays empty if the avatar was never tapped (avatar is null) or no upload succeeded
			// after the last tap.
			String avatarPath = "";
			if (avatar != null && avatar.size() > 0 && avatar.get(0) != null) {
				avatarPath = avatar.get(0).getPath();
			}
			task.memberCreate(contextDatas.get("PHONE_NUM"), username,
					password, contextDatas.get("VERIFY_CODE"), avatarPath, application.isNav(), application.isFixNav(),
					new MemberAsyncTask.Callback() {
						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception e, ActionMessage message) {
						}

						@Override
						public void handle(Exception e,
								AppStartup result) {

							// Success needs all three: no exception, a non-null result and result
							// code 0.
							if (e == null && result != null
									&& result.getResult() == 0) {

								// 改变数据
								application.onUserChanged();

								// 跳转
								getActivity().setResult(Activity.RESULT_OK);
								finish();

							} else {

								// 获得msg
								String msg = null;
								// The server's message is preferred; a null result or blank
								// message falls back to the generic unknown-error text.
								if (result != null
										&& StringUtils.isNotBlank(result
												.getMessage()))
									msg = result.getMessage();
								else
									msg = getString(R.string.error_unknown);

								// 消息
								findViewById(stepButtonIds[currentStep])
										.setClickable(true);
								notice(msg);
							}
						}
					});
		}
	};

	PictureDialogController pictureDialogController;
	ArrayList<ImageDraftImpl> avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// ui init
		smsType = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());

		// 数据
		contextDatas = new TreeMap<String, String>();
		// 步骤
		stepViewIds = new int[3];
		stepViewIds[0] = R.id.vip_register_manager_phone;
		stepViewIds[1] = R.id.vip_register_manager_verify;
		stepViewIds[2] = R.id.vip_register_manager_detail;
		// button
		stepButtonIds = new int[3];
		stepButtonIds[0] = R.id.btn_send_verify;
		findViewById(stepButtonIds[0]).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_check_code;
		findViewById(stepButtonIds[1]).setOnClickListener(checkVerifyCodeListener);
		stepButtonIds[2] = R.id.btn_create_detail;
		findViewById(stepButtonIds[2]).setOnClickListener(createDetailListener);
		// 头像
		currentStep = -1;
		findViewById(R.id.avatar_image).setOnClickListener(changeAvatarLister);

		// 头筐
		initHeader1Btn(R.string.register, 0);

		// slide init
		super.initSlidingMenu();

		// 协议
		showAgreement(true);

		goNextStep();

		// auto hide
		setViewHideSoftInput();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// These codes match the ones given to PictureDialogController.
			case 1:
			case 2:
				List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
				if (images != null) {
					for (ImageDraftImpl image : images) {
						if (image != null) {
							// Each selected image is sent to a 60x60 crop whose result returns as
							// request code 3.
							ImageCrop.cropImageUri(this, Uri.fromFile(new File(image.getPath())), 60, 60, 3);
						} else {
							notice("选择图片失败");
						}
					}
				}
				// Returning here skips the crop-failure notice at the end of the method.
				return;
			case 3:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The cropped bitmap arrives in the "data" extra.
						Bitmap photo = extras.getParcelable("data");
						UploadAvatarTask uploadAvatarTask = new UploadAvatarTask(application.getZhiyueModel(),
								photo, application.getSystemManager().getAppImageDir());
						uploadAvatarTask.setCallback(new UploadAvatarTask.UploadAvatarCallback() {

							@Override
							public void handle(Bitmap photo, String newRelativeImagePath, String errMsg, Exception e) {
								if (e != null) {
									notice("上传图片失败：" + e.getMessage());
								} else if (StringUtils.isNotBlank(errMsg)) {
									notice("上传图片失败：" + errMsg);
								} else {
									ImageView imageView = (ImageView) findViewById(R.id.avatar_image);
									imageView.setImageBitmap(photo);
									// Appends to the list reset by the last avatar tap, so at
									// submit index 0 holds the first upload after that tap.
									avatar.add(new ImageDraftImpl(newRelativeImagePath, true));
									notice("上传图片成功");
								}
							}
						});
						uploadAvatarTask.execute();
						return;
					}
				}
				break;
		}
		// Reached for code 3 with no data or extras, and for any other request code.
		notice("截取图片失败");
	}


}
