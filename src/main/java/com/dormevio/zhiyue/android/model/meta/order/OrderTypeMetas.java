/*
 * Holds the order types the server offers, as a list.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * The order types the server offers.
 */
public class OrderTypeMetas {
	/**
	 * Starts empty rather than null, so size and getItems work before any items are set.
	 */
	List<OrderTypeMeta> items = new ArrayList<OrderTypeMeta>(0);

	public int size() {
		return items.size();
	}

	public List<OrderTypeMeta> getItems() {
		return items;
	}
}
