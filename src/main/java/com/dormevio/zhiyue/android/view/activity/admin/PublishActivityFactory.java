/*
 * Builds the intent that opens TougaoActivity, putting the draft JSON under the "draft" extra and,
 * if one is given, the clip under "clipId". The static getters read the same keys back on the
 * receiving side.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;

/**
 * Opens the post screen (TougaoActivity) on a draft, given as its JSON (null: a new draft), and
 * optionally on a fixed clip.
 */
public class PublishActivityFactory {
	static final String DRAFT = "draft";
	static final String CLIP_ID = "clipId";

	public static void start(Context context, String json, String clipId) {
		// With no JSON, a blank TougaoDraft is written instead: id 0, empty strings, a null field
		// and an empty order-item list. The post screen therefore always gets a draft. A failure
		// to write it becomes an unchecked IllegalStateException.
		if (json == null) {
			try {
				json = JsonWriter.writeValue(new TougaoDraft(0, "", null, "", new ArrayList<OrderItemMeta>()));
			} catch (JsonFormaterException e) {
				throw new IllegalStateException(e);
			}
		}
		Intent intent = new Intent(context, TougaoActivity.class).putExtra(DRAFT, json);
		// The clip extra is added only when not null, so hasClipId tells apart "no clip given"
		// from a given one.
		if (clipId != null) {
			intent.putExtra(CLIP_ID, clipId);
		}
		context.startActivity(intent);
	}

	public static String getJson(Intent intent) {
		return intent.getStringExtra(DRAFT);
	}

	public static boolean hasClipId(Intent intent) {
		return intent.hasExtra(CLIP_ID);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(CLIP_ID);
	}
}
