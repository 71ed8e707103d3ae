package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * One article in a card.
 */
public class CardMetaAtom {
	/**
	 * CardLink finds and removes atoms by this id, not by the article's.
	 */
	final String itemId;
	final Article article;
	final CardLink.ShowType showType;

	/**
	 * showType null: shown as the card shows its atoms.
	 */
	public CardMetaAtom(String itemId, Article article, CardLink.ShowType showType) {
		this.itemId = itemId;
		this.article = article;
		this.showType = showType;
	}

	public String getItemId() {
		return itemId;
	}

	public Article getArticle() {
		return article;
	}
}
