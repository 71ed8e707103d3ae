/*
 * Holds one followed entry with its name, item id, tags and template; only the follow state has a
 * setter.
 */
package com.dormevio.zhiyue.android.model.meta.userfollow;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * A clip or user that a user follows.
 */
public class UserFollowMeta {
	String name;
	/**
	 * UserFollowMetaList.getListItemByClipId calls equals on this id, so it must not be null in
	 * any listed entry.
	 */
	String itemId;
	int following;
	List<ClipMeta.Tag> tags;
	String template;

	public String getName() {
		return name;
	}

	public String getItemId() {
		return itemId;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public List<ClipMeta.Tag> getTags() {
		return tags;
	}

	public String getTemplate() {
		return template;
	}
}
