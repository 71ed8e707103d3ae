package com.dormevio.zhiyue.android.model.meta.sp;

/**
 * One service of the catalogue: its name, its phone and how many times it was called.
 */
public class SpItem {
	String id;
	String name;
	String phone;
	/**
	 * How many times the service was called; 0 until filled.
	 */
	int times;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
