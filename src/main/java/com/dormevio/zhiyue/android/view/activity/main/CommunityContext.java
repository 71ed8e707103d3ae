/*
 * Carries the context, application and model for community screens. It opens an article page for a
 * card by turning the article's flags into launch options for ArticleActivityFactory.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

public class CommunityContext implements ArticleActivityFrame.GotoArticle {

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	public final Context context;

	public CommunityContext(Context context, ZhiyueApplication application,
			ZhiyueModel zhiyueModel) {
		this.context = context;
		this.application = application;
		this.zhiyueModel = zhiyueModel;
	}

	public Context getContext() {
		return context;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {

		// href and cmtAble count only when exactly 1, while share counts for any non-zero value;
		// for example, share 2 gives true but href 2 gives false.
		boolean isHref = false;
		boolean share = false;
		boolean cmtAble = false;
		if (cardMetaAtom.getArticle().getHref() == 1) {
			isHref = true;
		}
		if (cardMetaAtom.getArticle().getShare() != 0) {
			share = true;
		}
		if (cardMetaAtom.getArticle().getCmtAble() == 1)
			cmtAble = true;
		// context must be an Activity for the cast below. Compared with MainFrameContext, true
		// goes where that class passes likeable, and false goes where it passes true.
		int action = cardMetaAtom.getArticle().getAction();

		// 频道名使用appChName
		ArticleActivityFactory.start((Activity) context,
				application.getAppChName(), cardMetaAtom, true, share, isHref,
				cmtAble, false, action);

	}

}
