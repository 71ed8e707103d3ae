package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Uploads a draft's local pictures and gives the article's picture text (one img tag per picture,
 * by its image id) and its first picture's id.
 */
public class DraftImageUploadHelper {
	/**
	 * Neither field is reset between calls, so each draft needs a new helper.
	 */
	public String imageText = "";
	public String imageId = "";

	/**
	 * Null when every picture is on the server; else the failure.
	 */
	public ActionMessage uploadAndGenText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images)
			throws HttpException, DataParserException {
		if (images == null) {
			return null;
		}
		for (ImageDraftImpl image : images) {
			// A picture already on the server keeps its path as its id.
			String id = image.getPath();
			if (image.isLocal()) {
				try {
					id = zhiyueModel.uploadImage(new File(image.getPath())).getImageId();
				} catch (Exception e) {
					// The first failed upload stops the loop. The text built so far stays in
					// imageText.
					return new ActionMessage(-1, "图片上传失败");
				}
			}
			// Empty text means this is the first picture.
			if (imageText.length() == 0) {
				imageId = id;
			}
			imageText += "<img src=\"" + id + "\"/>";
		}
		return null;
	}
}
