package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A field an order asks of its buyer: its name (the key of the buyer's answer), its title shown
 * to the buyer, and whether it must be filled (required 1).
 */
public class OrderFieldMeta {
	String name, title;
	int required;

	/**
	 * The key under which the buyer's answer is kept in OrderOrderMeta's data.
	 */
	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getRequired() {
		return required;
	}
}
