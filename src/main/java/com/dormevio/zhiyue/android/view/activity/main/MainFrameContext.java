/*
 * Bundles the main frame's shared dependencies, all fixed at construction, and opens article pages
 * from list cards. The loading calls forward to the loading view, and display metrics are read
 * through the SystemManagers taken from the application in the constructor. gotoArticle turns the
 * article's numeric flags into booleans, then launches through ArticleActivityFactory. MYLIKE_FEED
 * lists use startForResult with meta.title and ARTICLE_STATUS_CHANGE; every other data type uses
 * start with the application's channel name. A false return from the factory shows an error
 * notice.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

public class MainFrameContext {

	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final ZhiyueModel zhiyueModel;
	final Resources resources;
	final IFrameLoadingView loadingView;
	final SystemManagers systemManagers;
	/**
	 * Holds articleStatChangeNotif from the constructor; it is used only in the MYLIKE_FEED
	 * launch.
	 */
	final int ARTICLE_STATUS_CHANGE;
	final MainMenuController menuController;
	public final Context context;

	public MainFrameContext(Context context, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			ZhiyueModel zhiyueModel, Resources resources, int articleStatChangeNotif,
			MainMenuController menuController, IFrameLoadingView loadingView) {
		this.context = context;
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.zhiyueModel = zhiyueModel;
		this.resources = resources;
		this.loadingView = loadingView;
		systemManagers = this.application.getSystemManager();
		this.ARTICLE_STATUS_CHANGE = articleStatChangeNotif;
		this.menuController = menuController;
	}

	public void onBeginLoading() {
		loadingView.onBeginLoading();
	};

	public void onEndLoading() {
		loadingView.onEndLoading();
	}

	public MainMenuController getMenuController() {
		return menuController;
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	public SystemManagers getSystemManagers() {
		return systemManagers;
	}

	public Context getContext() {
		return context;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public Resources getResources() {
		return resources;
	}


	/**
	 * 跳转到文章页
	 */
	public void gotoArticle(CardMetaAtom cardMetaAtom, MainMeta meta) {

		// Only share counts any non-zero value; href, cmtAble and likeable need exactly 1, so a
		// likeable value of 2 gives false.
		boolean isHref = false;
		boolean share = false;
		boolean cmtAble = false;
		boolean likeable = false;
		if (cardMetaAtom.getArticle().getHref() == 1) {
			isHref = true;
		}
		if (cardMetaAtom.getArticle().getShare() != 0) {
			share = true;
		}
		if (cardMetaAtom.getArticle().getCmtAble() == 1)
			cmtAble = true;

		if(cardMetaAtom.getArticle().getLikeAble() == 1)
			likeable = true;

		int action = cardMetaAtom.getArticle().getAction();

		// Both branches cast context to Activity, so this needs an Activity context; only this
		// branch gives the page its title from meta.
		if (meta.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) { // 我点赞的列表
			boolean started = ArticleActivityFactory.startForResult((Activity) context,
					meta.title, cardMetaAtom, likeable, share, isHref, cmtAble,
					true, action, ARTICLE_STATUS_CHANGE);
			// When the factory returns false, the user gets a fixed error notice and nothing else
			// happens.
			if (!started)
				Notice.notice(context,
						"文章页数据错误");
		}else {
			boolean started = ArticleActivityFactory.start((Activity) context,
					application.getAppChName(), cardMetaAtom, likeable, share, isHref, cmtAble, 
					true, action);
			if (!started)
				Notice.notice(context,
						"文章页数据错误");
		}

	
	}

}
