/*
 * Holds one SpItemList of liked services, guarded by the locker object. getNew and getNewRemote
 * fetch the first page, marker "0", and replace the list; getMore appends later pages fetched from
 * the server only; updateItem swaps one item and writes the list back through updateSpItemList.
 * like and unlike leave the list alone: on code 0 they record the change in the category's
 * SpItemsManager from SpItemManagers.grab, which creates that manager when none exists.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The services the user likes, paged as SpItemsManager pages a category; a like or unlike goes to
 * the server and then marks the item in its category's statuses.
 */
public class SpLikedManager {
	final ZhiyueApi api;
	final SpItemManagers managers;
	/**
	 * Methods synchronize on this object rather than on the manager itself.
	 */
	final Object locker = new Object();
	SpItemList list;

	public SpLikedManager(ZhiyueApi api, SpItemManagers managers) {
		this.api = api;
		this.managers = managers;
	}

	public void clear() {
		synchronized (locker) {
			list = null;
		}
	}

	public SpItemList getList() {
		return list;
	}

	/**
	 * Loads local-first only while the list is empty.
	 */
	public SpItemList getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		synchronized (locker) {
			// A list loaded earlier but holding no items is fetched again.
			if (list == null || list.size() <= 0) {
				list = api.getSpLikedList(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, "0");
			}
			return list;
		}
	}

	public SpItemList getNewRemote() throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		synchronized (locker) {
			list = api.getSpLikedList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, "0");
			return list;
		}
	}

	/**
	 * How many items were added: 0 for an empty page, -1 at the end.
	 */
	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		synchronized (locker) {
			if (list == null) {
				// With no list yet, getMore loads the first page instead; the nested lock on
				// locker inside getNewRemote is reentrant. The result is that page's size, for
				// example 20, never -1.
				getNewRemote();
				return list == null ? 0 : list.size();
			}
			// A stored marker of "-1" means no further pages exist.
			if ("-1".equals(list.getNext())) {
				return -1;
			}
			SpItemList more = api.getSpLikedList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY,
					list.getNext());
			// A missing page leaves the list and its marker unchanged, so the next call retries
			// the same marker.
			if (more == null || more.getItems() == null) {
				return 0;
			}
			list.getItems().addAll(more.getItems());
			list.setNext(more.getNext());
			// Reports only the items added: a list of 20 plus a page of 10 returns 10.
			return more.size();
		}
	}

	public ActionMessage like(String catId, SpItem item) throws DataParserException, HttpException,
			JsonFormaterException, IOException {
		ActionMessage message = api.likeSpItem(item.getId());
		// Only code 0 counts as success; any other code goes back to the caller with nothing
		// recorded locally.
		if (message.getCode() == 0) {
			managers.grab(catId).addLiked(item.getId());
		}
		return message;
	}

	public ActionMessage unlike(String catId, SpItem item) throws DataParserException, HttpException,
			JsonFormaterException, IOException {
		ActionMessage message = api.unlikeSpItem(item.getId());
		if (message.getCode() == 0) {
			managers.grab(catId).addUnliked(item.getId());
		}
		return message;
	}

	/**
	 * Replaces the liked item with the same id and saves the list.
	 */
	public void updateItem(SpItem updateItem) throws JsonFormaterException, IOException {
		synchronized (locker) {
			if (updateItem != null && list != null && list.size() > 0) {
				// Searches by id and replaces only the first match; the list is saved just then,
				// so with no match nothing is written.
				for (int i = 0; i < list.size(); i++) {
					if (list.getItems().get(i).getId().equals(updateItem.getId())) {
						list.getItems().set(i, updateItem);
						api.updateSpItemList(ZhiyueApi.SP_LIKED, list);
						break;
					}
				}
			}
		}
	}
}
