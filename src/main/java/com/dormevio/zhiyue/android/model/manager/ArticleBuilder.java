package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the screens' articles from the server's: the HTML parser makes the content's text and the
 * abstract transform the summary from it; without them the server's own are kept. Also the
 * articles of community posts, and the comments that come with them.
 */
public class ArticleBuilder {

	public static Article make(ArticleBvo bvo, ArticleAbstractTransform abstractTransform,
			HtmlParserImpl htmlParser, int maxImageWidth) {
		// Without a parser, the server's content is kept as it is.
		String content = htmlParser == null ? bvo.getContent() : htmlParser.toText(bvo.getContent());
		// A summary is made only when a transform is given and the content is not null. Otherwise
		// the server's summary is kept.
		String summary = abstractTransform == null || content == null ? bvo.getSummary()
				: abstractTransform.getAbstract(content);
		return new Article(bvo, summary, content);
	}

	/**
	 * The article of a community post: its title (else its writer's name), text, first picture
	 * and counts; it may be shared.
	 */
	public static Article make(ContribItem item) {
		Article article = new Article();
		article.setId(item.getId());
		article.setItemId(item.getItemId());
		// A blank title, meaning null, empty or only spaces, falls back to the writer's name.
		article.setTitle(StringUtils.isBlank(item.getTitle()) ? item.getCreaterName() : item.getTitle());
		// A post without content gives an article with no text and no image.
		if (item.getContent() != null) {
			article.setContent(item.getContent().getSummary());
			article.setImageId(item.getContent().getImageId());
		}
		article.setStat(item.getStat());
		article.setShare(1);
		return article;
	}

	/**
	 * Gives one comment for each server comment, in the same order. The list must not be null; an
	 * empty list gives an empty result.
	 */
	public static List<ArticleComment> transform(List<CommentBvo> comments) {
		List<ArticleComment> result = new ArrayList<ArticleComment>(comments.size());
		for (CommentBvo comment : comments) {
			result.add(new ArticleComment(comment.getId(), comment.getUserName(), comment.getText(),
					comment.getTime()));
		}
		return result;
	}
}
