/*
 * Lists community posts of one kind and keeps them in step with the filter. Every load goes
 * through switchListener.onSwitch: the first in onCreate, each pull and each filter choice. The
 * listener reports back through this screen's SwitchContext methods. beginSwitch and endSwitch
 * show the header progress, and setData stores the type and list and redraws. Further pages come
 * from loader.loadMore, whose result is not stored: the adapter is just redrawn from contribs.
 * After every load showFooter decides whether the list offers more, shows its end, or shows it is
 * empty.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.TitleSetter;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The community's posts of the kind the factory names (all of them, or the posts one user wrote),
 * page by page; a pull loads them anew. With the filter, the header's button switches the kind
 * (SwitchListener), or opens the news on the user's posts or the blocked users.
 */
public class CommunityActivity extends FrameActivity implements FrameActivity.FrameHeader2btn, SwitchContext {
	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	String userId;
	/**
	 * The kind shown now; setData replaces it, and pulls and further pages reuse it.
	 */
	ContribProvider.ContribType type;
	/**
	 * Null until the first setData; getCount gives 0 for null, so the list starts empty.
	 */
	ContribList contribs;
	ContribListLoader loader;
	SwitchListener switchListener;
	CommunityFilterDialogController filter;
	CommunityItemView.Context itemContext;
	final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return contribs == null ? 0 : contribs.size();
		}

		@Override
		public Object getItem(int position) {
			return contribs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.community_item, parent, false);
				// The CommunityItemView rides in the row's tag, so a reused row only gets setData
				// and its click listeners are bound once per row view.
				convertView.setTag(new CommunityItemView(itemContext, convertView));
			}
			((CommunityItemView) convertView.getTag()).setData(contribs.get(position));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		userId = CommunityActivityFactory.getUserId(getIntent());
		itemContext = new CommunityItemView.Context(this, application, zhiyueModel,
				CommunityActivityFactory.getTitle(getIntent()));
		loader = new ContribListLoader(zhiyueModel);
		// The switch listener, the filter dialog and the footer's loadMore all share this one
		// loader.
		switchListener = new SwitchListener(userId, this, itemContext, loader);
		filter = new CommunityFilterDialogController(this, switchListener);
		// The filter button is shown only when the intent asks for the filter.
		findViewById(R.id.btn_header_right_0).setVisibility(
				CommunityActivityFactory.hasFilter(getIntent()) ? View.VISIBLE : View.GONE);
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads the current type with remote true, so it always goes to the
				// server.
				switchListener.onSwitch(type, true);
			}
		});
		type = CommunityActivityFactory.getType(getIntent());
		// The first load takes the intent's remote flag; with false a list loaded before may
		// serve.
		switchListener.onSwitch(type, CommunityActivityFactory.isRemote(getIntent()));
	}

	/**
	 * The posts of a user blocked meanwhile are gone from the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View header) {
		// Passes the shown type so the dialog can tell the listener whether the choice is the kind
		// already shown.
		filter.show(type);
	}

	@Override
	public void beginSwitch() {
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void endSwitch() {
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		// Also ends the pull spinner, since a pull runs through the same switch.
		listView.onRefreshComplete();
	}

	@Override
	public void setData(ContribProvider.ContribType contribType, ContribList contribList) {
		type = contribType;
		contribs = contribList;
		adapter.notifyDataSetChanged();
		// contribs is first set here, and showFooter reads it, so the footer is only drawn after
		// data arrives.
		showFooter();
	}

	@Override
	public void updateRefreshTime() {
		// The label carries the hour and minute of the last load, e.g. 14:05.
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新：" + new SimpleDateFormat("HH:mm").format(new Date()));
	}

	@Override
	public void setHeadTitle(String title) {
		new TitleSetter(this).setHeaderTitle(title);
	}

	/**
	 * Picks one of three footers: a load-more listener while the list has more, no data when it is
	 * done and empty, no more data when it is done with items.
	 */
	void showFooter() {
		if (!contribs.noMore()) {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// While a pull is running no further page is requested; the listener returns
					// false without loading.
					if (listView.isRefreshing()) {
						return false;
					}
					loader.loadMore(userId, type, new ContribListLoader.Callback() {
						@Override
						public void onBeginLoadContrib() {
						}

						@Override
						public void handle(ContentProviderTemplateMethod.ExcuteType ioType,
								ContribListLoader.Result result) {
							if (result.e != null) {
								Notice.notice(CommunityActivity.this, "加载失败");
							} else {
								adapter.notifyDataSetChanged();
							}
							// Runs after each page, loaded or failed, so the next page can be
							// asked for again or the end is shown.
							showFooter();
						}
					});
					return true;
				}
			});
		} else if (contribs.isEmpty()) {
			listView.setNoData();
		} else {
			listView.setNoMoreData();
		}
	}
}
