/*
 * Turns an AppResourceBvo into an AppResource. It copies the navigation title image and the splash
 * fields, then builds one HeadLine for each HeadLineBvo. Each headline gets an Article built by
 * ArticleBuilder.make, using the transform, HTML parser and maximum image width given to the
 * constructor. When the headline list is null, no headlines are set; an empty list gives an empty
 * headline list.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.List;

public class AppResBuilder {

	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
	final int maxArticleImageWidthPixels;

	public AppResBuilder(ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl,
			int maxArticleImageWidthPixels) {
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
	}

	public AppResource build(AppResourceBvo appResourceBvo) {
		AppResource appResource = new AppResource();
		appResource.setNaviTitleImg(appResourceBvo.getNaviTitleImg());
		appResource.setSplash(appResourceBvo.getSplash());
		appResource.setSplashTime(appResourceBvo.getSplashTime());

		List<HeadLineBvo> headLineBvoList = appResourceBvo.getHl();

		if (headLineBvoList != null) {
			ArrayList<HeadLine> headLines = new ArrayList<HeadLine>();
			for (HeadLineBvo headLineBvo : headLineBvoList) {
				headLines.add(build(headLineBvo, articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels));
			}
			appResource.setHeadLines(headLines);
		}

		return appResource;
	}

	/**
	 * The parameters receive the builder's own fields from the public build, so every headline is
	 * converted the same way.
	 */
	private HeadLine build(HeadLineBvo headLineBvo, ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
		HeadLine headLine = new HeadLine();
		headLine.setItemId(headLineBvo.getItemId());
		headLine.setImageId(headLineBvo.getImageId());
		headLine.setTitle(headLineBvo.getTitle());
		headLine.setImageInfo(headLineBvo.getImageInfo());

		VoArticleDetail vo = headLineBvo.getArticle();
		// Any exception from ArticleBuilder.make, or from a null result, is ignored. The headline
		// is still returned with its id, image and title, but with no atom set. One bad article
		// therefore never stops the rest of the headline list from being built.
		try {
			Article hl = ArticleBuilder.make(vo, articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels);
			// The atom's id is taken from the built Article, not from the headline's own item id.
			headLine.setAtom(new CardMetaAtom(hl.getItemId(), hl, null));
		} catch (Exception e) {
		}
		return headLine;
	}
}
