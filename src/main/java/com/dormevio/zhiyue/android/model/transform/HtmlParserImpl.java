package com.dormevio.zhiyue.android.model.transform;

import android.text.Html;

/**
 * Turns an article's HTML content into the text the article screen shows.
 */
public class HtmlParserImpl {

	public String toText(String html) {
		// Trimmed because converted paragraphs leave trailing newlines.
		return html == null ? null : Html.fromHtml(html).toString().trim();
	}
}
