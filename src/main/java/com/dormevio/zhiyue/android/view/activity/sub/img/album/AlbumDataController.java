/*
 * Fills the album list of a picture picker. The constructor wires the list's taps, then starts
 * LoadLocalImgsTask at once. The task's results arrive off the UI thread and are posted to it,
 * where they become a new AlbumAdapter. A tap opens PhotoActivity on the tapped album with the
 * selection, limit and request code given to the constructor, so the answer reaches the activity's
 * onActivityResult.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;

import java.util.List;

/**
 * The album list of the album screen: the device's albums found by LoadLocalImgsTask, each with
 * its cover, name and count; a tap opens the album's photos for a result.
 */
class AlbumDataController {
	private final Activity activity;
	private final ListView list;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final LoadLocalImgsTask task;

	AlbumDataController(final Activity activity, final List<ImageDraftImpl> selectedImages,
			final int requestCode, final int max) {
		this.activity = activity;
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
		this.list = (ListView) activity.findViewById(R.id.album_list);
		// The listener is set before the task runs, so taps work as soon as the adapter arrives;
		// the selection list is passed on as given.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumItem item = (AlbumItem) parent.getItemAtPosition(position);
				PhotoActivity.startForResult(activity, max, selectedImages, requestCode,
						item.getImgList(), item.getName());
			}
		});
		task = new LoadLocalImgsTask(activity, new LoadLocalImgsTask.Callback() {
			@Override
			public void handle(final List<AlbumItem> results) {
				// The task calls back on its own thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setAdapter(new AlbumAdapter(results));
					}
				});
			}
		});
		// The scan starts as soon as the controller exists; the owner can stop it through
		// cancelTask.
		task.execute();
	}

	void cancelTask() {
		// true lets a scan that is already running be interrupted.
		task.cancel(true);
	}

	private class AlbumAdapter extends BaseAdapter {
		final List<AlbumItem> items;

		AlbumAdapter(List<AlbumItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, so every field below is set again
			// for the new album.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.album_item, parent, false);
			}
			AlbumItem item = items.get(position);
			((TextView) view.findViewById(R.id.album_name)).setText(item.getName());
			((TextView) view.findViewById(R.id.album_count)).setText(activity.getString(
					R.string.album_count, item.getImgList().size()));
			// The cover loads square at the dimension's pixel size, from the album's cover path.
			int size = activity.getResources().getDimensionPixelSize(R.dimen.album_cover_size);
			imageFetcher.loadLocalImage(item.getCoverImgSrc(), size, size,
					(ImageView) view.findViewById(R.id.album_cover), null);
			return view;
		}
	}
}
