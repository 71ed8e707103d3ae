/*
 * Draws the blocked users as rows, each with a button that lifts the block. getView reads the list
 * given to the constructor or to resetData. After a successful unblock the adapter takes the
 * model's blocked users from getContribManagers and redraws from that, rather than removing the
 * row itself. Avatars load through the shared image fetcher. A failed unblock leaves the list as
 * it was and shows a notice.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;

import java.util.List;

/**
 * The rows of the blocked users: avatar, name and a button that lifts the block on the server.
 */
public class BlockListAdapter extends BaseAdapter {
	final Activity activity;
	final ZhiyueModel zhiyueModel;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	/**
	 * Null counts as an empty list in getCount.
	 */
	List<BlockedUser> users;

	public BlockListAdapter(Activity activity, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher,
			LayoutInflater inflater, List<BlockedUser> users) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.users = users;
	}

	public void resetData(List<BlockedUser> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.block_list_item, parent, false);
		}
		final BlockedUser user = users.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(user.getName());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.item_avatar);
		// Cleared first because a reused row may still show the previous user's avatar; a user
		// with a blank avatar keeps the row empty.
		avatar.setImageDrawable(null);
		if (StringUtils.isNotBlank(user.getAvatar())) {
			imageFetcher.loadImage(user.getAvatar(), 0, 0, avatar);
		}
		// Set anew on each getView so the listener captures the user at this position, not the one
		// the row view showed before.
		convertView.findViewById(R.id.item_unblock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AuthBlockList(zhiyueModel).removeBlockAuth(user.getUserId(), new AuthBlockList.CommitCallback() {
					@Override
					public void handle(AuthBlockList.CommitResult result) {
						// Success needs a message with code 0; a missing message or any other code
						// is a failure.
						if (result.message != null && result.message.getCode() == 0) {
							Notice.notice(activity, "已解除屏蔽");
							resetData(zhiyueModel.getContribManagers().getBlockedUser());
						} else {
							// Shows the result's error text when it has one, otherwise a generic
							// failure notice.
							Notice.notice(activity, StringUtils.isNotBlank(result.errorMsg()) ? result.errorMsg()
									: "解除屏蔽失败");
						}
					}
				});
			}
		});
		return convertView;
	}
}
