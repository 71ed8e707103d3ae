/*
 * Shows one chat group and lets the user join it, chat in it or switch its push. onCreate shows a
 * meta handed in by the intent at once; with no meta it sets only the passed name as the title. It
 * then always calls load, which fetches the group's meta through the shared MpAsyncTask and hands
 * it to show. show stores the meta that the join button's click reads to choose between chatting
 * and joining. Joining and switching push both report through Done, and a successful join reloads
 * the meta.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;

/**
 * A group's info, opened by GroupInfoActivityFactory with the group's meta or its id: its name,
 * description and count of members from the server; who has not joined can join, who has can
 * chat in it and switch the push of its messages.
 */
public class GroupInfoActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * One MpAsyncTask built on the application's model, used for loading the meta, joining and
	 * setting push.
	 */
	MpAsyncTask task;
	/**
	 * Set once in onCreate, from the given meta or the intent's id; every request uses it rather
	 * than meta.getId().
	 */
	String groupId;
	/**
	 * The meta last passed to show; each load that succeeds replaces it.
	 */
	GroupMeta meta;
	Button join;
	CheckBox push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);
		task = new MpAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		join = (Button) findViewById(R.id.group_join);
		push = (CheckBox) findViewById(R.id.group_push);
		// The intent carries either a full meta or only an id and name; with a meta the screen
		// fills at once and load then refreshes it.
		GroupMeta given = GroupInfoActivityFactory.getGroupMeta(getIntent());
		if (given != null) {
			groupId = given.getId();
			show(given);
		} else {
			groupId = GroupInfoActivityFactory.getGroupId(getIntent());
			new TitleSetter(this).setHeaderTitle(GroupInfoActivityFactory.getGroupName(getIntent()));
		}
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses by the meta last shown, so after a join this turns into opening the chat
				// only once load has stored the new meta.
				if (meta.isJoined()) {
					ChattingActivityFactory.startChatting(getActivity(), meta.getName(), groupId,
							ChattingTask.TaskType.GROUP.ordinal());
				} else {
					task.apply(groupId, new Done() {
						@Override
						void onSuccess() {
							notice("已加入");
							// Reloads so that show, from the server's joined flag, turns the
							// button into the chat button and reveals the push box.
							load();
						}
					});
				}
			}
		});
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when the click arrives, so isChecked is the wanted
				// new state: "1" asks for push on, "0" for off.
				final boolean on = push.isChecked();
				task.mpSetPush(groupId, on ? "1" : "0", new Done() {
					@Override
					void onSuccess() {
					}

					@Override
					void onFailure() {
						// On failure the box goes back to its state before the click, so it keeps
						// matching the server.
						push.setChecked(!on);
					}
				});
			}
		});
		// Runs even when the intent gave a meta, so the count and flags come fresh from the
		// server.
		load();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	void load() {
		task.loadGroupMeta(groupId, new MpAsyncTask.MpGroupCallback() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, GroupMeta loaded) {
				// A null meta without an exception is a failure too; the screen then keeps
				// whatever it showed before.
				if (e != null || loaded == null) {
					notice("加载失败");
				} else {
					show(loaded);
				}
			}
		});
	}

	void show(GroupMeta meta) {
		this.meta = meta;
		new TitleSetter(this).setHeaderTitle(meta.getName());
		((TextView) findViewById(R.id.group_desc)).setText(meta.getDesc());
		((TextView) findViewById(R.id.group_count)).setText("成员 " + meta.getCount() + " 人");
		join.setVisibility(View.VISIBLE);
		join.setText(meta.isJoined() ? "发消息" : "加入");
		// Only members get the push switch.
		push.setVisibility(meta.isJoined() ? View.VISIBLE : View.GONE);
		push.setChecked(meta.isPush());
	}

	/**
	 * An action's answer: the server's message, or a notice, on failure.
	 */
	abstract class Done implements MpAsyncTask.Callback {
		@Override
		public void onBegin() {
		}

		@Override
		public void handle(Exception e, ActionMessage message) {
			// Success needs no exception, a message and code 0; any other code is a failure even
			// though the request itself went through.
			if (e == null && message != null && message.getCode() == 0) {
				onSuccess();
			} else {
				// Shows the server's text when there is one, otherwise a generic failure notice; a
				// text of only blanks counts as none.
				notice(message == null || StringUtils.isBlank(message.getMessage()) ? "操作失败" : message.getMessage());
				onFailure();
			}
		}

		abstract void onSuccess();

		/**
		 * Does nothing by default; the push switch overrides it to undo its box.
		 */
		void onFailure() {
		}
	}
}
