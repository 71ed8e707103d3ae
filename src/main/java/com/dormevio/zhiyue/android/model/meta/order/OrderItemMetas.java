/*
 * Wraps one page of order entries with a total, a next cursor and a data string. getIds collects
 * item ids, and getLongNext turns the cursor into a number.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单条目列表
 * 
 */
public class OrderItemMetas {

	List<OrderItemMeta> items;
	
	String total;
	String next;
	String data;
	
	public OrderItemMetas() {}
	
	public OrderItemMetas(List<OrderItemMeta> items) {
		this.items = items == null ? new ArrayList<OrderItemMeta>(0) : items;
	}

	public int size() {
		return items.size();
	}

	public OrderItemMeta get(int idx) {
		return items.get(idx);
	}
	
	public List<String> getIds() {
		// Sized to the item count, but null entries are skipped, so the result can be shorter;
		// items must be non-null.
		List<String> ids = new ArrayList<String>(size());
		for (OrderItemMeta item : items) {
			if (item != null) {
				ids.add(item.getItemId());
			}
		}
		return ids;
	}

	public List<OrderItemMeta> getItems() {
		return items;
	}

	public String getTotal() {
		return total;
	}

	public String getNext() {
		return next;
	}
	
	/**
	 * "20" gives 20, while "abc" or null makes Long.valueOf throw NumberFormatException and leaves
	 * -1.
	 */
	public long getLongNext() {
		long result = -1;
		
		try {
			result = Long.valueOf(next);
		} catch (NumberFormatException e) {}
		return result;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
}
