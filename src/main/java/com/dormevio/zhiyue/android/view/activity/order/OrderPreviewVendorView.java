/*
 * Fills the vendor block of an order preview with the owner's name, nickname, phone and address,
 * and wires the message and call buttons. The message button needs a logged-in, non-anonymous
 * user. Otherwise it offers a login screen started for result under requestCodeLoginForChatting.
 * The host activity must forward its results to onActivityResult, which opens the chat once login
 * succeeds. initView must run first, because doChatting reads the ownerId and ownerNickName it
 * stores.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderPreviewVendorView {

	Activity activity;
	boolean canMessage;
	boolean canCall;
	
	int requestCodeLoginForChatting;
	
	String ownerId;
	String ownerNickName;
	
	public OrderPreviewVendorView(Activity activity, boolean canMessage, boolean canCall, int requestCodeLoginForChatting) {
		this.activity = activity;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
	}

	public void initView(String ownerId, String ownerName, String ownerNickName, final String ownerPhone, String ownerAddress, String ownerMemo) {
		this.ownerId = ownerId;
		this.ownerNickName = ownerNickName;
		
		((TextView) activity.findViewById(R.id.text_owner_name)).setText(ownerName);
		((TextView) activity.findViewById(R.id.text_owner_nick_name)).setText(String.format(activity.getString(R.string.order_nick_name), ownerNickName));
		((Button) activity.findViewById(R.id.btn_call)).setText(String.format(activity.getString(R.string.order_phone), ownerPhone));
		((TextView) activity.findViewById(R.id.text_owner_address)).setText(ownerAddress);
		
		//没有填写地址的话隐藏掉地址一行
		if (StringUtils.isBlank(ownerAddress)) {
			activity.findViewById(R.id.lay_owner_address).setVisibility(View.GONE);
		}
		else {
			activity.findViewById(R.id.lay_owner_address).setVisibility(View.VISIBLE);
		}

		// Messaging is wired only when it is allowed and there is an owner id to chat with.
		if (canMessage && StringUtils.isNotBlank(ownerId)) {
			activity.findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
					// Anonymous or missing users get a confirm dialog. Confirming starts login for
					// result, and the chat resumes in onActivityResult.
					if (user == null || user.isAnonymous()) {
						CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login), new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View v) {
								VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
							}

						});
					} else {
						doChatting();
					}
				}
				
			});
		}
		else {
			// The button stays visible, but this branch attaches no listener and marks it
			// non-clickable.
			activity.findViewById(R.id.btn_send_message).setClickable(false);
		}
		
		// There are three cases: a phone number that may be called is dialled on tap; a number
		// that may not be called is still shown on the button text but is not clickable; no number
		// hides the button with INVISIBLE, so it keeps its layout space.
		if (canCall && StringUtils.isNotBlank(ownerPhone)) {
			
			activity.findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_call).setClickable(true);
			activity.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewUtils.startTelephone(activity, "tel:" + ownerPhone);
				}
				
			});
		}
		else if (StringUtils.isNotBlank(ownerPhone)) {
			activity.findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_call).setClickable(false);
		}
		else {
			activity.findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward all of its results here.
		if (requestCode == requestCodeLoginForChatting) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN)
				doChatting();
		}
	}

	private void doChatting() {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity.getApplication();
		String selfUid = zhiyueApplication.getZhiyueModel().getUser().getId();
		// Messaging yourself is refused with a notice instead of opening a chat.
		if (StringUtils.equals(selfUid, ownerId)) {
			Notice.notice(activity, R.string.error_dont_send_to_self);
		} else {
			// A chat opens only if both the owner id and the nickname are present; otherwise
			// nothing happens.
			if (!StringUtils.isBlank(ownerId) && !StringUtils.isBlank(ownerNickName)) {
				ChattingActivityFactory.startChatting(activity, ownerNickName, ownerId);
			}
		}
	}
}
