package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A page of community posts as the server sends it; next is the cursor of the following page,
 * "-1" when there is none.
 */
public class ContribWithUserBvo {
	List<ContribBvo> contribs;
	String next;

	public List<ContribBvo> getContribs() {
		return contribs;
	}

	public String getNext() {
		return next;
	}
}
