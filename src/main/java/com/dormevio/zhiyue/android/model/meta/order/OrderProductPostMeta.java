package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * A product to create on the server: its texts and either a new picture to upload first or the id
 * of a picture the server has.
 */
public class OrderProductPostMeta {
	final ImageDraftImpl image;
	final String imageId, name, desc, price;

	public OrderProductPostMeta(ImageDraftImpl image, String name, String desc, String price) {
		this(image, null, name, desc, price);
	}

	public OrderProductPostMeta(String imageId, String name, String desc, String price) {
		this(null, imageId, name, desc, price);
	}

	/**
	 * Each public constructor passes null for the other of image and imageId. Which one is set
	 * tells whether the picture must be uploaded first.
	 */
	private OrderProductPostMeta(ImageDraftImpl image, String imageId, String name, String desc, String price) {
		this.image = image;
		this.imageId = imageId;
		this.name = name;
		this.desc = desc;
		this.price = price;
	}

	public ImageDraftImpl getImage() {
		return image;
	}

	public String getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}
}
