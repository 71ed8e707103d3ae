/*
 * Holds a contribution's text summary and its image list, and exposes the first image's id as the
 * representative image.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * 微博内容
 */
public class ContribContent {
    final String summary;

    final List<ImageInfo> imageInfos;

    public ContribContent(List<ImageInfo> imageInfos, String summary) {
        this.imageInfos = imageInfos;
        this.summary = summary;
    }

    /**
     * Returns null when the list is null, empty or starts with a null entry; otherwise it returns
     * the first image's id and ignores the rest.
     */
    public String getImageId() {
        if (imageInfos == null || imageInfos.size() == 0
                || imageInfos.get(0) == null) {
            return null;
        }
        return imageInfos.get(0).getImageId();
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public String getSummary() {
        return summary;
    }

}
