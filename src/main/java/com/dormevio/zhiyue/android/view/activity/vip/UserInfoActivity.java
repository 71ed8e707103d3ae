/*
 * Shows a user's profile: avatar, name, and links to the user's liked articles, comments and
 * discussion posts. These are filled first from the intent's extras and then refreshed by a
 * background load of the user. The load also fills the description, reveals the send and block
 * buttons to signed-in viewers and records whether the user is blocked. setBlocked themes the
 * buttons and binds their clicks for one block state; after a successful block or unblock it calls
 * itself with the new state. finish reports a result when the block state differs from the loaded
 * one.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;

public class UserInfoActivity extends FrameActivityBase {

	/**
	 * Result code set in finish when the block state changed during this visit.
	 */
	public static final int MODIFIED_BLOCK_STAT = 1;

	/**
	 * oldBlockedStat holds the state as loaded, and newBlockedStat follows every setBlocked call.
	 * Both start false, so before a successful load no result is set.
	 */
	private boolean oldBlockedStat, newBlockedStat;

	@Override
	public void finish() {
		// Example: the user is loaded unblocked, then blocked and unblocked again. Both fields end
		// false, so no result is set.
		if (oldBlockedStat != newBlockedStat) {
			setResult(MODIFIED_BLOCK_STAT);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		initSlidingMenu();
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		final String userId = UserInfoActivityFactory.getUserId(getIntent());

		Button sendView = (Button) findViewById(R.id.send);
		Button forbidView = (Button) findViewById(R.id.forbid);
		// Hidden until the load succeeds, and they stay hidden for anonymous viewers.
		sendView.setVisibility(View.GONE);
		forbidView.setVisibility(View.GONE);

		// The loader's callback compares the loaded avatar and name with the intent extras, not
		// with what the views show.
		loadUserInfo(zhiyueModel, userId);

		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), application.getCurMainActivity());
				// CLEAR_TOP together with SINGLE_TOP returns to an existing main activity in the
				// task and removes the activities above it, instead of stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

		String avatar = UserInfoActivityFactory.getAvatar(getIntent());
		String userName = UserInfoActivityFactory.getUserName(getIntent());
		setUserInfo(userId, avatar, userName);

		ScrollShowBackgroundController ctl = new ScrollShowBackgroundController(findViewById(R.id.body),
				findViewById(R.id.user_info_scroll_img), findViewById(R.id.user_background),
				findViewById(R.id.user_intro));
		// The screen width in pixels is passed to the controller built over the body, scroll
		// image, background and intro views.
		ctl.start(application.getSystemManager().getDisplayMetrics().widthPixels);
	}

	/**
	 * Can run twice: once from the intent extras, and again after the load if the avatar or name
	 * changed. Each run rebinds the link listeners with the name it is given.
	 */
	private void setUserInfo(final String userId, String avatar, final String userName) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// A new scoped image fetcher is created on each call.
		final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		final ImageView avatarView = (ImageView) findViewById(R.id.user_avatar);
		if (StringUtils.isNotBlank(avatar)) {
			avatarView.setVisibility(View.VISIBLE);
			// The same pixel size is used for both width and height, so the request is square.
			int picHeight = application.getSystemManager().getDimensionPixelSize(R.dimen.center_user_avatar_size);
			imageFetcher.loadImage(avatar, picHeight, picHeight, avatarView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap != null) {
						// If cropping yields a bitmap, the original is no longer displayed and is
						// recycled. If it yields null, the original is shown uncropped.
						Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
						if (framedPhoto != null) {
							avatarView.setImageBitmap(framedPhoto);
							bitmap.recycle();
						} else {
							avatarView.setImageBitmap(bitmap);
						}
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space in the layout.
			avatarView.setVisibility(View.INVISIBLE);
		}
		TextView userNameView = (TextView) findViewById(R.id.user_name);
		// With a blank name, the like, comments and discussion links get no listeners, because
		// their titles are built from the name.
		if (StringUtils.isNotBlank(userName)) {
			userNameView.setText(userName);

			findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = userName + "喜欢的文章";
					// The liked-data type selects the feed; the fourth argument is null and the
					// viewed user's id goes last.
					new Reloader(getActivity()).load(application.getDefaultShowType(), title,
							IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE, null,
							ClipMeta.SubType.NO_SUB.ordinal(), false, false, true, null, userId);
				}
			});

			findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = userName + "的评论";
					VipMessageActivity.start(getActivity(), PersonalAdapter.Type.user_comment, title, userId);
				}
			});

			View discuss = findViewById(R.id.discuss);
			discuss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = userName + "的讨论区发言";
					CommunityActivityFactory.start(getActivity(), title, true, false, true, userId,
							ContribProvider.ContribType.CONTRIB_BY_USER, false);
				}
			});
		} else {
			userNameView.setText("");
		}
		// Hides the discussion link when the app forbids contributions, even though a listener may
		// have been bound above.
		if (zhiyueModel.getAppClips().isForbidContrib()) {
			findViewById(R.id.discuss).setVisibility(View.GONE);
		}
	}

	private boolean isUserInfoChanged(String avatar, String userName) {
		// A change in either the avatar or the name against the intent extras counts as changed
		// and causes the header to be redrawn.
		return !StringUtils.equals(avatar, UserInfoActivityFactory.getAvatar(getIntent()))
				|| !StringUtils.equals(userName, UserInfoActivityFactory.getUserName(getIntent()));
	}

	private void loadUserInfo(final ZhiyueModel zhiyueModel, final String userId) {
		final TextView descView = (TextView) findViewById(R.id.user_desc);
		// Cleared first so the description stays blank while loading and also if the load fails.
		descView.setText("");
		final View progeress = findViewById(R.id.desc_progress);
		new UserInfoLoader(zhiyueModel, userId).setCallback(new UserInfoLoader.Callback() {

			@Override
			public void onBeginLoad() {
				progeress.setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, User user) {
				progeress.setVisibility(View.GONE);
				// Requires both a null error and a non-null user. Any other outcome shows a
				// failure notice and leaves the send and block buttons hidden.
				if (e == null && user != null) {

					if (isUserInfoChanged(user.getAvatar(), user.getName())) {
						setUserInfo(userId, user.getAvatar(), user.getName());
					}

					descView.setText(StringUtils.isBlank(user.getDesc()) ? "" : user.getDesc());
					boolean sendAsFinish = UserInfoActivityFactory.getSendAsFinish(getIntent());
					boolean blocked = user.isBlock();

					Button forbidView = (Button) findViewById(R.id.forbid);
					Button sendView = (Button) findViewById(R.id.send);

					if (!zhiyueModel.isUserAnonymous()) {
						sendView.setVisibility(View.VISIBLE);
						forbidView.setVisibility(View.VISIBLE);
					}

					// The chat target's name is taken from the intent extra, not from the loaded
					// user.
					final String userName = UserInfoActivityFactory.getUserName(getIntent());

					// Both fields are set to the loaded state before setBlocked runs; after this,
					// only newBlockedStat changes.
					oldBlockedStat = blocked;
					newBlockedStat = oldBlockedStat;
					setBlocked(sendAsFinish, blocked, zhiyueModel, userId, userName, sendView, forbidView);
				} else {
					Notice.notice(getActivity(), "加载失败");
				}
			}
		}).execute();
	}

	/**
	 * Applies one block state: records it in newBlockedStat, themes both buttons and replaces
	 * their listeners. The listeners capture these arguments, so the recursive calls after a
	 * server reply rebind for the same user and buttons.
	 */
	private void setBlocked(final boolean sendAsFinish, boolean blocked, final ZhiyueModel zhiyueModel,
			final String userId, final String userName, final Button sendView, final Button forbidView) {
		newBlockedStat = blocked;
		if (blocked) {
			setBlockedTheme(sendView, forbidView);
			forbidView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new AuthBlockList(zhiyueModel).removeBlockAuth(userId, new AuthBlockList.CommitCallback() {

						@Override
						public void handle(AuthBlockList.CommitResult result) {

							// An unblock counts as done only when there is a message with code 0.
							// Otherwise the result's error text is shown, or a generic notice if
							// that text is blank.
							if (result.message != null && result.message.getCode() == 0) {
								Notice.notice(getActivity(), "取消屏蔽成功");

								setBlocked(sendAsFinish, false, zhiyueModel, userId, userName, sendView, forbidView);

							} else {
								final String errMsg = result.errorMsg();
								if (StringUtils.isNotBlank(errMsg)) {
									Notice.notice(getActivity(), errMsg);
								} else {
									Notice.notice(getActivity(), "未知错误");
								}
							}

						}
					});
				}
			});
			// While the user is blocked, the send button loses its listener in addition to being
			// made unclickable by the theme.
			sendView.setOnClickListener(null);
		} else {
			setUnBlockedTheme(sendView, forbidView);
			forbidView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AuthBlockList.blockAuth(zhiyueModel, userId, new AuthBlockList.CommitCallback() {

						@Override
						public void handle(AuthBlockList.CommitResult result) {

							// A block fails on an exception, a missing message or a non-zero code.
							// The server's message is shown when it is present; otherwise a
							// generic retry notice is shown.
							if (result.e != null || result.message == null || result.message.getCode() != 0) {
								if (result.message == null || StringUtils.isBlank(result.message.getMessage())) {
									Notice.notice(getActivity(), "屏蔽失败。请稍后重试。");
								} else {
									Notice.notice(getActivity(), result.message.getMessage());
								}
								return;
							}
							Notice.notice(getActivity(), "屏蔽成功。你不会再看到该作者的帖子和消息。");
							setBlocked(sendAsFinish, true, zhiyueModel, userId, userName, sendView, forbidView);
						}
					});

				}
			});
			sendView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compared with the signed-in user's id, so sending to oneself shows an error
					// notice instead of opening a chat.
					String id = zhiyueModel.getUser().getId();
					if (StringUtils.equals(userId, id)) {
						Notice.notice(getActivity(), R.string.error_dont_send_to_self);
					} else if (sendAsFinish) {
						finish();
					} else {
						ChattingActivityFactory.startChatting(getActivity(), userName, userId,
								ChattingTask.TaskType.USER.ordinal());
					}
				}
			});
		}
	}

	/**
	 * The theme helpers change only appearance and clickability, never listeners; the send button
	 * becomes clickable again here.
	 */
	private void setUnBlockedTheme(Button sendView, Button forbidView) {
		sendView.setClickable(true);
		sendView.setBackgroundResource(R.drawable.user_info_btn_send);
		sendView.setTextColor(getResources().getColor(R.color.bg_white));
		forbidView.setBackgroundResource(R.drawable.user_info_btn_un_forbid);
		forbidView.setTextColor(getResources().getColor(R.color.user_info_btn_forbid_text));
		forbidView.setText(R.string.user_info_forbid);
	}

	private void setBlockedTheme(Button sendView, Button forbidView) {
		sendView.setClickable(false);
		sendView.setBackgroundResource(R.drawable.user_info_btn_forbid_send);
		sendView.setTextColor(getResources().getColor(R.color.font_gray));
		forbidView.setBackgroundResource(R.drawable.user_info_btn_forbid);
		forbidView.setTextColor(getResources().getColor(R.color.bg_white));
		forbidView.setText(R.string.user_info_cancel_forbid);
	}
}
