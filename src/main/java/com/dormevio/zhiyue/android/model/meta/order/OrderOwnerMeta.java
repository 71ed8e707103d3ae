package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

/**
 * Who offers an order: the contact given with it and the user who defined it.
 */
public class OrderOwnerMeta {
	String name, memo, tel, qq, address, email;
	/**
	 * The user who defined the order. The contact fields above come with the order, not from this
	 * user.
	 */
	VoUserMe user;

	public String getName() {
		return name;
	}

	public String getMemo() {
		return memo;
	}

	public String getTel() {
		return tel;
	}

	public String getQq() {
		return qq;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public VoUserMe getUser() {
		return user;
	}
}
