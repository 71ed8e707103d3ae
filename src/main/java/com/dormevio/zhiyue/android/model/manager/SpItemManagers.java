package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The items managers of the catalogue, one per category, sharing one map of like statuses. A
 * category expired by the categories manager gets a manager that reloads from the server; its mark
 * is cleared once that reload is done.
 */
public class SpItemManagers implements SpItemsManager.ItemsCallback {
	final ZhiyueApi api;
	/**
	 * One manager per category, reused until removed.
	 */
	final Map<String, SpItemsManager> managers = new HashMap<String, SpItemsManager>();
	final Set<String> expiredCats = new HashSet<String>();
	/**
	 * Shared by every category's manager; synchronized, so they can use it without this object's
	 * lock.
	 */
	final Map<String, String> statusAllMap = Collections.synchronizedMap(new HashMap<String, String>());

	public SpItemManagers(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized SpItemsManager grab(String catId) {
		SpItemsManager manager = managers.get(catId);
		if (manager == null) {
			// The expired mark is read only here: a manager already grabbed is not affected by a
			// later expireCat.
			manager = new SpItemsManager(api, catId, expiredCats.contains(catId), statusAllMap, this);
			managers.put(catId, manager);
		}
		return manager;
	}

	public synchronized void remove(String catId) {
		managers.remove(catId);
	}

	public synchronized void expireCat(String catId) {
		expiredCats.add(catId);
	}

	@Override
	public synchronized void onGetNew(String catId, boolean expired) {
		if (expired) {
			expiredCats.remove(catId);
		}
	}
}
