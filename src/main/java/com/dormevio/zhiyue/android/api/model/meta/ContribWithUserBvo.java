package com.dormevio.zhiyue.android.api.model.meta;

import java.util.HashMap;
import java.util.List;

/**
 * A page of community posts as the server sends it, with their writers by id and the viewer's
 * counts of news on their own posts; next is the cursor of the following page, "-1" when there is
 * none.
 */
public class ContribWithUserBvo {
	List<ContribBvo> contribs;
	/**
	 * Keyed by ContribBvo.creator; a post whose writer is missing here looks up null.
	 */
	HashMap<String, UserInfo> createrMap;
	/**
	 * The viewer's own news counts, the same MyFeedback type as AppCounts.contrib.
	 */
	MyFeedback counts;
	String next;

	public List<ContribBvo> getContribs() {
		return contribs;
	}

	public HashMap<String, UserInfo> getCreaterMap() {
		return createrMap;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public String getNext() {
		return next;
	}
}
