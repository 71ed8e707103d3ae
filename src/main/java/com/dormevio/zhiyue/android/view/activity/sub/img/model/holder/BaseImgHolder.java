/*
 * Plain mutable holder for a thumbnail's root view, its ImageView and its image draft, with no
 * checks in any setter.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

public class BaseImgHolder {

    // 整个view, tag
    private View            item;

    private ImageView       img;

    private ImageDraftImpl  src;

    public View getItem() {
        return item;
    }

    public void setItem(View item) {
        this.item = item;
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public ImageDraftImpl getSrc() {
        return src;
    }

    public void setSrc(ImageDraftImpl src) {
        this.src = src;
    }

    /**
     * Replaces the draft with a new ImageDraftImpl built from the path and the flag true, dropping
     * any earlier draft object.
     */
    public void setSrc(String src) {
        this.src = new ImageDraftImpl(src, true);
    }

}
