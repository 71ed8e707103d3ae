/*
 * Builds each clip's CardLink from api.getClipItems pages. getNew fetches the first page with the
 * caller's execute type and replaces the clip's CardLink; getMore fetches the page after the
 * stored marker from the server only and appends to the same CardLink. Both go through append,
 * which builds articles with summaries through this manager's CardMetaBuilder, one card per
 * article, then stores the page's next marker. The public methods are synchronized, so a network
 * fetch holds the lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The articles of each clip as one paged CardLink per clip id. Loading a clip's first page clears
 * its mark of modified in the badge counts.
 */
public class ClipManager {
	final ZhiyueApi api;
	final AppCountsManager appCountsManager;
	final UserManager userManager;
	final CardMetaBuilder cardMetaBuilder;
	/**
	 * An entry exists only once getNew for that clip has completed.
	 */
	final Map<String, CardLink> cardLinks = new HashMap<String, CardLink>();

	public ClipManager(ZhiyueApi api, AppCountsManager appCountsManager, UserManager userManager,
			AppClipManager appClipManager, ArticleManager articleManager,
			ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int desiredImageWidth) {
		this.api = api;
		this.appCountsManager = appCountsManager;
		this.userManager = userManager;
		// The builder is created here with this manager as its clip manager and shares the article
		// manager and transforms passed in.
		this.cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, this,
				articleAbstractTransform, htmlParserImpl, desiredImageWidth);
	}

	public synchronized CardLink getData(String clipId) {
		return cardLinks.get(clipId);
	}

	/**
	 * The first page, from the store first (LOCAL_FIRST) or the server first (REMOTE_FIRST).
	 */
	public synchronized CardLink getNew(String clipId, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// A null page marker asks for the start of the clip; if this throws, the stored CardLink
		// is left as it was.
		ClipItemPage page = api.getClipItems(clipId, null, excuteType);
		CardLink cardLink = new CardLink(clipId);
		append(clipId, cardLink, page);
		// Replaces any earlier CardLink for the clip, discarding pages that getMore had added.
		cardLinks.put(clipId, cardLink);
		String userId = userManager.getUserId();
		if (userId != null) {
			appCountsManager.clearModifiedClip(userId, clipId);
		}
		return cardLink;
	}

	/**
	 * The count of cards added, -1 at the end of the clip.
	 */
	public synchronized int getMore(String clipId) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		CardLink cardLink = cardLinks.get(clipId);
		// A clip never opened with getNew and one whose stored marker is "-1" both count as the
		// end.
		if (cardLink == null || "-1".equals(cardLink.getNext())) {
			return -1;
		}
		int before = cardLink.size();
		append(clipId, cardLink, api.getClipItems(clipId, cardLink.getNext(),
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY));
		// With one card per article this is the page's article count: 20 cards before and 35 after
		// gives 15.
		return cardLink.size() - before;
	}

	private void append(String clipId, CardLink cardLink, ClipItemPage page) {
		ArrayList<Article> articles = cardMetaBuilder.buildClipAndArticles(page, clipId, true, null)
				.getArticles();
		// Every card gets a null show type.
		cardLink.append(cardMetaBuilder.buildCardMetaList(null, articles));
		// Stored after the cards are appended, so the next getMore continues from this page.
		cardLink.setNext(page.getNext());
	}
}
