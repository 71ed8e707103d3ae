package com.dormevio.zhiyue.android.model.meta.sp;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One category of the service catalogue as the server lists it: parent "0" marks a top-level
 * category, update is the stamp that changes when its items change.
 */
public class SpCatItem {
	/**
	 * These two fields have no getters, so the annotation lets the JSON mapper see them.
	 */
	@JsonProperty
	String id;
	@JsonProperty
	String name;
	String parent;
	String update;

	public String getParent() {
		return parent;
	}

	public String getUpdate() {
		return update;
	}
}
