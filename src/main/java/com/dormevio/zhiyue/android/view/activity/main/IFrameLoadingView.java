package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;

/**
 * The main frame's loading indicator.
 */
public interface IFrameLoadingView extends LoadingView {
}
