/*
 * Every article passes through the private build step, which has ArticleBuilder make it and then
 * stores it in the shared ArticleManager, so a later lookup by id returns the same object a card
 * holds. The abstract transform is handed over only when a summary is wanted. A clip page yields a
 * Result of articles plus the page's headlines, and the caller then groups those articles with one
 * of the two buildCardMetaList overloads.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the articles of a page and groups them into cards; every built article is kept in the
 * ArticleManager.
 */
public class CardMetaBuilder {
	final ArticleManager articleManager;
	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
	/**
	 * Handed on to ArticleBuilder.make with each article built.
	 */
	final int desiredImageWidth;

	public CardMetaBuilder(ArticleManager articleManager, AppClipManager appClipManager,
			ClipManager clipManager, ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int desiredImageWidth) {
		this.articleManager = articleManager;
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.desiredImageWidth = desiredImageWidth;
	}

	/**
	 * Holder filled by buildClipAndArticles: articles is never null there, while headLines is
	 * whatever the page carried, possibly null.
	 */
	public static class Result {
		ArrayList<Article> articles;
		List<HeadLineBvo> headLines;

		public ArrayList<Article> getArticles() {
			return articles;
		}

		public List<HeadLineBvo> getHeadLines() {
			return headLines;
		}
	}

	public Result buildClipAndArticles(ClipItemPage page, String clipId, boolean needSummary,
			CardLink.ShowType showType) {
		Result result = new Result();
		result.articles = new ArrayList<Article>();
		// A page without items yields an empty list rather than null, so callers can iterate it
		// directly.
		if (page.getItems() != null) {
			for (VoArticleDetail item : page.getItems()) {
				result.articles.add(build(item, needSummary));
			}
		}
		result.headLines = page.getHeadlines();
		return result;
	}

	/**
	 * One card per article.
	 */
	public ArrayList<CardMeta> buildCardMetaList(CardLink.ShowType showType, ArrayList<Article> articles) {
		ArrayList<CardMeta> cards = new ArrayList<CardMeta>();
		for (Article article : articles) {
			// Capacity one; the card's single atom is keyed by the article's item id.
			CardMeta card = new CardMeta(1);
			card.add(new CardMetaAtom(article.getItemId(), article, showType));
			cards.add(card);
		}
		return cards;
	}

	/**
	 * The feed's articles in cards of columns articles each (at least one).
	 */
	public ArrayList<CardMeta> buildCardMetaList(List<FeedItemBvo> items, int columns,
			boolean needSummary, CardLink.ShowType showType) {
		ArrayList<CardMeta> cards = new ArrayList<CardMeta>();
		// Columns of zero or less fall back to one article per card. Example: 5 items with columns
		// 2 give cards of 2, 2 and 1.
		int perCard = Math.max(1, columns);
		CardMeta card = null;
		for (FeedItemBvo item : items) {
			// A new card starts before the first item and whenever the current one is full, so
			// only the last card can be short.
			if (card == null || card.size() == perCard) {
				card = new CardMeta(perCard);
				cards.add(card);
			}
			Article article = build(item.getArticle(), needSummary);
			card.add(new CardMetaAtom(article.getItemId(), article, showType));
		}
		return cards;
	}

	/**
	 * Giving ArticleBuilder a null transform keeps the server's summary. The article is stored
	 * before it is returned, replacing any earlier article with the same id.
	 */
	private Article build(ArticleBvo bvo, boolean needSummary) {
		Article article = ArticleBuilder.make(bvo, needSummary ? articleAbstractTransform : null,
				htmlParserImpl, desiredImageWidth);
		articleManager.put(article);
		return article;
	}
}
