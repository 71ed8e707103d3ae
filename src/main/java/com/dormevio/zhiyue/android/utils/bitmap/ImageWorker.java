package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps off the main thread and hands each to its image view, or to the query's callback.
 * A view asked for a newer image never gets the older one. The bitmaps are not shared, so their
 * users may recycle them.
 */
public abstract class ImageWorker {

	public static class ImageQuery {
		public interface Callback {
			/**
			 * result is null when the image could not be loaded.
			 */
			void handle(ImageWorker.ImageQuery query, Bitmap result);
		}

		final String url;
		final int width;
		final int height;
		final ImageView imageView;
		final Callback callback;

		public ImageQuery(String url, int width, int height, ImageView imageView, Callback callback) {
			this.url = url;
			this.width = width;
			this.height = height;
			this.imageView = imageView;
			this.callback = callback;
		}
	}

	protected final Context context;
	private boolean exitTasksEarly;
	private final Map<ImageView, ImageQuery> pending = new WeakHashMap<ImageView, ImageQuery>();

	public ImageWorker(Context context) {
		this.context = context;
	}

	/**
	 * When true, loads not yet done are dropped.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/**
	 * The bitmap of the query, or null; runs on a worker thread.
	 */
	protected abstract Bitmap processBitmap(ImageQuery query);

	protected void loadImage(final ImageQuery query) {
		pending.put(query.imageView, query);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return exitTasksEarly ? null : processBitmap(query);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (exitTasksEarly || pending.get(query.imageView) != query) {
					return;
				}
				pending.remove(query.imageView);
				if (query.callback != null) {
					query.callback.handle(query, bitmap);
				} else if (bitmap != null) {
					query.imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears the image views under view and recycles their bitmaps.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			imageView.setImageDrawable(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}
}
