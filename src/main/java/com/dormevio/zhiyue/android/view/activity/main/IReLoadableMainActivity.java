/*
 * Contract for a main screen that can be reloaded with different content, given its display type,
 * key, data kind, title, and follow, share, tag and title options.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public interface IReLoadableMainActivity {
	void reload(CardLink.ShowType type, String key, DataType dataType, String title,
			int hasRecomment, boolean followable, boolean followed,
			boolean shareable, List<ClipMeta.Tag> tags,boolean showTitle);

	/**
	 * MainFrameContext opens articles from MYLIKE_FEED lists with startForResult.
	 */
	public enum DataType {
		USER_FEED, CLIP_FEED, MYLIKE_FEED, CUTT_USER_DATA_LIKE,
		CUTT_USER_DATA_COMMENT;
	}
}
