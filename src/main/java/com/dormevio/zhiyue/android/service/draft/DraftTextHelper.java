package com.dormevio.zhiyue.android.service.draft;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.List;

/**
 * The text of a draft's attached orders in its article: a paragraph per order with its title, its
 * type and its id.
 */
public class DraftTextHelper {

	public static String genOrderText(List<OrderItemMeta> orders) {
		StringBuilder html = new StringBuilder();
		// An empty list gives an empty string.
		for (OrderItemMeta order : orders) {
			// Only the title is HTML-encoded; the type and id go into the attributes as they are.
			html.append("<p class=\"order\" data-type=\"").append(order.getType()).append("\" data-id=\"")
					.append(order.getItemId()).append("\">").append(TextUtils.htmlEncode(order.getTitle()))
					.append("</p>");
		}
		return html.toString();
	}
}
