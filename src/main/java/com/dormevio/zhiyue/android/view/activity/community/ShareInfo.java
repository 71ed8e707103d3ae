/*
 * Carries everything one share action needs (title, text, link, an index into candidate images, an
 * optional bitmap and an optional image URL) and, at share time, picks the image to send. The
 * article constructor takes the candidate list and index directly. The app constructor delegates
 * with empty detail and article id, index 0 and a one-entry "qr" list, then sets the image URL,
 * SMS and email text and turns on shareApp. loadCurrentShareImageInfo later combines shareApp,
 * imageUrl and the indexed candidate with an ArticleContentTransform to produce an image id and
 * local file name.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareInfo {

    /**
     * 缺少图片分享的描述
     */
    private String detail;

    /**
     * 文章的标题
     */
    private final String title;

    /**
     * 文章id
     */
    private final String articleId;

    /**
     * 图片url,自选图片分享时
     */
    private String imageUrl;

    /**
     * 图片的下标
     */
    private final int shareImageIndex;

    /**
     * 分享内容
     */
    private final String shareText;

    /**
     * 分享详情Url
     */
    private final String shareUrl;

    /**
     * 是否分享app
     */
    private boolean shareApp = false;

    /**
     * 文章所有图片
     */
    private List<ImageInfo> candiateImages;

    /**
     * 自定义分享图片
     */
    private final Bitmap shareBitmap;

    /**
     * 分享的短信 部分
     */
    private String sms;

    /**
     * 分享的邮件 部分
     */
    private String email;

    /**
     * Leaves imageUrl, sms and email null and shareApp false, so loadCurrentShareImageInfo uses
     * the indexed candidate unless setImageUrl is called later; shareImageIndex is not checked
     * against the list here.
     */
    public ShareInfo(String detail, String title, String articleId, String shareText, int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap) {
        this.detail = detail;
        this.title = title;
        this.articleId = articleId;
        this.shareImageIndex = shareImageIndex;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.candiateImages = candiateImages;

        this.shareBitmap = shareBitmap;
    }

    public ShareInfo(String shareTitle, String shareText, String imageUrl, String shareUrl, String sms, String email) {
        // The one-entry "qr" list makes the candidate list non-empty and index 0 valid, which
        // loadCurrentShareImageInfo needs before it reaches the shareApp branch that actually uses
        // imageUrl.
        this("", shareTitle, "", shareText, 0, shareUrl, buildQrImageList(), null);
        this.imageUrl = imageUrl;
        shareApp = true;
        this.sms = sms;
        this.email = email;
    }

    public String getSms() {
        return this.sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public static List<ImageInfo> buildQrImageList() {
        return buildSingleImageList("qr");
    }

    /**
     * Blank URLs are skipped, so the result can be shorter than the input and positions shift: for
     * ["a", "", "b"] the result has two entries and "b" sits at index 1, not 2.
     */
    public static List<ImageInfo> buildImageList(List<String> imageUrls) {
        List<ImageInfo> r = new ArrayList<>(imageUrls.size());
        for (String imageUrl : imageUrls) {
            if (StringUtils.isBlank(imageUrl)) {
                continue;
            }

            ImageInfo imageInfo = new ImageInfo();
            String imageId = ArticleContentTransform.getImageId(imageUrl);
            imageInfo.setImageId(imageId);
            r.add(imageInfo);
        }

        return r;
    }

    /**
     * Returns a new mutable one-element list whose only entry carries just the given id, with no
     * size set.
     */
    public static List<ImageInfo> buildSingleImageList(String imageId) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setImageId(imageId);

        List<ImageInfo> r = new ArrayList<>(1);
        r.add(imageInfo);

        return r;
    }

    public String getDetail() {
        return detail;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getShareText() {
        return shareText;
    }

    public boolean isShareApp() {
        return shareApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ImageInfo> getCandiateImages() {
        return candiateImages;
    }

    public int getShareImageIndex() {
        return shareImageIndex;
    }

    /**
     * Non-static inner class, so each instance is tied to a ShareInfo; it pairs the image id to
     * send with the local file name resolved for it.
     */
    public class ShareImageInfo {

        String imageId;

        String imageLocalFileName;

        public ShareImageInfo(String imageId, String imageLocalFileName) {
            this.imageId = imageId;
            this.imageLocalFileName = imageLocalFileName;
        }
    }

    /**
     * Returns null when there are no candidates or the indexed entry is null; an index outside the
     * list makes get throw instead.
     */
    public ShareImageInfo loadCurrentShareImageInfo(ArticleContentTransform articleContentTransform) {
        if (candiateImages == null || candiateImages.isEmpty()) {
            return null;
        }

        ImageInfo imageInfo = candiateImages.get(getShareImageIndex());
        if (imageInfo != null) {
            // Article share with no chosen URL: both id and file name come from the candidate at
            // shareImageIndex.
            if (!shareApp && StringUtils.isBlank(imageUrl)) {
                return new ShareImageInfo(imageInfo.getImageId(), articleContentTransform.getLocalImageFileName(imageInfo));

            } else if (shareApp) {
                // App share ignores the candidate's content: a fresh 200 by 200 ImageInfo with
                // imageUrl as its id is built so the ImageInfo overload of getLocalImageFileName
                // can name the file.
                imageInfo = new ImageInfo();
                imageInfo.setImageId(imageUrl);
                imageInfo.setWidth(200);
                imageInfo.setHeight(200);
                return new ShareImageInfo(imageInfo.getImageId(), articleContentTransform.getLocalImageFileName(imageInfo));

            } else {
                // Article share with a chosen URL: the id still comes from the candidate but the
                // file name is resolved from imageUrl through the String overload.
                return new ShareImageInfo(imageInfo.getImageId(), articleContentTransform.getLocalImageFileName(imageUrl));
            }
        }

        return null;
    }

}
