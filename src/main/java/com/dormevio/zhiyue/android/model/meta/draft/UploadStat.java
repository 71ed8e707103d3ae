package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Where the upload of a draft stands.
 */
public enum UploadStat {
	/**
	 * Reordering changes the ordinals, and with them any value saved by ordinal.
	 */
	UPLOADING, UPLOAD_FAILED, UPLOAD_SUCCESS
}
