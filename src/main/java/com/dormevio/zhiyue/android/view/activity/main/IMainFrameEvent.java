/*
 * Abstract base for main-frame content handlers, which must implement loading, refresh, paging,
 * stat changes, teardown and opening articles through GotoArticle. The lifecycle hooks do nothing
 * unless a subclass overrides them.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.os.Bundle;

import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

public abstract class IMainFrameEvent implements ArticleActivityFrame.GotoArticle {

	public abstract void load(boolean isLoad,boolean isAppChange);

	public abstract void refresh(boolean isPull);

	public abstract void loadMore();

	public abstract void onArticleStatChanged();

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public abstract void destroy(boolean isAppChange);

}
