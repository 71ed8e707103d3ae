package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to another by id: the sender puts an object and sends its id as
 * an Intent extra, the receiver peeks it by that id and gets the same object. Ids start at 1, so
 * a missing extra (0) peeks null.
 */
public class ZhiyueBundle {
	private static final ZhiyueBundle instance = new ZhiyueBundle();

	private final Map<Long, Object> objects = new HashMap<Long, Object>();
	private long lastId;

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	public synchronized long put(Object object) {
		// Pre-incremented, so the first id is 1 and ids only grow.
		lastId++;
		objects.put(lastId, object);
		return lastId;
	}

	/**
	 * peek leaves the object in place: the same id gives the same object again, and nothing here
	 * ever removes an entry.
	 */
	public synchronized Object peek(long id) {
		return objects.get(id);
	}
}
