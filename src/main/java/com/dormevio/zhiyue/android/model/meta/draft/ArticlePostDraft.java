/*
 * Draft for an article post tied to a contribution id, whose images are rebuilt from server image
 * records rather than taken as given.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticlePostDraft extends ArticleDraft {
	@Override
	public DraftType type() {
		return DraftType.article_post;
	}

	@Override
	public String name() {
		return "讨论文章";
	}

	@Override
	public String getClipId() {
		return clipId;
	}

	@Override
	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	List<ImageInfo> imageInfos;
	String contribId;

	public ArticlePostDraft() {
		super();
	}

	public ArticlePostDraft(long postTime, String postText, String clipId, String title, String contribId, List<ImageInfo> imageInfos,
			UploadStat uploadStat) {
		super(postTime, postText, uploadStat, clipId);
		// Always starts from a fresh empty list, so a null imageInfos leaves the draft with no
		// images rather than null. Each entry keeps only the image id, with the same fixed
		// remaining arguments for every image.
		this.images = new ArrayList<ImageDraftImpl>(0);
		if (imageInfos != null) {
			for (ImageInfo item : imageInfos) {
				this.images.add(new ImageDraftImpl(item.getImageId(), 0, false, 120, 120));
			}
		}
		this.title = title;
		this.contribId = contribId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContribId() {
		return contribId;
	}

	public void setContribId(String contribId) {
		this.contribId = contribId;
	}

}
