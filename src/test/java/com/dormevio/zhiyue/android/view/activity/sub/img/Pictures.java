package com.dormevio.zhiyue.android.view.activity.sub.img;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Pictures made by the tests: small PNG files on disk, and a stand-in of the device's media store
 * (which Robolectric lacks) that lists the pictures a test adds, newest first.
 */
public class Pictures {

	/** Writes a small PNG picture at dir/name and gives its path. */
	public static String write(File dir, String name) throws Exception {
		// Creates nested folders such as pictures/DCIM. An existing folder is left as it is.
		dir.mkdirs();
		File file = new File(dir, name);
		// A solid 8×8 picture is enough for the screens to decode a thumbnail.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Writes a picture and adds it to the device's external pictures. */
	public static String add(File dir, String name) throws Exception {
		String path = write(dir, name);
		ContentValues values = new ContentValues();
		// Only the file path column is set, and the provider below keeps nothing else.
		values.put(MediaStore.Images.Media.DATA, path);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return path;
	}

	/** A folder of the app's files for the test's pictures. */
	public static File dir(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures/" + name);
	}

	/** Registers the media store stand-in; call before adding pictures. */
	public static void mediaStore() {
		// Registered under the media store's authority, so the app's image queries reach
		// MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	public static class MediaStoreStandIn extends ContentProvider {
		final List<String> external = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert goes to the front, so queries list the newest picture first.
			external.add(0, values.getAsString(MediaStore.Images.Media.DATA));
			// The uri ends in the count after the insert: 1 for the first picture, 2 for the
			// second, and so on.
			return Uri.withAppendedPath(uri, String.valueOf(external.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Only the external images uri lists pictures. Other uris get an empty cursor, and
			// projection, selection and sort order are ignored.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (String path : external) {
					cursor.addRow(new Object[] { path });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
