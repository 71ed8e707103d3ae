package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * Shows that something is loading.
 */
public interface LoadingView {
	void onBeginLoading();

	void onEndLoading();
}
