/*
 * Caches shop item lists per clip id, loaded page by page from the API, with the same locking and
 * paging as OrderDefinedListManager. Each load also copies the page's data string into the
 * signed-in user's order settings when it is non-blank and differs from the stored value. loadNew
 * fetches the first page only when no non-empty list is cached; loadMore does that first load or
 * appends the page after the caller's cursor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderShopsManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final Map<String, OrderItemMetas> data = new TreeMap<String, OrderItemMetas>();

	final ZhiyueApi api;
	final UserSettings userSettings;
	final UserManager userManager;
	
	public OrderShopsManager(final ZhiyueApi api, final UserManager userManager
				, final UserSettings userSettings) {
		this.api = api;
		this.userSettings = userSettings;
		this.userManager = userManager;
	}
	public void clear() {
		rwLocker.writeLock().lock();
		data.clear();
		rwLocker.writeLock().unlock();
	}

	public void clear(String clipId) {

		rwLocker.writeLock().lock();
		data.remove(clipId);
		rwLocker.writeLock().unlock();
	}

	public OrderItemMetas loadNew(final String clipId, String size)
			throws HttpException, DataParserException {

		OrderItemMetas orderItemMetas = getItems(clipId);
		if (orderItemMetas == null || orderItemMetas.size() <= 0) {
			orderItemMetas = api.getShopItems(clipId, "0", size);
			try {
				rwLocker.writeLock().lock();
				if (orderItemMetas != null && orderItemMetas.size() > 0) {
					data.put(clipId, orderItemMetas);
				}
				// Runs only for a signed-in user, and an unchanged value is not written again.
				if(userManager.getUser() != null){
					if(StringUtils.isNotBlank(orderItemMetas.getData()) &&
							!StringUtils.equals(userSettings.getOrderUserData(userManager.getUser().getId())
							, orderItemMetas.getData()))
						userSettings.setOrderUserData(userManager.getUser().getId(), orderItemMetas.getData());
				}
			} catch (Throwable e) {
				rwLocker.writeLock().unlock();
				return orderItemMetas;
			}
			rwLocker.writeLock().unlock();
		}
		return orderItemMetas;
	}

	public OrderItemMetas getItems(String clipId) {

		try {
			rwLocker.readLock().lock();
			return data.get(clipId);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	

	public int loadMore(String clipId, OrderItemMetas orderItemMetas,
			String size) throws HttpException, DataParserException {
		int count = 0;

		OrderItemMetas old = getItems(clipId);
		if (old == null && orderItemMetas == null) {
			// first load
			old = loadNew(clipId, size);
			if (old != null) {
				count = old.size();
			}
		} else if (orderItemMetas != null && orderItemMetas.getLongNext() > 0) {
			// Fetched outside the lock, starting from the caller's cursor.
			OrderItemMetas m = api.getShopItems(clipId,
					orderItemMetas.getNext(), size);
			try {
				rwLocker.writeLock().lock();
				old = getItems(clipId);
				// A list cleared while the page was fetched stays cleared.
				if (old != null && m != null && (m.size() > 0 || StringUtils.isNotBlank(m.getNext()))) {
					old.getItems().addAll(m.getItems());
					old.setNext(m.getNext());
					// Merging also replaces the cached data string with the new page's, which the
					// settings check below reads.
					old.setData(m.getData());
				}
				// Reads the cached list's data, so when the page was not merged the earlier cached
				// value is the one compared.
				if(old != null && userManager.getUser() != null){
					if(StringUtils.isNotBlank(old.getData()) &&
							!StringUtils.equals(userSettings.getOrderUserData(userManager.getUser().getId())
							, old.getData()))
						userSettings.setOrderUserData(userManager.getUser().getId(), old.getData());
				}
				// The count is the fetched page size, merged or not.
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
