/*
 * Binds Message items to the vip_message_item rows of a message-centre list. setList swaps the
 * list and notifies. getView fills the name and text and loads the sender's avatar through the
 * shared image fetcher. It links the avatar to the sender's page when a sender id exists. For
 * comment_reply messages it shows a reply button that opens the shared CommentReservedView on that
 * comment.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * The rows of a message centre list: who sent the message (a tap on the avatar opens their page),
 * its text and, for a comment, a button that opens the reply bar.
 */
public class VipMessageCenterAdapter extends BaseAdapter {
	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	final CommentReservedView commentReservedView;
	/**
	 * Held by reference as given. getCount reads its size, so the list must be non-null by the
	 * time the view asks for the count.
	 */
	List<Message> list;

	public VipMessageCenterAdapter(LoadMoreListView listView, List<Message> list, Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueApplication application,
			CommentReservedView commentReservedView) {
		this.list = list;
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.commentReservedView = commentReservedView;
	}

	public void setList(List<Message> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<Message> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.vip_message_item, parent, false);
		final Message message = getItem(position);
		((TextView) view.findViewById(R.id.item_name)).setText(message.getFromName());
		((TextView) view.findViewById(R.id.item_text)).setText(message.getText());
		ImageView avatar = (ImageView) view.findViewById(R.id.item_avatar);
		// Cleared before the fetch because rows are recycled. Without it, a reused row would show
		// the previous sender's avatar until the load ends, or for good when this message has no
		// avatar.
		avatar.setImageDrawable(null);
		if (StringUtils.isNotBlank(message.getAvatar())) {
			imageFetcher.loadImage(message.getAvatar(), 0, 0, avatar);
		}
		// The listener is set or cleared on every bind, so a recycled row keeps no link to an
		// earlier sender. A blank sender id leaves the avatar without a click action.
		avatar.setOnClickListener(StringUtils.isBlank(message.getFromId()) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivityFactory.start(activity, message.getFromId(), message.getAvatar(),
						message.getFromName(), false);
			}
		});
		View reply = view.findViewById(R.id.item_reply);
		// Visibility is set in both branches because a recycled row may come from a comment row
		// with the button shown.
		if (message.getEnumType() == Message.MessageType.comment_reply) {
			reply.setVisibility(View.VISIBLE);
			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a CommentMessage from this message's comment id, article id and
					// sender name, and hands it to the shared reply bar. The centre's reply later
					// sends that bar's article and comment ids.
					commentReservedView.show(new CommentMessage(message.getCommentId(), message.getArticleId(),
							message.getFromName()));
				}
			});
		} else {
			reply.setVisibility(View.GONE);
		}
		return view;
	}
}
