package com.dormevio.zhiyue.android.model.meta.order;

import java.util.Map;

/**
 * An order a buyer placed with a shop: the shop's order item as it was then, what the buyer gave
 * (field name to value), the products taken (product id to count), when, and whether the shop has
 * confirmed it (status 1) or not yet (0).
 */
public class OrderOrderMeta {
	String orderId, title;
	long createTime;
	int status;
	OrderItemMeta item;
	/**
	 * Null until filled; keys are the OrderFieldMeta names.
	 */
	Map<String, String> data;
	/**
	 * Null until filled; holds a count per product id.
	 */
	Map<String, Integer> products;

	public String getOrderId() {
		return orderId;
	}

	public String getTitle() {
		return title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public OrderItemMeta getItem() {
		return item;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Map<String, Integer> getProducts() {
		return products;
	}
}
