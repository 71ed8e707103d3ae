package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with a user: the messages of both from the server, oldest first, and a text to send,
 * after which the messages load again.
 */
public class ChattingActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	ZhiyueModel zhiyueModel;
	String userId;
	final List<String> lines = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		userId = ChattingActivityFactory.getUserId(getIntent());
		new TitleSetter(this).setHeaderTitle(ChattingActivityFactory.getUserName(getIntent()));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		text = (EditText) findViewById(R.id.text);
		findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(text.getText().toString());
			}
		});
		load();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	void load() {
		new AsyncTask<Void, Void, List<ChattingMessage>>() {
			@Override
			protected List<ChattingMessage> doInBackground(Void... params) {
				try {
					return zhiyueModel.getChattingMessages(userId);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ChattingMessage> messages) {
				if (messages == null) {
					notice("加载失败");
					return;
				}
				lines.clear();
				for (ChattingMessage message : messages) {
					lines.add(message.getFromName() + getString(R.string.char_colon) + message.getText());
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	void send(final String content) {
		if (StringUtils.isBlank(content)) {
			notice("消息不能为空");
			return;
		}
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.sendChattingText(userId, content);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				if (message == null || message.getCode() != 0) {
					notice(message == null || StringUtils.isBlank(message.getMessage()) ? "发送失败" : message.getMessage());
					return;
				}
				text.setText("");
				load();
			}
		}.execute();
	}
}
