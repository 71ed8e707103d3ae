package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Where a draft's upload stands.
 */
public enum UploadStat {
	UPLOADING, UPLOAD_FAILED, UPLOAD_SUCCESS
}
