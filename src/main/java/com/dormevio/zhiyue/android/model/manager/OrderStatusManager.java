package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;

/**
 * Whether the current user likes an order item: asked of the server once, then kept and changed
 * by set after a like or unlike.
 */
public class OrderStatusManager {

	/**
	 * An order item's state for the current user.
	 */
	public static class Status {
		/**
		 * Only 1 means liked; any other value reads as not liked.
		 */
		int liked;

		public Status() {
		}

		Status(boolean liked) {
			this.liked = liked ? 1 : 0;
		}

		public boolean isLiked() {
			return liked == 1;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> data = new TreeMap<String, Status>();

	public OrderStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The server call runs under the lock, so other calls wait for it.
	 */
	public synchronized Status getStatus(String itemId) throws HttpException, DataParserException {
		Status status = data.get(itemId);
		if (status == null) {
			status = api.getOrderStatus(itemId);
			// A null answer is not kept, so the server is asked again next time.
			if (status != null) {
				data.put(itemId, status);
			}
		}
		return status;
	}

	/**
	 * Overrides the kept status without asking the server.
	 */
	public synchronized void set(String itemId, boolean liked) {
		data.put(itemId, new Status(liked));
	}

	public synchronized void clear() {
		data.clear();
	}
}
