package com.dormevio.zhiyue.android.view.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's posts of the kind the factory names (as it stands: the posts one user wrote),
 * page by page from the server; a pull reloads them.
 */
public class CommunityActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	final List<String> texts = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	String next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new TitleSetter(this).setHeaderTitle(CommunityActivityFactory.getTitle(getIntent()));
		listView = (LoadMoreListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts);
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
	 * The page after next; null for the first, which replaces the posts shown.
	 */
	void load(final String next) {
		new AsyncTask<Void, Void, ContribWithUserBvo>() {
			@Override
			protected ContribWithUserBvo doInBackground(Void... params) {
				try {
					return zhiyueModel.getContribs(CommunityActivityFactory.getType(getIntent()),
							CommunityActivityFactory.getUserId(getIntent()), next);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ContribWithUserBvo page) {
				listView.onRefreshComplete();
				if (page == null) {
					notice("加载失败");
					showFooter();
					return;
				}
				if (next == null) {
					texts.clear();
				}
				for (ContribBvo contrib : page.getContribs()) {
					texts.add(contrib.getText());
				}
				adapter.notifyDataSetChanged();
				CommunityActivity.this.next = page.getNext();
				showFooter();
			}
		}.execute();
	}

	void showFooter() {
		if (next != null && !"-1".equals(next)) {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					load(next);
					return true;
				}
			});
		} else if (texts.isEmpty()) {
			listView.setNoData();
		} else {
			listView.setNoMoreData();
		}
	}
}
