package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

/**
 * Builds the screens' articles from the server's: the HTML parser makes the content's text and the
 * abstract transform the summary from it; without them the server's own are kept.
 */
public class ArticleBuilder {

	public static Article make(ArticleBvo bvo, ArticleAbstractTransform abstractTransform,
			HtmlParserImpl htmlParser, int maxImageWidth) {
		String content = htmlParser == null ? bvo.getContent() : htmlParser.toText(bvo.getContent());
		String summary = abstractTransform == null || content == null ? bvo.getSummary()
				: abstractTransform.getAbstract(content);
		return new Article(bvo, summary, content);
	}
}
