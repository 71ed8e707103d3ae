/*
 * Holds the state of one crop step: the list index of the image being cropped, its draft, and the
 * cropped file name, exposed through plain getters and setters.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

class ImageCropContext {
    int index;
    ImageDraftImpl curImage;
    String cropedFileName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ImageDraftImpl getCurImage() {
        return curImage;
    }

    public void setCurImage(ImageDraftImpl curImage) {
        this.curImage = curImage;
    }

    public String getCropedFileName() {
        return cropedFileName;
    }

    public void setCropedFileName(String cropedFileName) {
        this.cropedFileName = cropedFileName;
    }
}
