package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields an order of one type can ask of its buyer, as the server offers them.
 */
public class OrderDefaultsMeta {
	/**
	 * Starts empty rather than null when nothing fills it.
	 */
	List<OrderFieldMeta> fields = new ArrayList<OrderFieldMeta>(0);

	public List<OrderFieldMeta> getFields() {
		return fields;
	}
}
