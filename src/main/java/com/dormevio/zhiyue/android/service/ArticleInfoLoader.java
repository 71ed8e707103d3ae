package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * Reads the article a push message carries.
 */
public class ArticleInfoLoader {
	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Null for blank content.
	 */
	public VoArticleDetail loadArticle(String articleJson) throws DataParserException {
		return JsonParser.getValueEx(articleJson, VoArticleDetail.class);
	}

	/**
	 * The article's JSON from the server; null when it cannot be had.
	 */
	public String getArticleJson(String articleId) {
		// Any failure, from the network or from parsing, gives null. Callers treat null as "no
		// article".
		try {
			return zhiyueModel.getArticleContent(articleId);
		} catch (Exception e) {
			// The failure is only printed; its cause is not passed on.
			e.printStackTrace();
			return null;
		}
	}
}
