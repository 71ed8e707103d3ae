/*
 * Drives the action popup for one clip and acts as its ActionDialog adapter: a refresh row is
 * always shown, plus a follow or unfollow row when the clip is followable. Row clicks only notify
 * the Callback and dismiss the dialog. The follow or unfollow request itself runs in process,
 * through UserFollowTask, with the loading view shown while it runs. On success, process updates
 * the cached clip's following flag and records the change in followChanged, which the host reads
 * through getFollowChanged; every outcome shows a notice.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;
import com.dormevio.zhiyue.android.view.ayncio.UserFollowTask;

public class ClipActionDialogController implements ActionDialog.Adapter {

	/**
	 * followChanged starts at the unchanged value, and process only ever sets it to the changed
	 * one; nothing here sets it back.
	 */
	public static final int RESULT_CODE_USER_FOLLOW_CHANGED_FLAG = 1;
	public static final int RESULT_CODE_USER_FOLLOW_UNCHANGED_FLAG = 0;


	
	public interface Callback {
		void onRequestRefresh(View v);

		void onRequestFollow(View v);
	}

	boolean followable = false;
	boolean followed = false;
	String clipId;
	Callback callback;
	ActionDialog dialog;
	LayoutInflater inflater;
	ZhiyueModel zhiyueModel;
	LoadingView loadingView;
	private int followChanged = RESULT_CODE_USER_FOLLOW_UNCHANGED_FLAG;
	
	Activity activity;

	public ClipActionDialogController(Activity activity, ZhiyueModel zhiyueModel,
			LoadingView loadingView, Callback callback) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.loadingView = loadingView;
		this.callback = callback;
	}

	/**
	 * These fields must be set before ActionDialog.create, because create calls getCount and
	 * getView right away, and those read inflater, followable and followed.
	 */
	public void start(Activity context, String clipId, boolean followable,
			boolean followed) {
		inflater = context.getLayoutInflater();
		this.followable = followable;
		this.clipId = clipId;
		this.followed = followed;

		dialog = ActionDialog.create(context, this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Requires an earlier call to start, since dialog is assigned only there.
	 */
	public void close() {
		dialog.dismiss();
	}

	@Override
	public View getView(int i) {
		View view = null;

		// Index 0 is refresh and index 1 is follow. getCount returns at most 2, so ActionDialog
		// never requests any other index, which would give null.
		switch (i) {
		case 0:
			view = getRefreshView();
			break;
		case 1:
			view = getFollowView();
			break;
		}

		return view;
	}

	@Override
	public int getCount() {
		return followable == false ? 1 : 2;
	}

	private View getRefreshView() {
		View view = inflater.inflate(R.layout.dialog_clip_action_refresh,
				null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onRequestRefresh(v);
				dialog.dismiss();
			}
		});
		return view;
	}


	/**
	 * 获取关注状态是否改变的标识
	 * 
	 * @return
	 */
	public int getFollowChanged() {
		return followChanged;
	}
	
	protected void process() {
		// The branch follows the followed value passed to start: false sends a follow request and
		// true sends an unfollow request.
		if (!followed) {
			new UserFollowTask(zhiyueModel).followClip(clipId, new UserFollowTask.FollowTaskCallback() {

				@Override
				public void onBegin() {
					loadingView.onBeginLoading();
				}

				@Override
				public void handle(Exception exception,
						ActionMessage actionMessage) {
						loadingView.onEndLoading();
						// Success needs no exception, a non-null message and code 0; anything else
						// counts as failure.
						if (exception == null && actionMessage != null && actionMessage.getCode()==0) {
							zhiyueModel.getAppClips().getClip(clipId).setFollowing(1);
							followChanged = RESULT_CODE_USER_FOLLOW_CHANGED_FLAG;
							Notice.notice(activity,R.string.follow_success);
						} else {
							// A non-blank server message wins; a blank or null message falls back
							// to the localized follow_fail text.
							String errmsg = actionMessage !=null && StringUtils.isNotBlank(actionMessage.getMessage())
									? actionMessage.getMessage()
									:activity.getString(R.string.follow_fail);
									Notice.notice(activity, errmsg);
						}
				}
			});
		} else {
			new UserFollowTask(zhiyueModel).unfollowClip(clipId, new UserFollowTask.FollowTaskCallback() {

				@Override
				public void onBegin() {
					loadingView.onBeginLoading();
				}

				@Override
				public void handle(Exception exception,
						ActionMessage actionMessage) {
						loadingView.onEndLoading();
						
						if (exception == null && actionMessage != null && actionMessage.getCode()==0) {
							zhiyueModel.getAppClips().getClip(clipId).setFollowing(0);
							followChanged = RESULT_CODE_USER_FOLLOW_CHANGED_FLAG;
							Notice.notice(activity,R.string.unfollow_success);
						} else {
							String errmsg = actionMessage !=null && StringUtils.isNotBlank(actionMessage.getMessage())
									? actionMessage.getMessage()
									:activity.getString(R.string.unfollow_fail);
									Notice.notice(activity, errmsg);
							
						}
				}
			});
		}
	}
	
	private View getFollowView() {
		View view = inflater.inflate(R.layout.dialog_action_text, null);
		TextView txvText = (TextView) view.findViewById(R.id.action_text);

		if (followed)
			txvText.setText(R.string.unfollow);
		else
			txvText.setText(R.string.follow);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does not call process; whether to follow is left to the callback.
				callback.onRequestFollow(v);
				dialog.dismiss();
			}
		});
		return view;
	}
}
