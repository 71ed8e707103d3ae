/*
 * Carries a user's fields, read through getters only. Flags such as anonymous, blockComment, vip,
 * blocked and block are kept as ints, not booleans, and nothing here turns them into true or
 * false.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * A user as the server sends it; for the current user with the app's navigation clips.
 */
public class VoUserMe {
	String userId;
	String name;
	String avatar;
	long createTime;
	int anonymous;
	int blockComment;
	int role;
	long expireSeconds;
	int vip;
	List<VoVendor> vendors;
	String desc;
	int blocked;
	int block;
	String phone;
	int following;
	/**
	 * Unlike the vendors list of VoVendor, this list uses the app-side ClipMeta type from the
	 * model package directly, so the clips need no conversion before the app uses them.
	 */
	List<ClipMeta> navi;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public List<VoVendor> getVendors() {
		return vendors;
	}

	public String getDesc() {
		return desc;
	}

	public int getBlocked() {
		return blocked;
	}

	public int getBlock() {
		return block;
	}

	public String getPhone() {
		return phone;
	}

	public int getFollowing() {
		return following;
	}

	public List<ClipMeta> getNavi() {
		return navi;
	}
}
