package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The draft box of one app: the drafts saved, being uploaded or failed, newest first, kept as JSON
 * in a file. The app's drafts are contributions (TougaoDraft). A draft replaces the one with its
 * post time (Draft.equals); an uploaded draft leaves the box.
 */
public class DraftManager {
	static final String TAG = "DraftManager";

	final File file;
	final List<Draft> drafts = new ArrayList<Draft>();

	public DraftManager(File file) {
		this.file = file;
		try {
			// A missing file leaves the box empty.
			if (file.isFile()) {
				// Every draft is read back as a TougaoDraft, whatever type was written.
				drafts.addAll(Arrays.asList(JsonParser.getValueEx(FileUtils.readText(new FileInputStream(file)),
						TougaoDraft[].class)));
			}
		} catch (Exception e) {
			// A file that cannot be read or parsed leaves the box empty; the error is not
			// rethrown.
			Log.d(TAG, "load " + e);
		}
	}

	public synchronized void addDraft(Draft draft) {
		// Removing first, by Draft.equals, keeps one entry per post time and moves it to the
		// front.
		drafts.remove(draft);
		drafts.add(0, draft);
	}

	/**
	 * Records the upload's result and writes the box.
	 */
	public synchronized void resolveDraft(Draft draft, UploadStat uploadStat) {
		draft.setUploadStat(uploadStat);
		if (uploadStat == UploadStat.UPLOAD_SUCCESS) {
			// Only a successful upload takes the draft out; every other state keeps it in the box.
			drafts.remove(draft);
		}
		flush();
	}

	public synchronized int getFailed() {
		int failed = 0;
		for (Draft draft : drafts) {
			if (draft.getUploadStat() == UploadStat.UPLOAD_FAILED) {
				failed++;
			}
		}
		return failed;
	}

	public synchronized List<Draft> getDrafts() {
		// Returns a copy, so callers can iterate while another thread changes the box.
		return new ArrayList<Draft>(drafts);
	}

	/**
	 * Writes the box to its file; not on the main thread.
	 */
	public synchronized void flush() {
		try {
			// Overwrites the whole file on each write.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(JsonWriter.writeValue(drafts).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "flush " + e);
		}
	}
}
