/*
 * Shows one chat, whose id and type come from the intent through ChattingActivityFactory. For a
 * group, the header's 'more' button and the info button are made visible. load fetches the
 * messages in the background and clears the local unread count for this chat. It then rebuilds two
 * parallel lists, `messages` and the emoticon-decoded `lines` shown by the adapter. Sending,
 * deleting and clearing each call the server, and on success each calls load again.
 * KeyBoardInputView owns the text field; emoticon fragment events are forwarded to it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat with a user or of a group: its messages from the server, oldest first, with their
 * emoticons as pictures; the input bar (KeyBoardInputView with the emoticon panel) sends a text,
 * after which the messages load again. A long press removes a message; a group's chat has its
 * info and the 'more' dialog (members, clear).
 */
public class ChattingActivity extends FrameActivity implements FrameActivity.FrameHeader2btn,
		EmotionInputFragment.OnEmoticonClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener {
	ZhiyueModel zhiyueModel;
	String taskId;
	String name;
	/**
	 * Kept parallel to lines: line i shows message i, and the long-press handler indexes this list
	 * by row position.
	 */
	final List<ChattingMessage> messages = new ArrayList<ChattingMessage>();
	final List<CharSequence> lines = new ArrayList<CharSequence>();
	ArrayAdapter<CharSequence> adapter;
	KeyBoardInputView keyBoardInputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		taskId = ChattingActivityFactory.getTaskId(getIntent());
		name = ChattingActivityFactory.getName(getIntent());
		new TitleSetter(this).setHeaderTitle(name);
		// The intent carries the type as an ordinal, and a missing extra reads as 0.
		if (ChattingActivityFactory.getTaskType(getIntent()) == ChattingTask.TaskType.GROUP.ordinal()) {
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
			View info = findViewById(R.id.btn_header_right_1);
			info.setVisibility(View.VISIBLE);
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupInfoActivityFactory.start(getActivity(), taskId, "", name, true);
				}
			});
		}
		// The adapter wraps `lines` itself, so load changes that list and then calls
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, lines);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On delete, the server is given the id of the message at the
								// pressed row. On success the list reloads; otherwise "删除失败" is
								// shown.
								new MpAsyncTask(zhiyueModel).remove(messages.get(position).getId(), reloading("删除失败"));
							}
						}).show();
				return true;
			}
		});
		// Built over the input bar, the emoticon panel and the system input method service.
		keyBoardInputView = new KeyBoardInputView(findViewById(R.id.input),
				(LinearLayout) findViewById(R.id.emoticons), (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		keyBoardInputView.registerTextInputEvent(this, zhiyueModel.getUser(), new KeyBoardInputView.TextMessagePoster() {
			@Override
			public void post(String content) {
				send(content);
			}
		});
		// The first load. Later ones follow sends, deletes and clears, or come from outside
		// through the public load.
		load();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	/**
	 * The 'more' dialog of a group's chat.
	 */
	@Override
	public void btnActionHeaderRight0(View header) {
		new MoreChattingActionsController(this, new MoreChattingActionsController.Callback() {
			@Override
			public void onRequestList(View comp) {
				GroupPeopleInfoActivityFactory.start(getActivity(), taskId, name);
			}

			@Override
			public void onRequestClear(View comp) {
				new MpAsyncTask(zhiyueModel).clear(taskId, reloading("清空失败"));
			}
		}).start();
	}

	@Override
	public void onEmojiconClicked(Emoticon emoticon) {
		// Emoticon clicks from the fragment are passed to the input view, which edits the text.
		keyBoardInputView.onEmojiconClicked(emoticon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		keyBoardInputView.onEmoticonBackspaceClicked(v);
	}

	/**
	 * Loads the messages again when the server has done the action, else tells the failure.
	 */
	MpAsyncTask.Callback reloading(final String failure) {
		return new MpAsyncTask.Callback() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, ActionMessage message) {
				// Success requires no exception, a non-null message and code 0; anything else
				// shows the failure text given.
				if (e != null || message == null || message.getCode() != 0) {
					notice(failure);
				} else {
					load();
				}
			}
		};
	}

	public boolean isChattingWith(String taskId) {
		// Compares with the argument as receiver, so taskId must not be null.
		return taskId.equals(this.taskId);
	}

	/**
	 * Loads the messages, and again when a new one has come (ZhiyueApplication.onNewChattingMessage).
	 */
	public void load() {
		new AsyncTask<Void, Void, List<ChattingMessage>>() {
			@Override
			protected List<ChattingMessage> doInBackground(Void... params) {
				try {
					// Any exception becomes null, and onPostExecute then shows "加载失败" with the
					// current lists left as they were.
					return zhiyueModel.getChattingMessages(taskId);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ChattingMessage> loaded) {
				if (loaded == null) {
					notice("加载失败");
					return;
				}
				// Read: the chat's unread count is cleared, as the server's is
				zhiyueModel.getAppCountsManager().removeTask(zhiyueModel.getUserId(), taskId);
				((ZhiyueApplication) getApplication()).wakeUpNewMessageChecker();
				// Both lists are replaced in the server's order. Each line is the sender's name,
				// then the char_colon string, then the text, with emoticon codes decoded into
				// pictures.
				messages.clear();
				messages.addAll(loaded);
				lines.clear();
				for (ChattingMessage message : loaded) {
					lines.add(EmoticonTextEdit.decode(getActivity(),
							message.getFromName() + getString(R.string.char_colon) + message.getText()));
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * A text the server refuses comes back into the input.
	 */
	void send(final String content) {
		// Blank input is refused on the device and no request is made.
		if (StringUtils.isBlank(content)) {
			notice("消息不能为空");
			return;
		}
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.sendChattingText(taskId, content);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				if (message == null || message.getCode() != 0) {
					// Shows the server's message when it has one, else "发送失败"; on an exception it
					// is always "发送失败".
					notice(message == null || StringUtils.isBlank(message.getMessage()) ? "发送失败" : message.getMessage());
					keyBoardInputView.setEditText(content);
					return;
				}
				// On success the whole list reloads instead of appending the sent text.
				load();
			}
		}.execute();
	}
}
