/*
 * Carries a feed's choice across screens. MainActivityFactory puts it into an intent whole,
 * MainFeedEvent and MainFrameActivity read its package-visible fields directly, and the setters
 * fill it for reload. Every field is serialized with it, so the tags list and its Tag objects must
 * be serializable too.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.io.Serializable;
import java.util.List;

/**
 * Which feed a main frame shows: its data type and title, the clip or user it belongs to, and how
 * it is shown.
 */
public class MainMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Picks the Source in MainFeedEvent; types other than the three feeds read as user data.
	 */
	IReLoadableMainActivity.DataType dataType;
	String title;
	CardLink.ShowType showType;
	/**
	 * Used by clip feeds to load and by the header's follow actions.
	 */
	String clipId;
	int sub;
	boolean lbs;
	boolean main;
	boolean privated;
	List<ClipMeta.Tag> tags;
	/**
	 * Read only by the user-data sources.
	 */
	String userId;

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}

	public void setLbs(boolean lbs) {
		this.lbs = lbs;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public void setTags(List<ClipMeta.Tag> tags) {
		this.tags = tags;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
