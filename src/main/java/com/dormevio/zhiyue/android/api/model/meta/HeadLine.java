/*
 * Holds a headline on the app side with the same id, image and title fields as HeadLineBvo, but
 * with a CardMetaAtom in place of the server's article. Its setters let each field be filled one
 * at a time.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * A headline of the app with its built article atom.
 */
public class HeadLine {
	String itemId;
	String imageId;
	String title;
	ImageInfo imageInfo;
	CardMetaAtom atom;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public CardMetaAtom getAtom() {
		return atom;
	}

	public void setAtom(CardMetaAtom atom) {
		this.atom = atom;
	}
}
