/*
 * User profile built from the VoUserMe API object, turning its int flags into booleans. createTime
 * and expireSeconds define an expiry window. Once it has passed, isAnonymous reports true, and
 * isAdmin and isVip report false, whatever the stored flags say. The vendor list holds a reference
 * back to this user.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class User {

	String id;
	String name;
	String avatar;
	long createTime;
	boolean anonymous;
	int blockComment;
	int role;

	long expireSeconds;
	int vip;

	Vendors vendors;
	String desc;

	boolean blocked;

	boolean block;

	String phone;

	boolean following;

	public User() {

	}

	public User(VoUserMe userMe) {

		this.id = userMe.getUserId();
		this.name = userMe.getName();
		this.avatar = userMe.getAvatar();
		this.createTime = userMe.getCreateTime();
		// Only exactly 1 means anonymous, while blocked, block and following below treat any
		// non-zero value as true.
		this.anonymous = userMe.getAnonymous() == 1 ? true : false;
		this.blockComment = userMe.getBlockComment();
		this.role = userMe.getRole();
		this.expireSeconds = userMe.getExpireSeconds();
		this.vip = userMe.getVip();
		// The new Vendors gets this user as its owner.
		this.vendors = userMe.getVendors() == null ? null : new Vendors(userMe.getVendors(), this);
		this.desc = userMe.getDesc();
		this.blocked = userMe.getBlocked() == 0 ? false : true;
		this.block = userMe.getBlock() == 0 ? false : true;
		this.phone = userMe.getPhone();
		this.following = userMe.getFollowing() == 0 ? false : true;

	}

	public boolean isFollowing() {
		return following;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Vendors getVendors() {
		return vendors;
	}

	public void setVendors(Vendors vendors) {
		this.vendors = vendors;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(long expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	/**
	 * Computed from vip and expiry, so it is kept out of JSON; the raw vip value is still written
	 * through getVip.
	 */
	@JsonIgnore
	public boolean isVip() {
		return vip == 1 && !expired();
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getId() {
		return id;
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

	public boolean isAnonymous() {
		return anonymous || expired();
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public boolean isAdmin() {
		return (role == 1) && !expired();
	}

	/**
	 * -1 means never expires. createTime must be in seconds: with createTime 1000, expireSeconds
	 * 3600 and now 5000, 5000-1000=4000 > 3600, so the user has expired.
	 */
	private boolean expired() {
		return getExpireSeconds() != -1 && (System.currentTimeMillis() / 1000) - createTime > getExpireSeconds();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

}
