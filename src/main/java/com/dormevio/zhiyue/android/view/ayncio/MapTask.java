package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

/**
 * Runs a query for a map off the main thread; the map, or the exception the query threw, reaches
 * the callback on the main thread.
 */
public abstract class MapTask extends AsyncTask<Void, Void, MapTask.MapResult> {
	public static interface MapCallback {
		public void handle(Exception e, Map<String, String> map);
	}

	/**
	 * This carries both the map and the exception from the background thread to the main thread in
	 * one value.
	 */
	static class MapResult {
		Exception e;
		Map<String, String> map;
	}

	MapCallback callback;

	public MapTask setCallback(MapCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected MapResult doInBackground(Void... params) {
		MapResult result = new MapResult();
		try {
			result.map = query();
		} catch (Exception e) {
			// When query throws, map stays null and the callback gets only the exception.
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MapResult result) {
		super.onPostExecute(result);
		// With no callback, the result is dropped.
		if (callback != null) {
			callback.handle(result.e, result.map);
		}
	}

	protected abstract Map<String, String> query() throws Exception;
}
