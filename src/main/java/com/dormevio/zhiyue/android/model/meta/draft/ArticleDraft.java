/*
 * Article draft built on the submission draft that adds a clip id and a note. Its short
 * constructor fills the inherited target with an empty string and orders with null.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class ArticleDraft extends TougaoDraft { 
	@Override
	public DraftType type() {
		return DraftType.article;
	}

	@Override
	public String name() {
		return "文章";
	}

	String clipId;
	String note;
	
	public ArticleDraft() {
		super();
	}

	public ArticleDraft(long postTime, String postText, UploadStat uploadStat) {
		super(postTime, postText, uploadStat, "", null);
	}

	public ArticleDraft(long postTime, String postText, UploadStat uploadStat, String clipId) {
		this(postTime, postText, uploadStat);
		this.clipId = clipId;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	/**
	 * Reads the title field inherited from TougaoDraft.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
