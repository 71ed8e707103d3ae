/*
 * Serializes with the app's shared mapper, wrapping Jackson's IOException in JsonFormaterException
 * with its message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

import java.io.IOException;

/**
 * Writes objects out as JSON text.
 */
public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (IOException e) {
			throw new JsonFormaterException(e.getMessage(), e);
		}
	}
}
