package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

import org.apache.http.HttpException;

/**
 * The products of orders: each is created on the server before the order that lists it.
 */
public class OrderProductManager {
	final ZhiyueApi api;

	public OrderProductManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Creates a product on the server from its texts and the id of its picture (may be blank).
	 */
	public OrderProductMeta createProduct(String imageId, String name, String desc, String price)
			throws HttpException, DataParserException {
		// Nothing is kept here, so each call creates one more product on the server.
		return api.createOrderProduct(imageId, name, desc, price);
	}

	/**
	 * Nothing of the products is kept here yet.
	 */
	public void clear() {
	}
}
