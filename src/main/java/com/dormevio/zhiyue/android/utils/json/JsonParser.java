/*
 * Both methods go through Jackson's readValue. getValueEx uses the app's shared mapper and turns
 * Jackson's IOException into DataParserException with the same message.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads JSON text into objects.
 */
public class JsonParser {

	/**
	 * Null or blank text gives null.
	 */
	public static <T> T getValueEx(String json, Class<T> cls) throws DataParserException {
		try {
			return getValue(JsonObjectMapper.getObjectMapper(), json, cls);
		} catch (IOException e) {
			throw new DataParserException(e.getMessage(), e);
		}
	}

	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> cls) throws IOException {
		// Checked before Jackson, so empty or blank input yields null instead of a parse error.
		if (StringUtils.isBlank(json)) {
			return null;
		}
		return mapper.readValue(json, cls);
	}
}
