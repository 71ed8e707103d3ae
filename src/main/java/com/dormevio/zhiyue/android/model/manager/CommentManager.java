package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

import org.apache.http.HttpException;

/**
 * The comments of an article, a page at a time.
 */
public class CommentManager {
	final ZhiyueApi api;
	final ArticleManager articleManager;

	public CommentManager(ZhiyueApi api, ArticleManager articleManager) {
		this.api = api;
		this.articleManager = articleManager;
	}

	/**
	 * The page after the comment next (null: the first page).
	 */
	public List<ArticleComment> getArticleComment(String articleId, String next, int offset)
			throws DataParserException, HttpException {
		// Fetched from the server on every call, since nothing is kept here between pages.
		return api.getArticleComments(articleId, next);
	}
}
