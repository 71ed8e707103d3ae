/*
 * Lists the drafts held by the application's DraftManager and opens the one tapped on the post
 * screen. The drafts list and the adapter's rows are filled together in reload, so a row's
 * position indexes its draft. The list reloads in onResume and whenever the ACTION_DRAFT_UPDATE
 * broadcast arrives. The receiver for that broadcast is registered in onCreate and unregistered in
 * onDestroy. Opening a draft means writing it to JSON and passing it to PublishActivityFactory.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box: the app's saved and failed drafts, newest first, each with its kind, its text and
 * why it failed; a tap opens the draft on the post screen. Started on a draft, it opens that one.
 */
public class DraftActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	DraftManager draftManager;
	/**
	 * Row i of the adapter shows drafts.get(i). reload replaces this list and rebuilds the rows in
	 * the same order, and the click listener relies on that.
	 */
	List<Draft> drafts = new ArrayList<Draft>();
	ArrayAdapter<String> adapter;
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_box);
		draftManager = ((ZhiyueApplication) getApplication()).getDraftManager();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.draft_list);
		list.setEmptyView(findViewById(R.id.draft_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(drafts.get(position));
			}
		});
		IntentFilter filter = new IntentFilter(DraftActivityFactory.ACTION_DRAFT_UPDATE);
		// From API 33, a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// Zero means no draft was asked for. Each stored draft whose post time equals the asked
		// one is opened, so duplicate times would open more than one.
		long postTime = DraftActivityFactory.getDraftTime(getIntent());
		for (Draft draft : draftManager.getDrafts()) {
			if (postTime != 0 && draft.getPost_time() == postTime) {
				open(draft);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	void reload() {
		drafts = draftManager.getDrafts();
		adapter.clear();
		for (Draft draft : drafts) {
			// A row reads name, then "：", then the post text. A failed upload adds a second line,
			// "上传失败：" followed by the reason.
			adapter.add(draft.name() + "：" + draft.viewPostText()
					+ (draft.getUploadStat() == UploadStat.UPLOAD_FAILED ? "\n上传失败：" + draft.getReason() : ""));
		}
	}

	void open(Draft draft) {
		try {
			// No clip id is passed, so the post screen does not fix a clip. A draft that cannot be
			// written as JSON gets a notice instead.
			PublishActivityFactory.start(this, JsonWriter.writeValue(draft), null);
		} catch (JsonFormaterException e) {
			notice("草稿数据错误");
		}
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, before the base class tears down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
