package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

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
	 * Nothing of the user's likes is kept here yet.
	 */
	public void clear() {
	}
}
