/*
 * Turns a server contribution record into a feed item that carries its content, counts, the
 * viewer's like state, comments, community fields, an optional embedded article and share data.
 * build assembles each part from the record and its creator details. merge overwrites an item with
 * a newer copy that has the same id. likeNegation flips the viewer's like and keeps the like count
 * in step. getArticle always yields an Article, falling back to a throwaway one when none was
 * attached.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.List;

public class ContribItem extends ContribMeta {

    ContribContent content;

    UserStat userStat;

    ContribStat stat;

    /**
     * Copied from the creator's user info by build and overwritten on every merge.
     */
    int blocked;

    Article article;

    List<ArticleComment> comments;

    String shareUrl;

    String shareText;

    int type;

    String title;

    boolean pin;

    /**
     * merge only moves this forward, since it keeps the larger of the two times.
     */
    long updateTime;

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public Article toArticle() {
        return ArticleBuilder.make(this);
    }

    /**
     * With no attached article, each call builds a new one carrying this item's id and stat, so
     * changes made to the returned object are lost.
     */
    public Article getArticle() {
        if (article != null) {
            return article;
        }
        // a placeholder article that is not kept on this item
        Article article = new Article();
        article.setId(getId());
        article.setStat(getStat());

        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public ContribItem(String id, String creater, String createrName,
                       String createrImageId, long createTime, String target, String loc) {
        super(id, creater, createrName, createrImageId, createTime, target, loc);
    }

    /**
     * Returns null when the embedded article fails to build, so callers must handle a missing
     * item. The location string is reduced to a city by LocationDetecter before it reaches the
     * base constructor.
     */
    public static ContribItem build(ContribBvo cb, String createrName,
                                    String createrImage, int blocked,
                                    int maxArticleImageWidthPixels) {

        ContribItem contribItem = new ContribItem(cb.getId(),
                cb.getCreator(), createrName, createrImage,
                cb.getCreateTime(), cb.getTarget(), LocationDetecter.getCity(cb
                .getLoc()));
        contribItem.setBlocked(blocked);

        // Clears the record's image id when it has no image; this changes the passed-in record
        // itself, not just the item.
        if (cb.getImage() == null) {
            cb.setImageId(null);
        }

        contribItem.setContent(new ContribContent(cb.getImages(),
                cb.getText()));

        ArticleStatBvo cs = cb.getStat();
        // Stat counts from zero when the server sends none.
        if (cs != null)
            contribItem.setStat(new ContribStat(cs.getViews(), cs.getLikes(),
                    cs.getShares(), cs.getComments()));
        else
            contribItem.setStat(new ContribStat(0, 0, 0, 0));
        // Any nonzero commented value counts as commented, so 2 gives true.
        contribItem.setUserStat(new UserStat(cb.getLike(), false, cb.getCommented() != 0));

        List<CommentBvo> lcb = cb.getComments();
        if (lcb != null) {
            // Comments stay null, not empty, when the record has none, and merge treats null as
            // nothing to update.
            contribItem.setComments(ArticleBuilder.transform(lcb));
        }

        contribItem.setCommunityInfo(cb.getTitle(), cb.getType(),
                cb.isPin(), cb.getUpdateTime());

        // article in contrib
        ArticleBvo ab = cb.getArticle();

        if (ab != null) {
            Article article = null;
            try {
                // The article is built from the record's article alone with the image width limit.
                // Any exception is traced with the article id and discards the whole item.
                article = ArticleBuilder.make(ab, null, null,
                        maxArticleImageWidthPixels);
            } catch (Exception e) {
                if (ab != null) {
                    ZhiyueEventTrace.foundArticleMakeException(ab.getId(), e);
                }
                return null;
            }
            // The article is handed this item's stat so both report the same counts.
            article.setStat(contribItem.getStat());
            contribItem.setArticle(article);

            // The item id is only set when an embedded article is present.
            contribItem.setItemId(ab.getItemId());
        }

        // Enter the sharing address, text

        contribItem.setShareUrl(cb.getShareURL());
        contribItem.setShareText(cb.getShareText());

        return contribItem;
    }

    /**
     * Merged from the same update item
     */
    public boolean merge(ContribItem ui) {
        boolean ret = false;

        if (!this.getId().equals(ui.getId())) {
            return ret;
        }

        if (ui.getContent() != null) {
            this.setContent(ui.getContent());
        }

        if (ui.getStat() != null) {
            this.setStat(ui.getStat());
        }

        if (ui.getUserStat() != null) {
            this.setUserStat(ui.getUserStat());
        }

        if (ui.getComments() != null) {
            this.setComments(ui.getComments());
        }

        if (ui.getTitle() != null) {
            this.setTitle(ui.getTitle());
        }
        this.setType(ui.getType());

        this.setPin(ui.isPin());

        this.setUpdateTime((Math.max(ui.getUpdateTime(), this.getUpdateTime())));

        this.setBlocked(ui.getBlocked());

        return true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Used by build to set all four fields at once; unlike merge, it does not keep the later
     * update time.
     */
    public void setCommunityInfo(String title, int type, boolean pin,
                                 long updateTime) {
        this.title = title;
        this.type = type;
        this.pin = pin;
        this.updateTime = updateTime;
    }

    // Likes change
    public void likeNegation() {
        UserStat ups = getUserStat();
        ContribStat cs = getStat();

        // Liked 0 becomes 1 and adds a like, so a count of 5 becomes 6; liked 1 becomes 0 and
        // removes one; any other value leaves both unchanged. Both user stat and stat must already
        // be set, as build does.
        switch (ups.getLiked()) {
            case 0:
                cs.setLikeCount(cs.getLikeCount() + 1);

                ups.setLiked(1);
                break;
            case 1:
                cs.setLikeCount(cs.getLikeCount() - 1);
                ups.setLiked(0);
                break;
            default:
                break;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isPin() {
        return pin;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public ContribContent getContent() {
        return content;
    }

    public void setContent(ContribContent content) {
        this.content = content;
    }

    public ContribStat getStat() {
        return stat;
    }

    public void setStat(ContribStat stat) {
        this.stat = stat;
    }

    public UserStat getUserStat() {
        return userStat;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }

    public List<ArticleComment> getComments() {
        return comments;
    }

    public void setComments(List<ArticleComment> comments) {
        this.comments = comments;
    }
}
