package com.dormevio.zhiyue.android.model.meta.message;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's messages, or the pages loaded so far; next is the cursor of the following
 * page, "-1" when there is none.
 */
public class UserMessages {
	/**
	 * Starts empty, so an instance made with the no-argument constructor never hands out a null
	 * list.
	 */
	List<Message> items = new ArrayList<Message>();
	String next;

	public UserMessages() {
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public UserMessages(List<Message> items, String next) {
		this.items = items;
		this.next = next;
	}

	public List<Message> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}
}
