/*
 * Backs a list of followed items in which each row shows the item's name and one of a follow or
 * unfollow button, chosen by the item's following flag. Tapping a row opens that item's clip feed
 * for a result with request code 1. Follow and unfollow taps go to handlers the owner installs
 * with the setters, together with the row view and the item id. The owning activity must pass its
 * results to onActivityResult, which copies a changed following flag from the app's clip model
 * into the list and redraws.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMeta;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.navigation.model.ReloaderEx;

public class UserFollowsAdapter extends BaseAdapter {

	/**
	 * Serves as the request code when opening a feed and also as the result code expected back;
	 * onActivityResult reacts only when both equal 1.
	 */
	public static final int REQUEST_CODE_USER_FOLLOW_CHANGE = 1;

	Activity activity;
	LayoutInflater layoutInflater;
	UserFollowMetaList follows;
	ZhiyueModel zhiyueModel;
	CardLink.ShowType defaultShowType;

	/**
	 * Installed by the owner through the setters; each is called with the tapped row's view and
	 * its item id.
	 */
	ClickHandler followHandler, unfollowHandler;

	public UserFollowsAdapter(Activity activity, LayoutInflater layoutInflater, UserFollowMetaList follows,
			ZhiyueModel zhiyueModel, CardLink.ShowType defaultShowType) {
		super();
		this.activity = activity;
		this.layoutInflater = layoutInflater;
		this.follows = follows;
		this.zhiyueModel = zhiyueModel;
		this.defaultShowType = defaultShowType;
	}

	public void setFollowHandler(ClickHandler followHandler) {
		this.followHandler = followHandler;
	}

	public void setUnfollowHandler(ClickHandler unfollowHandler) {
		this.unfollowHandler = unfollowHandler;
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public UserFollowMeta getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call, so each row gets its own listeners bound to this
		// position's item.
		final View view = layoutInflater.inflate(R.layout.vip_follows_item, null);
		final UserFollowMeta userFollow = getItem(position);
		TextView text = (TextView) view.findViewById(R.id.item_name);
		text.setText(userFollow.getName());

		// A following value of 0 shows the follow button; any other value shows the unfollow
		// button.
		if (userFollow.getFollowing() == 0) {
			setViewToFollowable(view);
		} else {
			setViewToUnfollowable(view);
		}

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item's template, together with the adapter's default show type, selects how
				// the opened feed is shown.
				CardLink.ShowType showType = CardLink.ShowType.getType(userFollow.getTemplate(), defaultShowType);
				ReloaderEx reloaderEx = new ReloaderEx(activity);
				reloaderEx.loadForResult(showType, userFollow.getName(), IReLoadableMainActivity.DataType.CLIP_FEED,
						userFollow.getItemId(), ClipMeta.SubType.NO_SUB.ordinal(), false, false, false,
						userFollow.getTags(), zhiyueModel.getUserId(), REQUEST_CODE_USER_FOLLOW_CHANGE);
			}
		});

		view.findViewById(R.id.item_action_follow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The whole row view is passed along with the item id, so the handler can apply
				// the static helpers below to it.
				followHandler.onClick(view, userFollow.getItemId());
			}
		});
		view.findViewById(R.id.item_action_unfollow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unfollowHandler.onClick(view, userFollow.getItemId());
			}
		});
		return view;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_USER_FOLLOW_CHANGE && resultCode == REQUEST_CODE_USER_FOLLOW_CHANGE) {
			// The returned intent must carry the clip id under the key clipId, because both the
			// model lookup and the list lookup use it.
			String clipId = data.getStringExtra("clipId");
			int newFollow = zhiyueModel.getAppClips().getClip(clipId).getFollowing();
			int curFollow = follows.getListItemByClipId(clipId).getFollowing();
			// Redraws only on a difference. For example, if the list holds 1 and the model now
			// holds 0, the item is set to 0 and its row shows the follow button again.
			if (newFollow != curFollow) {
				follows.getListItemByClipId(clipId).setFollowing(newFollow);
				notifyDataSetChanged();
			}
		}
	}

	public static interface ClickHandler {
		void onClick(View view, String itemId);
	}

	/**
	 * Shows only the follow button and makes the hidden unfollow button unclickable. INVISIBLE
	 * keeps the button's space, so the row layout does not shift.
	 */
	public static void setViewToFollowable(View view) {
		view.findViewById(R.id.item_action_follow).setVisibility(View.VISIBLE);
		view.findViewById(R.id.item_action_follow).setClickable(true);

		view.findViewById(R.id.item_action_unfollow).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.item_action_unfollow).setClickable(false);
	}

	public static void setViewToUnfollowable(View view) {
		view.findViewById(R.id.item_action_follow).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.item_action_follow).setClickable(false);

		view.findViewById(R.id.item_action_unfollow).setVisibility(View.VISIBLE);
		view.findViewById(R.id.item_action_unfollow).setClickable(true);
	}

	/**
	 * Changes clickability only and leaves visibility as the helpers above set it.
	 */
	public static void setFollowClickable(View view, boolean canClick) {
		if (canClick) {
			view.findViewById(R.id.item_action_follow).setClickable(true);
		} else
			view.findViewById(R.id.item_action_follow).setClickable(false);
	}

	/**
	 * Same as setFollowClickable, applied to the unfollow button.
	 */
	public static void setUnfollowClickable(View view, boolean canClick) {
		if (canClick) {
			view.findViewById(R.id.item_action_unfollow).setClickable(true);
		} else {
			view.findViewById(R.id.item_action_unfollow).setClickable(false);
		}
	}
}
