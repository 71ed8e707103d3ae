/*
 * Draft for a discussion post holding a targets string and a list of images. imageResult
 * summarizes the images, and isEmpty decides whether a draft has anything worth keeping.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//发表微博草稿
public class PostDraft extends Draft {

    /**
     * Starts empty rather than null, though the setter and the full constructor can still put null
     * here.
     */
    private List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(0);

    String targets;

    public PostDraft() {
        super();
    }

    private PostDraft(long postTime, String targets, String postText, UploadStat upload) {
        super(postTime, postText, upload);

        this.targets = targets;
    }

    /**
     * Stores the passed image list itself as the draft's list.
     */
    public PostDraft(long postTime, String targets, String postText, List<ImageDraftImpl> images, UploadStat upload) {
        this(postTime, targets, postText, upload);

        this.images = images;

    }

    public String getTargets() {
        return targets;
    }

    public DraftType type() {
        return DraftType.post;
    }

    public String name() {
        return "讨论";
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public List<ImageDraftImpl> getImages() {
        return images;
    }

    public void setImages(List<ImageDraftImpl> images) {
        this.images = images;
    }

    public void addImages(ImageDraftImpl image) {
        // A null list is replaced by a new one before the image is added.
        if (images == null) {
            images = new LinkedList<ImageDraftImpl>();
        }

        images.add(image);
    }

    @Override
    public ImageResult imageResult() {
        ImageResult result = null;

        // Null when there are no images; otherwise the first image's path and local flag plus the
        // image count, so three images give a count of 3.
        if (images != null && !images.isEmpty()) {
            result = new ImageResult(images.get(0).getPath(),
                    images.get(0).local, images.size());
        }

        return result;
    }

    /**
     * True for a null draft, or for blank text with no images; either some text or one image makes
     * it non-empty.
     */
    public static boolean isEmpty(PostDraft postDraft) {
        if (postDraft == null) {
            return true;
        }

        return StringUtils.isBlank(postDraft.getPostText())
                && (postDraft.getImages() == null || postDraft.getImages().size() == 0);
    }
}
