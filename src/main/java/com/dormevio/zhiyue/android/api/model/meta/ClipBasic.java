package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A clip named by its id and name.
 */
public class ClipBasic {
	/**
	 * Both read-only; the server fills them and nothing here sets them.
	 */
	String id, name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
