/*
 * Feeds a ListView with CommentMessage rows from a list that setList replaces whole. Each row
 * reuses the message-item layout, hides its avatar and reply views, and shows the article title in
 * book-title marks above the comment text. Positions double as item ids.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a user's own list of the type given: as it stands, the user's comments, each with
 * its article's title.
 */
public class PersonalAdapter extends BaseAdapter {

	public enum Type {
		user_comment
	}

	final LayoutInflater inflater;
	final Type type;
	/**
	 * Starts empty, so getCount is 0 before the first setList. setList keeps the caller's list by
	 * reference, so later changes to that list show only after another notify.
	 */
	List<CommentMessage> comments = new ArrayList<CommentMessage>();

	public PersonalAdapter(LayoutInflater inflater, Type type) {
		this.inflater = inflater;
		this.type = type;
	}

	public void setList(List<CommentMessage> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	public List<CommentMessage> getList() {
		return comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public CommentMessage getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when the list offers one. The GONE calls below run on every bind,
		// not only on inflate, so they hold for reused rows too.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.vip_message_item, parent, false);
		CommentMessage comment = getItem(position);
		view.findViewById(R.id.item_avatar).setVisibility(View.GONE);
		view.findViewById(R.id.item_reply).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.item_name)).setText("《" + comment.getTitle() + "》");
		((TextView) view.findViewById(R.id.item_text)).setText(comment.getText());
		return view;
	}
}
