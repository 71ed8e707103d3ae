/*
 * Drives a message screen with two lists, keyed by the type strings "-1" and "3", each with its
 * own pull-to-refresh view and adapter. setType hides the outgoing list, shows the chosen one,
 * installs its refresh listener and schedules a refresh when its adapter is empty. Refreshes and
 * load-more requests both go through the one shared UserMessageLoader. Its LoaderCallback fills
 * the current adapter, drops invalid messages and sets the footer from the next cursor. Every
 * helper resolves its list and adapter through the type field, so setType must run before any
 * loading helper is used.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.UserMessageLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VipMessageCenterController {

	final static String TAG = "VipMessageCenterController";

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity context;
	final String userId;
	final CommentReservedView commentReservedView;
	final ProgressBar headerProgressBar;

	/**
	 * Filled only for "-1" and "3" in the constructor, so any other type leaves the current list
	 * and adapter null.
	 */
	HashMap<String, LoadMoreListView> listViews = new HashMap<String, LoadMoreListView>();
	HashMap<String, VipMessageCenterAdapter> adapters = new HashMap<String, VipMessageCenterAdapter>();

	String type;

	/**
	 * Shared by both types; its AsyncTask status is what isDataLoading and cancelTask check.
	 */
	UserMessageLoader userMessageLoader;

	public VipMessageCenterController(ZhiyueApplication application, Activity context,
			String userId, LoadMoreListView my_listview,
			LoadMoreListView my_comment_listview,
			CommentReservedView commentReservedView, ProgressBar headerProgressBar) {

		// 基本
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
		this.context = context;
		this.userId = userId;
		this.commentReservedView = commentReservedView;
		this.headerProgressBar = headerProgressBar;

		// 数据
		this.userMessageLoader = new UserMessageLoader(zhiyueModel);

		// 类别
		listViews.put("-1", my_listview);
		listViews.put("3", my_comment_listview);

		// list
		VipMessageCenterAdapter my_adapter = new VipMessageCenterAdapter(
				my_listview, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application,
				commentReservedView);
		VipMessageCenterAdapter my_comment_adapter = new VipMessageCenterAdapter(
				my_comment_listview, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application,
				commentReservedView);

		adapters.put("-1", my_adapter);
		adapters.put("3", my_comment_adapter);

	}

	/**
	 * Returns true if the type is unchanged or the new type has both a list and an adapter.
	 * Otherwise it returns false, after hiding the old list and storing the new type anyway.
	 */
	public Boolean setType(String type) {

		// Compares string contents, so an equal string from another source is no change.
		if (!StringUtils.equals(this.type, type)) {

			// These run while type still names the outgoing list, so its pending load is cancelled
			// and its refresh header closed before the switch.
			cancelTask();
			destoryLoading();

			if (getCurrListView() != null)
				getCurrListView().setVisibility(View.GONE);

			this.type = type;

			if (getCurrListView() != null && getCurrAdapter() != null) {

				// 显示list
				getCurrListView().setVisibility(View.VISIBLE);
				getCurrListView().setAdapter(getCurrAdapter());

				getCurrListView().setOnRefreshListener(
						new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// A pull during a running load cancels that load and closes the
								// header rather than starting a second request.
								if (isDataLoading() == false) {
									// The footer is cleared during the refresh; the callback's
									// resetFooter installs load-more again if the server reports
									// another page.
									getCurrListView().setNoMoreData();
									reloadMessages(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
								} else {
									destroy();
								}
							}
						});

				// An empty list gets a refresh 500 ms later, so the first page loads without a
				// manual pull.
				if (getCurrAdapter().getList().size() <= 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getCurrListView().setRefreshing();
						}
					}, 500);

				}

				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private LoadMoreListView getCurrListView() {
		return listViews.get(type);
	}

	private VipMessageCenterAdapter getCurrAdapter() {
		return adapters.get(type);
	}

	private void reloadMessages(ContentProviderTemplateMethod.ExcuteType excuteType) {
		userMessageLoader.loadNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, type,
				new LoaderCallback(type));
	}

	/**
	 * True installs a load-more listener on the current list; false switches the footer to
	 * no-more-data.
	 */
	private void resetFooter(Boolean haveMoreMessage) {
		if (haveMoreMessage) {
			getCurrListView().setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					// Refuses with false while any load or refresh is running, so pages are never
					// requested twice.
					if (!isDataLoading() && !isRefreshing()) {
						userMessageLoader.loadMore(userId, type,
								new LoaderCallback(type));
						return true;
					} else
						return false;
				}
			});
		} else {
			getCurrListView().setNoMoreData();
		}
	}

	/**
	 * Busy if the list reports load-more in progress or the loader task has not reached FINISHED.
	 */
	private boolean isDataLoading() {
		return getCurrListView().isLoadingMore()
				|| (userMessageLoader != null && userMessageLoader.getStatus() != AsyncTask.Status.FINISHED);
	}

	private boolean isRefreshing() {
		if (getCurrListView() != null)
			return getCurrListView().isRefreshing();
		else
			return false;
	}

	private void cancelTask() {

		// 取消任务
		if (userMessageLoader != null
				&& userMessageLoader.getStatus() != AsyncTask.Status.FINISHED)
			userMessageLoader.cancel(true);
	}

	private void destoryLoading() {

		if (isRefreshing()) {
			getCurrListView().onRefreshComplete();
		}
	}

	private void destroy() {
		cancelTask();
		destoryLoading();
	}

	/**
	 * Holds the type that was current when the request started.
	 */
	class LoaderCallback implements UserMessageLoader.Callback {
		final String type;

		public LoaderCallback(String type) {
			this.type = type;
		}

		@Override
		public void handle(ContentProviderTemplateMethod.ExcuteType excuteType, UserMessageLoader.Result result) {

			// The progress bar is hidden on success, error and null result alike.
			headerProgressBar.setVisibility(View.GONE);

			if (result != null && result.e == null) {
				BadgeBroadcast.clearUserCenterMsg(context);
				List<Message> items = result.UserMessages.getItems();
				// Removes max_invalid messages through the iterator, which changes the list in
				// place without a ConcurrentModificationException.
				for (Iterator<Message> iterator = items.iterator(); iterator
						.hasNext();) {
					Message message = iterator.next();
					if (message.getEnumType() == Message.MessageType.max_invalid) {
						iterator.remove();
					}
				}
				getCurrAdapter().setList(items);
				// 选中首个
				if (getCurrAdapter().getList().size() > 0)
					getCurrListView().getRefreshableView()
							.setSelection(0);

				Boolean haveMoreMessage = true;
				// A next cursor of "-1" marks the last page; any other value keeps load-more
				// enabled.
				if (result.UserMessages.getNext().equals("-1"))
					haveMoreMessage = false;
				resetFooter(haveMoreMessage);

			} else if (result != null && result.e != null) {
				Notice.notice(context, context
						.getString(R.string.error_query_msg_failed)
						+ context.getString(R.string.char_colon)
						+ result.e.getMessage());
			} else {
				Notice.notice(context,
						context.getString(R.string.error_query_msg_failed));
			}

			// Closes the refresh header in all three branches.
			destoryLoading();
		}

		@Override
		public void onBeginLoad() {

			headerProgressBar.setVisibility(View.VISIBLE);
		}
	}

}
