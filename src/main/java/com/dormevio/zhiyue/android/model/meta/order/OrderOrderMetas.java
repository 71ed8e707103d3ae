package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of placed orders with the cursor of the next page ("-1" when there is none).
 */
public class OrderOrderMetas {
	List<OrderOrderMeta> items = new ArrayList<OrderOrderMeta>(0);
	String next;

	public OrderOrderMetas() {
	}

	public OrderOrderMetas(List<OrderOrderMeta> items, String next) {
		this.items = items;
		this.next = next;
	}

	public List<OrderOrderMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public boolean hasMore() {
		// False for a null, empty or "-1" cursor. Any other cursor means another page can be
		// loaded.
		return next != null && next.length() > 0 && !"-1".equals(next);
	}
}
