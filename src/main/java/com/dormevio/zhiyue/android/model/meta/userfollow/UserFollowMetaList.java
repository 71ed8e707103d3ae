package com.dormevio.zhiyue.android.model.meta.userfollow;

import java.util.ArrayList;

/**
 * What a user follows.
 */
public class UserFollowMetaList extends ArrayList<UserFollowMeta> {
	private static final long serialVersionUID = 1L;

	/**
	 * The entry of the clip with this id, null when there is none.
	 */
	public UserFollowMeta getListItemByClipId(String clipId) {
		for (UserFollowMeta meta : this) {
			// An entry whose itemId is null throws here. A null clipId matches nothing.
			if (meta.getItemId().equals(clipId)) {
				return meta;
			}
		}
		return null;
	}
}
