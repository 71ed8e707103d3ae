/*
 * Drives a feed list for the main frame. The constructor picks a Source for the MainMeta's data
 * type and wires the adapter and pull-to-refresh; load, refresh and loadMore then run the source
 * on an AsyncTask, and show rebuilds the adapter from source.getData(). Each background task
 * returns either its result or the caught Exception, so a failure only raises a notice and the
 * list is still redrawn from whatever the manager holds. destroy sets a flag that both
 * post-executes check, so tasks ending after a reload leave the list alone.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed of a main frame: the cards of the source its MainMeta's data type names, loaded,
 * refreshed by a pull and paged by the list's footer. A tap on an article opens it.
 */
public class MainFeedEvent extends IMainFrameEvent {

	/**
	 * Where a feed's cards come from.
	 */
	interface Source {
		/**
		 * The returned link is not used by the caller beyond its success; the list is drawn from
		 * getData afterwards.
		 */
		CardLink getNew(boolean remote) throws Exception;

		/**
		 * The count of cards added, -1 at the end.
		 */
		int getMore() throws Exception;

		/**
		 * Read on the UI thread after each load; show treats a null link as no cards.
		 */
		CardLink getData();
	}

	final MainFrameContext frameContext;
	final MainMeta meta;
	final LoadMoreListView listView;
	final boolean remote;
	final Source source;
	final Adapter adapter = new Adapter();
	/**
	 * Set by destroy and checked in onPostExecute, so a finished task does not redraw a list that
	 * a newer event now owns.
	 */
	boolean destroyed;

