package com.dormevio.zhiyue.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file copies; bitmaps written to files.
 */
public class FileUtils {

	/**
	 * Copies all of in to out and closes in.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end and, with a non-empty buffer, never 0.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closes in but not out; the caller owns out.
			in.close();
		}
	}

	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	public static void copyFile(File src, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			// copy closes the input, and the finally closes the output even when copying fails.
			copy(new FileInputStream(src), out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the bitmap as a PNG file.
	 */
	public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so 100 has no effect. A false from compress becomes an IOException.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
	}
}
