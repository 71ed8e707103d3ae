/*
 * Caches the signed-in user's liked articles as one paged card list guarded by a read-write lock.
 * getNew reloads from the first page, local-first or remote, and getMore appends the next remote
 * page; both run through getMoreMyLiked, which fetches, builds card metas and advances
 * myLikedNext. likeArticle and cancelLikeArticle patch the cached list in place, so it follows the
 * user's own actions without a refetch.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	final UserManager userManager;
	final ArticleManager articleManager;
	final CardMetaBuilder cardMetaBuilder;

	boolean needSummary;
	CardLink cardLink = null;
	/**
	 * Next-page cursor: null requests the first page, and getMore treats "-1" as no more pages.
	 */
	String myLikedNext = null;

	public MyLikedManager(final ZhiyueApi api, final UserManager userManager,
			final ArticleManager articleManager,
			final CardMetaBuilder cardMetaBuilder, final boolean needSummary) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.needSummary = needSummary;
		this.cardMetaBuilder = cardMetaBuilder;

	}

	/**
	 * Leaves an empty list rather than null, so getData after clear returns an empty list.
	 */
	public void clear() {
		cardLink = new CardLink("my_liked_clip_id");
		myLikedNext = null;
	}

	private CardLink grabCardLink() {
		if (cardLink == null) {
			cardLink = new CardLink("my_liked_clip_id");
		}
		return cardLink;
	}

	public CardLink getData() {

		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public CardLink getNew() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
	}

	public CardLink getNewRemote() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE);
	}

	public CardLink getNew(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// Clearing the cursor makes getMoreMyLiked request the first page and replace the
			// list.
			myLikedNext = null;
			return getMoreMyLiked(false,excuteType);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int getMore() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			if (myLikedNext != null && myLikedNext.equals("-1")) {
				return -1;
			}
			
			// The result is the growth in size: 20 cards before and 35 after returns 15, and a
			// page without articles returns 0.
			int before = grabCardLink().size();
			CardLink cardLink = getMoreMyLiked(
					true,ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			return cardLink.size() - before;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void likeArticle(Article article) throws HttpException,
			DataParserException, NetworkUnusableException,
			IOException {
		// With no cursor stored the whole list is reloaded instead of patched; otherwise the
		// article is put at the head only when its item id is not already in the list.
		if (myLikedNext == null) {
			getNew();
		} else {
			try {
				rwLocker.writeLock().lock();
				if (article != null) {
					CardMetaAtom cma = grabCardLink().getAtom(article.getItemId());
					if (cma == null) {
						// A one-atom card keyed by the article's item id.
						CardMeta cardMeta = new CardMeta(1);
						cardMeta.add(new CardMetaAtom(article.getItemId(),
								article, null));
						grabCardLink().addBeforHead(cardMeta);
					}
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
	}

	public void cancelLikeArticle(String articleId) {
		try {
			rwLocker.writeLock().lock();
			checkCardLink();
			
			if (grabCardLink().atomSize() > 0)
				grabCardLink().removeAtom(articleId);
			checkCardLink();
			} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public List<ArticleComment> getArticleComment(String articleId, String next)
			throws DataParserException, HttpException {

		// A new CommentManager per call; no lock is taken and nothing is cached here.
		CommentManager commentManager = new CommentManager(api, articleManager);
		return commentManager.getArticleComment(articleId, next, 0);
	}

	/**
	 * isAddFoot chooses appending the page (getMore) or resetting the list to it (getNew); callers
	 * hold the write lock.
	 */
	private CardLink getMoreMyLiked(boolean isAddFoot,ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		checkCardLink();
		ClipItemPage clipItemPage = null;
		// The user id is read straight from getUser(), so a signed-in user is required.
		clipItemPage = api.getMyLiked(userManager.getUser().getId(),
				myLikedNext, excuteType);

		if (clipItemPage != null) {
			CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(clipItemPage,
					"my_liked_clip_id", needSummary, null);
			ArrayList<Article> articles = result.getArticles();
			// A page without articles leaves the list, its cursor and myLikedNext untouched, so
			// the next getMore asks for the same page again.
			if (articles != null && articles.size() > 0) {
				myLikedNext = clipItemPage.getNext();
				grabCardLink().setNext(myLikedNext);
				ArrayList<CardMeta> cardMetas = cardMetaBuilder
						.buildCardMetaList(null, articles);
				if (isAddFoot) {
					grabCardLink().append(cardMetas);
				} else {
					grabCardLink().reset();
					grabCardLink().addBeforeHead(cardMetas);
				}
			}
			// Headlines are replaced on each first-page load, even when that page brought no
			// articles.
			if(!isAddFoot){
				grabCardLink().setHeadLines(result.getHeadLines());
			}
		}
		checkCardLink();
		return grabCardLink();
	}

	private void checkCardLink() {
		if(cardLink != null)cardLink.check();
	}
}
