package com.dormevio.zhiyue.android.model.meta.userfollow;

import java.util.ArrayList;

/**
 * What a user follows.
 */
public class UserFollowMetaList extends ArrayList<UserFollowMeta> {
	private static final long serialVersionUID = 1L;
}
