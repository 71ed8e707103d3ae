/*
 * Lists the current user's chats and is reloaded on every onResume. load fetches the chats in the
 * background and rebuilds two parallel lists: `tasks`, and the display `lines` shown by the
 * adapter. A tap opens the chat when it is joined, and the group's info when it is not. A long
 * press on a joined chat offers delete, which calls the server and reloads on success.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats of the current user, the menu's chat entry: each with its last message and unread
 * count opens the chat; a group not joined yet opens its info; a long press deletes a chat.
 */
public class ChattingTasksActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	ZhiyueModel zhiyueModel;
	/**
	 * Kept parallel to lines: row i shows task i, and both click handlers index this list by row
	 * position.
	 */
	final List<ChattingTask> tasks = new ArrayList<ChattingTask>();
	final List<CharSequence> lines = new ArrayList<CharSequence>();
	ArrayAdapter<CharSequence> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_tasks);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new TitleSetter(this).setHeaderTitle("聊天");
		adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, lines);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChattingTask task = tasks.get(position);
				// A joined chat opens with its own type. A group not yet joined opens its info
				// screen instead of the chat.
				if (task.isJoined()) {
					ChattingActivityFactory.startChatting(getActivity(), task.getName(), task.getId(), task.getType());
				} else {
					GroupInfoActivityFactory.start(getActivity(), task.getId(), "", task.getName(), false);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ChattingTask task = tasks.get(position);
				// Returning false leaves the long press unhandled, so chats not joined show no
				// delete dialog.
				if (!task.isJoined()) {
					return false;
				}
				new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete(task);
							}
						}).show();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up changed counts and last messages after returning from
		// a chat.
		load();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	void delete(ChattingTask task) {
		// The type is sent as its decimal string; type 1 becomes "1". On success the list reloads,
		// else "删除失败" is shown.
		new MpAsyncTask(zhiyueModel).delete(task.getId(), "" + task.getType(), new MpAsyncTask.Callback() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, ActionMessage message) {
				if (e != null || message == null || message.getCode() != 0) {
					notice("删除失败");
				} else {
					load();
				}
			}
		});
	}

	void load() {
		new AsyncTask<Void, Void, List<ChattingTask>>() {
			@Override
			protected List<ChattingTask> doInBackground(Void... params) {
				try {
					return zhiyueModel.getChattingTasks();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed fetch gives null, which shows "加载失败" and keeps the current rows.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ChattingTask> loaded) {
				if (loaded == null) {
					notice("加载失败");
					return;
				}
				tasks.clear();
				tasks.addAll(loaded);
				lines.clear();
				for (ChattingTask task : loaded) {
					// The count is in brackets only when above 0. For example, "Team" with 3
					// unread and text "hi" gives "Team（3）" plus the char_colon string plus "hi". A
					// chat not joined ends in "：未加入" instead, and a null text leaves the name and
					// count alone.
					String line = task.getName() + (task.getCount() > 0 ? "（" + task.getCount() + "）" : "");
					if (!task.isJoined()) {
						line += "：未加入";
					} else if (task.getText() != null) {
						line += getString(R.string.char_colon) + task.getText();
					}
					// Emoticon codes in the line are decoded into pictures before it is shown.
					lines.add(EmoticonTextEdit.decode(getActivity(), line));
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
