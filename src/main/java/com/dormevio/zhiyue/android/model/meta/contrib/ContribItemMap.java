package com.dormevio.zhiyue.android.model.meta.contrib;

import java.util.HashMap;
import java.util.Map;

/**
 * The posts loaded so far by id, so that a post loaded again is the same object everywhere: a
 * newer copy is merged into the one kept.
 */
public class ContribItemMap {
	final Map<String, ContribItem> items = new HashMap<String, ContribItem>();

	/**
	 * The kept post with the item's id (updated from it), or the item itself, now kept; null stays
	 * null.
	 */
	public synchronized ContribItem add(ContribItem item) {
		if (item == null) {
			return null;
		}
		// Posts without an id share the null key.
		ContribItem kept = items.get(item.getId());
		if (kept == null) {
			items.put(item.getId(), item);
			return item;
		}
		// The first object kept stays, so everyone holding it sees the update; the returned object
		// may not be the argument.
		kept.merge(item);
		return kept;
	}

	public synchronized ContribItem get(String id) {
		return items.get(id);
	}

	public synchronized void delete(String id) {
		// Only forgets the post; objects already handed out are unchanged.
		items.remove(id);
	}
}
