/*
 * Shows a user's comments page by page. start packs the adapter type, title and user id into the
 * intent, and onCreate reads them, sets up the list and loads the first page, which a
 * pull-to-refresh reloads. Each load runs getUserComments off the main thread and then replaces or
 * extends the adapter's list. It also keeps the server's next cursor, which showFooter turns into
 * a load-more hook or an end state.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's own list of a type (as it stands, the user's comments) under a title, page by page
 * from the server; a pull reloads it.
 */
public class VipMessageActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	static final String TYPE = "type";
	static final String TITLE = "title";
	static final String USER_ID = "userId";

	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	PersonalAdapter adapter;
	/**
	 * Cursor for the following page, from the last successful load. It is null before any load,
	 * and null or "-1" means there are no more pages.
	 */
	String next;

	public static void start(Context context, PersonalAdapter.Type type, String title, String userId) {
		context.startActivity(new Intent(context, VipMessageActivity.class).putExtra(TYPE, type)
				.putExtra(TITLE, title).putExtra(USER_ID, userId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new TitleSetter(this).setHeaderTitle(getIntent().getStringExtra(TITLE));
		adapter = new PersonalAdapter(getLayoutInflater(), (PersonalAdapter.Type) getIntent().getSerializableExtra(TYPE));
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(null);
			}
		});
		load(null);
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	/**
	 * The page after next; null for the first, which replaces the list.
	 */
	void load(final String next) {
		new AsyncTask<Void, Void, CommentMessages>() {
			@Override
			protected CommentMessages doInBackground(Void... params) {
				try {
					// The user id is read from the intent on every call, so it is always the one
					// start put there.
					return zhiyueModel.getUserComments(getIntent().getStringExtra(USER_ID), next);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(CommentMessages page) {
				listView.onRefreshComplete();
				// A failed load keeps the current list and cursor, so showFooter offers the old
				// cursor again.
				if (page == null) {
					notice("加载失败");
				} else {
					// Copies into a new list so the adapter's old list is not changed in place. A
					// first page (next null) starts empty, and a later one starts from the rows
					// shown; 20 rows shown plus a page of 20 gives 40.
					List<CommentMessage> comments = new ArrayList<CommentMessage>(next == null
							? new ArrayList<CommentMessage>() : adapter.getList());
					comments.addAll(page.getItems());
					adapter.setList(comments);
					VipMessageActivity.this.next = page.getNext();
				}
				// Runs after failures too, so the footer matches the kept cursor and row count.
				showFooter();
			}
		}.execute();
	}

	void showFooter() {
		// There are three end states. A real cursor hooks the next load; otherwise an empty list
		// shows no-data and a filled one shows no-more.
		if (next != null && !"-1".equals(next)) {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					load(next);
					return true;
				}
			});
		} else if (adapter.getCount() == 0) {
			listView.setNoData();
		} else {
			listView.setNoMoreData();
		}
	}
}
