/*
 * Turns JSON text into model objects. Each method hands its text and a target class to the static
 * JsonParser.getValueEx and returns what that gives, letting any DataParserException pass to the
 * caller.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMeta;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the JSON of the server and of the push messages into meta objects.
 */
public class MetaParser {
	final JsonParser jsonParser;

	public MetaParser(JsonParser jsonParser) {
		this.jsonParser = jsonParser;
	}

	public List<UserFollowMeta> toUserFollowMetaList(String json) throws DataParserException {
		return JsonParser.getValueEx(json, UserFollowMetaList.class);
	}

	public PushVO toPushVo(String json) throws DataParserException {
		return JsonParser.getValueEx(json, PushVO.class);
	}

	public TougaoDraft toTougaoDraft(String json) throws DataParserException {
		return JsonParser.getValueEx(json, TougaoDraft.class);
	}

	/**
	 * Null text gives null.
	 */
	public List<ImageDraftImpl> toLocalImgInfos(String json) throws DataParserException {
		ImageDraftImpl[] images = JsonParser.getValueEx(json, ImageDraftImpl[].class);
		// The array is copied into a new ArrayList because Arrays.asList alone gives a fixed-size
		// list, and the caller may need to add or remove images.
		return images == null ? null : new ArrayList<ImageDraftImpl>(Arrays.asList(images));
	}
}
