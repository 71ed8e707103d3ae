/*
 * Loads the follow list for the user id carried in the Intent, titles the header from the Intent,
 * and lets each row be followed or unfollowed. onCreate loads the list with UserFollowTask and,
 * once it arrives, builds a UserFollowsAdapter whose follow and unfollow handlers each run their
 * own UserFollowTask. The header view btn_header_right_0 serves as a busy indicator: it is shown
 * while a load or a follow request runs and hidden when the callback returns. A successful change
 * updates the row's button, the clip in the model's app clips and the adapter's list item, so all
 * three agree.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.VipInfoFollowsActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserFollowTask;

public class VipInfoFollowsActivity extends FrameActivity implements
		FrameActivity.FrameHeader1btn {
	ListView listView;
	UserFollowsAdapter adapter;
	LayoutInflater layoutInflater;
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	String userId;
	/**
	 * Id whose follow list is loaded, read from the Intent through VipInfoFollowsActivityFactory;
	 * userId above holds the logged-in user's id from the model.
	 */
	String curUserId;

	public static void start(Context context) {
		Intent intent = new Intent(context, VipInfoFollowsActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Immutable pair of a title and a user id.
	 */
	public static class Meta {
		public final String title;
		public final String userId;

		public Meta(String title, String userId) {
			this.title = title;
			this.userId = userId;
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_follows);
		super.initSlidingMenu();

		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();
		layoutInflater = this.getLayoutInflater();
		userId = zhiyueModel.getUserId();
		curUserId = VipInfoFollowsActivityFactory.getUserId(getIntent());

		TextView headerTitleView = (TextView) findViewById(R.id.header_title);
		headerTitleView.setText(VipInfoFollowsActivityFactory
				.getArgTitle(getIntent()));

		// Made visible before the load starts and hidden again in its callback, whatever the
		// outcome.
		findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);

		listView = (ListView) this.findViewById(R.id.msg_list);

		final UserFollowTask task = new UserFollowTask(zhiyueModel);
		task.loadUserFollows(curUserId, new UserFollowTask.UserFollowsCallback() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, UserFollowMetaList follows) {
				findViewById(R.id.btn_header_right_0).setVisibility(
						View.INVISIBLE);
				// An exception or a null list shows the generic error and leaves the list without
				// an adapter, so onActivityResult then ignores results.
				if ((e != null) || (null == follows)) {
					VipInfoFollowsActivity.this.notice(R.string.error_unknown);
				} else {
					adapter = new UserFollowsAdapter(
							VipInfoFollowsActivity.this.getActivity(),
							layoutInflater, follows, zhiyueModel,
							application.getDefaultShowType());

					adapter.setFollowHandler(new UserFollowsAdapter.ClickHandler() {
						@Override
						public void onClick(final View view, final String itemId) {
							// Each click creates a new task for its own request.
							final UserFollowTask task = new UserFollowTask(
									zhiyueModel);
							task.followClip(itemId, new UserFollowTask.FollowTaskCallback() {
								@Override
								public void onBegin() {
									// The clicked button is made unclickable while the request
									// runs; a failure makes it clickable again, and a success
									// switches it to the unfollow state.
									UserFollowsAdapter.setFollowClickable(view,
											false);
									findViewById(R.id.btn_header_right_0)
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception e,
										ActionMessage message) {
									findViewById(R.id.btn_header_right_0)
											.setVisibility(View.INVISIBLE);
									// Failure means an exception, a missing message or a code
									// other than 0; only a message with code 0 and no exception
									// counts as success.
									if ((e != null)
											|| (null == message || message
													.getCode() != 0)) {
										UserFollowsAdapter.setFollowClickable(
												view, true);
										// The server's message is shown when it is present and not
										// blank; otherwise the fixed follow_fail string is shown.
										String errMsg = message != null ? message.getMessage() : null;
										if (StringUtils.isNotBlank(errMsg)) {
											VipInfoFollowsActivity.this
													.notice(errMsg);
										} else {
											VipInfoFollowsActivity.this
													.notice(R.string.follow_fail);
										}
									} else {
										UserFollowsAdapter
												.setViewToUnfollowable(view);
										// Following is set to 1 both on the app-wide clip and on
										// the adapter's own list item, so the model and the list
										// agree.
										zhiyueModel.getAppClips()
												.getClip(itemId)
												.setFollowing(1);
										adapter.follows.getListItemByClipId(
												itemId).setFollowing(1);
										VipInfoFollowsActivity.this
												.notice(R.string.follow_success);
									}
								}
							});
						}
					});

					adapter.setUnfollowHandler(new UserFollowsAdapter.ClickHandler() {
						@Override
						public void onClick(final View view, final String itemId) {
							final UserFollowTask task = new UserFollowTask(
									zhiyueModel);
							// Mirrors the follow handler, using setUnfollowClickable,
							// setViewToFollowable and a following value of 0.
							task.unfollowClip(itemId, new UserFollowTask.FollowTaskCallback() {
								@Override
								public void onBegin() {
									UserFollowsAdapter.setUnfollowClickable(
											view, false);
									findViewById(R.id.btn_header_right_0)
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception e,
										ActionMessage message) {
									findViewById(R.id.btn_header_right_0)
											.setVisibility(View.INVISIBLE);
									if ((e != null)
											|| (null == message || message
													.getCode() != 0)) {
										UserFollowsAdapter
												.setUnfollowClickable(view, true);
										String errMsg = message != null ? message.getMessage() : null;
										if (StringUtils.isNotBlank(errMsg)) {
											VipInfoFollowsActivity.this
													.notice(errMsg);
										} else {
											VipInfoFollowsActivity.this
													.notice(R.string.unfollow_fail);
										}
									} else {
										UserFollowsAdapter
												.setViewToFollowable(view);
										VipInfoFollowsActivity.this
												.notice(R.string.unfollow_success);
										// Following goes back to 0 in the same two places where
										// the follow handler sets it to 1.
										zhiyueModel.getAppClips()
												.getClip(itemId)
												.setFollowing(0);
										adapter.follows.getListItemByClipId(
												itemId).setFollowing(0);
									}
								}
							});
						}
					});

					// Set only after a successful load; until then the ListView has no adapter.
					listView.setAdapter(adapter);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter exists only after the list loads; a result arriving earlier is dropped.
		if (adapter != null) {
			adapter.onActivityResult(requestCode, resultCode, data);
		}
	}
}
