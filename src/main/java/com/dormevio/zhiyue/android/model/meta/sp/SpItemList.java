package com.dormevio.zhiyue.android.model.meta.sp;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of services, or the pages loaded so far, with the cursor of the next page ("-1" at the
 * end).
 */
public class SpItemList {
	List<SpItem> items = new ArrayList<SpItem>();
	String next;

	public List<SpItem> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int size() {
		// A null list counts as empty, so getIds then returns an empty list.
		return items == null ? 0 : items.size();
	}

	/**
	 * The ids of the items, in order.
	 */
	public List<String> getIds() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < size(); i++) {
			// Keeps the order and any duplicates; a null id is added as null.
			ids.add(items.get(i).getId());
		}
		return ids;
	}
}