	public MainFeedEvent(MainFrameContext frameContext, MainMeta meta, LoadMoreListView listView,
			boolean remote) {
		this.frameContext = frameContext;
		this.meta = meta;
		this.listView = listView;
		this.remote = remote;
		// The source is fixed for the event's life; reload builds a new event rather than changing
		// it.
		this.source = createSource(frameContext.getZhiyueModel(), meta);
		listView.setAdapter(adapter);
		// A pull always reloads from the server and, being a pull, skips the frame's loading
		// indicator (see loadNew).
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(true);
			}
		});
	}

	static Source createSource(final ZhiyueModel model, final MainMeta meta) {
		// Any data type besides the three feeds falls to default, where it reads as the user's
		// comments unless it is CUTT_USER_DATA_LIKE.
		switch (meta.dataType) {
		case CLIP_FEED:
			return new Source() {
				public CardLink getNew(boolean remote) throws Exception {
					// remote maps to REMOTE_FIRST, otherwise LOCAL_FIRST.
					return model.getClipManager().getNew(meta.clipId,
							remote ? ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST
									: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
				}

				public int getMore() throws Exception {
					return model.getClipManager().getMore(meta.clipId);
				}

				public CardLink getData() {
					return model.getClipManager().getData(meta.clipId);
				}
			};
		case USER_FEED:
			return new Source() {
				public CardLink getNew(boolean remote) throws Exception {
					return remote ? model.getUserFeedManager().getNewRemote() : model.getUserFeedManager().getNew();
				}

				public int getMore() throws Exception {
					return model.getUserFeedManager().getMore();
				}

				public CardLink getData() {
					return model.getUserFeedManager().getData();
				}
			};
		case MYLIKE_FEED:
			return new Source() {
				/**
				 * Once loaded (its cursor set), the list kept in memory, which likes and unlikes
				 * change, is the one shown.
				 */
				public CardLink getNew(boolean remote) throws Exception {
					CardLink loaded = model.getMyLikedManager().getData();
					// For example, coming back with remote false after a like: getNext() is set,
					// so the changed in-memory list shows without a request. A remote load, or one
					// before any cursor, goes to the manager.
					if (!remote && loaded != null && loaded.getNext() != null) {
						return loaded;
					}
					return remote ? model.getMyLikedManager().getNewRemote() : model.getMyLikedManager().getNew();
				}

				public int getMore() throws Exception {
					return model.getMyLikedManager().getMore();
				}

				public CardLink getData() {
					return model.getMyLikedManager().getData();
				}
			};
		default:
			// The user id goes to each load, but getData looks the link up by type alone.
			final CuttUserDataManager.DataType type = meta.dataType == IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE
					? CuttUserDataManager.DataType.LIKE : CuttUserDataManager.DataType.COMMENT;
			return new Source() {
				public CardLink getNew(boolean remote) throws Exception {
					// remote is ignored here: this source always goes through the same getNew.
					return model.getCuttUserDataManager().getNew(type, meta.userId);
				}

				public int getMore() throws Exception {
					return model.getCuttUserDataManager().getMore(type, meta.userId);
				}

				public CardLink getData() {
					return model.getCuttUserDataManager().getCardLink(type);
				}
			};
		}
	}

	@Override
	public void load(boolean isLoad, boolean isAppChange) {
		// The first load uses the remote flag the frame was started with; isLoad and isAppChange
		// are ignored.
		loadNew(remote, false);
	}

	@Override
	public void refresh(boolean isPull) {
		// A refresh always goes to the server; isPull only decides whether the frame's loading
		// indicator shows.
		loadNew(true, isPull);
	}

	@Override
	public void loadMore() {
		// The count from getMore is dropped, and the list is redrawn from getData with whatever
		// the manager now holds.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return source.getMore();
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Unlike loadNew, it does not end the loading indicator, since loadMore never
				// began one.
				if (!destroyed) {
					if (result instanceof Exception) {
						Notice.notice(frameContext.getContext(), "加载失败");
					}
					show(source.getData());
				}
			}
		}.execute();
	}

	@Override
	public void onArticleStatChanged() {
		// An article's state changed, so the feed reloads from the server with the loading
		// indicator shown.
		refresh(false);
	}

	@Override
	public void destroy(boolean isAppChange) {
		// Only marks the event: running tasks are not cancelled, they just skip their result.
		destroyed = true;
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		frameContext.gotoArticle(cardMetaAtom, meta);
	}

	private void loadNew(final boolean remote, final boolean pull) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				// A pull shows its own refresh header, so only other loads show the frame's
				// indicator.
				if (!pull) {
					frameContext.onBeginLoading();
				}
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return source.getNew(remote);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (destroyed) {
					return;
				}
				// Ends both indicators whichever one started, then redraws even on failure so held
				// data stays visible.
				frameContext.onEndLoading();
				listView.onRefreshComplete();
				if (result instanceof Exception) {
					Notice.notice(frameContext.getContext(), "加载失败");
				}
				show(source.getData());
			}
		}.execute();
	}

	/**
	 * Shows a copy of the link's cards, and in the footer whether there are more.
	 */
	void show(CardLink cardLink) {
		adapter.cards.clear();
		// The cards are copied into the adapter's own list, so later changes to the link reach the
		// screen only on the next show.
		for (int i = 0; cardLink != null && i < cardLink.size(); i++) {
			adapter.cards.add(cardLink.get(i));
		}
		adapter.notifyDataSetChanged();
		// A null link always leaves the list empty, so this branch comes first and getNext below
		// is never called on null.
		if (adapter.cards.isEmpty()) {
			listView.setNoData();
		} else if ("-1".equals(cardLink.getNext())) {
			listView.setNoMoreData();
		} else {
			// show sets the listener again after each page, so every page can ask for the next.
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					loadMore();
					return true;
				}
			});
		}
	}

	class Adapter extends BaseAdapter {
		final List<CardMeta> cards = new ArrayList<CardMeta>();

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, and the list is rebuilt wholesale, so ids are not stable
			// across shows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row every time: convertView is never reused, so each card's atoms are inflated
			// afresh.
			LinearLayout row = new LinearLayout(frameContext.getContext());
			for (final CardMetaAtom atom : cards.get(position)) {
				View view = frameContext.getInflater().inflate(R.layout.main_feed_item, row, false);
				((TextView) view.findViewById(R.id.feed_title)).setText(atom.getArticle().getTitle());
				((TextView) view.findViewById(R.id.feed_summary)).setText(atom.getArticle().getSummary());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoArticle(atom);
					}
				});
				// Zero width with weight 1 splits the row equally, e.g. a card of two atoms gives
				// each half the width.
				row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return row;
		}
	}
}
