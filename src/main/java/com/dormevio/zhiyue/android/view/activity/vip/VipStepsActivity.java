package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.Map;

/**
 * The phone-number steps of layout vip_steps, one step shown at a time: the phone gets an SMS code
 * (of kind smsType, which the subclass sets before onCreate), the code is checked, then the last
 * step: a new password that resets the phone's (resetPasswordListener) or binds the phone to the
 * user (newPasswordListener). The subclass gives the steps' views and buttons.
 */
public class VipStepsActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	int smsType;
	ZhiyueApplication application;
	MemberAsyncTask task;
	Map<String, String> contextDatas;
	int[] stepViewIds;
	int[] stepButtonIds;
	/**
	 * This indexes both stepViewIds and stepButtonIds, starting at 0, so the subclass must give
	 * one view and one button per step in the same order.
	 */
	int currentStep;

	View.OnClickListener sendSmsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String phone = text(R.id.input_phone_num);
			// After trimming, the number must be 11 digits that start with 1. For example,
			// "13800000000" passes, while "+8613800000000" and "1380000000" do not.
			if (!phone.matches("1\\d{10}")) {
				notice(R.string.error_phone_num);
				return;
			}
			task.memberSendSms(smsType, phone, new StepCallback() {
				@Override
				void onSuccess() {
					// The phone is kept only once the server has sent the code. The later steps
					// send this number, not what the field then holds.
					contextDatas.put("PHONE_NUM", phone);
					notice("验证码已发送");
					goNextStep();
				}
			});
		}
	};

	View.OnClickListener checkVerifyCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String code = text(R.id.input_verify_code);
			if (StringUtils.isBlank(code)) {
				notice(R.string.error_verify_code_null);
				return;
			}
			task.memberVerify(contextDatas.get("PHONE_NUM"), code, new StepCallback() {
				@Override
				void onSuccess() {
					// The code is kept because the last step sends it again along with the
					// password.
					contextDatas.put("VERIFY_CODE", code);
					goNextStep();
				}
			});
		}
	};

	View.OnClickListener resetPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String password = newPassword();
			if (password != null) {
				task.memberSetPwd(contextDatas.get("PHONE_NUM"), contextDatas.get("VERIFY_CODE"), password,
						new StepCallback() {
							@Override
							void onSuccess() {
								notice("密码已重设");
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
			}
		}
	};

	View.OnClickListener newPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String password = newPassword();
			if (password != null) {
				// When no user is loaded, the bind is sent with a null name.
				String name = application.getZhiyueModel().getUser() == null ? null : application.getZhiyueModel()
						.getUser().getName();
				task.memberBind(contextDatas.get("PHONE_NUM"), name, password, contextDatas.get("VERIFY_CODE"),
						application.isNav(), application.isFixNav(), new StepCallback() {
							@Override
							void onSuccess() {
								// The user changes first, so the app reloads the user the phone is
								// now bound to before the screen closes.
								application.onUserChanged();
								notice("绑定成功");
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
			}
		}
	};

	/**
	 * The new password when it is given twice alike; else null, with a notice.
	 */
	String newPassword() {
		String password = text(R.id.input_new_password);
		if (StringUtils.isBlank(password)) {
			notice(R.string.error_password_null);
			return null;
		}
		if (!password.equals(text(R.id.input_new_password_confirm))) {
			notice(R.string.error_password_not_same);
			return null;
		}
		return password;
	}

	String text(int id) {
		// The text is trimmed, so a field of only spaces counts as blank and spaces around a
		// password are dropped.
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * A step's request: its button is off meanwhile; the server's refusal is shown.
	 */
	abstract class StepCallback implements MemberAsyncTask.Callback {
		abstract void onSuccess();

		@Override
		public void onBegin() {
			// This turns off the button of the step that made the request. handle turns the same
			// index back on before onSuccess, because onSuccess may move currentStep on.
			findViewById(stepButtonIds[currentStep]).setClickable(false);
		}

		@Override
		public void handle(Exception e, ActionMessage message) {
			findViewById(stepButtonIds[currentStep]).setClickable(true);
			// Success needs no exception, a message and code 0. Anything else shows the server's
			// text, or a generic error when there is none.
			if (e == null && message != null && message.getCode() == 0) {
				onSuccess();
			} else {
				notice(message != null && StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
						: getString(R.string.error_unknown));
			}
		}

		/**
		 * These steps get no startup, so this is left empty.
		 */
		@Override
		public void handle(Exception e, AppStartup appStartup) {
		}
	}

	/**
	 * Shows the next step and hides the others.
	 */
	void goNextStep() {
		// The caller must not call this on the last step. currentStep would pass the arrays' end,
		// every step would be hidden, and the next button lookup would throw.
		currentStep++;
		for (int i = 0; i < stepViewIds.length; i++) {
			findViewById(stepViewIds[i]).setVisibility(i == currentStep ? View.VISIBLE : View.GONE);
		}
	}

	void showAgreement(boolean show) {
		findViewById(R.id.vip_agreement).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * A touch outside the inputs hides the keyboard.
	 */
	void setViewHideSoftInput() {
		findViewById(R.id.vip_steps_body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
				}
				// Returning false lets the touch go on to the view beneath, so the inputs still
				// get focus.
				return false;
			}
		});
	}

	/**
	 * The header's title; a left button image id of 0 keeps the button as it is.
	 */
	void initHeader1Btn(int titleResId, int leftBtnImgResId) {
		new TitleSetter(this).setHeaderTitle(titleResId);
		// Only a positive id changes the button's background.
		if (leftBtnImgResId > 0) {
			findViewById(R.id.btn_header_left).setBackgroundResource(leftBtnImgResId);
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}
}
