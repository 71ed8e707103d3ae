/*
 * Keeps one paged card list per DataType of another user's likes or commented articles, filled
 * only from the remote API. getNew replaces a list with the first page and getMore appends the
 * page named by the stored cursor; both hold the write lock and go through query, which fetches a
 * page, builds card metas and records the next cursor. getCardLink returns null for a type until a
 * load has created its list, and clear drops every list and cursor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class CuttUserDataManager {

	public static enum DataType {
		LIKE, COMMENT, UNKOWN
	}

	/**
	 * Pairs a type's card list with its next-page cursor; a null cursor means the first page, and
	 * getMore treats "-1" as the end.
	 */
	private class CardLinkMeta {
		CardLink cardLink = null;
		String next;

		public CardLinkMeta() {
			cardLink = null;
			next = null;
		}

	}

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	final boolean needSummary;

	final CardMetaBuilder cardMetaBuilder;

	/**
	 * Indexed by DataType.ordinal(), so UNKOWN has an entry too; each entry is created once in the
	 * constructor and only its fields change afterwards.
	 */
	CardLinkMeta[] cardLinkMetas = new CardLinkMeta[DataType.values().length];

	public CuttUserDataManager(final ZhiyueApi api,
			CardMetaBuilder cardMetaBuilder, boolean needSummary) {
		this.api = api;
		this.needSummary = needSummary;
		this.cardMetaBuilder = cardMetaBuilder;
		for (int i = 0; i < DataType.values().length; i++) {
			cardLinkMetas[i] = new CardLinkMeta();
		}
	}

	/**
	 * When query returns null, as for UNKOWN or a missing page, the list keeps its old contents
	 * and is returned unchanged.
	 */
	public CardLink getNew(DataType type, String userId)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// makes sure the card link exists before querying, so the cursor the query stores stays
			grabCardLink(type).size();
			ArrayList<CardMeta> metas = query(type, null, userId);
			if (metas != null) {
				grabCardLink(type).reset();
				grabCardLink(type).addBeforeHead(metas);
			}
			return grabCardLink(type);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns the count of card metas appended, 0 when query returns null, or -1 without any
	 * request once the cursor is "-1".
	 */
	public int getMore(DataType type, String userId)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			String next = cardLinkMetas[type.ordinal()].next;
			if (next != null && next.equals("-1")) {
				return -1;
			}

			// makes sure the card link exists before querying
			grabCardLink(type).size();
			ArrayList<CardMeta> metas = query(type, next, userId);
			if (metas == null) {
				return 0;
			}
			grabCardLink(type).append(metas);
			return metas.size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns null when no page was fetched, an empty list when the page has no articles, or the
	 * built metas; it writes the cursor, so callers must hold the write lock.
	 */
	private ArrayList<CardMeta> query(DataType type, String next, String userId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		ClipItemPage clipItemPage = null;
		switch (type) {
		case LIKE:
			clipItemPage = api.getUserLiked(userId, next,
					ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			break;
		case COMMENT:
			clipItemPage = api.getUserCommentArticles(userId, next,
					ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			break;
		// UNKOWN makes no request, leaving clipItemPage null.
		default:
			break;
		}

		ArrayList<CardMeta> metas = null;
		if (clipItemPage != null) {
			CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(clipItemPage,
					"cutt_user_data_clip_id", needSummary, null);
			// Stored even for a page without articles, so an empty page still moves the cursor.
			cardLinkMetas[type.ordinal()].next = clipItemPage.getNext();
			ArrayList<Article> articles = result.getArticles();
			if (articles == null || articles.size() <= 0) {
				metas = new ArrayList<CardMeta>(0);
				return metas;
			} else {
				// Only a page with articles also copies its cursor onto the card list.
				grabCardLink(type).setNext(clipItemPage.getNext());
				cardLinkMetas[type.ordinal()].next = clipItemPage.getNext();
			}
			metas = cardMetaBuilder.buildCardMetaList(null, articles);
		}
		return metas;
	}

	public void clear() {

		try {
			rwLocker.writeLock().lock();
			for (int i = 0; i < DataType.values().length; i++) {
				cardLinkMetas[i].next = null;
				cardLinkMetas[i].cardLink = null;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}

	}

	public CardLink getCardLink(DataType type) {
		try {
			rwLocker.readLock().lock();
			return cardLinkMetas[type.ordinal()].cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Creating a list also resets the stored cursor to null.
	 */
	private CardLink grabCardLink(DataType type) {
		CardLink cardLink = cardLinkMetas[type.ordinal()].cardLink;
		if (cardLink == null) {
			cardLink = new CardLink("cutt_user_data_clip_id");
			cardLinkMetas[type.ordinal()].cardLink = cardLink;
			cardLinkMetas[type.ordinal()].next = null;
		}
		return cardLink;
	}

}
