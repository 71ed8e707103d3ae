package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

/**
 * A pull-to-refresh list with a footer that loads more: tapping the footer, or scrolling to the
 * last item, asks the load-more listener for the next page. The footer says when there is no more,
 * or no data at all.
 */
public class LoadMoreListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		/**
		 * False when the load is refused.
		 */
		boolean onLoadMore();
	}

	final TextView footer;
	OnLoadMoreListener onLoadMoreListener;
	boolean loadingMore;
	/**
	 * Grows with every setMore, setNoMoreData and setNoData. It is only compared for equality, so
	 * wrapping round does no harm.
	 */
	int footerChanges;
	String loadMoreText = "加载更多";
	String noDataText = "暂无数据";

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inner list is built with this view's attributes; only this view's visibility counts
		getRefreshableView().setVisibility(View.VISIBLE);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// 12 dp in pixels: 36 px at density 3.0.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(padding, padding, padding, padding);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Not selectable, so a tap on the footer reaches only its own click listener, not the
		// list's item click.
		getRefreshableView().addFooterView(footer, null, false);
		setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
	}

	/**
	 * Only a footer tap loads more from now on, not the scroll to the last item.
	 */
	public void cleareScrollListener() {
		setOnLastItemVisibleListener(null);
	}

	public void setLoadMoreText(String text) {
		loadMoreText = text;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	/**
	 * There is more: the footer offers it to the listener.
	 */
	public void setMore(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
		// Any new footer state ends loading, so the next page can be asked for again.
		loadingMore = false;
		footerChanges++;
		footer.setText(loadMoreText);
	}

	public void setNoMoreData() {
		onLoadMoreListener = null;
		loadingMore = false;
		footerChanges++;
		footer.setText("没有更多了");
	}

	public void setNoData() {
		onLoadMoreListener = null;
		loadingMore = false;
		footerChanges++;
		footer.setText(noDataText);
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * A load that has already ended in the listener (it set the footer again) leaves no loading
	 * state behind.
	 */
	void loadMore() {
		// Read before onLoadMore: if the listener already sets the footer itself, the count moves
		// on and the footer is not put back to loading. For example, the count is 3, the listener
		// calls setNoMoreData and makes it 4, so the footer keeps the no-more text.
		int changes = footerChanges;
		if (onLoadMoreListener != null && !loadingMore && onLoadMoreListener.onLoadMore()
				&& changes == footerChanges) {
			loadingMore = true;
			footer.setText("加载中…");
		}
	}

	/**
	 * A refresh the code starts (setRefreshing) runs the refresh listener too, as a pull does. The
	 * library keeps the listener to itself, so it is read from its field.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
		// Only MANUAL_REFRESHING, the state setRefreshing enters; a pull already calls the
		// listener, and calling it again would refresh twice.
		if (getState() == State.MANUAL_REFRESHING) {
			try {
				Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
				field.setAccessible(true);
				OnRefreshListener<ListView> listener = (OnRefreshListener<ListView>) field.get(this);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} catch (Exception e) {
				// A library without this field fails loudly here instead of skipping the refresh
				// without notice.
				throw new IllegalStateException(e);
			}
		}
	}
}
