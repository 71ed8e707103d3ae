/*
 * Drives the blocked-user list screen. The constructor fills the adapter from blocked users cached
 * in the model's contrib managers and starts a remote-first query only when nothing is cached. One
 * LoaderCallback serves new, refresh and load-more queries: it stops both refresh indicators, then
 * on success replaces the adapter data and recomputes the footer. Pull-to-refresh sends a remote
 * query unless a load-more is running, and a tap on refreshview puts both views into the
 * refreshing state.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class BlockListController {

    final Activity activity;

    final LayoutInflater inflater;

    final ZhiyueModel zhiyueModel;

    final ZhiyueScopedImageFetcher imageFetcher;

    final BlockListAdapter adapter;

    final RefreshView refreshview;

    final LoadMoreListView listView;

    final AuthBlockList blockListLoader;

    final LoaderCallback loaderCallback = new LoaderCallback();

    final RefreshListener refreshListener = new RefreshListener();

    public BlockListController(Activity activity, RefreshView refreshview, LoadMoreListView listView) {
        this.activity = activity;
        this.refreshview = refreshview;
        this.listView = listView;

        // The activity's application must be a ZhiyueApplication, otherwise this cast throws
        // ClassCastException.
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        this.zhiyueModel = application.getZhiyueModel();
        this.imageFetcher = application.createScopedImageFetcher();
        this.inflater = activity.getLayoutInflater();

        this.blockListLoader = new AuthBlockList(zhiyueModel);

        List<BlockedUser> blockedUsers = zhiyueModel.getContribManagers().getBlockedUser();
        adapter = new BlockListAdapter(activity, zhiyueModel, imageFetcher, inflater, blockedUsers);
        // Null means nothing is cached, while an empty list means a cached empty result, which
        // triggers no query.
        if (blockedUsers == null) {
            blockListLoader.queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, loaderCallback);
        }

        listView.setAdapter(adapter);
        // With a null cache this shows the no-data footer until the query's callback calls
        // resetFooter again.
        resetFooter(blockedUsers);

        listView.setOnRefreshListener(refreshListener);

        refreshview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshview.setRefreshing();
                listView.setRefreshing();
            }
        });
    }

    /**
     * Null or empty lists show no data, a non-empty list shows no more data when the manager
     * reports nothing further, and otherwise a load-more listener is installed.
     */
    private void resetFooter(List<BlockedUser> blockedUsers) {
        if (blockedUsers != null) {
            if (blockedUsers.size() == 0) {
                listView.setNoData();

            } else if (!zhiyueModel.getContribManagers().hasMoreBlockedUser()) {
                listView.setNoMoreData();

            } else {
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                    @Override
                    public boolean onLoadMore() {
                        // Returning false refuses a load-more while a refresh or another load-more
                        // is running, so two queries never share loaderCallback at the same time
                        // from here.
                        if (listView.isRefreshing() || listView.isLoadingMore())
                            return false;
                        // The result arrives in LoaderCallback.handle, which passes result.users
                        // to resetData, so the adapter shows exactly the list that query returns.
                        blockListLoader.queryMoreBlockedUsers(loaderCallback);

                        return true;
                    }
                });
            }
        } else {
            listView.setNoData();
        }
    }

    private class LoaderCallback implements AuthBlockList.QueryCallback {

        @Override
        public void beginQuery() {
            refreshview.setRefreshing();
        }

        @Override
        public void handle(AuthBlockList.QueryResult result) {
            // Both indicators are stopped before the result is checked, so a failed query does not
            // leave a spinner running.
            listView.onRefreshComplete();
            refreshview.setNotRefreshing();

            // An exception or a null user list both show the failure notice and leave the adapter
            // and footer as they were.
            if (result.e != null || result.users == null) {
                Notice.notice(activity, "加载失败");

            } else {
                adapter.resetData(result.users);

                resetFooter(result.users);
            }
        }

    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // While a load-more is in progress the pull is ended at once instead of starting a
            // second query.
            if (!listView.isLoadingMore())
                blockListLoader.queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType.REMOTE, loaderCallback);
            else
                listView.onRefreshComplete();
        }

    }
}
