package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * A page of a user's comments; next is the cursor of the following page, "-1" when there is none.
 */
public class CommentMessages {
	/**
	 * Has no initial list, so it stays null until filled.
	 */
	List<CommentMessage> items;
	String next;

	public List<CommentMessage> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}
}
