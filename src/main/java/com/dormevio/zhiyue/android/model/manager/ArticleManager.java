package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.HashMap;
import java.util.Map;

/**
 * The articles built for the screens, by id, so a screen opened with an article id finds the same
 * article object the list shows.
 */
public class ArticleManager {
	final Map<String, Article> articles = new HashMap<String, Article>();

	public synchronized void put(Article article) {
		// An article with an id already held replaces the earlier one, so get returns the one put
		// last.
		articles.put(article.getId(), article);
	}

	/**
	 * Null when no article with this id was built.
	 */
	public synchronized Article get(String id) {
		return articles.get(id);
	}
}
