/*
 * Drives the account-centre screen. onCreate wires the back button, then either sends a guest to
 * the login screen under REQUEST_LOGIN or calls show. show wires the entries, builds the reply bar
 * and the VipMessageCenterController over the two lists, and selects my messages. The login result
 * either calls show or finishes the activity, and a description edit or a resume redraws the user
 * header. Replies read the article, comment and text from the shared CommentReservedView, which a
 * row's reply button fills.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.VipInfoFollowsActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/**
 * The account centre on vip_profile: the current user's avatar, name and description; entries to
 * edit the profile and the description, to the user's follows and to the user's own page; and the
 * message centre's two lists, my messages and the comments to me, whose comments are answered
 * through the reply bar. A notice opens the list of its kind. A guest is sent to log in first, and
 * the centre closes when the guest comes back without logging in.
 */
public class VipCenterActivityController extends ActivityController {
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_DESC = 2;
	/**
	 * Type keys for VipMessageCenterController.setType. MESSAGES selects my messages; COMMENTS
	 * selects comments to me and is also chosen for comment-reply notices in onResume.
	 */
	static final String MESSAGES = "-1";
	static final String COMMENTS = "3";

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	CommentReservedView commentReservedView;
	VipMessageCenterController messageCenterController;
	/**
	 * Set at the end of onCreate whether or not the user is logged in; isCreated reports it.
	 */
	boolean created;

	public VipCenterActivityController(Activity activity) {
		super(activity, null);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		if (isNeedSlideMenu()) {
			new MenuSetter(getActivity()).initSlidingMenu();
		}
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// A guest gets no show here. The centre stays unwired until the login result comes back in
		// onActivityResult.
		if (zhiyueModel.isUserAnonymous()) {
			VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN);
		} else {
			show();
		}
		created = true;
		return true;
	}

	/**
	 * Wires the centre for the logged-in user and shows my messages.
	 */
	void show() {
		findViewById(R.id.vip_edit_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipInfoActivityV2.start(getActivity());
			}
		});
		findViewById(R.id.vip_edit_desc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current description in. Only a result of EDIT_SUCCESS under
				// REQUEST_DESC redraws the header.
				VipDescEditActivity.startForResult(getActivity(), zhiyueModel.getUser().getDesc(), REQUEST_DESC);
			}
		});
		findViewById(R.id.vip_follows).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipInfoFollowsActivityFactory.start(getActivity(),
						new VipInfoFollowsActivity.Meta("我的关注", zhiyueModel.getUserId()));
			}
		});
		findViewById(R.id.vip_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the user at tap time, so a profile changed since show is used.
				User user = zhiyueModel.getUser();
				UserInfoActivityFactory.start(getActivity(), user.getId(), user.getAvatar(), user.getName(), false);
			}
		});
		// One reply bar is shared by the message controller, which opens it for a comment, and by
		// reply, which reads and clears it.
		commentReservedView = new CommentReservedView(
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), findViewById(R.id.vip_reply));
		findViewById(R.id.vip_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		// Created only here, so messageCenterController stays null until a logged-in show;
		// onResume relies on that null to skip its work.
		messageCenterController = new VipMessageCenterController(application, getActivity(),
				zhiyueModel.getUserId(), (LoadMoreListView) findViewById(R.id.vip_message_list),
				(LoadMoreListView) findViewById(R.id.vip_comment_list), commentReservedView,
				(ProgressBar) findViewById(R.id.header_progress));
		findViewById(R.id.vip_tab_messages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageCenterController.setType(MESSAGES);
			}
		});
		findViewById(R.id.vip_tab_comments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageCenterController.setType(COMMENTS);
			}
		});
		// Selects my messages before the header is drawn, so every show starts on that tab.
		messageCenterController.setType(MESSAGES);
		showUser();
	}

	void showUser() {
		User user = zhiyueModel.getUser();
		((TextView) findViewById(R.id.vip_name)).setText(user.getName());
		((TextView) findViewById(R.id.vip_desc)).setText(user.getDesc());
		ImageView avatar = (ImageView) findViewById(R.id.vip_avatar);
		// A blank avatar URL skips the fetch and leaves whatever the view already held.
		if (StringUtils.isNotBlank(user.getAvatar())) {
			application.createScopedImageFetcher().loadImage(user.getAvatar(), 0, 0, avatar);
		}
	}

	/**
	 * Sends the reply bar's text as the answer to its comment.
	 */
	void reply() {
		// Values are read on the main thread before the task starts, so typing during the request
		// does not change what is sent.
		final String articleId = commentReservedView.getArticleId();
		final String commentId = commentReservedView.getCommentId();
		final String text = commentReservedView.getText();
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.replyComment(articleId, commentId, text);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				// Success is a non-null message with code 0, and only then is the bar cleared.
				// Otherwise the server's message is shown, or a stock failure text when the call
				// threw or the message is blank.
				if (message != null && message.getCode() == 0) {
					notice("回复成功");
					commentReservedView.clear();
				} else {
					notice(message == null || StringUtils.isBlank(message.getMessage()) ? "回复失败"
							: message.getMessage());
				}
			}
		}.execute();
	}

	@Override
	public void onResume(Object inputArgs, boolean fromCache) {
		// Before show has run, as for a guest still logging in, there is no header or list to
		// refresh.
		if (messageCenterController == null) {
			return;
		}
		showUser();
		VipCenterActivity.Meta meta = (VipCenterActivity.Meta) inputArgs;
		if (meta != null && meta.hasNotice) {
			// A notice of type SYSTEM_COMMENT_REPLY, compared by ordinal, opens comments to me,
			// and any other notice type opens my messages. Without a notice the current tab stays.
			messageCenterController.setType(meta.type == NoticeType.SYSTEM_COMMENT_REPLY.ordinal() ? COMMENTS
					: MESSAGES);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN) {
			// show runs only when the login screen reports RESULT_CODE_LOGIN and the model no
			// longer holds a guest. Any other result, or a user still anonymous, closes the
			// centre.
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN && !zhiyueModel.isUserAnonymous()) {
				show();
			} else {
				getActivity().finish();
			}
		} else if (requestCode == REQUEST_DESC && resultCode == VipDescEditActivity.EDIT_SUCCESS) {
			showUser();
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public boolean isCreated() {
		return created;
	}
}
