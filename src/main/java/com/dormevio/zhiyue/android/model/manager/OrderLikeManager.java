package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import java.util.ArrayList;

import org.apache.http.HttpException;

/**
 * The current user's likes of order items.
 */
public class OrderLikeManager {
	final ZhiyueApi api;

	public OrderLikeManager(ZhiyueApi api) {
		this.api = api;
	}

	public ActionMessage like(String itemId) throws HttpException, DataParserException {
		return api.likeOrder(itemId);
	}

	public ActionMessage unlike(String itemId) throws HttpException, DataParserException {
		return api.unlikeOrder(itemId);
	}

	/**
	 * The user's liked order items: the first page, or with last the items of last followed by the
	 * next page.
	 */
	public OrderItemMetas loadLiked(OrderItemMetas last, String size) throws HttpException, DataParserException {
		// "0" asks for the first page; after that, the cursor left by the last result.
		OrderItemMetas page = api.getLikedOrders(last == null ? "0" : last.getNext(), size);
		if (last == null) {
			return page;
		}
		// Built as a new list, so last keeps its items. Its cursor is replaced by the new page's
		// cursor.
		OrderItemMetas all = new OrderItemMetas(new ArrayList<OrderItemMeta>(last.getItems()));
		all.getItems().addAll(page.getItems());
		all.setNext(page.getNext());
		return all;
	}

	/**
	 * Nothing of the user's likes is kept here.
	 */
	public void clear() {
	}
}
