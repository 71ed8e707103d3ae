package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * A picture of a draft: a local file (local true) or a server image id (local false), with the
 * rotation and the size it is shown at. Two pictures are equal when their paths are.
 */
public class ImageDraftImpl {
	String path;
	int rotate;
	boolean local;
	int width;
	int height;

	/**
	 * Path null and local false until set.
	 */
	public ImageDraftImpl() {
	}

	public ImageDraftImpl(String path, boolean local) {
		this.path = path;
		this.local = local;
	}

	/**
	 * A server image, at its size.
	 */
	public ImageDraftImpl(ImageInfo image) {
		// Rotation 0; the image id is the path, and it is not local.
		this(image.getImageId(), 0, false, image.getWidth(), image.getHeight());
	}

	public ImageDraftImpl(String path, int rotate, boolean local, int width, int height) {
		this.path = path;
		this.rotate = rotate;
		this.local = local;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}

	public boolean isLocal() {
		return local;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageDraftImpl)) {
			return false;
		}
		String other = ((ImageDraftImpl) o).path;
		// Only paths are compared: the same path at another rotation or size is equal, and two
		// null paths are equal.
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		// Built from the path alone, as equals needs.
		return path == null ? 0 : path.hashCode();
	}
}
