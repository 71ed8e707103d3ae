package com.dormevio.zhiyue.android.model.meta.article;

/**
 * What the viewer did with a post: liked it (1) or not (0), and whether they commented.
 */
public class UserStat {
	int liked;
	/**
	 * Shared and commented are fixed at construction; only liked can change.
	 */
	final boolean shared;
	final boolean commented;

	public UserStat(int liked, boolean shared, boolean commented) {
		this.liked = liked;
		this.shared = shared;
		this.commented = commented;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}
}
