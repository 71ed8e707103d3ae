/*
 * Caches order item lists per type string in a TreeMap guarded by a read-write lock, loading them
 * from the API page by page. loadNew fetches the first page only when no non-empty list is cached,
 * and loadMore either does that first load or appends the page after the caller's list cursor.
 * Submit, update and remove call the API first and then patch the cached list for the type, so the
 * cache follows server changes without a reload. getItems and findOrderItem read under the read
 * lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderDefinedListManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	/**
	 * Keyed by type; loadNew stores only non-empty first pages, so a missing key means not loaded
	 * or loaded empty.
	 */
	final Map<String, OrderItemMetas> data = new TreeMap<String, OrderItemMetas>();

	final ZhiyueApi api;

	public OrderDefinedListManager(final ZhiyueApi api) {
		this.api = api;
	}

	public void clear() {
		rwLocker.writeLock().lock();
		data.clear();
		rwLocker.writeLock().unlock();
	}

	public void clear(String type) {

		rwLocker.writeLock().lock();
		data.remove(type);
		rwLocker.writeLock().unlock();
	}

	/**
	 * Returns the cached list when it has items; otherwise fetches page "0" with the given size
	 * outside the lock and returns the result whether or not it was stored.
	 */
	public OrderItemMetas loadNew(final String type, String size)
			throws HttpException, DataParserException {

		OrderItemMetas orderItemMetas = getItems(type);
		if (orderItemMetas == null || orderItemMetas.size() <= 0) {
			orderItemMetas = api.getOrderItems(type, "0", size);
			try {
				rwLocker.writeLock().lock();
				if (orderItemMetas != null && orderItemMetas.size() > 0) {
					data.put(type, orderItemMetas);
				}
			} catch (Throwable e) {
				rwLocker.writeLock().unlock();
				return orderItemMetas;
			}
			rwLocker.writeLock().unlock();
		}
		return orderItemMetas;
	}

	public OrderItemMetas getItems(String type) {

		try {
			rwLocker.readLock().lock();
			return data.get(type);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public OrderItemMeta submitNewItem(String type, String name, String tel,
			String qq, String email, String address, String memo,
			String fieldName, String title, String desc, String imageId,
			String products, String clipId, String openTime, String closeTime,
			String msg, String pics) throws HttpException,
			DataParserException {
		OrderItemMeta orderItemMeta = api.orderSimpleCreate(type, name, tel, qq, email,
				address, memo, fieldName, title, desc, imageId, products, clipId, openTime, closeTime, msg, pics);
		addItem(type, orderItemMeta);
		return orderItemMeta;
	}
	
	/**
	 * Sends the same orderSimpleCreate request as submitNewItem, and both cache the created item
	 * through addItem.
	 */
	public OrderItemMeta submitNewSimpleItem(String type, String name, String tel,
			String qq, String email, String address, String memo,
			String field, String title, String desc, String imageId,
			String products, String clipId, String openTime, String closeTime,
			String msg, String pics) throws HttpException,
			DataParserException {
		OrderItemMeta orderItemMeta = api.orderSimpleCreate(type, name, tel, qq, email,
				address, memo, field, title, desc, imageId, products, clipId, openTime, closeTime, msg, pics);
		addItem(type, orderItemMeta);
		return orderItemMeta;
	}

	/**
	 * Builds a new list with the new item first, then the cached items and the cached cursor, and
	 * swaps it in, so the old list object is not modified; it is stored only when the type already
	 * has a cached list.
	 */
	public void addItem(String type, OrderItemMeta orderItemMeta) {
		OrderItemMetas newOrderItemMetas = new OrderItemMetas(null);
		newOrderItemMetas.getItems().add(orderItemMeta);
		rwLocker.writeLock().lock();
		// ReentrantReadWriteLock lets the thread holding the write lock also take the read lock
		// inside getItems.
		OrderItemMetas orderItemMetas = getItems(type);
		if (orderItemMetas != null) {
			newOrderItemMetas.getItems().addAll(orderItemMetas.getItems());
			newOrderItemMetas.setNext(orderItemMetas.getNext());
			data.put(type, newOrderItemMetas);
		} else {
			newOrderItemMetas.setNext("-1");
		}
		rwLocker.writeLock().unlock();
	}

	public OrderItemMeta submitUpdateItem(String type, String name,
			String tel, String qq, String email, String address,
			String memo, String field, String title, String desc,
			String itemId, String imageId, String products,
			String clipId, String openTime, String closeTime, String msg, String pics)
			throws HttpException, DataParserException {
		OrderItemMeta orderItemMeta = api.orderUpdate(type, name, tel, qq, email, address,
				memo, field, title, desc, itemId, imageId, products, clipId, openTime, closeTime, msg, pics);
		updateItem(type, orderItemMeta);
		return orderItemMeta;
	}

	public OrderItemMeta submitUpdateSimpleItem(String type, String name,
			String tel, String qq, String email, String address,
			String memo, String fieldName, String title, String desc,
			String itemId, String imageId, String products,
			String clipId, String openTime, String closeTime, String msg, String pics)
			throws HttpException, DataParserException {
		OrderItemMeta orderItemMeta = api.orderSimpleUpdate(type, name, tel, qq, email, address,
				memo, fieldName, title, desc, itemId, imageId, products, clipId, openTime, closeTime, msg, pics);
		updateItem(type, orderItemMeta);
		return orderItemMeta;
	}

	/**
	 * Copies the returned fields onto the cached item with the same item id via assgin, in place;
	 * nothing happens when the type has no cached list or no item matches.
	 */
	public void updateItem(String type, OrderItemMeta orderItemMeta) {
		OrderItemMetas orderItemMetas = getItems(type);
		if (orderItemMetas == null || orderItemMetas.getItems() == null) {
			return;
		}
		rwLocker.writeLock().lock();
		Iterator<OrderItemMeta> it = orderItemMetas.getItems().iterator();
		while (it.hasNext()) {
			OrderItemMeta item = it.next();
			if (item == null) {
				continue;
			}
			if (item.getItemId().equals(orderItemMeta.getItemId())) {
				item.assgin(orderItemMeta);
				break;
			}
		}
		rwLocker.writeLock().unlock();
	}

	/**
	 * The server removal runs first, then the cached item with that id is dropped; the server's
	 * ActionMessage is returned either way.
	 */
	public ActionMessage removeItem(String type, String id)
			throws HttpException, DataParserException {
		ActionMessage actionMessage = api.removeOrderItem(id);
		OrderItemMetas orderItemMetas = getItems(type);
		if (orderItemMetas == null ||orderItemMetas.getItems() == null) {
			return actionMessage;
		}
		rwLocker.writeLock().lock();
		Iterator<OrderItemMeta> it = orderItemMetas.getItems().iterator();
		while (it.hasNext()) {
			OrderItemMeta item = it.next();
			if (item == null) {
				continue;
			}
			if (item.getItemId().equals(id)) {
				it.remove();
				break;
			}
		}
		rwLocker.writeLock().unlock();
		return actionMessage;
	}

	/**
	 * Linear scan that skips null entries and returns null when the type or the id is absent.
	 */
	public OrderItemMeta findOrderItem(String type, String itemId) {

		try {
			rwLocker.readLock().lock();
			OrderItemMetas orderItemMetas = data.get(type);
			if (orderItemMetas != null) {

				Iterator<OrderItemMeta> it = orderItemMetas.getItems().iterator();
				while (it.hasNext()) {
					OrderItemMeta item = it.next();
					if (item == null) {
						continue;
					}

					if (item.getItemId().equals(itemId)) {
						return item;
					}
				}
			}
		} finally {
			rwLocker.readLock().unlock();
		}

		return null;
	}

	/**
	 * Returns the number of items fetched; a null orderItemMetas with a cached list fetches
	 * nothing.
	 */
	public int loadMore(String type, OrderItemMetas orderItemMetas,
			String size) throws HttpException, DataParserException {
		int count = 0;

		OrderItemMetas old = getItems(type);
		if (old == null && orderItemMetas == null) {
			// first load
			old = loadNew(type, size);
			if (old != null) {
				count = old.size();
			}
		} else if (orderItemMetas != null && orderItemMetas.getLongNext() > 0) {
			// Pages from the caller's cursor, not the cached one, and the request runs without the
			// lock.
			OrderItemMetas m = api.getOrderItems(type,
					orderItemMetas.getNext(), size);
			try {
				rwLocker.writeLock().lock();
				// Re-read under the write lock, because the cache may have changed during the
				// request.
				old = getItems(type);
				// A page is merged if it has items or still reports a next cursor; a list cleared
				// while the page was fetched stays cleared.
				if (old != null && m != null && (m.size() > 0 || StringUtils.isNotBlank(m.getNext()))) {
					old.getItems().addAll(m.getItems());
					old.setNext(m.getNext());
				}
				// The count is the fetched page size even when the page was not merged.
				if (m != null) {
					count = m.size();
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return count;
	}
}
