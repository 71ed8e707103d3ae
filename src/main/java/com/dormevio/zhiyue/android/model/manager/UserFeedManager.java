/*
 * Keeps the signed-in user's feed as a CardLink of card metas, paging through the API with a next
 * cursor in which "-1" marks the end. getNew, getNewRemote, getMore and ifNullThenSetUserFeed take
 * the write lock and pass API results, or a supplied feed, through appendUserFeeds. That method
 * builds cards with CardMetaBuilder and either replaces the list or appends to it; getData reads
 * under the read lock. A fetched feed's last update time may also be stored under key "1001"
 * through clipManager's appCountsManager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserFeedManager {

    /**
     * The write lock is held across the whole network fetch in getNew, getNewRemote and getMore,
     * so getData waits until a load finishes.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    final ZhiyueApi api;
    final ClipManager clipManager;
    CardLink       cardLink = null;
    /**
     * Paging cursor taken from the last non-empty response; null means request the first page,
     * "-1" means no more pages.
     */
    String         userFeedNext = null;
    final ArticleManager articleManager;
    boolean       needSummary;
    CardMetaBuilder cardMetaBuilder;

    public UserFeedManager(ZhiyueApi api, AppClipManager appClipManager, ClipManager clipManager,
                           ArticleManager articleManager,
                           ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl,
                           int desiredImageWidth, boolean needSummary) {
        this.api = api;
        this.clipManager = clipManager;
        this.articleManager = articleManager;
        this.needSummary = needSummary;
        cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager, articleAbstractTransform,
                htmlParserImpl, desiredImageWidth);
    }

    /**
     * Creates the CardLink lazily so code under the write lock always gets an instance; getData
     * can still return null before any load.
     */
    private CardLink grabCardLink() {
        if (cardLink == null) {
            cardLink = new CardLink("user_feeds_clip_id");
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

    public void ifNullThenSetUserFeed(VoUserFeeds userFeeds) {
        try {
            rwLocker.writeLock().lock();
            // Seeds from the given feed only when nothing has been paged and the list is empty, so
            // it never overwrites loaded data.
            if (userFeedNext == null && grabCardLink().first() == null) {
                appendUserFeeds(userFeeds, false);
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            // The size difference is the count of new cards, e.g. 20 before and 35 after returns
            // 15; -1 means the cursor already marked the end.
            if (userFeedNext == null || !userFeedNext.equals("-1")) {
                int before = grabCardLink().size();
                CardLink cardLink = getUserFeed(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
                int after = cardLink.size();
                return after - before;
            }
            return -1;
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public List<ArticleComment> getArticleComment(String articleId, String cmtId) throws DataParserException,
            HttpException {
        return new CommentManager(api, articleManager).getArticleComment(articleId, cmtId, 0);
    }

    private CardLink getNew(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException,
            IOException {
        // Clearing the cursor makes getUserFeed request the first page and replace the list rather
        // than append.
        userFeedNext = null;
        return getUserFeed(false, excuteType);
    }

    private CardLink getUserFeed(boolean append, ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException, DataParserException,
            NetworkUnusableException, IOException {
        checkCardLink();
        if (userFeedNext == null || !userFeedNext.equals("-1")) {
            VoUserFeeds userFeeds = api.getUserFeeds(userFeedNext, excuteType);
            if (userFeeds != null) {
                // The stored time for key "1001" is raised only when lastUpdate is positive and
                // newer than the stored one, and only while a user is loaded.
                if (userFeeds.getLastUpdate() > 0) {
                    String key = "1001";
                    if (clipManager.appCountsManager.getOldClipUpdateTime(key) < userFeeds.getLastUpdate()
                            && clipManager.userManager.getUser() != null) {
                        clipManager.appCountsManager.updateClipTime(clipManager.userManager.getUser().getId(),
                                key, "" + userFeeds.getLastUpdate());
                    }
                }
            }
            // Called even when userFeeds is null; appendUserFeeds then changes nothing.
            this.appendUserFeeds(userFeeds, append);
            checkCardLink();
            return grabCardLink();
        } else {
            // At the end no request is made; the link's next is simply set to "-1" again.
            grabCardLink().setNext(userFeedNext);
            return grabCardLink();
        }
    }

    private void checkCardLink(){
        if(cardLink != null){
            cardLink.check();
        }
    }

    private void appendUserFeeds(VoUserFeeds userFeeds, boolean append) {
        if (userFeeds != null) {
            List<FeedItemBvo> items = userFeeds.getItems();
            if (items != null && items.size() > 0) {
                // The cursor advances only on a non-empty page, while the link's next is set from
                // every non-null response.
                userFeedNext = userFeeds.getNext();
                ArrayList<CardMeta> list = cardMetaBuilder.buildCardMetaList(items, userFeeds.getColumns(), needSummary,
                        null);
                // Appending adds the cards at the tail; replacing resets the link and inserts the
                // new cards at its head.
                if (append) {
                    grabCardLink().append(list);
                } else {
                    grabCardLink().articleIds();
                    grabCardLink().reset();
                    grabCardLink().addBeforeHead(list);
                }
            }

            // Headlines are replaced on every non-append load, even when the page had no items.
            if (!append) {
                grabCardLink().setHeadLines(userFeeds.getHeadlines());
            }

            grabCardLink().setNext(userFeeds.getNext());
        }
    }
}
