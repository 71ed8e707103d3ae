package com.dormevio.zhiyue.android.model.meta.user;

/**
 * The contact a user gives with posts: name, address and phone.
 */
public class Contact {
	/**
	 * Each field is null until it is filled.
	 */
	String name;
	String address;
	String phone;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
