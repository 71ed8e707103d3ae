/*
 * Submission draft that adds a title, target, location, images and order items to the base draft.
 * ArticleDraft and ArticlePostDraft extend it and use its fields directly.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.List;

public class TougaoDraft extends Draft {
    @Override
    public String name() {
        return "投稿";
    }

    @Override
    public DraftType type() {
        return DraftType.tougao;
    }
    String title;
    String target;
    String loc;

    /**
     * Unlike PostDraft, there is no default list, so this stays null until it is set or filled by
     * a subclass.
     */
    List<ImageDraftImpl> images;
    List<OrderItemMeta> orders;

    public TougaoDraft() {
        super();
    }

    /**
     * Title, location and images are left unset here.
     */
    public TougaoDraft(long postTime, String postText, UploadStat uploadStat, String target, List<OrderItemMeta> orders) {
        super(postTime, postText, uploadStat);
        this.target = target;
        this.orders = orders;

    }

    public List<OrderItemMeta> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderItemMeta> orders) {
        this.orders = orders;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageDraftImpl> getImages() {
        return images;
    }

    public void setImages(List<ImageDraftImpl> images) {
        this.images = images;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    @Override
    public ImageResult imageResult() {
        ImageResult result = null;

        // Returns null for a null or empty list; otherwise the first image's path and local flag
        // plus the image count.
        if (images != null && !images.isEmpty()) {
            result = new ImageResult(images.get(0).getPath(),
                    images.get(0).local, images.size());
        }

        return result;
    }

}
